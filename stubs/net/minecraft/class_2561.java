// Stand-in for the host (Minecraft 1.21.1): chat text, holding only what the mod calls. A translatable
// key is looked up in the en_us.json of the namespace that is the key's second part.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public interface class_2561 {
    String getString();

    static class_2561 method_43471(String key) {
        return () -> Lang.get(key);
    }

    static class_2561 method_43470(String literal) {
        return () -> literal;
    }

    final class Lang {
        private static final Map<String, JsonObject> FILES = new HashMap<>();

        private Lang() {}

        static String get(String key) {
            String[] parts = key.split("\\.");
            if (parts.length < 2) return key;
            JsonObject file = FILES.computeIfAbsent(parts[1].split(":")[0], ns -> {
                try (InputStream in = class_2561.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                    return in == null ? new JsonObject()
                        : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                } catch (Exception e) {
                    return new JsonObject();
                }
            });
            return file.has(key) ? file.get(key).getAsString() : key;
        }
    }
}
