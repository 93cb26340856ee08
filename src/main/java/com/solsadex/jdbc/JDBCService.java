/*
 * Keeps one Oracle JDBC connection in a static field and runs every query, update and PL/SQL call
 * against it, so connect or setConnection must come first and disconnect ends the session. SQL
 * gets its bind values from a map keyed by placeholder name, except executeCallableFunction, which
 * binds a list by position. Most methods catch SQLException, log it through logSqlException and
 * return null or false instead of throwing; getRowidImage, getString, getInteger and getDouble
 * pass it up instead. Result sets from executeQuery and execute keep their statement open until
 * close(ResultSet), while countQuery, executeUpdate and the callable methods close theirs. getTime
 * turns timestamp columns into epoch milliseconds, which the calendar helpers split into fields.
 */
package com.solsadex.jdbc;

import com.solsadex.ds.UCPHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;

import org.apache.log4j.Logger;

public class JDBCService {
    private static final Logger LOGGER = Logger.getLogger(JDBCService.class);

    /**
     * Single connection shared by every static method; null means not connected, and each
     * statement method checks it and returns null or false instead of running.
     */
    private static Connection connection = null;

    /**
     * Every caught SQLException in this class is logged here with its vendor error code and
     * message. The caller then gets null, false or an empty result rather than the exception.
     */
    public static void logSqlException(SQLException ex){
        LOGGER.error(MessageFormat.format("SQL exception - code({0}) message({1})", ex.getErrorCode(), ex.getLocalizedMessage()));
    }

    /**
     * Installs a connection obtained elsewhere, replacing the shared one; a null argument leaves
     * the current connection in place and returns false. This method does not close the connection
     * it replaces.
     */
    public static boolean setConnection(Connection sqlConnection) {
        LOGGER.debug("setConnection");

        boolean success = false;
        if (sqlConnection != null){
            connection = sqlConnection;
            success=true;
        }

        LOGGER.debug("setConnection - success(" + success +")");
        return success;
    }

    /**
     * Builds a data source for the URL through UCPHelper and takes a connection from it; any
     * SQLException is passed up to connect.
     */
    private static Connection getConnection (String jdbcurl) throws SQLException{
        DataSource ds = UCPHelper.createDataSource(jdbcurl,null);
        return UCPHelper.getConnection(ds);
    }

    /**
     * Opens a connection only when none is held; if one is already set, it returns false and
     * leaves it untouched, so call disconnect first to switch URLs. A failed open is logged and
     * also returns false.
     */
    public static boolean connect(String jdbcurl) {
        LOGGER.debug("connect");

        boolean success = false;
        if (connection == null) {
            try {
                connection = getConnection(jdbcurl);
                success = true;
            } catch (SQLException ex) {
                logSqlException(ex);
            }
        }

        return success;
    }

