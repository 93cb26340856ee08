/*
 * Serves as the single entry object of the IHM. The one instance loads its strings and builds
 * default plugin attributes when the class loads. initIhm2 and initIhm3 rebuild those attributes
 * later from the host's parameters, and ihmCall dispatches each later call by reflection to a
 * static String method. Both init paths go through the private init. It turns a name-to-value
 * lookup into three directories, each falling back on a folder under the user's home or the
 * temporary folder, and then applies the theme's look and feel when a display is present.
 */
package com.solsadex.util.standalone;

import com.solsadex.basic.misc.StringsIF;
import com.solsadex.util.ParamUtil;
import com.solsadex.util.swing.LookAndFeel;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

/**
 * The entry class of the IHM: the Launcher loads it from the IHM class loader, initializes it
 * with initIhm2 or initIhm3, then hands every IHM call to ihmCall. Its single instance gives the
 * IHM its strings, its root window and its plugin attributes.
 */
public class BasicPluginManagement implements StringsIF {
	private static final String STRINGS_FILE = "strings.properties";

	private static final String ATTRIBUTE_DIRECTORY = "ATTRIBUTE_DIRECTORY";
	private static final String LOCAL_ATTRIBUTE_DIRECTORY = "LOCAL_ATTRIBUTE_DIRECTORY";
	private static final String TMP_ATTRIBUTE_DIRECTORY = "TMP_ATTRIBUTE_DIRECTORY";

	/**
	 * Built eagerly when the class loads, so getInstance never returns null and the defaults exist
	 * even if no initIhm method is ever called.
	 */
	private static final BasicPluginManagement INSTANCE = new BasicPluginManagement();

	private final Properties strings = new Properties();

	private PluginAttribute pluginAttribute;

	private BasicPluginManagement() {
		// The resource name has no leading slash, so it is looked up next to this class in its own
		// package. It is read as UTF-8 through a reader rather than as raw bytes.
		try (InputStream is = BasicPluginManagement.class.getResourceAsStream(STRINGS_FILE);
				InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
			strings.load(reader);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		init(name -> null);
	}

	public static BasicPluginManagement getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets the three attribute directories, by default under the user's home and the temporary
	 * folder, and the look and feel of the current colour theme.
	 */
	private void init(UnaryOperator<String> parameters) {
		String home = Paths.get(System.getProperty("user.home"), ".solsadex").toString();
		String attributeDirectory = parameters.apply(ATTRIBUTE_DIRECTORY);
		String localAttributeDirectory = parameters.apply(LOCAL_ATTRIBUTE_DIRECTORY);
		String tmpAttributeDirectory = parameters.apply(TMP_ATTRIBUTE_DIRECTORY);
		// Each directory falls back on its own, so a host may give any subset of the three; with
		// only ATTRIBUTE_DIRECTORY set, the local one becomes .solsadex/local under the user's
		// home.
		pluginAttribute = new PluginAttribute(
				attributeDirectory != null ? attributeDirectory : Paths.get(home, "attributes").toString(),
				localAttributeDirectory != null ? localAttributeDirectory : Paths.get(home, "local").toString(),
				tmpAttributeDirectory != null ? tmpAttributeDirectory : Paths.get(System.getProperty("java.io.tmpdir"), "solsadex").toString());
		if (!GraphicsEnvironment.isHeadless()) {
			LookAndFeel.initFromTheme();
		}
	}

	/**
	 * @param parameters NAME=value pairs
	 */
	public static void initIhm2(String[] parameters) {
		Map<String, String> map = new HashMap<>();
		for (String parameter : parameters) {
			// Only the first '=' splits, so a value may hold '='. A pair with no '=', or with an
			// empty name, is dropped because equal is -1 or 0. For example " SIZE = a=b " maps
			// SIZE to "a=b", and a repeated name keeps its last value.
			int equal = parameter.indexOf('=');
			if (equal > 0) {
				map.put(parameter.substring(0, equal).trim(), parameter.substring(equal + 1).trim());
			}
		}
		INSTANCE.init(map::get);
	}

	/**
	 * @param xml the parameters as the host's XML
	 */
	public static void initIhm3(String xml) {
		INSTANCE.init(name -> ParamUtil.getStringParam(name, xml, null));
	}

	/**
	 * Calls the public static String method args[1](String) of the class args[0] with the XML
	 * parameters args[2], and returns its result. What the method throws goes back to the caller.
	 */
	public static String ihmCall(String[] args) throws Exception {
		// Loaded and initialized through this class's own loader, so the named class must be
		// visible to the IHM class loader; getMethod then finds only a public method taking
		// exactly one String.
		Class<?> ihmClass = Class.forName(args[0], true, BasicPluginManagement.class.getClassLoader());
		Method method = ihmClass.getMethod(args[1], String.class);
		try {
			// With only two arguments the method receives null instead of XML.
			return (String) method.invoke(null, args.length > 2 ? args[2] : null);
		} catch (InvocationTargetException ex) {
			// Unwrapping lets the caller see the method's own checked or runtime exception; an
			// Error stays wrapped in the InvocationTargetException.
			if (ex.getCause() instanceof Exception) {
				throw (Exception) ex.getCause();
			}
			throw ex;
		}
	}

	/**
	 * The windows open in this JVM.
	 */
	public static Stream<Reference<Window>> staticWindowListStream() {
		return Arrays.stream(Window.getWindows()).<Reference<Window>>map(WeakReference::new);
	}

	/**
	 * The owner of the IHM's dialogs: Swing's shared hidden frame.
	 */
	public Frame getRootParent() {
		return JOptionPane.getRootFrame();
	}

	/**
	 * The text of the key, or the key itself when it has none.
	 */
	@Override
	public String getString(String key) {
		// A missing key comes back unchanged instead of failing.
		return strings.getProperty(key, key);
	}

	public PluginAttribute getPluginAttribute() {
		return pluginAttribute;
	}
}
