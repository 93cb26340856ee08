package com.solsadex.plugin.launcher;

import com.solsadex.ds.PoolParameters;
import com.solsadex.ds.UCPHelper;

import java.awt.Frame;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;
import oracle.ucp.jdbc.PoolDataSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * All state is static, so the JVM holds one connection, one data source, one plugin class loader
 * and one IHM class loader at a time. The entry points take a String array whose first element is
 * an XML document.
 */
@SuppressWarnings("unchecked")
public class Launcher {

  private static final Logger LOGGER = Logger.getLogger(Launcher.class);

  private static final String CONNECT = "connect";

  private static final String PLUGIN_CLASS_NAME = "com.solsadex.plugin.standalone.PluginManagement";
  private static final String IHM_CLASS_NAME = "com.solsadex.util.standalone.BasicPluginManagement";

  private static final int NODE_VALUE_CAPACITY = 100;
  private static final String XML_VALUE = "value";

  private static final String DB_PATH = "DB_PATH";
  private static final String DB_JAVA_LIBS_DIR = "DB_JAVA_LIBS_DIR";

  private static final String MSG_CAUGHT_UNEXPECTED_EXCEPTION = "Caught unexpected exception";
  private static final String MSG_CREATE_DATASOURCE = "Create Datasource";

  
  private static Connection connection;
  private static String dbIdentifier;
  private static DataSource ds;
  /**
   * Appended to "SharedPoolName" so that each data source gets its own pool name: SharedPoolName1,
   * then SharedPoolName2, and so on.
   */
  private static int poolCount = 1;

  private static URLClassLoader pluginClassLoader = null;
  private static URLClassLoader ihmClassLoader = null;
  private static Class<?> pluginClass = null;
  private static Method ihmCallMethod = null;


  /**
   * Used only when the database informations file is read. Otherwise probePeriod and probeSql keep
   * their earlier values, 0 and null on first use, which disables the probe.
   */
  private static final String DEFAULT_PROBE_SQL = "select dummy from dual";
  private static final String DEFAULT_PROBE_PERIOD = "3600";
  private static ScheduledExecutorService scheduledExecutorService;
  private static long probePeriod;
  private static String probeSql;

  private Launcher() {
  }


  /**
   * Creates a DocumentBuilderFactory with access to external DTDs and schemas disabled.
   *
   * @return DocumentBuilderFactory
   */
  private static DocumentBuilderFactory getDocumentBuilderFactory() {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // An empty string allows no protocol, so a document that refers to an external DTD or schema
    // fails to parse rather than fetching it.
    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
    return factory;
  }

  /**
   * Affiche la stack trace
   *
   * @param ex exception
   */
  private static void printStackTrace(final Throwable ex) {
    ex.printStackTrace();
  }

  /**
   * Copies the XML parameters given in args[0] on the generic structure used to produce data sources
   *
   * @param args string array, the first element holding the XML parameters
   * @return map containing params if OK, null in case of issue (the issue is displayed)
   */
  private static Map<String, String> getParams(final String[] args) {
    // args[0] must exist. An empty array throws ArrayIndexOutOfBoundsException, which this catch
    // does not cover.
    try {
      // use the factory to create a documentbuilder
      DocumentBuilder docBuilder = getDocumentBuilderFactory().newDocumentBuilder();  //NOSONAR

      // use the builder to parse the file
      Document doc = docBuilder.parse( new InputSource( new StringReader( args[0] ) ) );

      // Retrieve child parameters
      final Map<String, String> params = new HashMap<>();
      
      extractParameters( params, doc.getDocumentElement() );
      
      return params;            
      
    } catch (ParserConfigurationException | SAXException | IOException | TransformerException ex) {
      //error handling
      JOptionPane.showMessageDialog(null, "Caught Exception" + ex, Launcher.MSG_CAUGHT_UNEXPECTED_EXCEPTION,
          JOptionPane.ERROR_MESSAGE);
      // A null result makes createConnection return MSG_CAUGHT_UNEXPECTED_EXCEPTION.
      return null;
    }
  }


