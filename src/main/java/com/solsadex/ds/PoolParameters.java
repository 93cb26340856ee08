package com.solsadex.ds;

/**
 * POJO class designed to hold database connection pool settings.
 *
 */
public class PoolParameters {

    /**
     * The default minimum size
     */
    public static final int DEFAULT_CONN_POOL_SIZE_MIN = 2;

    /**
     * The default maximum size
     */
    public static final int DEFAULT_CONN_POOL_SIZE_MAX = 10;

    /**
     * The default initial size
     */
    public static final int DEFAULT_CONN_POOL_SIZE_INITIAL = 5;

    /**
     * The connection pool to validate a connection just before getConnection
     * returns this connection, default is true.
     */
    public static final boolean DEFAULT_CONN_POOL_VALIDATE_CONN_ON_BORROW = true;

    /**
     * The number of seconds before an inactive connection can be closed
     * by the pool.
     */
    public static final int DEFAULT_CONN_POOL_INACTIVE_CNX_TIMEOUT = 60;

    /**
     * The number of seconds (greater than 0) a borrowed connection can be used
     * before it is returned to the pool.
     */
    public static final int DEFAULT_CONN_POOL_TIME_TO_LIVE_CNX_TIMEOUT = 0;

    /**
     * Each field starts at its DEFAULT_ constant, so a new instance is already a complete
     * configuration. No setter checks its value, so keeping min <= initial <= max and non-negative
     * timeouts is up to the caller.
     */
    private int sizeMin = DEFAULT_CONN_POOL_SIZE_MIN;
    private int sizeMax = DEFAULT_CONN_POOL_SIZE_MAX;
    private int sizeInitial = DEFAULT_CONN_POOL_SIZE_INITIAL;
    private int inactiveCnxTimeout = DEFAULT_CONN_POOL_INACTIVE_CNX_TIMEOUT;
    private int timeToLiveCnxTimeout = DEFAULT_CONN_POOL_TIME_TO_LIVE_CNX_TIMEOUT;
    private boolean validateCnxOnBorrow = DEFAULT_CONN_POOL_VALIDATE_CONN_ON_BORROW;

    /**
     * Constructs a default instance of PoolParameters : <ul><li>min size = 2</li>
     * <li>Max size = 10</li><li>Initial size = 5</li>
     * <li>inactive connection timeout = 60</li>
     * <li>time to live connection timeout = 0</li>
     * <li>Validate connection on borrow</li></ul>
     */
    public PoolParameters() {
    }

    /**
     *
     * @return the minimum pool size
     */
    public int getSizeMin() {
        return sizeMin;
    }

    /**
     * Sets the minimum size of the pool
     *
     * @param sizeMin the desired minimum pool size
     */
    public void setSizeMin(int sizeMin) {
        // Stored as given, with no comparison against sizeMax or sizeInitial. UCPDataSourceImpl
        // passes the value to the pool unchanged.
        this.sizeMin = sizeMin;
    }

    /**
     *
     * @return the maximum pool size
     */
    public int getSizeMax() {
        return sizeMax;
    }

    /**
     * Sets the maximum size of the pool
     *
     * @param sizeMax the desired maximum pool size
     */
    public void setSizeMax(int sizeMax) {
        this.sizeMax = sizeMax;
    }

    /**
     *
     * @return the initial pool size
     */
    public int getSizeInitial() {
        return sizeInitial;
    }

    /**
     * Sets the initial size of the pool
     *
     * @param sizeInitial the desired initial pool size
     */
    public void setSizeInitial(int sizeInitial) {
        this.sizeInitial = sizeInitial;
    }

    /**
     * Return the number of seconds before an inactive connection
     * can be closed by the pool.
     *
     * @return the inactive connection timeout
     */
    public int getInactiveCnxTimeout() {
        return inactiveCnxTimeout;
    }

    /**
     * Sets The number of seconds before an inactive connection
     * can be closed by the pool.
     *
     * @param inactiveCnxTimeout the desired inactive connection timeout
     */
    public void setInactiveCnxTimeout(int inactiveCnxTimeout) {
        this.inactiveCnxTimeout = inactiveCnxTimeout;
    }

    /**
     *  Return the number of seconds (greater than 0) a borrowed connection
     * can be used before it is returned to the pool.
     *
     * @return time to live connection timeout
     */
    public int getTimeToLiveCnxTimeout() {
        return timeToLiveCnxTimeout;
    }

    /**
     * Sets the number of seconds (greater than 0) a borrowed connection
     * can be used before it is returned to the pool.
     *
     * @param cnxTimeToLiveCnxTimeout the desired time to live connection timeout
     */
    public void setTimeToLiveCnxTimeout(int cnxTimeToLiveCnxTimeout) {
        // The parameter name differs from the field, but it is simply assigned. The default of 0
        // is what the pool receives when nothing is configured.
        this.timeToLiveCnxTimeout = cnxTimeToLiveCnxTimeout;
    }

    /**
     * Return the connection pool behaviour which, if enabled, enables to
     * validate a connection just before getConnection returns this connection.
     * @return true if connections are validated on borrow
     */
    public boolean isValidateCnxOnBorrow() {
        return validateCnxOnBorrow;
    }

    /**
     * Sets the connection pool behaviour which, if enabled, enables to
     * validate a connection just before getConnection returns this connection.
     *
     * @param validateCnxOnBorrow true to validate connections on borrow
     */
    public void setValidateCnxOnBorrow(boolean validateCnxOnBorrow) {
        this.validateCnxOnBorrow = validateCnxOnBorrow;
    }

    @Override
    public String toString() {

        // The five numeric settings appear in the order min, max, initial, inactive, time-to-live.
        // With defaults this gives "PoolParameters { minPoolSize=2, maxPoolSize=10,
        // initialPoolSize=5, inactiveCnxTimeout=60, timeToLiveCnxTimeout=0 }". getSimpleName()
        // makes a subclass print its own name.
        return String.format("%s { minPoolSize=%d, maxPoolSize=%d, initialPoolSize=%d, "
                + "inactiveCnxTimeout=%d, timeToLiveCnxTimeout=%d }",
                this.getClass().getSimpleName(), this.getSizeMin(),
                this.getSizeMax(), this.getSizeInitial(),
                this.getInactiveCnxTimeout(),
                this.getTimeToLiveCnxTimeout());
    }

}
