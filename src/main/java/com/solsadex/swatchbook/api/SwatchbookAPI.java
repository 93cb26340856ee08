/*
 * Acts as an HTTPS client for the Swatchbook REST service. A constructor call either takes a given
 * API token and domain, or finds the user's tenant domain and logs in with email and password to
 * get a token. A failed login leaves the token null and stores the error message. Each request
 * method opens a fresh HttpsURLConnection with JSON headers and the bearer token.
 * getJsonObjectAndDisconnect then reads the reply into a JsonObject, null when the call failed,
 * and the result is wrapped in an API type. Static helpers build and parse the
 * "$SWATCHBOOK[uuid]$" external id.
 */
package com.solsadex.swatchbook.api;

import com.solsadex.basic.logger.Logger;
import com.solsadex.basic.logger.LoggerIF;
import com.solsadex.basic.misc.StringUtil;
import com.solsadex.basicee.json.JsonUtil;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

public class SwatchbookAPI {
	private static final LoggerIF LOGGER = Logger.getLogger(SwatchbookAPI.class);

	/**
	 * Used when no domain is given, and always used as the host for the tenant lookup.
	 */
	public static final String DEFAULT_API_DOMAIN = "https://app.swatchbook.us";

	/**
	 * Prefix for the main API; CLIENT_URL_PART below is used only by getClientConnection.
	 */
	private static final String API_URL_PART = "/api/v3/";
	private static final String CLIENT_URL_PART = "/client/v1/";

	private static final Charset CHARSET = StandardCharsets.UTF_8;
	private static final RequestMethod GET = RequestMethod.GET;
	private static final RequestMethod POST = RequestMethod.POST;

	/**
	 * Markers that wrap a uuid inside an external id string.
	 */
	private static final String SWATCHBOOK_TAG = "$SWATCHBOOK[";
	private static final String SWATCHBOOK_END = "]$";

	/**
	 * Form-encodes a query value as UTF-8, so a space becomes "+" and "@" becomes "%40".
	 */
	private static String encode(String value) {
		return URLEncoder.encode(value, CHARSET);
	}

	/**
	 * Joins baseURL and spec directly, so spec carries both path and query; the connection is only
	 * configured here, and the request goes out when the caller reads the response code or a
	 * stream. The cast means only https URLs work.
	 */
	private static HttpsURLConnection getURLConnection(String baseURL, String spec, RequestMethod requestMethod, String apiToken) throws IOException {
		URL url = new URL(baseURL + spec);
		// query is left out of the log as it may carry credentials
		LOGGER.info("API URL=" + url.getProtocol() + "://" + url.getAuthority() + url.getPath());
		HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
		con.setRequestMethod(requestMethod.name());
		con.setRequestProperty("Content-Type", "application/json");
		con.setRequestProperty("Accept", "application/json");
		if (apiToken != null) {
			con.setRequestProperty("Authorization", "Bearer " + apiToken);
		}
		return con;
	}

	/**
	 * Returns null for a non-200 reply, for FileNotFoundException, and in trace mode for a body
	 * not starting with "{"; the connection is disconnected in every case.
	 */
	private static JsonObject getJsonObjectAndDisconnect(HttpsURLConnection con) throws IOException {
		JsonObject jsonObject = null;
		try {
			LOGGER.debug("HTTP response code = " + con.getResponseCode());
			if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) {
				// When trace is on, the body is first read as text so it can be logged, then
				// parsed from that text because the stream is already used up.
				if (LOGGER.isTraceEnabled()) {
					String response;
					try (InputStream inputStream = con.getInputStream();
							Reader reader = new BufferedReader(new InputStreamReader(inputStream, CHARSET));) {
						StringBuilder textBuilder = new StringBuilder();
						int c = 0;
						while ((c = reader.read()) != -1) {
							textBuilder.append((char) c);
						}
						response = textBuilder.toString();
					}
					LOGGER.debug("--> " + response);
					if (response.trim().startsWith("{")) {
						try (JsonReader jsonReader = Json.createReader(new StringReader(response))) {
							jsonObject = jsonReader.readObject();
						}
					}
				} else {
					// Here a body that is not a JSON object makes readObject throw a
					// JsonException, which is not caught in this method.
					try (InputStream inputStream = con.getInputStream();
							JsonReader jsonReader = Json.createReader(inputStream)) {
						jsonObject = jsonReader.readObject();
					}
				}
			} else {
				// The server's "errorMessage" field is preferred, with the HTTP status text as
				// fallback; the message is only logged.
				JsonObject errorObject = null;
				String errorMessage = null;
				try (InputStream inputStream = con.getErrorStream();
						JsonReader jsonReader = Json.createReader(inputStream)) {
					errorObject = jsonReader.readObject();
				} catch (IOException | JsonException ioe) {
					// An empty or non-JSON body, e.g. a gateway's page, leaves the response message.
					LOGGER.warn("Reading error message", ioe);
				}
				if (errorObject == null) {
					errorMessage = con.getResponseMessage();
				} else {
					errorMessage = JsonUtil.getString(errorObject, "errorMessage");
				}
				LOGGER.warn("ErrorMessage=" + errorMessage);
			}
		} catch (FileNotFoundException e) {
			// no content: null is returned
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return jsonObject;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isBlank();
	}

