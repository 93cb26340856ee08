package com.solsadex.ds;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

import org.apache.log4j.Logger;

/**
 * Static helpers that read pool settings from Properties and build UCP data sources.
 */
public class UCPHelper {

    private static final Logger LOGGER = Logger.getLogger(UCPHelper.class);

    /**
     * Datasource - UCP - Pool  min size
     */
    private static final String CONN_POOL_SIZE_MIN = "CONN_POOL_SIZE_MIN";

    /**
     * Datasource - UCP - Pool  max size
     */
    private static final String CONN_POOL_SIZE_MAX = "CONN_POOL_SIZE_MAX";

    /**
     * Datasource - UCP - Pool  initial size
     */
    private static final String CONN_POOL_SIZE_INITIAL = "CONN_POOL_SIZE_INITIAL";

    /**
     * Datasource - UCP - Pool  connection timout
     */
    private static final String CONN_POOL_INACTIVE_CONN_TIMEOUT = "CONN_POOL_INACTIVE_CONN_TIMEOUT";

    /**
     * Datasource - UCP 
     */
    private static final String CONN_POOL_VALIDATE_CONN_ON_BORROW = "CONN_POOL_VALIDATE_CONN_ON_BORROW";

    /**
     * Datasource - UCP - Pool connection timout
     */
    private static final String CONN_POOL_TIME_TO_LIVE_CONN_TIMEOUT = "CONN_POOL_TIME_TO_LIVE_CONN_TIMEOUT";

    /**
     * The prefix of oracle.jdbc.driver.[key] properties :
     */
    private static final String REGEXP_CONNECTION_PROPERTIES
            = "oracle.jdbc.driver.(\\w*)$";

    /**
     * The row number fetched by client when a query is done.
     */
    private static final String CONNECTION_PROPERTY_DEFAULT_ROW_PREFETCH
            = "defaultRowPrefetch";

    /**
     * A missing key gives the default. Any exception while reading or parsing also gives the
     * default, with no log. This includes a null props, whose getProperty call throws inside the
     * try.
     */
    private static <T> T getWithDefault(Properties props, String key, T defaultValue, Function<String, T> func) {

        T result = defaultValue;
        try {
            String sValue = props.getProperty(key);
            if (sValue != null) {
                result = func.apply(sValue);
            }

        } catch (Exception x) {
            // Unparsable value: the default value is kept
        }
        return result;

    }

    private static boolean getBoolWithDefault(Properties props, String key, boolean dflt) {
        // Boolean.parseBoolean never throws. Any text other than "true" (in any case) yields false
        // rather than the default, e.g. "yes" gives false.
        return getWithDefault(props, key, dflt, Boolean::parseBoolean);
    }

    private static int getIntWithDefault(Properties props, String key, int dflt) {
        // Integer.parseInt does not trim, so "10" gives 10 while " 10" or "10.0" fall back to
        // dflt.
        return getWithDefault(props, key, dflt, Integer::parseInt);
    }

    /**
     * Get the minimum pool size from the connection properties.
     *
     * @param dbInfosProperties
     * @param dflt the default size if not found in dbInfosProperties
     * @return the minimum pool size
     */
    public static int getConnectionPoolSizeMin(Properties dbInfosProperties, final int dflt) {
        return getIntWithDefault(dbInfosProperties, CONN_POOL_SIZE_MIN, dflt);
    }

    /**
     * Get the minimum pool size from the connection properties, default is
     * {@value PoolParameters#DEFAULT_CONN_POOL_SIZE_MIN}.
     *
     * @param dbInfosProperties
     * @return the minimum pool size
     */
    public static int getConnectionPoolSizeMin(Properties dbInfosProperties) {
        return getConnectionPoolSizeMin(dbInfosProperties, PoolParameters.DEFAULT_CONN_POOL_SIZE_MIN);
    }

    /**
     * Get the maximum pool size from the connection properties.
     *
     * @param dbInfosProperties
     * @param dflt the default size if not found in dbInfosProperties
     * @return the maximum pool size
     */
    public static int getConnectionPoolSizeMax(Properties dbInfosProperties,
            final int dflt) {
        return getIntWithDefault(dbInfosProperties, CONN_POOL_SIZE_MAX, dflt);
    }