  /**
   * Creates a datasource based on args
   *
   * @param params parameters
   * @return empty String if OK, error message otherwise
   */
  private static String createDatasource(final Map<String, String> params) {
    String ret = "";
    String hwnd = params.get("HWND");
    String sJDBCURL = params.get("JDBC");
    String sUserName = params.get("ORACLE_USER");
    String sUserPwd = params.get("ORACLE_PWD");
    
    String sDBInfosFilePath = params.get("DBINFOS_XML_FILE_PATH");
	PoolParameters poolParameters = new PoolParameters();
    
    Properties connectionProperties=null;
    // Default pool parameters, overridden by the database informations file if readable
    poolParameters.setSizeInitial(1);
    poolParameters.setSizeMin(1);
    poolParameters.setSizeMax(1);
    poolParameters.setInactiveCnxTimeout(0);
    poolParameters.setValidateCnxOnBorrow(true);
	try (FileInputStream propInputStream = new FileInputStream(sDBInfosFilePath)){ //NOSONAR
        Properties dbInfosProperties = new Properties();
	    dbInfosProperties.loadFromXML(propInputStream);
        // Fallbacks when the file is read but a key is absent: min 1, max 2, initial 1, timeout 0.
        // If a later step throws, the sizes already set here stay in effect.
        poolParameters.setSizeMin(UCPHelper.getConnectionPoolSizeMin(dbInfosProperties, 1));
        poolParameters.setSizeMax(UCPHelper.getConnectionPoolSizeMax(dbInfosProperties, 2));
        poolParameters.setSizeInitial(UCPHelper.getConnectionPoolSizeInitial(dbInfosProperties, 1));
        poolParameters.setInactiveCnxTimeout(UCPHelper.getConnectionPoolInactiveConnectionTimeout(dbInfosProperties, 0));
        poolParameters.setValidateCnxOnBorrow(UCPHelper.getConnectionPoolValidateConnectionOnBorrow(dbInfosProperties));
        poolParameters.setTimeToLiveCnxTimeout(UCPHelper.getConnectionPoolTimeToLiveConnectionTimeout(dbInfosProperties));

        // The period is in seconds. A non-numeric value stores 0, and startProbe skips any value
        // of 0 or less.
        String probePeriodValue = dbInfosProperties.getProperty("JDBC.PROBE.PERIOD", DEFAULT_PROBE_PERIOD);
        probeSql = dbInfosProperties.getProperty("JDBC.PROBE.SQL", DEFAULT_PROBE_SQL);
        try {
          probePeriod = Long.parseLong(probePeriodValue);
        } catch (NumberFormatException ex) { //NOSONAR
          LOGGER.warn(String.format("Invalid probe period value (%s), SQL probe disabled", probePeriodValue), ex);
          probePeriod = 0;
        }

        connectionProperties = UCPHelper.getOracleJdbcConnectionProperties(dbInfosProperties);
	}
	catch (Exception e){
	  LOGGER.warn("createDatasource : Connection pool will be created with default parameters values");
	  LOGGER.warn("createDatasource : Caught exception follows", e);
	}
    // Datasource creation
    try {
    ds = UCPHelper.createDataSource
            (sJDBCURL,
             sUserName,
             sUserPwd,
             "SharedPoolName"+poolCount,
             poolParameters.getSizeMin(),
             poolParameters.getSizeMax(),
             poolParameters.getSizeInitial(),
             poolParameters.getInactiveCnxTimeout(),
             poolParameters.isValidateCnxOnBorrow(),
             poolParameters.getTimeToLiveCnxTimeout(),
             connectionProperties);
    // poolCount is incremented only after a successful creation, so a failed attempt reuses the
    // same pool name next time.
    poolCount++;
    LOGGER.info("Datasource created");

    // A connection is borrowed only to log driver details and is returned by try-with-resources. A
    // failure here is logged and does not fail the creation.
    if (LOGGER.isDebugEnabled()) { //NOSONAR
        try (Connection conn = ds.getConnection()) {
        LOGGER.debug(String.format("Driver type : %s / Driver version %s", 
                    conn.getMetaData().getDriverName(),
                    conn.getMetaData().getDriverVersion()));
        } catch (SQLException ex) {
        LOGGER.debug("Launcher, error while getting JDBC driver infos", ex);
        }
    }
	}
    catch (SQLException ex) {
      // createDataSource threw, so ds keeps its null value and createConnection skips taking a
      // connection.
      ret = Launcher.MSG_CAUGHT_UNEXPECTED_EXCEPTION;

      // The dialog is shown on its own thread, so this returns before the user closes it.
      Launcher.showErrorDialog
        (getParentFrame(hwnd),
         new String[]{
          ex.toString(),
          String.format("user(%s)", sUserName),
          String.format("JDBC(%s)", sJDBCURL)},
        Launcher.MSG_CREATE_DATASOURCE,
        JOptionPane.ERROR_MESSAGE);        
    }
    
    return ret;
  }