	/**
	 * "abc" gives "$SWATCHBOOK[abc]$"; a null or blank uuid gives null.
	 */
	public static String getExternalid(String uuid) {
		return isEmpty(uuid) ? null : SWATCHBOOK_TAG + uuid + SWATCHBOOK_END;
	}

	public static boolean isSwatchbookExternalId(String externalId) {
		return externalId != null && externalId.contains(SWATCHBOOK_TAG);
	}

	/**
	 * Takes the text between the first start marker and the next end marker: "x$SWATCHBOOK[abc]$y"
	 * gives "abc". With no start marker, start is -1 and null is returned.
	 */
	public static String getUuid(String externalId) {
		if (externalId != null) {
			int start = externalId.indexOf(SWATCHBOOK_TAG);
			int end = externalId.indexOf(SWATCHBOOK_END, start);
			if (start >= 0 && end >= 0) {
				return externalId.substring(start + SWATCHBOOK_TAG.length(), end);
			}
		}
		return null;
	}

	/**
	 * Asks the default domain for the tenant of the given email and uses the first item's tenant
	 * domain; any failure, or an empty result, leaves the default.
	 */
	private static String getApiDomain(String user) {
		String apiDomain = DEFAULT_API_DOMAIN;
		try {
			HttpsURLConnection con = getURLConnection(DEFAULT_API_DOMAIN + API_URL_PART, "userIdentificator?email=" + encode(user), GET, null);
			JsonObject userIdentificationObject = SwatchbookAPI.getJsonObjectAndDisconnect(con);
			if (userIdentificationObject != null) {
				JsonArray itemsJsonArray = userIdentificationObject.getJsonArray("items");
				// A reply without "items" makes getJsonArray return null, which fails here and
				// ends in the catch below, so the default is kept.
				if (!itemsJsonArray.isEmpty()) {
					JsonObject itemObject = itemsJsonArray.getJsonObject(0);
					apiDomain = JsonUtil.getString(itemObject, "tenant", "domain");
				}
			}
		} catch (Throwable ex) {
			LOGGER.error("getApiDomain " + user, ex);
		}
		return apiDomain;
	}

	private HttpsURLConnection getAPIConnection(String spec, RequestMethod requestMethod, String apiToken) throws IOException {
		return getURLConnection(apiDomain + API_URL_PART, spec, requestMethod, apiToken);
	}

	private HttpsURLConnection getClientConnection(String spec, RequestMethod requestMethod, String apiToken) throws IOException {
		return getURLConnection(apiDomain + CLIENT_URL_PART, spec, requestMethod, apiToken);
	}

	private enum RequestMethod {
		GET, POST
	}

	/**
	 * apiToken is null after a failed login; errorMessage is set only in that case.
	 */
	private final String apiToken;
	private String errorMessage;
	private final String apiDomain;

