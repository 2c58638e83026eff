/*
 * Stand-in for bcCore's database error (bcCore is not to be had here).
 */
package de.bellarel.bccore.io.database;

public class BCDatabaseException extends Exception {

    public BCDatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
