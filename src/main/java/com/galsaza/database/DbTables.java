package com.galsaza.database;

/**
 * Names of the app's database tables that are not written literally in their SQL.
 */
public class DbTables {
    /**
     * Renaming this creates a new, empty table, and the old table's rows are no longer read.
     */
    public static final String qobuzSearchTable = "tb_qobuz";
}
