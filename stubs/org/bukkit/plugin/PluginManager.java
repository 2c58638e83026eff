/*
 * Stand-in for the Minecraft server's (Bukkit 1.8) plug-in manager: loads plug-ins
 * from their plugin.yml on the class path, enables them in dependency order, keeps
 * their commands and permission defaults, and calls the listeners' event handlers
 * by event type and priority.
 */
package org.bukkit.plugin;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

    private final Server server;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private static final class Handler {

        final Listener listener;
        final Plugin plugin;
        final Method method;
        final EventHandler annotation;

        Handler(Listener listener, Plugin plugin, Method method) {
            this.listener = listener;
            this.plugin = plugin;
            this.method = method;
            this.annotation = method.getAnnotation(EventHandler.class);
        }
    }

    public PluginManager(Server server) {
        this.server = server;
    }

    /**
     * Loads the plug-in whose plugin.yml is the given class path resource; its other
     * resources (config.yml, lang/...) lie beside it.
     */
    public Plugin loadPlugin(String descriptionResource) throws ReflectiveOperationException {
        PluginDescriptionFile desc;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(descriptionResource)) {
            if (in == null) {
                throw new ClassNotFoundException(descriptionResource + " is not on the class path");
            }
            desc = new PluginDescriptionFile(in);
        } catch (java.io.IOException e) {
            throw new ReflectiveOperationException(e);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(desc.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, desc, descriptionResource.substring(0, descriptionResource.length() - "plugin.yml".length()));
        plugins.put(desc.getName(), plugin);
        for (Map.Entry<String, Map<?, ?>> c : desc.getCommands().entrySet()) {
            List<String> aliases = new ArrayList<>();
            if (c.getValue().get("aliases") instanceof List) {
                for (Object a : (List<?>) c.getValue().get("aliases")) {
                    aliases.add(String.valueOf(a));
                }
            }
            Object usage = c.getValue().get("usage");
            PluginCommand cmd = new PluginCommand(c.getKey(), usage == null ? null : usage.toString(), plugin);
            commands.put(c.getKey().toLowerCase(), cmd);
            for (String alias : aliases) {
                commands.put(alias.toLowerCase(), cmd);
            }
        }
        for (Map.Entry<String, Map<?, ?>> p : desc.getPermissions().entrySet()) {
            permissionDefaults.put(p.getKey(), String.valueOf(p.getValue().get("default")));
        }
        return plugin;
    }

    /** Enables the loaded plug-ins, each after those it depends on. */
    public void enablePlugins() {
        List<JavaPlugin> done = new ArrayList<>();
        boolean progress = true;
        while (progress) {
            progress = false;
            for (JavaPlugin p : plugins.values()) {
                if (done.contains(p) || !dependenciesDone(p, done)) {
                    continue;
                }
                done.add(p);
                progress = true;
                enablePlugin(p);
            }
        }
        for (JavaPlugin p : plugins.values()) {
            if (!done.contains(p)) {
                // The plug-in stays loaded and getPlugin still finds it, though it is never
                // enabled; Bukkit does not load a plug-in whose hard dependency is missing.
                server.getLogger().severe("Could not enable " + p.getName() + ": missing dependency " + p.getDescription().getDepend());
            }
        }
    }

    private boolean dependenciesDone(JavaPlugin p, List<JavaPlugin> done) {
        for (String d : p.getDescription().getDepend()) {
            if (!done.contains(plugins.get(d))) {
                return false;
            }
        }
        for (String d : p.getDescription().getSoftDepend()) {
            if (plugins.containsKey(d) && !done.contains(plugins.get(d))) {
                return false;
            }
        }
        return true;
    }

    public void enablePlugin(JavaPlugin p) {
        p.setEnabled(true);
        try {
            p.onEnable();
        } catch (RuntimeException e) {
            server.getLogger().log(java.util.logging.Level.SEVERE, "Error enabling " + p.getName(), e);
            disablePlugin(p);
        }
    }

    public void disablePlugin(Plugin p) {
        if (p.isEnabled()) {
            ((JavaPlugin) p).setEnabled(false);
            // An exception from onDisable reaches the caller here, with the plug-in already marked
            // disabled and its tasks and handlers left in place; Bukkit logs it and goes on.
            p.onDisable();
            server.getScheduler().cancelTasks(p);
            synchronized (handlers) {
                for (int i = handlers.size() - 1; i >= 0; i--) {
                    if (handlers.get(i).plugin == p) {
                        handlers.remove(i);
                    }
                }
            }
        }
    }

    /** Disables all plug-ins, the last enabled first. */
    public void disablePlugins() {
        List<JavaPlugin> list = new ArrayList<>(plugins.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            disablePlugin(list.get(i));
        }
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        return p != null && p.isEnabled();
    }

    public PluginCommand getCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    /** @return the default of a permission node in plugin.yml (true, false, op, not op), or null */
    public String getPermissionDefault(String node) {
        return permissionDefaults.get(node);
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, so a handler that is not public never runs; Bukkit
        // also registers the listener class's own non-public handlers.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                synchronized (handlers) {
                    handlers.add(new Handler(listener, plugin, m));
                }
            }
        }
    }

    public void unregisterAll(Listener listener) {
        synchronized (handlers) {
            for (int i = handlers.size() - 1; i >= 0; i--) {
                if (handlers.get(i).listener == listener) {
                    handlers.remove(i);
                }
            }
        }
    }

    /** Calls every registered handler of the event's type (or a supertype), lowest priority first. */
    public void callEvent(Event event) {
        List<Handler> list;
        synchronized (handlers) {
            list = new ArrayList<>(handlers);
        }
        list.sort(Comparator.comparing(h -> h.annotation.priority()));
        for (Handler h : list) {
            synchronized (handlers) {
                // The annotation's ignoreCancelled is not read here, so such a handler still gets
                // a cancelled event; Bukkit skips it when the event is cancelled.
                if (!h.method.getParameterTypes()[0].isInstance(event) || !handlers.contains(h)) {
                    continue; // not for this event, or unregistered by an earlier handler
                }
            }
            try {
                h.method.invoke(h.listener, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                server.getLogger().log(java.util.logging.Level.SEVERE, "Could not pass " + event.getClass().getSimpleName()
                        + " to " + h.plugin.getName(), e.getCause());
            }
        }
    }
}
