/*
 * Static entry points for the host. connect passes the given connection to
 * JDBCService.setConnection and ignores the data source and the parameter map. Both launch methods
 * delegate to the same ihmCall, and connect and disconnect return an empty string.
 */
package com.solsadex.plugin.standalone;

import com.solsadex.jdbc.JDBCService;
import com.solsadex.util.standalone.BasicPluginManagement;

import java.sql.Connection;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The plugin entry class that the Launcher loads from the database's lib folder. connect hands
 * the host's connection on to JDBCService, and the launch calls run as IHM calls: class name,
 * method name and XML parameters.
 */
public class PluginManagement {

	private PluginManagement() {
	}

	public static String connect(Connection sqlConnection, DataSource sqlDataSource, Map<String, String> connectParameters) {
		JDBCService.setConnection(sqlConnection);
		return "";
	}

	public static String launch(String[] args) throws Exception {
		return BasicPluginManagement.ihmCall(args);
	}

	public static String launchNoErrorDialog(String[] args) throws Exception {
		return BasicPluginManagement.ihmCall(args);
	}

	/**
	 * The connection stays open: the Launcher owns it.
	 */
	public static String disconnect() {
		return "";
	}
}
