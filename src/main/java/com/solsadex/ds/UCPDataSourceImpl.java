package com.solsadex.ds;

import java.io.PrintWriter;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Objects;

import oracle.ucp.UniversalConnectionPoolAdapter;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.JDBCConnectionPoolStatistics;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

import org.apache.log4j.Logger;

/**
 * Concrete implementation of {@link StrPoolDataSourceIF}.
 * This implementation relies on Oracle Universal Connection Pool (UCP).
 *
 */
class UCPDataSourceImpl implements StrPoolDataSourceIF {

    private static final Logger LOGGER = Logger.getLogger(UCPDataSourceImpl.class);

    /**
     * Static, so it is shared by every instance and every pool. It holds the last peak that was
     * traced, so statistics are only logged when the peak moves.
     */
    private static int peakConnectionsCount = 0;

    private final PoolDataSource pds;
    private final String schemaName;
    private final String module;
    private final String clientInfo;
    private final String poolName;

    UCPDataSourceImpl(String JDBCUrl, String schemaName, String schemaPwd, String appName, String clientInfo, PoolParameters cnxPoolParameters)
            throws SQLException {
        try {
            // Create a connection pool manager through Oracle Universal Connection Pool
            final UniversalConnectionPoolManager connectionPoolManager
                    = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();

            // Create the data source to be managed by the pool manager
            pds = PoolDataSourceFactory.getPoolDataSource();
            this.schemaName = schemaName;
            this.module = appName;
            // The pool is named appName + "Pool", e.g. "Billing" gives "BillingPool". Two
            // instances with the same appName use the same name, and the later constructor
            // destroys the pool registered under it.
            this.poolName = appName + "Pool";
            this.clientInfo = clientInfo;
            // Set the connection factory first before all other properties
            pds.setConnectionFactoryClassName("oracle.jdbc.pool.OracleDataSource");
            pds.setURL(JDBCUrl);
            pds.setUser(schemaName);
            pds.setPassword(schemaPwd);
            // A null argument falls back to the defaults of PoolParameters.
            final PoolParameters cpi = Objects.isNull(cnxPoolParameters)
                    ? new PoolParameters() : cnxPoolParameters;
            pds.setMinPoolSize(cpi.getSizeMin());
            pds.setMaxPoolSize(cpi.getSizeMax());
            pds.setInitialPoolSize(cpi.getSizeInitial());

            pds.setInactiveConnectionTimeout(cpi.getInactiveCnxTimeout());
            pds.setValidateConnectionOnBorrow(cpi.isValidateCnxOnBorrow());
            pds.setTimeToLiveConnectionTimeout(cpi.getTimeToLiveCnxTimeout());

            // The manager identifies pools only by this name. The existence check below and
            // close() both rely on it.
            pds.setConnectionPoolName(poolName);

            // A pool still registered under this name is destroyed and then re-created from pds.
            if (poolExists(connectionPoolManager, poolName)) {
                LOGGER.warn(String.format("Connection Pool %s exists at startup (maybe due to previous problem), try to remove it", poolName));
                // Destroy failures are only logged, so re-creation is still attempted.
                destroyConnectionPool(connectionPoolManager, poolName);
                connectionPoolManager.createConnectionPool(UniversalConnectionPoolAdapter.class.cast(pds));
                // The password is kept out of this trace line.
                LOGGER.trace(String.format("Connection Pool Created => URL: %s, Schema: %s, PoolName: %s (%s)",
                        JDBCUrl, schemaName, poolName, cpi));
            }

        } catch (final UniversalConnectionPoolException ex) {
            // UCP failures reach callers as SQLException, with the original as cause.
            throw new SQLException(ex);
        }
    }

    /**
     * Manager errors are logged and swallowed, so neither the constructor nor close() fails
     * because of a destroy.
     */
    private static void destroyConnectionPool(final UniversalConnectionPoolManager mgr, final String poolName) {
        try {
            mgr.destroyConnectionPool(poolName);
            LOGGER.trace(String.format("Connection pool %s destroyed", poolName));
        } catch (final UniversalConnectionPoolException ucpe) {
            LOGGER.error(String.format("Error while destroying connection pool %s", poolName), ucpe);
        }
    }

