/*
 * Checks the Launcher's static entry points as the host calls them. The tests create a connection
 * from tagged parameters, report parameters that fail to parse, and hand an open connection to the
 * plugin so that JDBCService and launch calls use it. Answers are strings: empty on success and a
 * message on failure. A failure may also show a modal dialog, which the test presses through
 * DialogDriver while the call waits on another thread.
 */
package com.solsadex.plugin.launcher;

import static com.solsadex.ihm.DialogDriver.press;
import static com.solsadex.ihm.DialogDriver.start;
import static com.solsadex.ihm.DialogDriver.waitDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsadex.jdbc.JDBCService;
import com.solsadex.plugin.standalone.PluginManagement;

import java.awt.Dialog;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import database.OracleOverH2;

/**
 * The Launcher's connection and plugin calls, as the host makes them.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class LauncherDatabaseTest {

	@TempDir
	Path tmp;

	@Test
	void connectionToAClosedPortEndsInItsErrorMessage() throws Exception {
		// A file in the Java XML properties format whose path is passed in the connection
		// parameters.
		Path dbInfos = tmp.resolve("dbinfos.xml");
		Files.writeString(dbInfos, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
				+ "<properties><entry key=\"CONN_POOL_SIZE_MAX\">3</entry><entry key=\"JDBC.PROBE.PERIOD\">60</entry></properties>");
		// Nothing answers at this address, so the answer starts with the error message, no
		// connection is kept, and deleting the connection still returns empty.
		String answer = Launcher.createConnection(new String[] { "<p><JDBC>jdbc:oracle:thin:@localhost:1:XE</JDBC><ORACLE_USER>scott</ORACLE_USER>"
				+ "<ORACLE_PWD>tiger</ORACLE_PWD><DBINFOS_XML_FILE_PATH>" + dbInfos + "</DBINFOS_XML_FILE_PATH></p>" });
		assertTrue(answer.startsWith("Caught unexpected exception"), answer);
		assertNull(Launcher.getConnection());
		assertEquals("", Launcher.deleteConnection(new String[0]));
	}

	@Test
	void parametersThatDoNotParseAreReported() throws Exception {
		// The unclosed tag makes parsing fail and opens a message dialog that blocks the call, so
		// the call runs on another thread and the dialog is dismissed before the answer is read.
		Future<String> answer = start(() -> Launcher.createConnection(new String[] { "<p><JDBC>" }));
		Dialog dialog = waitDialog("Caught unexpected exception"::equals);
		press(dialog, "OK");
		assertEquals("Caught unexpected exception", answer.get(30, TimeUnit.SECONDS));
	}

	@Test
	void pluginHandsTheConnectionOnToTheSqlServiceRunsLaunchCallsAndDisconnects() throws Exception {
		String lib = "<p><DB_JAVA_LIBS_DIR>" + System.getProperty("lib.dir") + "</DB_JAVA_LIBS_DIR></p>";
		// With only the library folder given, connect copies it into the DB_JAVA_LIBS_DIR system
		// property.
		assertEquals("", Launcher.connect(new String[] { lib }));
		assertEquals(System.getProperty("lib.dir"), System.getProperty("DB_JAVA_LIBS_DIR"));
		// A named in-memory database, separate from the databases of the other tests.
		Connection standIn = OracleOverH2.connect("jdbc:h2:mem:plugin;MODE=Oracle");
		try (Statement stmt = standIn.createStatement()) {
			stmt.execute("create table plugin_items (id int)");
			stmt.execute("insert into plugin_items values (7)");
		}
		// The count query below runs on this same connection, which shows that
		// PluginManagement.connect handed it to JDBCService.
		assertEquals("", PluginManagement.connect(standIn, null, Map.of()));
		assertEquals(1, JDBCService.countQuery("select id from plugin_items where id = :id", Map.of("id", 7)));
		// While connected, both launch and launchNoErrorDialog reach AboutDialog.dummyCall and
		// return its answer.
		assertEquals("dummyCall called with arg=[x]", Launcher.launch(new String[] { "com.solsadex.ihm.AboutDialog", "dummyCall", "x" }));
		assertEquals("dummyCall called with arg=[y]", Launcher.launchNoErrorDialog(new String[] { "com.solsadex.ihm.AboutDialog", "dummyCall", "y" }));
		// After disconnect the connection itself stays open, and launchNoErrorDialog then returns
		// empty instead of the call's answer.
		assertEquals("", Launcher.disconnect(new String[0]));
		assertFalse(standIn.isClosed(), "the connection stays open");
		assertEquals("", Launcher.launchNoErrorDialog(new String[] { "com.solsadex.ihm.AboutDialog", "dummyCall", "z" }));
		JDBCService.disconnect();
	}
}
