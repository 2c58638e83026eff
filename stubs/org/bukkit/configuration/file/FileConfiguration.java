/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) YAML configuration: values by
 * dotted path, over the defaults that the plug-in's jar holds.
 */
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.Map;

public class FileConfiguration {

    private final Map<?, ?> values;
    private final FileConfiguration defaults;

    public FileConfiguration(Map<?, ?> values, FileConfiguration defaults) {
        this.values = values;
        this.defaults = defaults;
    }

    public static Map<?, ?> read(InputStream in) {
        Object o = in == null ? null : new org.yaml.snakeyaml.Yaml().load(in);
        return o instanceof Map ? (Map<?, ?>) o : new java.util.HashMap<>();
    }

    public Object get(String path) {
        Object o = values;
        for (String part : path.split("\\.")) {
            // A key that YAML reads as a number, such as 1:, is not found by its text here, while
            // Bukkit's YamlConfiguration stores every key as a string.
            o = o instanceof Map ? ((Map<?, ?>) o).get(part) : null;
        }
        if (o == null && defaults != null) {
            return defaults.get(path);
        }
        return o;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object o = get(path);
        return o == null ? def : o.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        Object o = get(path);
        return o instanceof Number ? ((Number) o).intValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        Object o = get(path);
        return o instanceof Boolean ? (Boolean) o : def;
    }
}