    public static void disconnect() {
        LOGGER.debug("disconnect");

        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException ex) {
                logSqlException(ex);
            } finally {
                // Cleared in finally so that a failed close still leaves the class disconnected
                // and lets connect open a new connection.
                connection = null;
            }
        }

    }

    /**
     * Does nothing without a connection, and a failure is only logged, so callers cannot tell from
     * here whether the commit happened.
     */
    public static void commit() {
        LOGGER.debug("commit");

        if (connection != null) {
            try {
                connection.commit();
            } catch (SQLException ex) {
                logSqlException(ex);
            }
        }
    }

    /**
     * Same pattern as commit: no-op without a connection, and errors are logged and swallowed.
     */
    public static void rollback() {
        LOGGER.debug("rollback");

        if (connection != null) {
            try {
                connection.rollback();
            } catch (SQLException ex) {
                logSqlException(ex);
            }
        }

    }

    /**
     * Runs a query and returns its open result set, or null when not connected or on error. The
     * statement is left open because the result set depends on it; release both with
     * close(ResultSet).
     */
    public static ResultSet executeQuery(String query, Map<String, Object> bindVariables) {
        LOGGER.debug("executeQuery [" + query+ "]");

        ResultSet resultset = null;
        if (connection != null){
            try {
                // Forward-only, read-only means the cursor moves only through next() and rows
                // cannot be updated through it.
                OraclePreparedStatement stmt = (OraclePreparedStatement) connection.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                try {
                    if (bindVariables != null) {
                        // Each map key names a :name placeholder in the SQL and is bound with the
                        // Oracle-specific setObjectAtName; this loop does not fill positional ?
                        // markers.
                        for (Map.Entry<String, Object> variableEntry : bindVariables.entrySet()) {
                            String variableName = variableEntry.getKey();
                            Object variableValue = variableEntry.getValue();
                            LOGGER.debug("executeQuery - Setting variable (" + variableName + ") to value (" + variableValue + ")");
                            stmt.setObjectAtName(variableName, variableValue);
                        }
                    }
                    resultset = stmt.executeQuery();
                } catch(SQLException ex){
                    logSqlException(ex);
                    // After a bind or execute failure no result set will own the statement, so it
                    // is closed here; an exception from close falls to the outer handler.
                    stmt.close();
                    resultset = null;
                }
            } catch(SQLException ex){
                logSqlException(ex);
                resultset = null;
            }
        }
        return resultset;
    }

    /**
     * Counts the rows a query would return by wrapping it as a subquery, e.g. 'select id from t'
     * becomes 'select count(*) from (select id from t)'. The same bind variables apply because the
     * inner text is unchanged. Returns null when not connected or on error.
     */
    public static Integer countQuery(String query, Map<String, Object> bindVariables) {
        LOGGER.debug("countQuery [" + query+ "]");

        Integer count = null;
        if (connection != null){
            String countQuery = "select count(*) from (" + query + ")";
            // Try-with-resources closes the statement, and the inner one the result set, on every
            // path, unlike executeQuery, which hands them to the caller.
            try (OraclePreparedStatement stmt = (OraclePreparedStatement) connection.prepareStatement(countQuery, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY)){
                try {
                    if (bindVariables != null) {
                        for (Map.Entry<String, Object> variableEntry : bindVariables.entrySet()) {
                            String variableName = variableEntry.getKey();
                            Object variableValue = variableEntry.getValue();
                            LOGGER.debug("countQuery - Setting variable (" + variableName + ") to value (" + variableValue + ")");
                            stmt.setObjectAtName(variableName, variableValue);
                        }
                    }
                    try (ResultSet resultset = stmt.executeQuery()) {
                        // A count(*) query yields one row; if none comes back, count stays null.
                        if (resultset.next()){
                            count = resultset.getInt(1);
                        }
                    }
                } catch(SQLException ex){
                    logSqlException(ex);
                }
            } catch(SQLException ex){
                logSqlException(ex);
            }
        }
        return count;
    }

    /**
     * Closes the statement that produced the result set and then the result set itself, pairing
     * with executeQuery and execute. A null argument is ignored; if closing the statement fails,
     * the result set close is skipped and the error is logged.
     */
    public static void close(ResultSet resultset) {
        LOGGER.debug("close ResultSet");

        if (resultset != null) {
            try {
                resultset.getStatement().close();
                resultset.close();
            } catch (SQLException ex) {
                logSqlException(ex);
            }
        }
    }

    /**
     * The metadata getters below share one shape: read ResultSetMetaData, return the value, or
     * return null after logging a SQLException. The result set must be non-null, since only
     * SQLException is caught, and column indexes are 1-based as in JDBC.
     */
    public static Integer getNbOfColumns(ResultSet resultset) {
        LOGGER.debug("getNbOfColumns");

        Integer columnCount = null;
        try {
            ResultSetMetaData resultsetMetaData = resultset.getMetaData();
            columnCount = resultsetMetaData.getColumnCount();
        } catch (SQLException ex) {
            logSqlException(ex);
        }

        return columnCount;
    }

    /**
     * Returns the java.sql.Types code of the column, such as Types.VARCHAR.
     */
    public static Integer getColumnType(ResultSet resultset, int index) {
        LOGGER.debug("getColumnType");

        Integer columnType = null;
        try {
            ResultSetMetaData resultsetMetaData = resultset.getMetaData();
            columnType = resultsetMetaData.getColumnType(index);
        } catch (SQLException ex) {
            logSqlException(ex);
        }

        return columnType;
    }

    public static String getColumnName(ResultSet resultset, int index) {
        LOGGER.debug("getColumnName");

        String columnName = null;
        try {
            ResultSetMetaData resultsetMetaData = resultset.getMetaData();
            columnName = resultsetMetaData.getColumnName(index);
        } catch (SQLException ex) {
            logSqlException(ex);
        }

        return columnName;
    }

    public static Integer getColumnDisplaySize(ResultSet resultset, int index) {
        LOGGER.debug("getColumnDisplaySize");

        Integer columnWidth = null;
        try {
            ResultSetMetaData resultsetMetaData = resultset.getMetaData();
            columnWidth = resultsetMetaData.getColumnDisplaySize(index);
        } catch (SQLException ex) {
            logSqlException(ex);
        }

        return columnWidth;
    }

    /**
     * Scale is the count of digits after the decimal point and precision the total count of
     * digits, as the driver reports them for the column.
     */
    public static Integer getColumnScale(ResultSet resultset, int index) {
        LOGGER.debug("getColumnScale");

        Integer columnScale = null;
        try {
            ResultSetMetaData resultsetMetaData = resultset.getMetaData();
            columnScale = resultsetMetaData.getScale(index);
        } catch (SQLException ex) {
            logSqlException(ex);
        }

        return columnScale;
    }

    public static Integer getColumnPrecision(ResultSet resultset, int index) {
        LOGGER.debug("getColumnPrecision");

        Integer columnPrecision = null;
        try {
            ResultSetMetaData resultsetMetaData = resultset.getMetaData();
            columnPrecision = resultsetMetaData.getPrecision(index);
        } catch (SQLException ex) {
            logSqlException(ex);
        }

        return columnPrecision;
    }

    /**
     * Finds the 1-based position of the first column whose name matches, ignoring case. Returns 0
     * when no column matches and null when metadata cannot be read; with columns ID and NAME,
     * 'name' gives 2 and 'x' gives 0.
     */
    public static Integer getColumnIndex(ResultSet resultset, String columnLabel) {
        LOGGER.debug("getColumnIndex");

        Integer index = null;
        try {
            ResultSetMetaData resultsetMetaData = resultset.getMetaData();
            int columnCount = resultsetMetaData.getColumnCount();
            // Set before the loop so that a scan with no match yields 0 rather than null.
            index = 0;
            for (int i = 1; i <= columnCount; i++) {
                String currentColumnName = resultsetMetaData.getColumnName(i);
                if (currentColumnName.equalsIgnoreCase(columnLabel)) {
                    index = i;
                    break;
                }
            }
        } catch (SQLException ex) {
            logSqlException(ex);
        }

        return index;
    }

    /**
     * Uses the same case-insensitive name match as getColumnIndex but reports only presence; both
     * no match and a metadata error give false.
     */
    public static boolean existsColumn(ResultSet resultset, String columnLabel) {
        LOGGER.debug("existsColumn");

        boolean exists = false;
        try {
            ResultSetMetaData resultsetMetaData = resultset.getMetaData();
            int columnCount = resultsetMetaData.getColumnCount();
            for (int i = 1; i <= columnCount; i++) {
                String currentColumnName = resultsetMetaData.getColumnName(i);
                if (currentColumnName.equalsIgnoreCase(columnLabel)) {
                    exists = true;
                    break;
                }
            }
        } catch (SQLException ex) {
            logSqlException(ex);
        }

        return exists;
    }


    /**
     * Advances the cursor; a null result set and a driver error both yield false, so a while
     * (next(rs)) loop simply ends.
     */
    public static boolean next(ResultSet resultset) {
        LOGGER.trace("hasNext ResultSet");

        boolean hasNext = false;
        if (resultset != null) {
            try {
                hasNext = resultset.next();
            } catch (SQLException ex) {
                logSqlException(ex);
            }
        }

        return hasNext;
    }

    /**
     * Renders the ROWID in the given column as text through RowId.toString; from here on, the
     * value getters without their own catch pass SQLException up to the caller.
     */
    public static String getRowidImage(ResultSet resultset, int index) throws SQLException {
        LOGGER.trace("getRowidImage(" + index + ")");

        return resultset.getRowId(index).toString();
    }

    public static String getString(ResultSet resultset, String columnLabel) throws SQLException {
        LOGGER.trace("getString(" + columnLabel + ")");

        return resultset.getString(columnLabel);
    }

    public static String getString(ResultSet resultset, int index) throws SQLException {
        LOGGER.trace("getString(" + index + ")");

        return resultset.getString(index);
    }

    /**
     * getInt returns 0 for SQL NULL, so wasNull is checked right after the read to tell a stored 0
     * from NULL: NULL gives null and a stored 0 gives 0.
     */
    public static Integer getInteger(ResultSet resultset, String columnLabel) throws SQLException {
        LOGGER.trace("getInteger(" + columnLabel + ")");

        Integer result = resultset.getInt(columnLabel);
        if (resultset.wasNull()) {
            result = null;
        }
        return result;
    }

    public static Integer getInteger(ResultSet resultset, int index) throws SQLException {
        LOGGER.trace("getInteger(" + index + ")");

        Integer result = resultset.getInt(index);
        if (resultset.wasNull()) {
            result = null;
        }
        return result;
    }

    /**
     * Same NULL handling as getInteger: getDouble reports 0.0 for NULL, and wasNull turns that
     * into null.
     */
    public static Double getDouble(ResultSet resultset, String columnLabel) throws SQLException {
        LOGGER.trace("getDouble(" + columnLabel + ")");

        Double result = resultset.getDouble(columnLabel);
        if (resultset.wasNull()) {
            result = null;
        }
        return result;
    }

    public static Double getDouble(ResultSet resultset, int index) throws SQLException {
        LOGGER.trace("getDouble(" + index + ")");

        Double result = resultset.getDouble(index);
        if (resultset.wasNull()) {
            result = null;
        }
        return result;
    }

    /**
     * Reads a timestamp column as epoch milliseconds. It returns null for SQL NULL, a null result
     * set or a logged error, and its value feeds the calendar helpers below.
     */
    public static Long getTime(ResultSet resultset, String columnLabel) {
        LOGGER.trace("getJavaTime(" + columnLabel + ")");

        Long result = null;
        if (resultset != null) {
            try {
                Timestamp timestamp = resultset.getTimestamp(columnLabel);
                if (timestamp != null) {
                    result = timestamp.getTime();
                }
            } catch (SQLException ex) {
                logSqlException(ex);
            }
        }
        return result;
    }

    public static Long getTime(ResultSet resultset, int index) {
        LOGGER.trace("getJavaTime(" + index + ")");

        Long result = null;
        if (resultset != null) {
            try {
                Timestamp timestamp = resultset.getTimestamp(index);
                if (timestamp != null) {
                    result = timestamp.getTime();
                }
            } catch (SQLException ex) {
                logSqlException(ex);
            }
        }
        return result;
    }

    /**
     * Splits epoch milliseconds into calendar fields in the default time zone from
     * Calendar.getInstance. A null argument is read as 0, the epoch start, so the year returned
     * for null depends on that time zone.
     */
    public static int getYear(Long timeInMillis) {
        LOGGER.trace("getYear(" + timeInMillis + ")");

        Calendar calendar = Calendar.getInstance();
        // timeInMillis is measured in milliseconds since midnight, January 1, 1970 UTC
        calendar.setTimeInMillis(timeInMillis == null ? 0 : timeInMillis);
        return calendar.get(Calendar.YEAR);
    }

    public static int getMonth(Long timeInMillis) {
        LOGGER.trace("getMonth(" + timeInMillis + ")");

        Calendar calendar = Calendar.getInstance();
        // timeInMillis is measured in milliseconds since midnight, January 1, 1970 UTC
        calendar.setTimeInMillis(timeInMillis == null ? 0 : timeInMillis);
        // Calendar.MONTH is zero-based, so January returns 0 and December 11.
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(Long timeInMillis) {
        LOGGER.trace("getDayOfMonth(" + timeInMillis + ")");

        Calendar calendar = Calendar.getInstance();
        // timeInMillis is measured in milliseconds since midnight, January 1, 1970 UTC
        calendar.setTimeInMillis(timeInMillis == null ? 0 : timeInMillis);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static int getHourOfDay(Long timeInMillis) {
        LOGGER.trace("getHourOfDay(" + timeInMillis + ")");

        Calendar calendar = Calendar.getInstance();
        // timeInMillis is measured in milliseconds since midnight, January 1, 1970 UTC
        calendar.setTimeInMillis(timeInMillis == null ? 0 : timeInMillis);
        // HOUR_OF_DAY uses the 24-hour clock, so the result ranges from 0 to 23.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Long timeInMillis) {
        LOGGER.trace("getMinute(" + timeInMillis + ")");

        Calendar calendar = Calendar.getInstance();
        // timeInMillis is measured in milliseconds since midnight, January 1, 1970 UTC
        calendar.setTimeInMillis(timeInMillis == null ? 0 : timeInMillis);
        return calendar.get(Calendar.MINUTE);
    }

    public static int getSecond(Long timeInMillis) {
        LOGGER.trace("getSecond(" + timeInMillis + ")");

        Calendar calendar = Calendar.getInstance();
        // timeInMillis is measured in milliseconds since midnight, January 1, 1970 UTC
        calendar.setTimeInMillis(timeInMillis == null ? 0 : timeInMillis);
        return calendar.get(Calendar.SECOND);
    }

    /**
     * Runs a data-changing statement with named binds. True means it executed without
     * SQLException, not that any row changed, since the update count is ignored. No commit is
     * issued here; call commit or rollback afterwards.
     */
    public static boolean executeUpdate(String update, Map<String, Object> bindVariables) {
        LOGGER.debug("executeUpdate [" + update+ "]");

        boolean success = false;
        if (connection != null){
            try (OraclePreparedStatement stmt = (OraclePreparedStatement) connection.prepareStatement(update)){
                if (bindVariables != null){
                    for (Map.Entry<String, Object> variableEntry : bindVariables.entrySet()) {
                        String variableName = variableEntry.getKey();
                        Object variableValue = variableEntry.getValue();
                        LOGGER.debug("executeUpdate - Setting variable (" + variableName + ") to value (" + variableValue + ")");
                        stmt.setObjectAtName(variableName, variableValue);
                    }
                }
                try {
                    stmt.executeUpdate();
                    success = true;
                } catch(SQLException ex){
                    logSqlException(ex);
                }
            } catch(SQLException ex){
                logSqlException(ex);
            }
        }
        return success;
    }

    /**
     * Runs any statement and reports whether it produced a result set. It returns null when not
     * connected or on failure, and an empty JDBCExecuteResult when there is no result set.
     * Otherwise it returns one holding an open result set that must be released with
     * close(ResultSet).
     */
    public static JDBCExecuteResult execute(String query, Map<String, Object> bindVariables) {
        LOGGER.debug("execute [" + query+ "]");

        JDBCExecuteResult executeResult = null;
        if (connection != null){
            try {
                OraclePreparedStatement stmt = (OraclePreparedStatement) connection.prepareStatement(query, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                try {
                    if (bindVariables != null){
                        for (Map.Entry<String, Object> variableEntry : bindVariables.entrySet()) {
                            String variableName = variableEntry.getKey();
                            Object variableValue = variableEntry.getValue();
                            LOGGER.debug("execute - Setting variable (" + variableName + ") to value (" + variableValue + ")");
                            stmt.setObjectAtName(variableName, variableValue);
                        }
                    }
                    // Created before execution so that the branch without a result set still
                    // returns a non-null object whose result set is null.
                    executeResult = new JDBCExecuteResult();
                    if (stmt.execute()) {
                        // the statement stays open with its result set; close(ResultSet) releases both
                        executeResult.setResultset(stmt.getResultSet());
                    } else {
                        // Without a result set nothing else refers to the statement, so it is
                        // closed now.
                        stmt.close();
                    }
                } catch(SQLException ex){
                    logSqlException(ex);
                    stmt.close();
                    executeResult = null;
                }
            } catch(SQLException ex){
                logSqlException(ex);
                executeResult = null;
            }
        }
        return executeResult;
    }


    /**
     * Wraps the call in an anonymous PL/SQL block, e.g. 'p(:a, :b)' becomes 'begin p(:a, :b);
     * end;'. Returns true only if binding and execution raised no SQLException, and false when not
     * connected.
     */
    public static boolean executeCallableProcedure(String callable, Map<String, Object> inParameters) {
        boolean success = false;
        String callableProc = "begin " + callable + "; end;";
        LOGGER.debug("executeCallableProcedure - call bloc {" + callableProc + "}");

        if (connection != null){
            // Try-with-resources closes the statement on every path. Parameters are bound to the
            // :name placeholders named by the map keys.
            try (OracleCallableStatement stmt = (OracleCallableStatement) connection.prepareCall(callableProc)){
                if (inParameters != null){
                    for (Map.Entry<String, Object> inParamEntry : inParameters.entrySet()) {
                        String parameterName = inParamEntry.getKey();
                        Object parameterValue = inParamEntry.getValue();
                        LOGGER.debug("executeCallableProcedure - Setting parameter (" + parameterName + ") to value (" + parameterValue + ")");
                        stmt.setObjectAtName(parameterName, parameterValue);
                    }
                }
                try {
                    stmt.execute();
                    success = true;
                } catch(SQLException ex){
                    logSqlException(ex);
                }
            } catch(SQLException ex){
                logSqlException(ex);
            }
        }
        return success;
    }

    /**
     * Calls a stored function through 'begin ? := f(...); end;', where the leading ? receives the
     * return value as an out parameter of the given java.sql.Types code. List elements fill the
     * remaining ? markers in order, so the callable text needs one ? per element. Returns null
     * when not connected or on error.
     */
    public static Object executeCallableFunction(String callable, List<Object> inParameters, int javaSqlType) {
        Object result = null;
        LOGGER.debug("executeCallableFunction - result type code (" + javaSqlType +")");

        String callableFunc = "begin ? := " + callable + "; end;";
        LOGGER.debug("executeCallableFunction - call bloc {" + callableFunc + "}");

        if (connection != null){
            try (OracleCallableStatement stmt = (OracleCallableStatement) connection.prepareCall(callableFunc)) {
                stmt.registerOutParameter(1, javaSqlType);

                // Note: input parameters start at index 2 because index 1 is the return parameter
                if (inParameters != null) {
                    for (int i = 0; i < inParameters.size(); i++) {
                        Object parameterValue = inParameters.get(i);
                        LOGGER.debug("executeCallableFunction - Setting parameter (" + (i + 1) + ") to value (" + parameterValue + ")");
                        // List position i goes to marker i + 2; for 'f(?, ?)' with [a, b], a binds
                        // to marker 2 and b to marker 3.
                        stmt.setObject(i + 2, parameterValue);
                    }
                }
                try {
                    stmt.execute();
                    result = stmt.getObject(1);
                    // A NULL VARCHAR result comes back as an empty string, so string callers get
                    // "" instead of null; other types keep null.
                    if (result == null && javaSqlType == Types.VARCHAR) {
                        result = "";
                    }
                    LOGGER.debug("executeCallableFunction - getting result (" + result + ")");
                } catch (SQLException ex) {
                    logSqlException(ex);
                }
            } catch(SQLException ex){
                logSqlException(ex);
            }
        }
        return result;
    }

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private JDBCService(){
    };

}