	/**
	 * An empty user selects token mode, with the domain falling back to the default. Otherwise the
	 * tenant domain is looked up and a login is posted. The reply is read here so the error text
	 * can be kept in errorMessage.
	 */
	public SwatchbookAPI(String user, String password, String apiDomain, String apiToken) throws IOException {
		if (StringUtil.isNullOrEmpty(user)) {// Using ApiToken
			this.apiDomain = StringUtil.isNullOrEmpty(apiDomain) ? DEFAULT_API_DOMAIN : apiDomain;
			this.apiToken = apiToken;
			LOGGER.info("Login on " + this.apiDomain + " with apiToken");
		} else {
			this.apiDomain = getApiDomain(user);
			// The credentials travel in the query string, which getURLConnection leaves out of its
			// log line.
			HttpsURLConnection con = getAPIConnection("login?email=" + encode(user) + "&password=" + encode(password), POST, null);
			try {
				if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) {
					JsonObject loginObject;
					try (InputStream inputStream = con.getInputStream();
							JsonReader jsonReader = Json.createReader(inputStream)) {
						loginObject = jsonReader.readObject();
					}
					Login login = new Login(loginObject);
					this.apiToken = login.getApiToken();
					LOGGER.info("Login with user " + user + " on " + this.apiDomain);
				} else {
					JsonObject errorObject = null;
					try (InputStream inputStream = con.getErrorStream();
							JsonReader jsonReader = Json.createReader(inputStream)) {
						errorObject = jsonReader.readObject();
					} catch (IOException | JsonException ioe) {
						LOGGER.warn("Reading error message", ioe);
					}
					if (errorObject == null) {
						errorMessage = con.getResponseMessage();
					} else {
						errorMessage = JsonUtil.getString(errorObject, "errorMessage");
					}
					// A null token is the only sign of failure; callers check getApiToken or
					// getErrorMessage.
					this.apiToken = null;
					LOGGER.warn("Login with user " + user + " on " + this.apiDomain + "  errorMessage=" + errorMessage);
				}
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getApiToken() {
		return apiToken;
	}

	public String getApiDomain() {
		return apiDomain;
	}

	/**
	 * Images come from a fixed file host, not from apiDomain; id is appended unencoded.
	 */
	public InputStream getImageInputStream(String id) throws MalformedURLException, IOException {
		final String IMG_URL = "https://files.swatchbook.us/attachments/product_attachments/";
		URL url = new URL(IMG_URL + id);
		return getInputStream(url);
	}

	public InputStream getTinyImageInputStream(String id) throws MalformedURLException, IOException {
		final String IMG_URL = "https://files.swatchbook.us/attachments/product_attachments/tiny/";
		URL url = new URL(IMG_URL + id);
		return getInputStream(url);
	}

	/**
	 * Returns the raw body stream without disconnecting, so the caller must close it; a failing
	 * status makes getInputStream throw an IOException.
	 */
	private InputStream getInputStream(URL url) throws IOException {

		LOGGER.info("getInputStream URL=" + url);
		HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
		con.setRequestMethod(GET.name());
		con.setRequestProperty("Content-Type", "application/octet-stream");
		if (apiToken != null) {
			con.setRequestProperty("Authorization", "Bearer " + apiToken);
		}
		return con.getInputStream();
	}

	public void logout() throws IOException {
		HttpsURLConnection con = getAPIConnection("logout", POST, apiToken);
		try {
			// reading the response code sends the request
			con.getResponseCode();
		} finally {
			con.disconnect();
		}
	}

	public User getMe() throws IOException {
		// Returns null when the request failed or returned no JSON object.
		JsonObject swatchObject = getJsonObjectAndDisconnect(getAPIConnection("me", GET, apiToken));
		return JsonUtil.isNull(swatchObject) ? null : new User(swatchObject);
	}

	public Material getMaterial(String uuid) throws IOException {
		// The uuid is put into the path as given, without encoding.
		JsonObject swatchObject = getJsonObjectAndDisconnect(getAPIConnection("swatch/" + uuid, GET, apiToken));
		return JsonUtil.isNull(swatchObject) ? null : new Material(swatchObject);
	}

	public Attachements getAttachements(String uuid) throws IOException {
		JsonObject swatchObject = getJsonObjectAndDisconnect(getAPIConnection("swatch/" + uuid + "/swatchAttachment", GET, apiToken));
		return JsonUtil.isNull(swatchObject) ? null : new Attachements(swatchObject);
	}

	public ClientMaterial getClientMaterial(String uuid) throws IOException {
		// Same as getMaterial but under the client prefix, wrapped as a ClientMaterial.
		JsonObject swatchObject = getJsonObjectAndDisconnect(getClientConnection("swatch/" + uuid, GET, apiToken));
		return JsonUtil.isNull(swatchObject) ? null : new ClientMaterial(swatchObject);
	}

	public ColorRange getColorRange(String uuid) throws IOException {
		// The uuid is sent as the colorRangeSwatchId query parameter.
		JsonObject jsonObject = getJsonObjectAndDisconnect(getAPIConnection("swatch?viewType=2&colorRangeSwatchId=" + uuid, GET, apiToken));
		return JsonUtil.isNull(jsonObject) ? null : new ColorRange(jsonObject);
	}

	public Collection getCollection(String uuid) throws IOException {
		JsonObject jsonObject = getJsonObjectAndDisconnect(getAPIConnection("collection/" + uuid, GET, apiToken));
		// The flag passed to Collection is false here and true in getCollectionSwatches, which
		// calls the swatchesWithCollections endpoint.
		return JsonUtil.isNull(jsonObject) ? null : new Collection(jsonObject, false);
	}

	public Collection getCollectionSwatches(String uuid) throws IOException {
		JsonObject jsonObject = getJsonObjectAndDisconnect(getAPIConnection("collection/" + uuid + "/swatchesWithCollections", GET, apiToken));
		return JsonUtil.isNull(jsonObject) ? null : new Collection(jsonObject, true);
	}
}
