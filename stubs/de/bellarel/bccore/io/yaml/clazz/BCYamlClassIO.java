/*
 * Stand-in for bcCore's YAML class storage (bcCore is not to be had here).
 * SKELETON: to be written.
 */
package de.bellarel.bccore.io.yaml.clazz;

import de.bellarel.bccore.BCCorePlugin;

public class BCYamlClassIO {

    private final BCCorePlugin plugin;
    private final Class<?> clazz;

    private BCYamlClassIO(BCCorePlugin plugin, Class<?> clazz) {
        this.plugin = plugin;
        this.clazz = clazz;
    }

    public static BCYamlClassIO getNewInstance(BCCorePlugin plugin, Class<?> clazz) {
        return new BCYamlClassIO(plugin, clazz);
    }

    public Object[] loadAll() throws BCYamlIOException {
        return new Object[0];
    }

    public Object load(Object key) throws BCYamlIOException {
        throw new NullPointerException("no " + key);
    }

    public void save(Object o) throws BCYamlIOException {
    }

    public void save(Object[] objects) throws BCYamlIOException {
    }

    public void save(Object o, String field) throws BCYamlIOException {
    }
}
