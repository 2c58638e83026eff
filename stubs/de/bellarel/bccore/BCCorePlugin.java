/*
 * Stand-in for bcCore, the maker's core library, which is not to be had here: the
 * base of its plug-ins (message handler, command executor, readable serializers)
 * and, as the plug-in "bcCore" itself, the holder of the core's own messages.
 */
package de.bellarel.bccore;

import de.bellarel.bccore.command.BCCommandExecutor;
import de.bellarel.bccore.io.BCReadableSerializer;
import de.bellarel.bccore.message.BCMessageHandler;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class BCCorePlugin extends JavaPlugin {

    /** The core's API versions, oldest first. */
    public enum API_VERSION {
        _1, _2, _3, _4
    }

    private static final API_VERSION CORE_API_VERSION = API_VERSION._4;

    private BCMessageHandler messageHandler;
    private final Map<Class<?>, BCReadableSerializer> serializers = new HashMap<>();

    /** Enables bcCore itself. */
    @Override
    public void onEnable() {
        initCore("bcCore", new BCMessageHandler(this, getConfig().getString("language", "en"), "[bcCore] ",
                ChatColor.GOLD, ChatColor.AQUA, ChatColor.GREEN, ChatColor.RED, ChatColor.AQUA), CORE_API_VERSION);
    }

    /**
     * Hooks a plug-in into the core.
     *
     * @return false when this core is older than the plug-in needs
     */
    public boolean initCore(String name, BCMessageHandler handler, API_VERSION minVersion) {
        if (CORE_API_VERSION.compareTo(minVersion) < 0) {
            return false;
        }
        this.messageHandler = handler;
        saveDefaultConfig();
        getLogger().info(name + " hooked into bcCore " + CORE_API_VERSION);
        return true;
    }

    /** Serves the commands of plugin.yml with the executor. */
    public void setCommandExecutor(BCCommandExecutor executor) {
        for (String command : getDescription().getCommands().keySet()) {
            getCommand(command).setExecutor(executor);
        }
    }

    public BCMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /** @return the bcCore plug-in, whose message handler holds the core's messages */
    public BCCorePlugin getCorePlugin() {
        return (BCCorePlugin) getServer().getPluginManager().getPlugin("bcCore");
    }

    public void registerReadableSerializerClass(Class<?> clazz, BCReadableSerializer serializer) {
        serializers.put(clazz, serializer);
    }

    /** @return the serializer registered for the class or its nearest superclass, or null */
    public BCReadableSerializer getReadableSerializer(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            if (serializers.containsKey(c)) {
                return serializers.get(c);
            }
        }
        return null;
    }
}