    /**
     * Get the maximum pool size from the connection properties, default is
     * {@value PoolParameters#DEFAULT_CONN_POOL_SIZE_MAX}.
     *
     * @param dbInfosProperties
     * @return the maximum pool size
     */
    public static int getConnectionPoolSizeMax(Properties dbInfosProperties) {
        return getConnectionPoolSizeMax(dbInfosProperties, PoolParameters.DEFAULT_CONN_POOL_SIZE_MAX);
    }

    /**
     * Get the initial size of the pool from the connection properties.
     *
     * @param dbInfosProperties
     * @param dflt the default size if not found in dbInfosProperties
     * @return the initial size of the pool
     */
    public static int getConnectionPoolSizeInitial(Properties dbInfosProperties,
            final int dflt) {
        return getIntWithDefault(dbInfosProperties, CONN_POOL_SIZE_INITIAL, dflt);
    }

    /**
     * Get the initial size of the pool from the connection properties, default is
     * {@value PoolParameters#DEFAULT_CONN_POOL_SIZE_INITIAL}.
     *
     * @param dbInfosProperties
     * @return the initial size of the pool
     */
    public static int getConnectionPoolSizeInitial(Properties dbInfosProperties) {
        return getConnectionPoolSizeInitial(dbInfosProperties, PoolParameters.DEFAULT_CONN_POOL_SIZE_INITIAL);
    }


    /**
     * Get the number of seconds before an inactive connection can be closed by
     * the pool from the connection poperties
     *
     * @param dbInfosProperties
     * @param dflt the default value if not found in dbInfosProperties
     * @return the the number of seconds before an inactive connection can be
     * closed by the pool.
     */
    public static int getConnectionPoolInactiveConnectionTimeout(Properties dbInfosProperties, final int dflt) {
        return getIntWithDefault(dbInfosProperties, CONN_POOL_INACTIVE_CONN_TIMEOUT, dflt);
    }

    /**
     *
     * Get the number of seconds before an inactive connection can be closed by
     * the pool from the connection poperties, default is {@value
 PoolParameters#DEFAULT_CONN_POOL_INACTIVE_CNX_TIMEOUT} seconds
     * @param dbInfosProperties
     * @return the number of seconds before an inactive connection can be closed
     * by the pool.
     */
    public static int getConnectionPoolInactiveConnectionTimeout(Properties dbInfosProperties) {
        return getConnectionPoolInactiveConnectionTimeout(dbInfosProperties, PoolParameters.DEFAULT_CONN_POOL_INACTIVE_CNX_TIMEOUT);
    }


    /**
     * Get the number of seconds (greater than 0) a borrowed connection can be
     * used before it is returned to the pool.
     *
     * @param dbInfosProperties
     * @param dflt the default value if not found in dbInfosProperties
     * @return the number of seconds (greater than 0) a borrowed connection can
     * be used before it is returned to the pool.
     */
    public static int getConnectionPoolTimeToLiveConnectionTimeout(Properties dbInfosProperties, final int dflt) {
        return getIntWithDefault(dbInfosProperties, CONN_POOL_TIME_TO_LIVE_CONN_TIMEOUT, dflt);
    }

    /**
     * Get the number of seconds (greater than 0) a borrowed connection can be
     * used before it is returned to the pool, default is {@value PoolParameters#DEFAULT_CONN_POOL_TIME_TO_LIVE_CNX_TIMEOUT}.
     *
     * @param dbInfosProperties
     * @return the number of seconds (greater than 0) a borrowed connection can
     * be used before it is returned to the pool.
     */
    public static int getConnectionPoolTimeToLiveConnectionTimeout(Properties dbInfosProperties) {
        return getConnectionPoolTimeToLiveConnectionTimeout(dbInfosProperties, PoolParameters.DEFAULT_CONN_POOL_TIME_TO_LIVE_CNX_TIMEOUT);
    }


    /**
     * Get the validate connection on borrow behaviour from the connection
     * properties.
     *
     * @param dbInfosProperties
     *
     * @param dflt the default value if not found in dbInfosProperties
     * @return the validate connection on borrow behaviour from the connection
     * properties
     */
    public static boolean getConnectionPoolValidateConnectionOnBorrow(Properties dbInfosProperties, boolean dflt) {
        return getBoolWithDefault(dbInfosProperties, CONN_POOL_VALIDATE_CONN_ON_BORROW, dflt);
    }