  /**
   * The probe runs once at once, then every probePeriod seconds, on the same connection that
   * getConnection hands out. Only SQLException is caught. Any other exception ends the
   * repetitions, as scheduleAtFixedRate suppresses later runs after a failed one.
   */
  private static void startProbe(Connection connection) {
    if (probePeriod <= 0) {
      LOGGER.info("SQL Probe disabled");
    } else {
      LOGGER.info(String.format("Starting SQL Probe (%s each %d seconds", probeSql, probePeriod));
      scheduledExecutorService = new ScheduledThreadPoolExecutor(1);
      Runnable probe = () -> {
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery(probeSql)) {
          if (rs.next()) {
            LOGGER.info(String.format("Probe => %s", rs.getString(1)));
          }
        } catch (SQLException ex) {
          LOGGER.error("Error while executing SQL probe", ex);
        }
      };
      scheduledExecutorService.scheduleAtFixedRate(probe, 0L, probePeriod, TimeUnit.SECONDS);
      LOGGER.info("SQL Probe started");
    }
  }

  private static void stopProbe() {
    if (Objects.nonNull(scheduledExecutorService)) {
      // shutdownNow interrupts a probe that is running. The field is not cleared, and shutting
      // down an already stopped executor has no further effect.
      scheduledExecutorService.shutdownNow();
      LOGGER.info("SQL Probe stopped");
    }
  }

  /**
   * Order: parse, compare the identifier (when it changed, close the previous connection and probe
   * and destroy the previous pool), rebuild ds if needed, close the previous connection and probe,
   * then borrow a new connection and start its probe. Returns "" on success or an error message.
   */
  public static String createConnection(final String[] args) {
    String ret = "";
    Map<String, String> params = getParams(args);
    if (params == null) {
      return MSG_CAUGHT_UNEXPECTED_EXCEPTION;
    }
    String sJDBCURL = params.get("JDBC");
    String sUserName = params.get("ORACLE_USER");

    // For example, JDBC "u" and user "x" give "u@x". Missing keys give "null@null".
    String newDbIdentifier = sJDBCURL + "@" + sUserName;
    if (dbIdentifier == null) {
      dbIdentifier = newDbIdentifier;
    } else if (!Objects.equals(dbIdentifier, newDbIdentifier)) {
      dbIdentifier = newDbIdentifier;
      // The previous pool is destroyed once its connection is given back. A new data source is
      // then made for the new URL or user.
      deleteConnection(args);
      if (ds instanceof PoolDataSource) {
        try {
          UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager()
              .destroyConnectionPool(((PoolDataSource) ds).getConnectionPoolName());
        } catch (UniversalConnectionPoolException ex) {
          LOGGER.error("createConnection - Unable to destroy the previous connection pool", ex);
        }
      }
      ds = null;
    }

    if (ds == null)
    {
      ret = createDatasource(params);
    }
      
    if (ret.isEmpty()) {
      if (connection != null) {
        // This leaves at most one open connection and one probe. deleteConnection always returns
        // "", so ret stays empty.
        ret = deleteConnection(args);
      }
      try {
        // If this throws, connection is already null, because it was either null before or cleared
        // by deleteConnection.
        connection = UCPHelper.getConnection(ds);
        startProbe(connection);
      } catch (SQLException ex) {
        LOGGER.error("createConnection - Unexpected exception while creating connection", ex);
        ret = Launcher.MSG_CAUGHT_UNEXPECTED_EXCEPTION + ": " + ex.getMessage();
      }
    }

    return ret;
  }

  public static Connection getConnection() {
    return connection;
  }

  public static DataSource getDataSource() {
    return ds;
  }

  private static String deleteConnectionLogMsg(String msg) {
    return String.format("deleteConnection - %s", msg);
  }

  /**
   * The arguments are not read. The field is cleared even when close fails, so the next
   * createConnection starts fresh. ds is left as is.
   */
  public static String deleteConnection(final String[] ignoredArgs) {
    String ret = "";

    if (connection != null) {
      LOGGER.info(deleteConnectionLogMsg("closing SQL connection"));
      stopProbe();
      try {
	 connection.close();
      } catch (SQLException ex) {
	LOGGER.error(deleteConnectionLogMsg("Unexpected exception while closing connection"), ex);
      } finally {
        connection = null;
      }
    }

    return ret;
  }

  private static boolean isZip(String value) {
    return value.endsWith(".zip");
  }

  private static boolean isJar(String value) {
    return value.endsWith(".jar");
  }

  private static FileFilter getXMFileFilter() {
    return pathname -> {
      // Names are lower-cased, so ".JAR" matches too. ojdbc and log4j jars stay out of the plugin
      // loader, and the plugin can only reach them through its parent loader.
      String name = pathname.getName().toLowerCase();
      return (isJar(name) || isZip(name)) && !name.startsWith("ojdbc") && !name.startsWith("log4j");
    };
  }

  private static FileFilter getIHMFileFilter() {
    return pathname -> {
      String name = pathname.getName().toLowerCase();
      // Unlike the plugin filter, this one keeps every jar and zip, ojdbc and log4j included.
      return (isJar(name) || isZip(name));
    };
  }

  private static void showErrorDialog(final Frame parentFrame, final Object message, final String title, final int messageType) {
    Runnable worker = () -> {
      JOptionPane.showMessageDialog(parentFrame, message, title, messageType);
      // The parent frame was made for this dialog alone.
      if (parentFrame != null) {
        parentFrame.dispose();
      }
    };
    // invokeAndWait runs the dialog on the event dispatch thread. Calling it from a separate
    // thread keeps the caller from blocking and works even when the caller is itself on the event
    // dispatch thread.
    Thread workerThread = new Thread(() -> {
      try {
        SwingUtilities.invokeAndWait(worker);
      } catch (InterruptedException | InvocationTargetException e) {
        LOGGER.error("showErrorDialog : Caught exception", e);
        Thread.currentThread().interrupt();
      }
    }, "Launcher-ErrorDialogShower");
    workerThread.start();
  }


  /**
   * A null or non-numeric HWND gives a null parent, so the dialog has the default owner.
   */
  private static Frame getParentFrame (final String hwnd){
    Frame parentFrame = null;
    Long hwndAsLong = null;
    if (hwnd != null){
      try {
        hwndAsLong = Long.valueOf(hwnd.trim());
      }
      catch (NumberFormatException ex){
        LOGGER.error("getParentFrame : HWND cannot be parsed as Long (" + hwnd + ")",ex);
      }
    }

    if (hwndAsLong != null) {
      LOGGER.info("getParentFrame : hwndParent (" + hwnd + ")");
      try {
        // The class exists only in Windows JDKs. Any Throwable, linkage errors included, results
        // in a null parent.
        Class<Frame> clazz = (Class<Frame>) Class.forName("sun.awt.windows.WEmbeddedFrame"); //NOSONAR squid:S2658
        Constructor<Frame> constructor = clazz.getConstructor(Long.TYPE);
        parentFrame = constructor.newInstance(hwndAsLong);
        // The frame is kept hidden and unpainted. It only serves as the owner of a dialog.
        parentFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
        parentFrame.setIgnoreRepaint(true);
        parentFrame.setVisible(false);
      } catch (Throwable e) { // NOSONAR squid:S2221, yes catch all errors !
        LOGGER.error("getParentFrame : Caught exception when producing dummy parent frame", e);
        parentFrame=null;
      }
    }
    return parentFrame;
  }

  public static String connect(final String[] args) {
    final long start = System.currentTimeMillis();

    try {
      // use the factory to create a documentbuilder
      DocumentBuilder docBuilder = getDocumentBuilderFactory().newDocumentBuilder();  //NOSONAR
      
      // use the builder to parse the file
      Document doc = docBuilder.parse( new InputSource( new StringReader( args[0] ) ) );

      // Retrieve child parameters
      final Map<String, String> pars = new HashMap<>();
      
      extractParameters( pars, doc.getDocumentElement() );

      String ret = null;

      // With no DB_PATH, new File(null, "lib") is just "lib", relative to the working directory.
      File libPath = new File(pars.get(DB_PATH), "lib");
      if (pars.containsKey(DB_JAVA_LIBS_DIR)) {
        libPath = new File(pars.get(DB_JAVA_LIBS_DIR));
      }
      // The absolute library path is published as a system property with the same key.
      System.setProperty(DB_JAVA_LIBS_DIR, libPath.getAbsolutePath());
      // listFiles is not recursive. It returns null for a missing directory, and the exception
      // this causes in getClassLoader reaches the outer catch, which returns "".
      File[] files = libPath.listFiles(getXMFileFilter());

      pluginClassLoader = getClassLoader(libPath, files);

      if (pluginClassLoader != null) {
        try {
          // initialize=true runs the plugin's static initializers now. When the class is not
          // found, pluginClass keeps its earlier value.
          pluginClass = Class.forName(PLUGIN_CLASS_NAME, true, pluginClassLoader);
        } catch (ClassNotFoundException cnfe1) {
          showError(cnfe1, PLUGIN_CLASS_NAME, null, null, "Class Not Found !", true);
        }
      }


      if (pluginClassLoader == null) { // TODO on devrait avoir une erreur ?
        return "";
      }

      Class<?>[] parametersType;
      Object[] callArgs;
      Method callMethod;

      try {
        parametersType = new Class<?>[]{Connection.class, DataSource.class, Map.class};
        // connection and ds are passed as they stand, null if createConnection has not succeeded.
        callArgs = new Object[]{connection, ds, pars};
        callMethod = pluginClass.getDeclaredMethod(CONNECT, parametersType);
        ret = (String) callMethod.invoke(null, callArgs);
      } catch (Throwable e) { // NOSONAR
        showError(e, PLUGIN_CLASS_NAME, CONNECT, args, null, true);
      }
      // The duration covers parsing, class loading and the plugin call.
      LOGGER.info("Connect - done in " + durationToString(System.currentTimeMillis() - start));

      return ret;
      
    } catch (Throwable e){ // NOSONAR
      //error handling
      printStackTrace(e);
      JOptionPane.showMessageDialog(null, "Parsing args", "Java error", JOptionPane.ERROR_MESSAGE);
      return "";
    }
  }

  public static String disconnect(final String[] args) {
    String ret = "";

    if (pluginClass != null) {
      ret = call("disconnect", null, true);

      // References are cleared, and the plugin's jars closed, even if the plugin's disconnect
      // failed. The database connection is left open.
      try {
        pluginClassLoader.close();
      } catch (IOException ex) {
        LOGGER.error("disconnect - Unable to close the plugin class loader", ex);
      }
      pluginClassLoader = null;
      pluginClass = null;
    }

    return ret;
  }

  public static String launch(final String[] args) {
    return call("launch", args, true);
  }

  /**
   * Appel PluginManagement.launchNoErrorDialog sans popup d'erreur
   * en cas d'erreur d'appel.
   *
   * @param args arguments à passer à PluginManagement
   * @return chaine de caracteres avec la reponse de PluginManagement.launchNoErrorDialog
   */
  public static String launchNoErrorDialog(final String[] args) {
    return call("launchNoErrorDialog", args, false);
  }


  /**
   * Execute une methode de PluginManagement
   *
   * @param methodName nom de la methode PluginManagement a invoquer
   * @param parameters parametres de la methode
   * @param displayErrorDialog afficher une fenetre d'erreur en cas d'exception
   *
   * @return retour de la methode invoquee, "" en cas d'erreur
   */
  private static String call(String methodName, String[] parameters, boolean displayErrorDialog) {
    if (pluginClass != null) {
      try {
        // With null parameters, the method looked up has no arguments and invoke gets null,
        // meaning no arguments. Otherwise one String[] is passed.
        Class<?>[] parametersType = parameters != null ? new Class<?>[]{String[].class} : null;
        Object[] args = parameters != null ? new String[][]{parameters} : null;
        Method callMethod = pluginClass.getDeclaredMethod(methodName, parametersType);
        // rq: le tableau englobant permet de passer parameters comme un seul argument de la methode
        return (String) callMethod.invoke(null, args);
      } catch (Throwable e) { // NOSONAR
        showError(e, PLUGIN_CLASS_NAME, methodName, parameters, null, displayErrorDialog);
        return "";
      }
    } else {
      showError(null, PLUGIN_CLASS_NAME, methodName, parameters, "Not initialized !", displayErrorDialog);
      return "";
    }
  }


  /**
   * Affiche une erreur de facon homogene
   */
  private static void showError(Throwable t, String className, String methodName, String[] parameters, String message, boolean displayErrorDialog) {
    // For example: "calling com.solsadex.plugin.standalone.PluginManagement:launch". Without a
    // method name, it is just the class name.
    String calling = (methodName != null ? "calling " : "") + className + (methodName == null ? "" : ":" + methodName);
    LOGGER.error("showError - Error " + calling + (message == null ? "" : " : " + message));
    StringBuilder parametersDisplay = new StringBuilder();
    if (parameters != null) {
      for (String par : parameters) {
        parametersDisplay.append("     ");
        // Each parameter is cut to 100 characters plus "...", so a single huge value cannot flood
        // the log or the dialog.
        parametersDisplay.append(ellipse(par, NODE_VALUE_CAPACITY));
        parametersDisplay.append("\n");
      }
    }

    if (parametersDisplay.length() > 0) {
      LOGGER.error("showError - Parameters \n" + parametersDisplay.toString());
    }

    if (t != null) {
      printStackTrace(t);
    }

    if (displayErrorDialog) {
      JOptionPane.showMessageDialog(null, (message == null ? "" : message + "\n\n") + calling + "\n\n" +
                                    (parametersDisplay.length() > 0 ? "with parameters :\n" + parametersDisplay.toString() : ""),
                                    "Java error", JOptionPane.ERROR_MESSAGE);
    }
  }


  /**
   * Return a string if length smaller than the 'length' param and a substring with '...' otherwise to avoid a
   * java.lang.StringIndexOutOfBoundsException.
   *
   * @param str    to process
   * @param length size
   * @return ellipse
   */
  public static String ellipse(final String str, final int length) {
    // The result can reach length + 3 characters: ellipse("abcdef", 3) gives "abc...". length must
    // not be negative for a non-empty str.
    if (str == null)
      return "";

    if (str.length() > length) {
      return str.substring(0, length) + "...";
    }
    return str;
  }

  /**
   * 1500 gives "1.5 s", while exactly 1000 gives "1000 ms".
   */
  public static String durationToString(final long duration) {
    if (duration > 1000) {
      return (duration / 1000.0 + " s");
    }
    return (duration + " ms");
  }

  /**
   * Construit la classloader permettant de charger les classes IHM à partir du path fourni.
   *
   * @param libihmPath repertoire où se trouve les jars IHM
   * @return ClassLoader chargeant les classes des jars se trouvant dans le repertoire libihmPath
   */
  public static ClassLoader getIHMClassLoader(final String libihmPath) {
    File libihm = new File(libihmPath);
    // The walk reaches nested directories too. Each call replaces the previous IHM loader.
    File[] files = getFilesRecursively(libihm, getIHMFileFilter());
    ihmClassLoader = getClassLoader(libihm, files);

    return ihmClassLoader;
  }

  /**
   * Appel l'initialisation de <code>BasicPluginManagement.initIhm2</code>
   * Cette méthode est une variante de {@link BasicPluginManagement#initIhm3(String)}
   *
   * @param ihmInitialisationParameters parametres d'initialisation
   */
  public static void initIhm2(final String[] ihmInitialisationParameters) {
    if (ihmClassLoader != null) {
      try {
        // initialize=false defers static initializers to the first reflective call. ihmCallMethod
        // is set only after init succeeds, so if init fails, ihmCall keeps its earlier target, or
        // null.
        Class<?> ihmClass = Class.forName(IHM_CLASS_NAME, false, ihmClassLoader);
        Class<?>[] parameterTypes = {String[].class};
        Method initMethod = ihmClass.getMethod("initIhm2", parameterTypes);
        initMethod.invoke(null, (Object)ihmInitialisationParameters); 
        // rq: le (Object) est volontaire, sinon le tableau serait consideré comme la liste des
        //     parametres variables de invoke alors qu'il s'agit d'un seul parametre
        ihmCallMethod = ihmClass.getMethod("ihmCall", parameterTypes);
      } catch (Throwable ex) { // NOSONAR
        showError(ex, IHM_CLASS_NAME, null, ihmInitialisationParameters, null, true);
      }
    }
  }

  /**
   * Appel l'initialisation de <code>BasicPluginManagement.initIhm3</code>
   * Cette méthode est une variante de {@link BasicPluginManagement#initIhm2}
   *
   * @param xmlParameterMap parametres d'initialisation, au format XML
   */
  public static void initIhm3(final String xmlParameterMap) {
    if (ihmClassLoader != null) {
      try {
        Class<?> ihmClass = Class.forName(IHM_CLASS_NAME, false, ihmClassLoader);
        Class<?> [] initIhm3ParameterTypes = {String.class};
        Method initMethod = ihmClass.getMethod("initIhm3", initIhm3ParameterTypes);
        initMethod.invoke(null, xmlParameterMap);
        Class<?> [] ihmCallParameterTypes = {String[].class};
        ihmCallMethod = ihmClass.getMethod("ihmCall", ihmCallParameterTypes);
      } catch (Throwable ex) { // NOSONAR
        showError(ex, IHM_CLASS_NAME, null, new String[] {xmlParameterMap}, null, true);
      }
    }
  }

  /**
   * getter de la classloader qui a chargé la classe Launcher
   *
   * @return cette classloader
   */
  public static ClassLoader getLauncherClassloader() {
    return Launcher.class.getClassLoader();
  }

  /**
   * getter de la classloader qui charge les classes de com.solsadex.plugin.standalone.PluginManagement
   *
   * @return cette classloader
   */
  public static ClassLoader getPluginClassloader() {
    return pluginClassLoader;
  }

  /**
   * Invoke BasicPluginManagement.ihmCall(args)
   *
   * @param args parametres à transmettre à BasicPlugInManagement
   * @return retour de BasicPluginManagement
   */
  public static String ihmCall(String args[]) {
    try {
      return (String) ihmCallMethod.invoke(null, (Object)args);
      // rq: le (Object) est volontaire, sinon le tableau serait consideré comme la liste des
      //     parametres variables de invoke alors qu'il s'agit d'un seul parametre
    } catch (Throwable ex) { // NOSONAR
      // A null ihmCallMethod ends up here as a NullPointerException and returns "".
      showError(ex, "ihmCall", null, args, null, true);
      return "";
    }
  }

  /**
   * recherche les fichiers filtrés par <code>filter</code> sous le répertoire <code>libDir</code>
   *
   * @param libDir repertoire où chercher les fichiers
   * @param filter predicat permettant de filtrer les fichiers
   * @return tableau des fichiers trouvés
   */
  private static File[] getFilesRecursively(File libDir, FileFilter filter) {
    LOGGER.info("recursivelyListFiles(" + libDir + ")...");
    // A start directory that cannot be opened gives an empty array, and the loader then holds only
    // the directory itself.
    try (Stream<Path> walk = Files.walk(libDir.toPath())) {
      return walk.map(Path::toFile)
              .filter(filter::accept)
              .toArray(File[]::new);
    } catch (IOException ioe) {
      LOGGER.error("Error", ioe);
      return new File[0];
    }
  }


  /**
   * Construit la classloader à partir de la liste des fichiers contenus dans file, en rajoutant le répertoire
   * libDir (si le répertoire contient des ressources, ca permet de les charger également)
   *
   * @param libDir repertoire où se trouve les fichiers contenus dans file
   * @param files  liste des fichiers à charger par la classloader
   * @return classloader permettant de chargers toutes les classes contenues dans les fichiers de la liste <code>files</code>
   */
  private static URLClassLoader getClassLoader(File libDir, File[] files) {
    // There is one slot more than there are files. The last slot holds libDir, so resources placed
    // directly in the directory can be loaded too. A file whose URL cannot be built leaves a null
    // slot, logged as an empty line.
    URL[] urls = new URL[files.length + 1];

    LOGGER.info("getClassLoader(" + libDir + ")...");
    for (int i = 0; i < files.length; i++) {
      try {
        urls[i] = files[i].toURI().toURL();
      } catch (Exception e) {
        urls[i] = null;
      }
    }

    try {
      urls[urls.length - 1] = libDir.toURI().toURL();
    } catch (Exception e) {
      urls[urls.length - 1] = null;
    }

    String logString = Arrays.stream(urls).map(t -> t==null?"":t.toString()).collect(Collectors.joining("\n", "\n", ""));

    LOGGER.info(logString);

    // The parent is the default delegation parent, not the loader of Launcher.
    return URLClassLoader.newInstance(urls);
  }

  /**
   * Returns the 'value' attribute of the node if not empty, its text content otherwise.
   *
   * @param node node to read
   * @return trimmed value
   */
  private static String getValue(Node node) {
    if (node instanceof Element) {
      Element element = (Element) node;
      String attribute = element.getAttribute(XML_VALUE);
      // A non-empty attribute wins even when it is blank: value="  " returns "" without reading
      // the text.
      if (!attribute.isEmpty()) {
        return attribute.trim();
      }
    }

    StringBuilder ret = new StringBuilder(NODE_VALUE_CAPACITY);
    appendNodeValue(ret, node);

    return ret.toString().trim();
  }

  private static void appendNodeValue(StringBuilder ret, Node node) {
    // Only direct children count. Child elements have a null node value and add nothing, while
    // text, CDATA and comment children add their content.
    NodeList list = node.getChildNodes();
    for (int i = 0; i < list.getLength(); i++) {
      if (list.item(i).getNodeType() == Node.ENTITY_REFERENCE_NODE) {         // On traite le cas des references d'entites
        appendNodeValue(ret, list.item(i));
      } else {
        String value = list.item(i).getNodeValue();
        if (value!=null) {
          ret.append(normalizeStringValueFragment(value));
        }
      }
    }
  }

  /**
   * Example: "\n  a\n   b" drops the leading newline, then turns each newline and its following
   * spaces into one space, giving "  a b". getValue then trims this to "a b". Tabs are left alone.
   */
  private static String normalizeStringValueFragment(final String fragment) {
    final String result;
    if (fragment == null) {
      result = null;
    } else if (!fragment.isEmpty() && fragment.charAt(0) == '\n') {
      result = notBlank(fragment.substring(1));
    } else {
      result = notBlank(fragment);
    }
    return result;
  }

  private static String notBlank(final String str) {
    return str.isBlank() ? "" : str.replaceAll("\n *", " ");
  }
  
  /**
   * Every direct child becomes an entry, including whitespace text, stored as "#text" with an
   * empty value, and comments, stored as "#comment". When names repeat, the last one wins.
   */
  private static void extractParameters(final Map<String, String> parameterMap, final Node rootNode) throws TransformerException {
    NodeList children = rootNode.getChildNodes();
    for (int i=0; i < children.getLength(); i++) {
      Node paramNameNode  = children.item(i);
      String paramNameName = paramNameNode.getNodeName();
      parameterMap.put( paramNameName, getValue( paramNameNode ));
    }
  }
}
