package com.solsadex.plugin.standalone;

import com.solsadex.util.standalone.BasicPluginManagement;

import java.sql.Connection;
import java.util.Map;

import javax.sql.DataSource;

/**
 * The plugin entry class that the Launcher loads from the database's lib folder. It keeps what
 * connect hands it until disconnect, and runs the launch calls as IHM calls: class name, method
 * name and XML parameters.
 */
public class PluginManagement {
	private static Connection connection;
	private static DataSource dataSource;
	private static Map<String, String> parameters;

	private PluginManagement() {
	}

	public static String connect(Connection sqlConnection, DataSource sqlDataSource, Map<String, String> connectParameters) {
		connection = sqlConnection;
		dataSource = sqlDataSource;
		parameters = connectParameters;
		return "";
	}

	public static String launch(String[] args) throws Exception {
		return BasicPluginManagement.ihmCall(args);
	}

	public static String launchNoErrorDialog(String[] args) throws Exception {
		return BasicPluginManagement.ihmCall(args);
	}

	public static String disconnect() {
		connection = null;
		dataSource = null;
		parameters = null;
		return "";
	}
}
