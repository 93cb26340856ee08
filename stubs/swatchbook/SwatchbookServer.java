/*
 * Loads the data file and a PKCS12 key store in the constructor, then serves every path through
 * handle. Image paths and the two sign-in calls need no token. All other paths must pass user and
 * are answered by answer, which splits the path into resource, uuid and sub-resource. Logins put
 * random UUID tokens into a concurrent session map, which user consults ahead of the users'
 * permanent tokens. Lookups scan the JSON arrays by a string key, and a RuntimeException becomes a
 * 500 answer carrying the exception text.
 */
package swatchbook;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the Swatchbook web service: a small HTTPS server answering the calls that
 * SwatchbookAPI makes (API under /api/v3/, client API under /client/v1/, images under
 * /attachments/product_attachments/), from a JSON data file of users, swatches, images and
 * collections. A login gives a session token that logout ends; each user's permanent token
 * always works.
 * <pre>
 * java SwatchbookServer [port [domain [data.json [keystore.p12]]]]
 * </pre>
 * By default: port 443, domain https://app.swatchbook.us, stubs/swatchbook/data.json and
 * stubs/swatchbook/swatchbook.p12 (password changeit), whose certificate names localhost,
 * app.swatchbook.us and files.swatchbook.us.
 */
public class SwatchbookServer {
	private final String domain;
	private final JsonObject data;
	private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
	private final HttpsServer server;

	public SwatchbookServer(int port, String domain, Path dataFile, Path keyStoreFile) throws Exception {
		this.domain = domain;
		try (InputStream is = Files.newInputStream(dataFile); JsonReader reader = Json.createReader(is)) {
			data = reader.readObject();
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream is = Files.newInputStream(keyStoreFile)) {
			keyStore.load(is, "changeit".toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, "changeit".toCharArray());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private static void sendJson(HttpExchange exchange, int status, JsonValue json) throws IOException {
		send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
		sendJson(exchange, status, Json.createObjectBuilder().add("errorMessage", message).build());
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}

	private JsonObject find(String list, String key, String value) {
		return data.getJsonArray(list).getValuesAs(JsonObject.class).stream()
				.filter(item -> value != null && value.equals(item.getString(key, null)))
				.findFirst().orElse(null);
	}

	/**
	 * The user of the bearer token: a session of a login, or a permanent token of the data.
	 */
	private JsonObject user(HttpExchange exchange) {
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
		return token == null ? null : sessions.getOrDefault(token, find("users", "token", token));
	}

	private JsonArrayBuilder swatches(Set<String> uuids) {
		JsonArrayBuilder items = Json.createArrayBuilder();
		data.getJsonArray("swatches").getValuesAs(JsonObject.class).stream()
				.filter(swatch -> uuids.contains(swatch.getString("uuid")))
				.forEach(items::add);
		return items;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange);
			if (path.startsWith("/attachments/product_attachments/")) {
				String id = path.substring(path.lastIndexOf('/') + 1);
				if (data.getJsonArray("images").getValuesAs(JsonValue.class).contains(Json.createValue(id))) {
					ByteArrayOutputStream png = new ByteArrayOutputStream();
					// Every listed image is sent as a blank black PNG, 90 by 90 under /tiny/ and
					// 400 by 400 otherwise, instead of the stored picture the service sends.
					ImageIO.write(new BufferedImage(path.contains("/tiny/") ? 90 : 400, path.contains("/tiny/") ? 90 : 400, BufferedImage.TYPE_INT_RGB), "png", png);
					send(exchange, 200, "image/png", png.toByteArray());
				} else {
					sendError(exchange, 404, "No image " + id);
				}
			} else if (path.equals("/api/v3/userIdentificator")) {
				JsonObject user = find("users", "email", query.get("email"));
				JsonArrayBuilder items = Json.createArrayBuilder();
				if (user != null) {
					items.add(Json.createObjectBuilder().add("tenant", Json.createObjectBuilder().add("domain", domain)));
				}
				sendJson(exchange, 200, Json.createObjectBuilder().add("items", items).build());
			} else if (path.equals("/api/v3/login")) {
				JsonObject user = find("users", "email", query.get("email"));
				if (user == null || !user.getString("password").equals(query.get("password"))) {
					sendError(exchange, 401, "Wrong email or password");
				} else {
					String token = UUID.randomUUID().toString();
					sessions.put(token, user);
					sendJson(exchange, 200, Json.createObjectBuilder().add("apiToken", token).add("email", user.getString("email")).build());
				}
			} else if (user(exchange) == null) {
				sendError(exchange, 401, "Invalid or expired token");
			} else {
				answer(exchange, path, query);
			}
		} catch (RuntimeException ex) {
			sendError(exchange, 500, ex.toString());
		}
	}