    /**
     * Get the connection pool behaviour which, if enabled, enables to validate
     * a connection just before getConnection returns this connection, default is
     * {@value PoolParameters#DEFAULT_CONN_POOL_VALIDATE_CONN_ON_BORROW}.
     *
     * @param dbInfosProperties
     *
     * @return the validate connection on borrow behaviour
     */
    public static boolean getConnectionPoolValidateConnectionOnBorrow(Properties dbInfosProperties) {
        return getConnectionPoolValidateConnectionOnBorrow(dbInfosProperties, PoolParameters.DEFAULT_CONN_POOL_VALIDATE_CONN_ON_BORROW);
    }


    private static String getOracleJdbcConnectionPropertyName(String propertyName) {

        String result = null;
        // matches() requires the whole key to fit the pattern.
        // "oracle.jdbc.driver.defaultRowPrefetch" yields "defaultRowPrefetch". A key with a
        // further dot or other non-word character after the prefix yields null.
        Pattern pattern = Pattern.compile(REGEXP_CONNECTION_PROPERTIES);
        Matcher matcher = pattern.matcher(propertyName);
        if (matcher.matches()) {
            result = matcher.group(1);
        }
        return result;
    }

    /**
     * Extracts oracle.jdbc.driver JDBC connection properties from the property
     * set in parameter.
     *
     * @param dbInfosProperties the properties set containing the connection
     * properties
     * @return oracle.jdbc.driver JDBC connection properties
     */
    public static Properties getOracleJdbcConnectionProperties(Properties dbInfosProperties) {

        final Properties connectionProperties = new Properties();

        // 1. Extracts all connection properties from dbInfosProperties
        dbInfosProperties.stringPropertyNames().forEach((String key) -> {
            String propertyName = getOracleJdbcConnectionPropertyName(key);
            if (Objects.nonNull(propertyName)) {
                // The value is copied under the short name, with the prefix removed.
                connectionProperties.put(propertyName, dbInfosProperties.getProperty(key));
            }
        });

        // 2. We set the default row prefetch if not given
        if (!connectionProperties.containsKey(CONNECTION_PROPERTY_DEFAULT_ROW_PREFETCH)) {
            // When no prefetch is configured it is set to 200 rows. An explicit value always wins.
            // Because of this, the returned set is never empty.
            connectionProperties.put(CONNECTION_PROPERTY_DEFAULT_ROW_PREFETCH, "200");
        }
        return connectionProperties;
    }

    /**
     * Creates a UCP datasource with the given settings.
     *
     * @param sJDBCURL
     * @param sUserName
     * @param sUserPwd
     * @param poolName
     * @param connectionPoolSizeMin
     * @param connectionPoolSizeMax
     * @param connectionPoolSizeInitial
     * @param connectionPoolInactiveConnectionTimeout
     * @param connectionPoolValidateConnectionOnBorrow
     * @param connectionPoolTimeToLiveConnectionTimeout
     * @param connectionProperties
     * @return the datasource
     * @throws SQLException
     */
    public static DataSource createDataSource(String sJDBCURL, String sUserName, String sUserPwd, String poolName,
                                              final int connectionPoolSizeMin,
                                              final int connectionPoolSizeMax,
                                              final int connectionPoolSizeInitial,
                                              final int connectionPoolInactiveConnectionTimeout,
                                              final boolean connectionPoolValidateConnectionOnBorrow,
                                              final int connectionPoolTimeToLiveConnectionTimeout,
                                              final Properties connectionProperties)
            throws SQLException {
        // Every setting is passed to the pool as given, with no range checks.
        final PoolDataSource pds = PoolDataSourceFactory.getPoolDataSource();

        // Set the connection factory first before all other properties
        pds.setConnectionFactoryClassName("oracle.jdbc.pool.OracleDataSource");

        pds.setURL(sJDBCURL);

        pds.setUser(sUserName);
        pds.setPassword(sUserPwd);

        pds.setMinPoolSize(connectionPoolSizeMin);
        pds.setMaxPoolSize(connectionPoolSizeMax);
        pds.setInitialPoolSize(connectionPoolSizeInitial);
        pds.setInactiveConnectionTimeout(connectionPoolInactiveConnectionTimeout);
        pds.setValidateConnectionOnBorrow(connectionPoolValidateConnectionOnBorrow);
        pds.setTimeToLiveConnectionTimeout(connectionPoolTimeToLiveConnectionTimeout);

        pds.setConnectionPoolName(poolName);
        // With null or empty properties, no connection properties are set on the pool.
        if (Objects.nonNull(connectionProperties) && !connectionProperties.isEmpty()) {
            pds.setConnectionProperties(connectionProperties);

            LOGGER.info("oracle.jdbc.driver connection properties :");
            connectionProperties.stringPropertyNames().forEach((String key) -> {
                // Property values are logged at INFO, each with its full oracle.jdbc.driver. name
                // restored.
                LOGGER.info(String.format("oracle.jdbc.driver.%s set to %s",
                                          key, connectionProperties.get(key)));
            });
        }

        LOGGER.info("UCP datasource created");
        LOGGER.info(String.format("%s (%d)", CONN_POOL_SIZE_MIN, connectionPoolSizeMin));
        LOGGER.info(String.format("%s (%d)", CONN_POOL_SIZE_MAX, connectionPoolSizeMax));
        LOGGER.info(String.format("%s (%d)", CONN_POOL_SIZE_INITIAL, connectionPoolSizeInitial));
        LOGGER.info(String.format("%s (%d)", CONN_POOL_INACTIVE_CONN_TIMEOUT, connectionPoolInactiveConnectionTimeout));
        LOGGER.info(String.format("%s (%b)", CONN_POOL_VALIDATE_CONN_ON_BORROW, connectionPoolValidateConnectionOnBorrow));
        LOGGER.info(String.format("%s (%d)", CONN_POOL_TIME_TO_LIVE_CONN_TIMEOUT, connectionPoolTimeToLiveConnectionTimeout));

        // Only at DEBUG, one connection is borrowed to log driver name and version. A failure is
        // logged and creation still succeeds. The connection is closed by try-with-resources.
        if (LOGGER.isDebugEnabled()) {
            try (
                    Connection conn = pds.getConnection();) {
                LOGGER.debug(
                        String.format("Driver type : %s / Driver version %s",
                                      conn.getMetaData().getDriverName(), conn.getMetaData().getDriverVersion()));
            } catch (SQLException ex) {
                LOGGER.debug("Error while getting JDBC driver infos", ex);

            }
        }

        return pds;
    }

