/*
 * Stand-in for bcCore's event (bcCore is not to be had here): an object was loaded from YAML.
 */
package de.bellarel.bccore.io.yaml.clazz.event;

public class BCYamlLoadEvent {
}
