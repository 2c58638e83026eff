package de.bellarel.bcbow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/** Base of the game tests: a server with arena 1 ("arena") and players who join its game. */
public abstract class GameTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected TestServer server;
    private boolean started;

    /** Starts the server with arena 1 of this mode, then runs the lines (flags, before any game). */
    protected String start(String mode, String groups, Object... lines) throws Exception {
        // The server is made only once per test, so a second start runs the same server again in
        // the same folder.
        if (server == null) {
            server = new TestServer(folder.getRoot());
        }
        server.start();
        started = true;
        server.run(TestServer.arena(mode, groups));
        return run(lines);
    }

    @After
    public void stop() throws Exception {
        // Only a started server gets the stop line; with no start, server may still be null.
        if (started) {
            server.run("stop");
        }
    }

    /** Runs lines given as strings or string arrays. */
    protected String run(Object... lines) throws Exception {
        List<String> all = new ArrayList<>();
        for (Object o : lines) {
            // A String[] is spread into its lines, anything else is cast to one String, so other
            // types throw ClassCastException.
            all.addAll(o instanceof String[] ? Arrays.asList((String[]) o) : Arrays.asList((String) o));
        }
        return server.run(all.toArray(new String[all.size()]));
    }

    /** The players join the server (once) and the game in arena 1. */
    protected static String[] join(String... names) {
        List<String> lines = new ArrayList<>();
        for (String n : names) {
            lines.add("join " + n);
            lines.add(n + ": /bow join arena");
        }
        return lines.toArray(new String[lines.size()]);
    }

    /** Three arrows: enough to kill from full health. */
    protected static String[] kill(String killer, String victim) {
        // The same shot line three times, e.g. "shoot A B" run three times.
        String shot = "shoot " + killer + " " + victim;
        return new String[]{shot, shot, shot};
    }
}