    /**
     * Exact, case-sensitive match against every registered name.
     */
    private static boolean poolExists(final UniversalConnectionPoolManager mgr, final String poolName)
            throws UniversalConnectionPoolException {
        final String[] poolNames = mgr.getConnectionPoolNames();
        boolean exists = false;
        for (String currentPoolName : poolNames) {
            if (currentPoolName.equals(poolName)) {
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Registers the user on the connection and sets its host.
     *
     * @param conn
     * @param userName
     * @param userId
     * @param language
     * @param host
     * @throws SQLException
     */
    private static void register(final Connection conn, final String userName, final BigInteger userId,
                                 final String language, final String host) throws SQLException {
        // Both calls run on the same connection, registration first, then the host.
        StrConnectionHelper.register(conn, userName, userId, language);
        StrConnectionHelper.setHost(conn, host);
    }

    /**
     * Ferme le pool de connection.
     */
    @Override
    public void close() {
        try {
            final UniversalConnectionPoolManager connectionPoolManager
                    = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();

            // Destroys by name only. Errors are logged, never thrown, so callers need no handling
            // on shutdown.
            destroyConnectionPool(connectionPoolManager, poolName);
        } catch (final UniversalConnectionPoolException ex) {
            LOGGER.error(String.format("Unable to destroy pool %s", poolName), ex);
        }
    }

    @Override
    public Connection getConnection(final BigInteger userId, final String language)
            throws SQLException {
        // No action is given, so an empty string is passed as the action name.
        return getConnection(userId, language, "");
    }

    @Override
    public Connection getConnection(final BigInteger userId, final String language, final String action)
            throws SQLException {
        final Connection conn = pds.getConnection();

        // A failure while preparing the borrowed connection gives it back to the pool.
        try {
            /**
             * C'est l'appelant qui se charge de commiter cette transaction !
             */
            conn.setAutoCommit(false);
            // Module, action and client info are set on every borrow. A pooled connection keeps
            // session state from its previous use.
            StrConnectionHelper.setConnectionApplication(conn, module, action, clientInfo);
            // The user is registered only when both user id and language are given
            if (Objects.nonNull(userId) && Objects.nonNull(language)) {
                register(conn, schemaName, userId, language, module);
            }
        } catch (final SQLException ex) {
            conn.close();
            throw ex;
        }
        // Statistics are read only when TRACE is on, so normal borrows skip this cost.
        if (LOGGER.isTraceEnabled()) {
            final JDBCConnectionPoolStatistics stats = pds.getStatistics();
            // The first borrow whose peak differs from the stored value (initially 0) is traced.
            // Later borrows at the same peak write nothing. The stored value is compared and set
            // under one lock, so each new peak is traced once, with this borrow's own value.
            final int peak = stats.getPeakConnectionsCount();
            final boolean statsChanged;
            synchronized (UCPDataSourceImpl.class) {
                statsChanged = peakConnectionsCount != peak;
                peakConnectionsCount = peak;
            }
            if (statsChanged) {
                final int availableConnectionsCount = stats.getAvailableConnectionsCount();
                final int borrowedConnectionsCount = stats.getBorrowedConnectionsCount();
                final String msg = String.format("Pool statistics Available : %d, Borrowed %d, Peak %d",
                                                 availableConnectionsCount, borrowedConnectionsCount, peak);
                LOGGER.trace(msg);
            }
        }
        return conn;
    }

    @Override
    public Connection getConnection() throws SQLException {
        // With a null user id and language no registration happens, but auto-commit is still
        // turned off and the module is still set.
        return getConnection(null, null, "");
    }

    @Override
    public Connection getConnection(String username, String password)
            throws SQLException {
        // Goes straight to the pool: no module or client info, no registration, and auto-commit is
        // left as the pool returns it.
        return pds.getConnection(username, password);
    }

    /**
     * Return the log writer
     *
     * @return the log writer
     */
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return pds.getLogWriter();
    }

    /**
     * Set the log writer
     *
     * @param out log writer
     */
    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
        pds.setLogWriter(out);
    }

    /**
     * Set the login timeout
     *
     * @param seconds seconds
     */
    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
        pds.setLoginTimeout(seconds);
    }

    /**
     * Return the login timeout
     *
     * @return seconds the login timeout
     */
    @Override
    public int getLoginTimeout() throws SQLException {
        return pds.getLoginTimeout();
    }

    /**
     * Return the logger
     *
     * @return the logger
     */
    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return pds.getParentLogger();
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return pds.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return pds.isWrapperFor(iface);
    }
}
