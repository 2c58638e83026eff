/*
 * Stand-in for the SQLibrary plug-in, which is not to be had here: an empty
 * plug-in of that name, since bcBow only checks that it is installed.
 */
package sqlibrary;

import org.bukkit.plugin.java.JavaPlugin;

public class SQLibrary extends JavaPlugin {
}