	private void answer(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
		String[] parts = path.split("/");
		String base = path.startsWith("/client/v1/") ? "client" : "api";
		String resource = parts.length > 3 ? parts[3] : "";
		String uuid = parts.length > 4 ? parts[4] : null;
		String sub = parts.length > 5 ? parts[5] : null;
		if (resource.equals("logout")) {
			sessions.remove(exchange.getRequestHeaders().getFirst("Authorization").substring(7));
			sendJson(exchange, 200, JsonValue.EMPTY_JSON_OBJECT);
		} else if (resource.equals("me")) {
			JsonObject user = user(exchange);
			sendJson(exchange, 200, Json.createObjectBuilder(user).remove("password").remove("token").build());
		} else if (resource.equals("swatch") && uuid == null && query.containsKey("colorRangeSwatchId")) {
			Set<String> range = new java.util.HashSet<>();
			data.getJsonArray("swatches").getValuesAs(JsonObject.class).stream()
					.filter(swatch -> query.get("colorRangeSwatchId").equals(swatch.getString("colorRangeSwatchId", null)))
					.forEach(swatch -> range.add(swatch.getString("uuid")));
			sendJson(exchange, 200, Json.createObjectBuilder().add("items", swatches(range)).build());
		} else if (resource.equals("swatch") && find("swatches", "uuid", uuid) != null) {
			JsonObject swatch = find("swatches", "uuid", uuid);
			if (base.equals("client")) {
				sendJson(exchange, 200, Json.createObjectBuilder().add("uuid", uuid).add("name", swatch.getString("name"))
						.add("mainImage", swatch.getOrDefault("mainImage", JsonValue.NULL))
						.add("drapeImage", swatch.getOrDefault("drapeImage", JsonValue.NULL)).build());
			} else if ("swatchAttachment".equals(sub)) {
				sendJson(exchange, 200, Json.createObjectBuilder().add("items", swatch.getOrDefault("attachments", JsonValue.EMPTY_JSON_ARRAY)).build());
			} else {
				sendJson(exchange, 200, swatch);
			}
		} else if (resource.equals("collection") && find("collections", "uuid", uuid) != null) {
			JsonObject collection = find("collections", "uuid", uuid);
			if ("swatchesWithCollections".equals(sub)) {
				Set<String> uuids = Set.copyOf(collection.getJsonArray("swatches").getValuesAs(jsonString -> ((jakarta.json.JsonString) jsonString).getString()));
				sendJson(exchange, 200, Json.createObjectBuilder().add("uuid", uuid).add("name", collection.getString("name")).add("items", swatches(uuids)).build());
			} else {
				sendJson(exchange, 200, Json.createObjectBuilder().add("uuid", uuid).add("name", collection.getString("name")).build());
			}
		} else {
			// an unknown resource gets the web server's page, not the service's JSON
			send(exchange, 404, "text/html", ("<html><body>Not found: " + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}
	}

	public static void main(String[] args) throws Exception {
		SwatchbookServer server = new SwatchbookServer(
				args.length > 0 ? Integer.parseInt(args[0]) : 443,
				args.length > 1 ? args[1] : "https://app.swatchbook.us",
				Paths.get(args.length > 2 ? args[2] : "stubs/swatchbook/data.json"),
				Paths.get(args.length > 3 ? args[3] : "stubs/swatchbook/swatchbook.p12"));
		server.start();
		System.out.println("Swatchbook stand-in listening on 127.0.0.1:" + server.getPort());
	}
}
