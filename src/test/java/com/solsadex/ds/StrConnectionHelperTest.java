/*
 * Runs StrConnectionHelper against an in-memory H2 database in Oracle mode. There the package
 * procedures it calls are H2 aliases bound to the two static methods here, which write to a
 * session_info table. The test then reads the single row back.
 */
package com.solsadex.ds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import database.OracleOverH2;

/**
 * A pooled connection registers its user and host through the database package's procedures.
 */
public class StrConnectionHelperTest {

	/** Procedure xm_utilities_pkg.register of the database. */
	public static void register(Connection conn, String schema, BigInteger userId, String locale) throws SQLException {
		// H2 passes the calling connection as the first argument, so only the last three values
		// come from the procedure call; host stays null until setHost.
		try (PreparedStatement stmt = conn.prepareStatement("insert into session_info values (?, ?, ?, null)")) {
			stmt.setString(1, schema);
			stmt.setObject(2, userId);
			stmt.setString(3, locale);
			stmt.executeUpdate();
		}
	}

	/** Procedure xm_utilities_pkg.set_host of the database. */
	public static void setHost(Connection conn, String host) throws SQLException {
		// Updates every row; the table holds only one row here.
		try (PreparedStatement stmt = conn.prepareStatement("update session_info set host = ?")) {
			stmt.setString(1, host);
			stmt.executeUpdate();
		}
	}

	@Test
	void userAndHostAreRegistered() throws SQLException {
		try (Connection conn = OracleOverH2.connect("jdbc:h2:mem:;MODE=Oracle"); Statement stmt = conn.createStatement()) {
			stmt.execute("create table session_info (schema_name varchar(30), user_id number, locale varchar(10), host varchar(30))");
			// The schema lets the aliases below be called as xm_utilities_pkg.register and
			// xm_utilities_pkg.set_host.
			stmt.execute("create schema xm_utilities_pkg");
			stmt.execute("create alias xm_utilities_pkg.register for \"com.solsadex.ds.StrConnectionHelperTest.register\"");
			stmt.execute("create alias xm_utilities_pkg.set_host for \"com.solsadex.ds.StrConnectionHelperTest.setHost\"");

			StrConnectionHelper.register(conn, "SCOTT", BigInteger.valueOf(42), "fr_FR");
			StrConnectionHelper.setHost(conn, "app");
			try (ResultSet rs = stmt.executeQuery("select schema_name, user_id, locale, host from session_info")) {
				rs.next();
				assertEquals("SCOTT 42 fr_FR app", rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3) + " " + rs.getString(4));
			}
		}
	}
}
