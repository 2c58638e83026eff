/*
 * Stand-in for bcCore's YAML class storage (bcCore is not to be had here): the objects
 * of a @BCYamlClass, field by field, in plugins/<plug-in>/<filename>.yml under
 * <root>.<key>, written and read with SnakeYAML.
 */
package de.bellarel.bccore.io.yaml.clazz;

import com.sk89q.worldedit.bukkit.selections.CuboidSelection;

import de.bellarel.bccore.BCCorePlugin;
import de.bellarel.bccore.io.BCPluginReference;
import de.bellarel.bccore.io.BCReadableSerializer;
import de.bellarel.bccore.io.yaml.clazz.event.BCEventHandler;
import de.bellarel.bccore.io.yaml.clazz.event.BCYamlLoadEvent;
import de.bellarel.bccore.io.yaml.clazz.event.BCYamlUpgradeEvent;
import de.bellarel.bccore.utils.LocationConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.World;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.representer.Representer;

public class BCYamlClassIO {

    /** Where an object's class version is kept in its section: no Java field has this name. */
    private static final String VERSION = "class-version";

    private final BCCorePlugin plugin;
    private final Class<?> clazz;
    private final BCYamlClass info;
    private final File file;
    private final List<Field> fields = new ArrayList<>();
    private final List<Field> pluginFields = new ArrayList<>();
    private Field keyField;

