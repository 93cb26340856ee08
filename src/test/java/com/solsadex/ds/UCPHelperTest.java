/*
 * Checks how UCPHelper reads pool settings and Oracle driver properties from a Properties object,
 * and how it builds pool data sources, all without contacting a database.
 */
package com.solsadex.ds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.SQLException;
import java.util.Properties;

import oracle.ucp.jdbc.PoolDataSource;

import org.junit.jupiter.api.Test;

/**
 * Pool settings and data sources; no server is needed to build them.
 */
class UCPHelperTest {

	@Test
	void poolSettingsFallBackOnAbsentOrUnparsableValues() {
		Properties props = new Properties();
		props.setProperty("CONN_POOL_SIZE_MIN", "4");
		// "many" does not parse as a number, so the maximum takes the default passed in, 2; the
		// initial size is absent and takes its default, 1.
		props.setProperty("CONN_POOL_SIZE_MAX", "many");
		props.setProperty("CONN_POOL_VALIDATE_CONN_ON_BORROW", "TRUE");
		props.setProperty("CONN_POOL_TIME_TO_LIVE_CONN_TIMEOUT", "30");
		assertEquals(4, UCPHelper.getConnectionPoolSizeMin(props, 1));
		assertEquals(2, UCPHelper.getConnectionPoolSizeMax(props, 2));
		assertEquals(1, UCPHelper.getConnectionPoolSizeInitial(props, 1));
		// The inactive timeout has no default argument and falls back on PoolParameters' constant.
		assertEquals(PoolParameters.DEFAULT_CONN_POOL_INACTIVE_CNX_TIMEOUT, UCPHelper.getConnectionPoolInactiveConnectionTimeout(props));
		assertTrue(UCPHelper.getConnectionPoolValidateConnectionOnBorrow(props, false));
		assertEquals(30, UCPHelper.getConnectionPoolTimeToLiveConnectionTimeout(props));
		// "TRUE" reads as true, but "yes" reads as false rather than the default true: any text
		// other than true, in any case, means false.
		props.setProperty("CONN_POOL_VALIDATE_CONN_ON_BORROW", "yes");
		assertFalse(UCPHelper.getConnectionPoolValidateConnectionOnBorrow(props, true));
	}

	@Test
	void oracleConnectionPropertiesLoseTheirPrefixAndPrefetchDefaultsTo200() {
		Properties props = new Properties();
		// Only keys with the oracle.jdbc.driver. prefix are kept, and the prefix is stripped.
		// CONN_POOL_SIZE_MIN is dropped and defaultRowPrefetch is added as 200, giving two
		// entries.
		props.setProperty("oracle.jdbc.driver.ReadTimeout", "5000");
		props.setProperty("CONN_POOL_SIZE_MIN", "4");
		Properties connection = UCPHelper.getOracleJdbcConnectionProperties(props);
		assertEquals(2, connection.size());
		assertEquals("5000", connection.getProperty("ReadTimeout"));
		assertEquals("200", connection.getProperty("defaultRowPrefetch"));
		props.setProperty("oracle.jdbc.driver.defaultRowPrefetch", "50");
		assertEquals("50", UCPHelper.getOracleJdbcConnectionProperties(props).getProperty("defaultRowPrefetch"));
		// Keys held only as defaults of a Properties object are still seen.
		assertEquals("5000", UCPHelper.getOracleJdbcConnectionProperties(new Properties(props)).getProperty("ReadTimeout"));
	}

	@Test
	void dataSourcesAreBuiltFromTheirUrlOrParameters() throws SQLException {
		// The user and password are taken out of the URL, so the pool gets user scott and a URL
		// without credentials, under the pool name simpleConnectPool.
		PoolDataSource pool = (PoolDataSource) UCPHelper.createDataSource("jdbc:oracle:thin:scott/tiger@dbhost:1521:ORCL", null);
		assertEquals("simpleConnectPool", pool.getConnectionPoolName());
		assertEquals("scott", pool.getUser());
		assertEquals("jdbc:oracle:thin:@dbhost:1521:ORCL", pool.getURL());
		// This two-argument form refuses a URL without credentials.
		assertThrows(SQLException.class, () -> UCPHelper.createDataSource("jdbc:oracle:thin:@//dbhost:1521/ORCL", null));
		SQLException invalid = assertThrows(SQLException.class, () -> UCPHelper.createDataSource("jdbc:oracle:thin:scott/tiger@db.example.com:1521:ORCL", null));
		// The error message for a rejected URL must not repeat the password it contained.
		assertFalse(invalid.getMessage().contains("tiger"), invalid.getMessage());

		// The form with separate user, password and parameters builds a UCPDataSourceImpl, which
		// is closed at once.
		StrPoolDataSourceIF strPool = UCPHelper.createDataSource("jdbc:oracle:thin:@dbhost:1521:ORCL", "scott", "tiger", "app", "db", new PoolParameters());
		assertTrue(strPool instanceof UCPDataSourceImpl);
		strPool.close();
	}
}
