/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) plugin.yml: name, main class,
 * version, authors, dependencies, commands and permissions.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;

public class PluginDescriptionFile {

    private final Map<?, ?> yaml;

    public PluginDescriptionFile(InputStream in) {
        this.yaml = FileConfiguration.read(in);
    }

    public String getName() {
        // A missing key yields the text null here, where Bukkit refuses the file with
        // InvalidDescriptionException when name, main or version is missing.
        return String.valueOf(yaml.get("name"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public List<String> getAuthors() {
        // Reads only the authors list; Bukkit also takes a single author key.
        return list("authors");
    }

    public List<String> getDepend() {
        return list("depend");
    }

    public List<String> getSoftDepend() {
        return list("softdepend");
    }

    /** @return command name to its settings (aliases, usage, ...) */
    public Map<String, Map<?, ?>> getCommands() {
        return section("commands");
    }

    /** @return permission node to its settings (default, ...) */
    public Map<String, Map<?, ?>> getPermissions() {
        return section("permissions");
    }

    private List<String> list(String key) {
        List<String> list = new ArrayList<>();
        if (yaml.get(key) instanceof List) {
            for (Object o : (List<?>) yaml.get(key)) {
                list.add(String.valueOf(o));
            }
        }
        return list;
    }

    private Map<String, Map<?, ?>> section(String key) {
        Map<String, Map<?, ?>> map = new LinkedHashMap<>();
        if (yaml.get(key) instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) yaml.get(key)).entrySet()) {
                map.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? (Map<?, ?>) e.getValue() : new LinkedHashMap<>());
            }
        }
        return map;
    }
}
