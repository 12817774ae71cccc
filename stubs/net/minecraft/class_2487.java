// Stand-in for the host (Minecraft 1.21.1): a compound tag, holding only what the mod calls.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void method_10556(String key, boolean value) { values.put(key, value ? (byte) 1 : (byte) 0); }
    public void method_10551(String key) { values.remove(key); }
    public boolean method_10545(String key) { return values.containsKey(key); }

    @Override
    public String toString() {
        return values.toString();
    }
}
