/*
 * Splits the command line into groups at each "--" and at an appended null end marker. It calls
 * each group's first word as an entry point with the remaining words, and exits with status 0 once
 * every call has returned.
 */
package host;

import com.solsadex.plugin.launcher.Launcher;
import com.solsadex.plugin.launcher.ldap.Login;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native host program, which embeds the JVM and calls the Launcher's static
 * entry points. In one JVM it makes the calls named on its command line, separated by "--", each
 * with its string arguments, and prints each result:
 * <pre>
 * getIHMClassLoader DIR -- initIhm3 XML -- ihmCall CLASS METHOD XML
 * </pre>
 * Entry points: getIHMClassLoader, initIhm2, initIhm3, ihmCall, createConnection,
 * deleteConnection, connect, launch, launchNoErrorDialog, disconnect, check (Login.check).
 */
public class HostStub {

	private HostStub() {
	}

	private static Object call(String entryPoint, String[] args) {
		switch (entryPoint) {
			case "getIHMClassLoader":
				return Launcher.getIHMClassLoader(args[0]);
			case "initIhm2":
				Launcher.initIhm2(args);
				return "";
			case "initIhm3":
				Launcher.initIhm3(args[0]);
				return "";
			case "ihmCall":
				return Launcher.ihmCall(args);
			case "createConnection":
				return Launcher.createConnection(args);
			case "deleteConnection":
				return Launcher.deleteConnection(args);
			case "connect":
				return Launcher.connect(args);
			case "launch":
				return Launcher.launch(args);
			case "launchNoErrorDialog":
				return Launcher.launchNoErrorDialog(args);
			case "disconnect":
				return Launcher.disconnect(args);
			case "check":
				return Login.check(args);
			default:
				throw new IllegalArgumentException("Unknown entry point: " + entryPoint);
		}
	}

	public static void main(String[] commandLine) {
		List<String> current = new ArrayList<>();
		for (String word : Arrays.copyOf(commandLine, commandLine.length + 1)) {
			if (word == null || word.equals("--")) {
				if (!current.isEmpty()) {
					String entryPoint = current.remove(0);
					Object result = call(entryPoint, current.toArray(new String[0]));
					System.out.println(entryPoint + " => [" + result + "]");
					current.clear();
				}
			} else {
				current.add(word);
			}
		}
		System.exit(0);
	}
}
