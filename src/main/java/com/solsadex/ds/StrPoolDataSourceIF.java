package com.solsadex.ds;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Interface extends DataSource. Adds methods to manage connections avec user_id
 * ...
 */
public interface StrPoolDataSourceIF extends DataSource {

    /**
     * Get a connection (no action)
     *
     * @param userID the userId
     * @param locale user locale
     * @return connection
     * @throws SQLException
     */
    Connection getConnection(BigInteger userID, String locale)
            throws SQLException;

    /**
     * Get a connection
     *
     * @param userID User Id
     * @param locale The locale to be setted with the connection
     * @param action Action name (or empty string)
     * @return connection
     * @throws SQLException
     */
    Connection getConnection(BigInteger userID, String locale, String action)
            throws SQLException;

    /**
     * Ferme le pool de connection.
     */
    void close();
}
