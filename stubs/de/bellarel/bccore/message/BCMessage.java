/*
 * Stand-in for bcCore's message (bcCore is not to be had here): a text by its id in lang/<language>.yml.
 */
package de.bellarel.bccore.message;

public interface BCMessage {

    String getId();
}
