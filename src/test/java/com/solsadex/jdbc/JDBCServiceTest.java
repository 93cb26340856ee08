/*
 * Exercises the static JDBCService API on an in-memory H2 database in Oracle mode, opened through
 * OracleOverH2. Before each test a fresh items table with three rows and two Java aliases is
 * created, auto-commit is turned off, and the connection is handed to JDBCService. JDBCService
 * disconnects after each test. The tests cover named binds, column metadata, commit and rollback,
 * callable procedures and functions, the failure value of every call, and the calendar helpers.
 */
package com.solsadex.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import database.OracleOverH2;

/**
 * JDBCService as the host uses it, on the Oracle stand-in over H2.
 */
public class JDBCServiceTest {
	/**
	 * Epoch milliseconds of a local-calendar instant; because both this constant and the helpers
	 * use the default time zone, the expected fields hold on any machine.
	 */
	private static final long MARCH_5_2024 = new GregorianCalendar(2024, Calendar.MARCH, 5, 14, 30, 15).getTimeInMillis();

	private Connection connection;

	/** Procedure add_item of the database. */
	public static void addItem(Connection conn, int id, String name) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("insert into items (id, name, price) values (?, ?, 1)")) {
			stmt.setInt(1, id);
			stmt.setString(2, name);
			stmt.executeUpdate();
		}
	}

	/** Function item_name of the database: null for an unknown id. */
	public static String itemName(Connection conn, int id) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("select name from items where id = ?")) {
			stmt.setInt(1, id);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@BeforeEach
	void database() throws SQLException {
		// An unnamed in-memory URL gives this connection a private database, so every test starts
		// from the same three rows.
		connection = OracleOverH2.connect("jdbc:h2:mem:;MODE=Oracle");
		try (Statement stmt = connection.createStatement()) {
			stmt.execute("create table items (id int primary key, name varchar(50), price number(10,2), created timestamp, qty int)");
			// Row 1 has a timestamp and a null qty while rows 2 and 3 are the reverse, so the
			// getters are checked on nulls both ways.
			stmt.execute("insert into items values (1, 'wool', 12.5, timestamp '2024-03-05 14:30:15', null)");
			stmt.execute("insert into items values (2, 'linen', 7.25, null, 4)");
			stmt.execute("insert into items values (3, 'silk', 0.5, null, 1)");
			stmt.execute("create alias add_item for \"com.solsadex.jdbc.JDBCServiceTest.addItem\"");
			stmt.execute("create alias item_name for \"com.solsadex.jdbc.JDBCServiceTest.itemName\"");
		}
		// Auto-commit is off so that commit and rollback in the update test have an effect.
		connection.setAutoCommit(false);
		assertTrue(JDBCService.setConnection(connection));
	}

	@AfterEach
	void disconnect() {
		JDBCService.disconnect();
	}

	@Test
	void queryWithNamedBindsReadsValuesAndMetadata() throws SQLException {
		// The quoted ':min' must stay literal while the bare :min is bound to 1; wool at 12.5 and
		// linen at 7.25 pass price > 1, and silk at 0.5 does not.
		ResultSet rs = JDBCService.executeQuery("select id, name, price, created, qty from items where price > :min and name <> ':min' order by id",
				Map.of("min", 1));
		assertTrue(JDBCService.next(rs));
		assertEquals("wool", JDBCService.getString(rs, "NAME"));
		// getString turns the integer id into "1", and column positions start at 1 as in JDBC.
		assertEquals("1", JDBCService.getString(rs, 1));
		// A SQL null integer comes back as null, not 0, whether read by name or by position.
		assertNull(JDBCService.getInteger(rs, "QTY"));
		assertNull(JDBCService.getInteger(rs, 5));
		assertEquals(12.5, JDBCService.getDouble(rs, "PRICE"));
		// Timestamps come back as epoch milliseconds.
		assertEquals(Timestamp.valueOf("2024-03-05 14:30:15").getTime(), JDBCService.getTime(rs, "CREATED"));
		assertEquals(5, JDBCService.getNbOfColumns(rs));
		assertEquals(Types.NUMERIC, JDBCService.getColumnType(rs, 3));
		assertEquals(2, JDBCService.getColumnScale(rs, 3));
		assertEquals(10, JDBCService.getColumnPrecision(rs, 3));
		assertEquals("NAME", JDBCService.getColumnName(rs, 2));
		// Name lookup ignores case, and an unknown name gives 0, which is never a valid JDBC
		// column position.
		assertEquals(4, JDBCService.getColumnIndex(rs, "created"));
		assertEquals(0, JDBCService.getColumnIndex(rs, "nothing"));
		assertTrue(JDBCService.existsColumn(rs, "qty"));
		assertFalse(JDBCService.existsColumn(rs, "nothing"));

		assertTrue(JDBCService.next(rs));
		assertEquals(4, JDBCService.getInteger(rs, "QTY"));
		assertEquals(7.25, JDBCService.getDouble(rs, 3));
		assertNull(JDBCService.getTime(rs, 4));
		assertFalse(JDBCService.next(rs));
		JDBCService.close(rs);
		assertTrue(rs.isClosed());

		// Two rows exceed the bound value 1, so the count is 2.
		assertEquals(2, JDBCService.countQuery("select * from items where price > :min", Map.of("min", 1)));
		// Bad SQL gives null instead of throwing, and so does a bind map that lacks a name the
		// query uses.
		assertNull(JDBCService.executeQuery("select * from no_table", null));
		assertNull(JDBCService.countQuery("select * from items where price > :min", Map.of("other", 1)));
	}

	@Test
	void updatesAreCommittedOrRolledBack() throws SQLException {
		// For a select, execute returns a holder with the result set.
		JDBCExecuteResult query = JDBCService.execute("select name from items where id = :id", Map.of("id", 2));
		assertTrue(JDBCService.next(query.getResultset()));
		assertEquals("linen", JDBCService.getString(query.getResultset(), 1));
		JDBCService.close(query.getResultset());
		// For an update, the holder has no result set.
		assertNull(JDBCService.execute("update items set qty = :qty where id = 3", Map.of("qty", 9)).getResultset());

		// The rename is committed, so the delete after it is undone by the rollback and row 1
		// keeps the name merino.
		assertTrue(JDBCService.executeUpdate("update items set name = :name where id = :id", Map.of("name", "merino", "id", 1)));
		JDBCService.commit();
		assertTrue(JDBCService.executeUpdate("delete from items where id = :id", Map.of("id", 1)));
		JDBCService.rollback();
		// The first branch matches nothing, since row 3 has qty 9 but is silk and row 1 has a null
		// qty; row 1 matches the second branch. A count of 1 shows the rename stayed and the
		// delete was undone, and :name appears twice with both uses bound.
		assertEquals(1, JDBCService.countQuery("select * from items where name = :name and qty = 9 or name = 'merino' and id = 1 and :name = 'merino'", Map.of("name", "merino")));
		assertFalse(JDBCService.executeUpdate("update no_table set a = 1", null));
		assertNull(JDBCService.execute("select * from no_table", null));
	}

	@Test
	void proceduresAndFunctionsAreCalled() {
		// Procedures take named binds from a map, while functions take positional arguments from a
		// list plus the SQL type of their result.
		assertTrue(JDBCService.executeCallableProcedure("add_item(:id, :name)", Map.of("id", 4, "name", "felt")));
		assertEquals("felt", JDBCService.executeCallableFunction("item_name(?)", List.of(4), Types.VARCHAR));
		// For id 99 the function returns null and the service gives an empty string, whereas an
		// unknown function gives null.
		assertEquals("", JDBCService.executeCallableFunction("item_name(?)", List.of(99), Types.VARCHAR));
		assertFalse(JDBCService.executeCallableProcedure("no_procedure(:id)", Map.of("id", 1)));
		assertNull(JDBCService.executeCallableFunction("no_function(?)", List.of(1), Types.INTEGER));
	}

	@Test
	void withoutConnectionEveryCallGivesItsFailureValue() {
		// Disconnecting first, and failing to connect with a bad URL, makes every call below run
		// with no connection.
		JDBCService.disconnect();
		assertFalse(JDBCService.connect("not a jdbc url"));
		assertNull(JDBCService.executeQuery("select * from items", null));
		assertNull(JDBCService.countQuery("select * from items", null));
		assertNull(JDBCService.execute("select * from items", null));
		assertFalse(JDBCService.executeUpdate("delete from items", null));
		assertFalse(JDBCService.executeCallableProcedure("add_item(:id, :name)", Map.of("id", 5, "name", "x")));
		assertNull(JDBCService.executeCallableFunction("item_name(?)", List.of(1), Types.VARCHAR));
		assertFalse(JDBCService.setConnection(null));
		// Commit and rollback with no connection only need to return without throwing.
		JDBCService.commit();
		JDBCService.rollback();
		// A null result set is tolerated as well.
		assertFalse(JDBCService.next(null));
		assertNull(JDBCService.getTime(null, 1));
	}

	@Test
	void dateHelpersReadTheLocalCalendar() {
		assertEquals(2024, JDBCService.getYear(MARCH_5_2024));
		assertEquals(Calendar.MARCH, JDBCService.getMonth(MARCH_5_2024));
		assertEquals(5, JDBCService.getDayOfMonth(MARCH_5_2024));
		assertEquals(14, JDBCService.getHourOfDay(MARCH_5_2024));
		assertEquals(30, JDBCService.getMinute(MARCH_5_2024));
		assertEquals(15, JDBCService.getSecond(MARCH_5_2024));
		// A null time is taken as 0, so its year equals the local-calendar year of the epoch.
		assertEquals(JDBCService.getYear(0L), JDBCService.getYear(null), "null is the epoch");
	}
}
