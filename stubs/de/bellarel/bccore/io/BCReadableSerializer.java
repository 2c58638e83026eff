/*
 * Stand-in for bcCore's readable serializer (bcCore is not to be had here): an
 * object as a readable text in the YAML files, and back.
 */
package de.bellarel.bccore.io;

import de.bellarel.bccore.BCCorePlugin;

public interface BCReadableSerializer {

    String getReadableSerializedString(BCCorePlugin plugin, Object o);

    Object getObjectFromString(BCCorePlugin plugin, String s);
}
