/*
 * Wraps one H2 connection in a Connection proxy. prepareStatement and prepareCall rewrite their
 * SQL through h2Call and positional, then wrap the H2 statement in a second proxy that holds the
 * bind names by position. Every other call goes to the same-named public method of the H2 object.
 */
package database;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;

/**
 * Stand-in for the Oracle database server: a java.sql.Connection over an embedded H2 database in
 * its Oracle mode, whose statements are OraclePreparedStatement and OracleCallableStatement. The
 * SQL work is H2's. What Oracle has and H2 lacks is translated:
 * <ul>
 * <li>":name" binds become positions, set by setObjectAtName;</li>
 * <li>the blocks "begin call; end;" and "begin ? := function(...); end;" become H2's
 * "{call call}" and "{? = call function(...)}".</li>
 * </ul>
 * Any other call goes to H2 as it is; an Oracle method that H2 lacks throws.
 */
public final class OracleOverH2 {
	private static final Pattern FUNCTION_BLOCK = Pattern.compile("(?is)\\s*begin\\s+\\?\\s*:=\\s*(.*?);\\s*end;\\s*");
	private static final Pattern PROCEDURE_BLOCK = Pattern.compile("(?is)\\s*begin\\s+(.*?);\\s*end;\\s*");
	private static final Pattern BIND = Pattern.compile("'(?:[^']|'')*'|\\?|(?<!:):([A-Za-z]\\w*)");

	private OracleOverH2() {
	}

	/**
	 * @param h2Url e.g. "jdbc:h2:mem:test;MODE=Oracle"
	 */
	public static Connection connect(String h2Url) throws SQLException {
		Connection h2 = DriverManager.getConnection(h2Url);
		return (Connection) Proxy.newProxyInstance(OracleOverH2.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, method, args) -> {
					if (method.getName().equals("prepareStatement") && args[0] instanceof String) {
						List<String> names = new ArrayList<>();
						args[0] = positional((String) args[0], names);
						return statement(OraclePreparedStatement.class, (PreparedStatement) invoke(h2, method, args), names);
					}
					if (method.getName().equals("prepareCall")) {
						List<String> names = new ArrayList<>();
						args[0] = positional(h2Call((String) args[0]), names);
						return statement(OracleCallableStatement.class, (CallableStatement) invoke(h2, method, args), names);
					}
					return invoke(h2, method, args);
				});
	}

	private static Object invoke(Object target, Method method, Object[] args) throws Throwable {
		try {
			return target.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(target, args);
		} catch (InvocationTargetException ex) {
			throw ex.getCause();
		} catch (NoSuchMethodException ex) {
			// Where the Oracle driver implements such a method, this stub throws SQLException if
			// H2's class has no public method with that signature.
			throw new SQLException("Not in the Oracle stand-in: " + method);
		}
	}

	private static String h2Call(String sql) {
		Matcher function = FUNCTION_BLOCK.matcher(sql);
		if (function.matches()) {
			return "{? = call " + function.group(1) + "}";
		}
		Matcher procedure = PROCEDURE_BLOCK.matcher(sql);
		return procedure.matches() ? "{call " + procedure.group(1) + "}" : sql;
	}

	/**
	 * Replaces each ":name" outside quotes by "?", and lists the name of every position (null for
	 * a plain "?").
	 */
	private static String positional(String sql, List<String> names) {
		Matcher matcher = BIND.matcher(sql);
		StringBuilder result = new StringBuilder();
		while (matcher.find()) {
			if (matcher.group().startsWith("'")) {
				matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group()));
			} else {
				names.add(matcher.group(1));
				matcher.appendReplacement(result, "?");
			}
		}
		matcher.appendTail(result);
		return result.toString();
	}

	private static Object statement(Class<?> oracleType, PreparedStatement h2Statement, List<String> names) {
		InvocationHandler handler = (proxy, method, args) -> {
			boolean byName = args != null && args.length == 2 && args[0] instanceof String
					&& method.getName().equals("setObjectAtName");
			if (!byName) {
				return invoke(h2Statement, method, args);
			}
			if (!names.contains(args[0])) {
				throw new SQLException("No bind :" + args[0]);
			}
			for (int i = 0; i < names.size(); i++) {
				if (args[0].equals(names.get(i))) {
					h2Statement.setObject(i + 1, args[1]);
				}
			}
			return null;
		};
		return Proxy.newProxyInstance(OracleOverH2.class.getClassLoader(), new Class<?>[] { oracleType }, handler);
	}
}
