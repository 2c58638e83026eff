/*
 * Stand-in for bcCore's database query (bcCore is not to be had here): SQL with
 * "%s" for the table prefix, and what it gives back.
 */
package de.bellarel.bccore.io.database;

public interface BCQuery {

    enum BCQueryType {
        QUERY, MANIPULATION, MANIPULATION_WITH_RESULT
    }

    String getRawQuery();

    BCQueryType getType();
}