    public static DataSource createDataSource(String jdbcurl, final Properties connectionProperties)
            throws SQLException {

        // 0. We extract the substrings for User and password (jdbcurl
        // specification)
        Pattern pattern = Pattern.compile(
                "jdbc:oracle:thin:(\\w*)/(\\w*)(@[A-Za-z0-9_-]*:\\d*:\\w*)");
        // The URL must be "jdbc:oracle:thin:user/pwd@host:port:sid". For example
        // "jdbc:oracle:thin:usr/pw@dbhost:1521:ORCL" yields user "usr", password "pw" and URL
        // "jdbc:oracle:thin:@dbhost:1521:ORCL". User or password with non-word characters, a host
        // containing dots, or the //host:port/service form do not match and raise SQLException.
        Matcher m = pattern.matcher(jdbcurl);
        if (!m.matches()) {
            // The password, between the user's "/" and the last "@", is masked in the message.
            throw new SQLException(String.format("Invalid URL %s", jdbcurl.replaceFirst("/.*@", "/****@")));
        }
        String username = m.group(1);
        String pwd = m.group(2);
        String dbSpecifier = m.group(3);
        String sjdbcurl = String.format("jdbc:oracle:thin:%s", dbSpecifier);

        // A single-connection pool named "simpleConnectPool": min, max and initial size 1,
        // inactive timeout 0, validation on borrow, time-to-live 0.
        return createDataSource(sjdbcurl, username, pwd, "simpleConnectPool", 1,
                                1, 1, 0, true, 0, connectionProperties);

    }

    public static StrPoolDataSourceIF createDataSource(String JDBCUrl, String schemaName, String schemaPassword, String poolId,
                                                       String databasePath, PoolParameters poolParameters) throws SQLException {

        // poolId becomes the application name, which is used as the module and the pool name
        // prefix. databasePath becomes the client info set on each borrowed connection.
        return new UCPDataSourceImpl(JDBCUrl, schemaName, schemaPassword,
                                     poolId, databasePath, poolParameters);
    }


    /**
     * Works on any DataSource. Every connection returned has auto-commit off.
     */
    public static Connection getConnection(final DataSource ds) throws SQLException {
        final Connection conn = ds.getConnection();
        /**
         * C'est l'appelant qui se charge de commiter cette transaction !
         */
        conn.setAutoCommit(false);
        return conn;
    }

    private UCPHelper() {
    }

}
