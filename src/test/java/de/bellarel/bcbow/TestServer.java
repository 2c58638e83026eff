package de.bellarel.bcbow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.console.Console;

/**
 * The stand-in server with bcBow in a folder of its own, driven by the console's lines
 */
public class TestServer {

    private final File folder;
    private ByteArrayOutputStream out;
    private Console console;

    public TestServer(File folder) {
        this.folder = folder;
    }

    /** Writes bcBow's config.yml before the start. */
    public TestServer config(String... lines) throws IOException {
        File f = file("config.yml");
        // The data folder may not exist before the first start.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return this;
    }

    public TestServer start() throws Exception {
        out = new ByteArrayOutputStream();
        // A fresh buffer for each start, written as UTF-8 and flushed on every line.
        console = new Console(new Server(folder, new PrintStream(out, true, "UTF-8")));
        console.start();
        return this;
    }

    /** @return what the server printed for these lines */
    public String run(String... lines) throws UnsupportedEncodingException {
        // Only what these lines printed is returned; earlier output before from is skipped.
        int from = out.size();
        for (String line : lines) {
            console.exec(line);
        }
        return new String(out.toByteArray(), from, out.size() - from, "UTF-8");
    }

    /** Stops the server and starts it again in the same folder. */
    public TestServer restart() throws Exception {
        // The same folder keeps config.yml and data.yml over the restart.
        run("stop");
        return start();
    }

    public BCBow plugin() {
        return (BCBow) console.getServer().getPluginManager().getPlugin("bcBow");
    }

    /** @return a file in bcBow's data folder */
    public File file(String name) {
        return new File(folder, "plugins/bcBow/" + name);
    }

    /**
     * @return the lines with which the op Admin builds arena 1 ("arena", cuboid -10 60 -10 to
     * 10 70 10) with spawn groups 1 (four spawns on x -5) and 2 (four spawns on x 5), and
     * 3 (x -7) and 4 (x 7) if the groups name them, sets the lobby spawn at 20 64 20, adds
     * the game mode on the groups and enables it
     */
    public static String[] arena(String mode, String groups) {
        List<String> lines = new ArrayList<>(Arrays.asList("join Admin op", "sel Admin -10 60 -10 10 70 10",
                "Admin: /bow create arena"));
        // Only the last character is read, as a digit, with at least two groups: "1" gives 2,
        // "1,3" gives 3.
        int count = Math.max(2, groups.charAt(groups.length() - 1) - '0');
        for (int group = 1; group <= count; group++) {
            lines.add("Admin: /bow addspawngroup 1");
            for (int z = -3; z <= 3; z += 2) {
                // Odd groups stand at negative x and even ones at positive x, groups 1 and 2 at 5
                // and groups 3 and 4 at 7; e.g. group 3 gets x -7.
                lines.add("tp Admin " + (group % 2 == 1 ? -1 : 1) * (group < 3 ? 5 : 7) + " 64 " + z);
                lines.add("Admin: /bow addspawn " + group);
            }
        }
        // Both flags are set whatever the mode, so a CaptureTheFlag arena is ready too.
        lines.addAll(Arrays.asList("Admin: /bow flag 1 ctfflag_blue", "click Admin -8 64 0", "Admin: /bow flag 1 ctfflag_red",
                "click Admin 8 64 0", "Admin: /bow addgamemode 1 " + mode + " " + groups, "tp Admin 20 64 20",
                "Admin: /bow setlobbyspawn", "Admin: /bow enable 1"));
        return lines.toArray(new String[lines.size()]);
    }

    /** Fails unless the output holds every text. */
    public static void has(String out, String... texts) {
        for (String t : texts) {
            assertTrue("missing \"" + t + "\" in:\n" + out, out.contains(t));
        }
    }

    /** Fails if the output holds one of the texts. */
    public static void lacks(String out, String... texts) {
        for (String t : texts) {
            assertFalse("unexpected \"" + t + "\" in:\n" + out, out.contains(t));
        }
    }
}
