package com.solsadex.ds;

import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Helper for connections creation from the UCP Datasource.
 * Statements and their parameters are logged at TRACE level.
 */
class StrConnectionHelper {

    private final static Logger LOGGER = Logger.getLogger(StrConnectionHelper.class);


    /**
     *
     * @param sql proc call
     * @param params proc params
     */
    protected static void logStatement(final String sql, Object... params) {
        // The trace numbering starts at 0 while JDBC positions start at 1, so param[0] in the log
        // is bound to position 1.
        int index = 0;
        LOGGER.trace(sql);
        for (Object param : params) {
            LOGGER.trace(String.format("param[%d]=%s", index, param));
            index++;
        }
    }

    /**
     * Proc call helper
     *
     * @param conn
     * @param sql
     * @param params
     * @throws SQLException
     */
    public static void callProc(Connection conn, String sql, Object... params)
            throws SQLException {

        logStatement(sql, params);
        int index = 0;
        // Every statement is wrapped in the JDBC escape, so "xm_utilities_pkg.set_host(?)" is sent
        // as "{call xm_utilities_pkg.set_host(?)}". The number of params must match the number of
        // ? markers. The statement is closed even when execute throws.
        try (CallableStatement cs = conn.prepareCall("{call " + sql + "}");) {
            for (Object param : params) {
                // Incremented before setObject because JDBC parameter positions are 1-based.
                index++;
                cs.setObject(index, param);
            }
            cs.execute();
        }
    }

    private static final String REGISTER_STMT
            = "xm_utilities_pkg.register(?, ?, ?)";

    /**
     * xm_utilities_pkg.register(?,?,?)
     *
     * @param userID
     * @param locale
     * @throws SQLException
     */
    public static void register(Connection conn, String schema, BigInteger userID, String locale)
            throws SQLException {
        // Argument order schema, userID, locale must follow the procedure's three positions.
        callProc(conn, REGISTER_STMT, schema, userID, locale);
    }

    private static final String SET_HOST_STMT = "xm_utilities_pkg.set_host(?)";

    /**
     * xm_utilities_pkg.set_host(?)
     *
     * @param host
     */
    public static void setHost(Connection conn, String host) throws SQLException {
        callProc(conn, SET_HOST_STMT, host);
    }

    private static final String SET_CONNECTION_MODULE_STMT = "begin "
            + "dbms_application_info.set_module(?, ?); "
            + "dbms_application_info.set_client_info(?); "
            + "end";

    /**
     * dbms_application_info.set_module(?, ?) and
     * dbms_application_info.set_client_info(?)
     *
     * @param moduleName
     * @param actionName
     * @param infos
     */
    public static void setConnectionApplication(Connection conn, String moduleName, String actionName, String infos) throws SQLException {
        // The three values fill the markers in order: module and action go to set_module, infos
        // goes to set_client_info.
        callProc(conn, SET_CONNECTION_MODULE_STMT, moduleName, actionName, infos);
    }

    private StrConnectionHelper() {
    }

}
