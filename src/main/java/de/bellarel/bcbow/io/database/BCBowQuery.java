/*
 * Names every SQL statement the bow plugin runs, each paired with its query type. The %s before
 * each table name marks where the table prefix goes, and the question marks are bound in order by
 * the caller.
 */
package de.bellarel.bcbow.io.database;

import de.bellarel.bccore.io.database.BCQuery;

public enum BCBowQuery implements BCQuery {
    /**
     * Only this statement is typed as a manipulation with result; winner and stopreason stay null
     * until UPDATE_GAME sets them.
     */
    INSERT_GAME("INSERT INTO %sgame (arenaId, mode, starter, players) VALUES (?,?,?,?);", BCQuery.BCQueryType.MANIPULATION_WITH_RESULT),
    INSERT_KILL("INSERT INTO %skills (player, killer, gameId) VALUES (?,?,?);", BCQuery.BCQueryType.MANIPULATION),
    UPDATE_GAME("UPDATE %sgame SET winner=?,stopreason=?, players=? WHERE id=?;", BCQuery.BCQueryType.MANIPULATION),
    SELECT_PLAYER_KILLS("SELECT COUNT(killer) AS anzahl FROM %skills WHERE killer = ?", BCQuery.BCQueryType.QUERY),
    /**
     * Counts kills per killer, in ascending order of count.
     */
    SELECT_ALL_PLAYER_KILLS_COUNT("SELECT COUNT(killer) as `count`, `killer` FROM %skills GROUP BY `killer` ORDER BY `count`;", BCQuery.BCQueryType.QUERY),
    SELECT_PLAYER_DEATHS("SELECT COUNT(player) AS anzahl FROM %skills WHERE player = ?;", BCQuery.BCQueryType.QUERY),
    /**
     * The same player identifier must be bound to both placeholders, and grouping yields each game
     * once.
     */
    SELECT_PLAYER_GAMES("SELECT gameId FROM %skills WHERE killer=? or player=? GROUP BY gameId;", BCQuery.BCQueryType.QUERY),
    SELECT_GAME("SELECT * FROM %sgame WHERE id=?;", BCQuery.BCQueryType.QUERY),
    /**
     * The placeholder is the row offset into newest-first games, so an offset of 15 returns the
     * 16th to 30th most recent games.
     */
    SELECT_GAME_HISTORY("SELECT * FROM %sgame ORDER BY "
            + "`id` DESC LIMIT ? , 15;", BCQuery.BCQueryType.QUERY);

    private final String rawQuery;
    private final BCQueryType type;

    private BCBowQuery(String query, BCQueryType type) {
        this.rawQuery = query;
        this.type = type;
    }

    @Override
    public String getRawQuery() {
        return rawQuery;
    }

    @Override
    public BCQueryType getType() {
        return type;
    }
}
