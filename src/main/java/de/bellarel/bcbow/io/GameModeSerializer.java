/*
 * Converts a game mode to and from a readable string of the form
 * name;spawnGroup;spawnGroup%%arenaId. Writing uses the mode's full name, its spawn group IDs and
 * its arena ID. Reading reverses this by looking up the registered mode class, building it by
 * reflection for the stored arena, and attaching the spawn groups the arena manager still knows.
 */
package de.bellarel.bcbow.io;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.arena.SpawnGroup;
import de.bellarel.bcbow.gamemode.GameMode;
import de.bellarel.bccore.BCCorePlugin;
import de.bellarel.bccore.io.BCReadableSerializer;

import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GameModeSerializer implements BCReadableSerializer {

    @Override
    public String getReadableSerializedString(BCCorePlugin plugin, Object o) {
        final GameMode gm = (GameMode) o;
        final StringBuilder builder = new StringBuilder();
        builder.append(gm.getFullName());
        for (final SpawnGroup sg : gm.getSpawnGroups()) {
            builder.append(";").append(sg.getID());
        }
        // The arena ID follows the last spawn group, so a mode named Mode with groups a and b in
        // arena 3 becomes "Mode;a;b%%3".
        builder.append("%%").append(gm.getArena().getId());
        return builder.toString();
    }

    @Override
    public Object getObjectFromString(BCCorePlugin plugin, String s) {
        final BCBow bcbow = (BCBow) plugin;
        // Index 0 holds the name and spawn groups and index 1 the arena ID; a non-numeric arena
        // part makes parseInt throw, and that exception is not caught here.
        final String[] arena = s.split("%%");
        final String[] split = arena[0].split(";");
        if (bcbow.getGameModeController().getGameMode(split[0]) != null) {
            @SuppressWarnings("unchecked")
            final Class<? extends GameMode> clazz = bcbow.getGameModeController().getGameMode(split[0]);
            try {
                // The mode class must have a constructor taking Arena, String[] and BCBow; it gets
                // an empty argument array, and spawn groups are added afterwards.
                final GameMode gm = clazz.getConstructor(Arena.class, String[].class, BCBow.class).
                        newInstance(bcbow.getArenaManager().getArena(Integer.parseInt(arena[1])), new String[0], bcbow);
                // Starts at 1 because split[0] is the mode name, and spawn group IDs the arena
                // manager cannot resolve are skipped.
                for (int i = 1; i < split.length; i++) {
                    if (bcbow.getArenaManager().getSpawnGroup(split[i]) != null) {
                        gm.addSpawnGroup(bcbow.getArenaManager().getSpawnGroup(split[i]));
                    }
                }
                return gm;
            } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                Logger.getLogger(GameModeSerializer.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }
}