    private BCYamlClassIO(BCCorePlugin plugin, Class<?> clazz) {
        this.plugin = plugin;
        this.clazz = clazz;
        this.info = clazz.getAnnotation(BCYamlClass.class);
        if (info == null) {
            throw new IllegalArgumentException(clazz.getName() + " is no @BCYamlClass");
        }
        this.file = new File(plugin.getDataFolder(), info.filename() + ".yml");
        for (Field f : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers()) || f.isSynthetic()) {
                continue;
            }
            f.setAccessible(true);
            if (f.isAnnotationPresent(BCPluginReference.class)) {
                pluginFields.add(f);
                continue;
            }
            if (f.isAnnotationPresent(BCYamlKey.class)) {
                keyField = f;
            }
            fields.add(f);
        }
        if (keyField == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @BCYamlKey field");
        }
    }

    public static BCYamlClassIO getNewInstance(BCCorePlugin plugin, Class<?> clazz) {
        return new BCYamlClassIO(plugin, clazz);
    }

    /** @return every object of the class's root, by key order */
    public Object[] loadAll() throws BCYamlIOException {
        List<Object> objects = new ArrayList<>();
        for (Map.Entry<Object, Object> e : root(read()).entrySet()) {
            objects.add(fromSection(e.getKey(), e.getValue()));
        }
        return objects.toArray();
    }

    /** @throws NullPointerException when the key is not in the file */
    public Object load(Object key) throws BCYamlIOException {
        Object o = loadOrNull(key);
        if (o == null) {
            throw new NullPointerException(info.root() + "." + key + " is not in " + file);
        }
        return o;
    }

    /** Stores this object's section; the others are kept. */
    public void save(Object o) throws BCYamlIOException {
        store(new Object[]{o}, false, null);
    }

    /** The whole root becomes exactly these objects. */
    public void save(Object[] objects) throws BCYamlIOException {
        store(objects, true, null);
    }

    /** Stores only this field of the object (its section is created when missing). */
    public void save(Object o, String field) throws BCYamlIOException {
        for (Field f : fields) {
            if (f.getName().equals(field)) {
                store(new Object[]{o}, false, f);
                return;
            }
        }
        throw new BCYamlIOException(clazz.getName() + " has no stored field " + field, null);
    }

    private Object loadOrNull(Object key) throws BCYamlIOException {
        for (Map.Entry<Object, Object> e : root(read()).entrySet()) {
            if (String.valueOf(e.getKey()).equals(String.valueOf(key))) {
                return e.getValue() == null ? null : fromSection(e.getKey(), e.getValue());
            }
        }
        return null;
    }

    private Object fromSection(Object key, Object data) throws BCYamlIOException {
        String path = info.root() + "." + key;
        if (!(data instanceof Map)) {
            throw new BCYamlIOException(path + " in " + file + " is no section", null);
        }
        Map<?, ?> section = (Map<?, ?>) data;
        try {
            Constructor<?> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            Object o = c.newInstance();
            for (Field f : fields) {
                if (section.containsKey(f.getName())) {
                    Object v = fromYaml(section.get(f.getName()), f.getGenericType(), path + "." + f.getName());
                    if (v != null || !f.getType().isPrimitive()) {
                        f.set(o, v);
                    }
                }
            }
            for (Field f : pluginFields) {
                f.set(o, plugin);
            }
            Object stored = section.get(VERSION);
            int version = stored instanceof Number ? ((Number) stored).intValue() : info.version();
            if (version < info.version()) {
                fire(o, new BCYamlUpgradeEvent(version));
            }
            fire(o, new BCYamlLoadEvent());
            return o;
        } catch (ReflectiveOperationException e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            throw new BCYamlIOException("Cannot load " + path + ": " + cause, cause);
        }
    }

    private void fire(Object o, Object event) throws ReflectiveOperationException {
        for (Method m : clazz.getDeclaredMethods()) {
            if (m.isAnnotationPresent(BCEventHandler.class) && m.getParameterTypes().length == 1
                    && m.getParameterTypes()[0].isInstance(event)) {
                m.setAccessible(true);
                m.invoke(o, event);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object fromYaml(Object v, Type type, String path) throws BCYamlIOException {
        Class<?> c = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        if (v == null) {
            return null;
        }
        try {
            if (c.isAnnotationPresent(BCYamlClass.class)) {
                Object o = new BCYamlClassIO(plugin, c).loadOrNull(v);
                if (o == null) {
                    throw new BCYamlIOException(path + ": " + c.getAnnotation(BCYamlClass.class).root() + "." + v
                            + " is not stored", null);
                }
                return o;
            }
            if (c == String.class) {
                return v.toString();
            } else if (c == int.class || c == Integer.class) {
                return ((Number) v).intValue();
            } else if (c == boolean.class || c == Boolean.class) {
                return (Boolean) v;
            } else if (c.isEnum()) {
                return Enum.valueOf((Class) c, v.toString());
            } else if (c == Location.class) {
                return LocationConverter.getLocation(v.toString(), plugin);
            } else if (c == CuboidSelection.class) {
                Map<?, ?> m = (Map<?, ?>) v;
                World w = plugin.getServer().getWorld(String.valueOf(m.get("world")));
                return new CuboidSelection(w, point(w, m.get("min")), point(w, m.get("max")));
            }
            BCReadableSerializer serializer = plugin.getReadableSerializer(c);
            if (serializer != null) {
                return serializer.getObjectFromString(plugin, v.toString());
            }
            Type[] args = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments() : null;
            if (List.class.isAssignableFrom(c) && args != null) {
                List<Object> list = c.isInterface() ? new ArrayList<>() : (List<Object>) c.newInstance();
                for (Object e : (List<?>) v) {
                    list.add(fromYaml(e, args[0], path));
                }
                return list;
            } else if (Map.class.isAssignableFrom(c) && args != null) {
                Map<Object, Object> map = c.isInterface() ? new LinkedHashMap<>() : (Map<Object, Object>) c.newInstance();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    map.put(fromYaml(e.getKey(), args[0], path), fromYaml(e.getValue(), args[1], path));
                }
                return map;
            }
        } catch (ClassCastException | IllegalArgumentException | ReflectiveOperationException e) {
            throw new BCYamlIOException(path + ": cannot read " + v + " as " + type + ": " + e, e);
        }
        throw new BCYamlIOException(path + ": cannot read a " + type, null);
    }

    private static Location point(World w, Object text) {
        String[] p = text.toString().split(";");
        return new Location(w, Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** Puts the objects' sections (or only one field of them) in the root and writes the file. */
    private void store(Object[] objects, boolean wholeRoot, Field only) throws BCYamlIOException {
        try {
            // first the sections: they store the objects that they reference, in this file too maybe
            List<Map<String, Object>> sections = new ArrayList<>();
            for (Object o : objects) {
                sections.add(toSection(o, only));
            }
            Map<Object, Object> doc = read();
            Map<Object, Object> root = wholeRoot ? new LinkedHashMap<>() : root(doc);
            for (int i = 0; i < objects.length; i++) {
                Object key = keyField.get(objects[i]);
                if (keyField.getAnnotation(BCYamlKey.class).generated() && ((Number) key).intValue() < 0) {
                    key = nextKey(root, objects);
                    keyField.set(objects[i], key);
                    sections.get(i).put(keyField.getName(), key);
                }
                Map<Object, Object> section = new LinkedHashMap<Object, Object>(sections.get(i));
                if (only != null && root.get(key) instanceof Map) {
                    section = new LinkedHashMap<Object, Object>((Map<?, ?>) root.get(key));
                    section.put(only.getName(), sections.get(i).get(only.getName()));
                }
                root.put(key, section);
            }
            doc.put(info.root(), sorted(root));
            write(doc);
        } catch (IllegalAccessException e) {
            throw new BCYamlIOException("Cannot store " + clazz.getName() + ": " + e, e);
        }
    }

    /** @return the largest number key of the root or the objects + 1, at least 1 */
    private int nextKey(Map<Object, Object> root, Object[] objects) throws IllegalAccessException {
        int max = 0;
        for (Object k : root.keySet()) {
            if (k instanceof Number) {
                max = Math.max(max, ((Number) k).intValue());
            }
        }
        for (Object o : objects) {
            max = Math.max(max, ((Number) keyField.get(o)).intValue());
        }
        return max + 1;
    }

    /** @return the class version and the fields (all, or the key and the one) of the object */
    private Map<String, Object> toSection(Object o, Field only) throws BCYamlIOException, IllegalAccessException {
        Map<String, Object> section = new LinkedHashMap<>();
        section.put(VERSION, info.version());
        for (Field f : fields) {
            if (only == null || f == only || f == keyField) {
                section.put(f.getName(), toYaml(f.get(o), info.root() + "." + keyField.get(o) + "." + f.getName()));
            }
        }
        return section;
    }

    private Object toYaml(Object v, String path) throws BCYamlIOException, IllegalAccessException {
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean) {
            return v;
        } else if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        } else if (v instanceof Location) {
            return LocationConverter.getString((Location) v);
        } else if (v instanceof CuboidSelection) {
            CuboidSelection s = (CuboidSelection) v;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("world", s.getWorld().getName());
            m.put("min", s.getMinimumPoint().getBlockX() + ";" + s.getMinimumPoint().getBlockY() + ";" + s.getMinimumPoint().getBlockZ());
            m.put("max", s.getMaximumPoint().getBlockX() + ";" + s.getMaximumPoint().getBlockY() + ";" + s.getMaximumPoint().getBlockZ());
            return m;
        } else if (v.getClass().isAnnotationPresent(BCYamlClass.class)) {
            // stored under its own root; this field holds its key
            BCYamlClassIO io = new BCYamlClassIO(plugin, v.getClass());
            io.save(v);
            return io.keyField.get(v);
        }
        BCReadableSerializer serializer = plugin.getReadableSerializer(v.getClass());
        if (serializer != null) {
            return serializer.getReadableSerializedString(plugin, v);
        } else if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object e : (Collection<?>) v) {
                list.add(toYaml(e, path));
            }
            return list;
        } else if (v instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                map.put(toYaml(e.getKey(), path), toYaml(e.getValue(), path));
            }
            return sorted(map);
        }
        throw new BCYamlIOException(path + ": cannot store a " + v.getClass().getName(), null);
    }

    /** @return the sections of the class's root, by key order */
    private Map<Object, Object> root(Map<Object, Object> doc) throws BCYamlIOException {
        Object root = doc.get(info.root());
        if (root == null) {
            return new LinkedHashMap<>();
        } else if (!(root instanceof Map)) {
            throw new BCYamlIOException(info.root() + " in " + file + " is no section", null);
        }
        return sorted((Map<?, ?>) root);
    }

    /** @return the map with its keys in order: numbers by value first, then the others by text */
    private static Map<Object, Object> sorted(Map<?, ?> m) {
        List<Object> keys = new ArrayList<Object>(m.keySet());
        Collections.sort(keys, (a, b) -> {
            if (a instanceof Number && b instanceof Number) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            } else if (a instanceof Number != b instanceof Number) {
                return a instanceof Number ? -1 : 1;
            }
            return String.valueOf(a).compareTo(String.valueOf(b));
        });
        Map<Object, Object> s = new LinkedHashMap<>();
        for (Object k : keys) {
            s.put(k, m.get(k));
        }
        return s;
    }

    private Map<Object, Object> read() throws BCYamlIOException {
        if (!file.exists()) {
            return new LinkedHashMap<>();
        }
        try (Reader r = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            Object doc = yaml().load(r);
            if (doc == null) {
                return new LinkedHashMap<>();
            } else if (!(doc instanceof Map)) {
                throw new BCYamlIOException(file + " holds no sections", null);
            }
            return new LinkedHashMap<Object, Object>((Map<?, ?>) doc);
        } catch (IOException | YAMLException e) {
            throw new BCYamlIOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    private void write(Map<Object, Object> doc) throws BCYamlIOException {
        file.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            yaml().dump(doc, w);
        } catch (IOException | YAMLException e) {
            throw new BCYamlIOException("Cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    private static Yaml yaml() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(new SafeConstructor(new LoaderOptions()), new Representer(options), options);
    }
}
