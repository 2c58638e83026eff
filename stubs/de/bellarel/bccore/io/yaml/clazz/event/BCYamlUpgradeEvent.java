/*
 * Stand-in for bcCore's event (bcCore is not to be had here): an object was loaded
 * from YAML stored by an older version of its class.
 */
package de.bellarel.bccore.io.yaml.clazz.event;

public class BCYamlUpgradeEvent {

    private final int from;

    public BCYamlUpgradeEvent(int from) {
        this.from = from;
    }

    public int getFrom() {
        return from;
    }
}
