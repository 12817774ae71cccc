// Stand-in for the host (Minecraft 1.21.1): the sound manager. Nothing is heard: it records each sound
// that plays, marks events that no sounds.json names, and ticks the moving ones until they finish.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_1144 {
    public final List<String> played = new ArrayList<>();
    private final List<class_1101> moving = new ArrayList<>();
    private final Map<String, JsonObject> soundFiles = new HashMap<>();

    public void method_4873(class_1102 sound) {
        class_2960 id = sound.method_4775();
        boolean known = soundFiles.computeIfAbsent(id.namespace(), ns -> {
            try (InputStream in = class_1144.class.getResourceAsStream("/assets/" + ns + "/sounds.json")) {
                return in == null ? new JsonObject()
                    : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }).has(id.path());
        played.add(sound + (known ? "" : " (unknown sound event)"));
        if (sound instanceof class_1101 m) moving.add(m);
    }

    public void tick() {
        for (class_1101 m : new ArrayList<>(moving)) {
            m.method_16896();
            if (m.method_4793()) moving.remove(m);
        }
    }
}
