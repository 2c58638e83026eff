/*
 * Stand-in for bcCore's YAML storage error (bcCore is not to be had here).
 */
package de.bellarel.bccore.io.yaml.clazz;

public class BCYamlIOException extends Exception {

    public BCYamlIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
