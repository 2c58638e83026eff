/*
 * Stand-in for bcCore's message handler (bcCore is not to be had here): the texts
 * of a plug-in's lang/<language>.yml (en when that language is missing), "{0}",
 * "{1}" ... filled from the arguments, sent with the plug-in's prefix and colours.
 * CoreMessages missing in the plug-in's texts come from bcCore's.
 */
package de.bellarel.bccore.message;

import de.bellarel.bccore.BCCorePlugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;

public class BCMessageHandler {

    private final BCCorePlugin plugin;
    private final Map<?, ?> texts;
    private final String prefix;
    private final ChatColor prefixColor, infoColor, successColor, errorColor, valueColor;

    public BCMessageHandler(BCCorePlugin plugin, String language, String prefix, ChatColor prefixColor, ChatColor infoColor,
            ChatColor successColor, ChatColor errorColor, ChatColor valueColor) {
        this.plugin = plugin;
        this.prefix = prefix;
        this.prefixColor = prefixColor;
        this.infoColor = infoColor;
        this.successColor = successColor;
        this.errorColor = errorColor;
        this.valueColor = valueColor;
        Map<?, ?> read = Collections.emptyMap();
        for (String lang : new String[]{language, "en"}) {
            try (InputStream in = plugin.getResource("lang/" + lang + ".yml")) {
                if (in != null) {
                    read = FileConfiguration.read(in);
                    break;
                }
            } catch (IOException e) {
                plugin.getLogger().warning("Could not read lang/" + lang + ".yml: " + e.getMessage());
            }
        }
        this.texts = read;
    }

    /** @return the text of the message with its arguments filled in; the id when there is no text */
    public String getTextValue(BCMessage msg, String... args) {
        return fill(msg, null, args);
    }

    private String fill(BCMessage msg, ChatColor color, String... args) {
        Object text = texts.get(msg.getId());
        if (text == null && msg instanceof CoreMessage && plugin.getCorePlugin() != plugin) {
            text = plugin.getCorePlugin().getMessageHandler().texts.get(msg.getId());
        }
        String s = text == null ? msg.getId() : text.toString();
        for (int i = 0; args != null && i < args.length; i++) {
            s = s.replace("{" + i + "}", color == null ? String.valueOf(args[i]) : valueColor + String.valueOf(args[i]) + color);
        }
        return s;
    }

    private void send(BCMessage msg, List<? extends CommandSender> receivers, ChatColor color, String... args) {
        String line = prefixColor + prefix + color + fill(msg, color, args);
        for (CommandSender cs : receivers) {
            if (cs != null) {
                cs.sendMessage(line);
            }
        }
    }

    public void sendErrorMsg(BCMessage msg, CommandSender cs, String... args) {
        send(msg, Collections.singletonList(cs), errorColor, args);
    }

    public void sendErrorMsg(BCMessage msg, List<? extends CommandSender> list, String... args) {
        send(msg, list, errorColor, args);
    }

    public void sendSuccessMsg(BCMessage msg, CommandSender cs, String... args) {
        send(msg, Collections.singletonList(cs), successColor, args);
    }

    public void sendSuccessMsg(BCMessage msg, List<? extends CommandSender> list, String... args) {
        send(msg, list, successColor, args);
    }

    public void sendInfoMsg(BCMessage msg, CommandSender cs, String... args) {
        send(msg, Collections.singletonList(cs), infoColor, args);
    }

    public void sendInfoMsg(BCMessage msg, List<? extends CommandSender> list, String... args) {
        send(msg, list, infoColor, args);
    }

    public void sendCustomMsg(BCMessage msg, List<? extends CommandSender> list, ChatColor color, String... args) {
        send(msg, list, color, args);
    }

    /** Sends the message to every online player and the console. */
    public void sendBroadcastMsg(BCMessage msg, String... args) {
        List<CommandSender> all = new java.util.ArrayList<CommandSender>(plugin.getServer().getOnlinePlayers());
        all.add(plugin.getServer().getConsoleSender());
        send(msg, all, infoColor, args);
    }
}
