/*
 * Exercises SwatchbookAPI against SwatchbookServer, which is started once for the class and
 * stopped after it. One test signs in by password, reads swatches, collections and an image, then
 * logs out. Another signs in with a token on an explicit domain, and the third covers the failure
 * cases.
 */
package com.solsadex.swatchbook.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import swatchbook.SwatchbookServer;

/**
 * The Swatchbook client against the stand-in of the service, reached at the service's own hosts.
 */
public class SwatchbookAPITest {
	public static final String WOOL = "5f0c2a4e-1b7d-4c55-9a3e-0d6f8b2c9e11";
	public static final String SUMMER = "c0ffee00-1234-4abc-9def-0123456789ab";

	private static SwatchbookServer server;

	@BeforeAll
	public static void startServer() throws Exception {
		if (server == null) {
			server = new SwatchbookServer(443, SwatchbookAPI.DEFAULT_API_DOMAIN, Paths.get("stubs/swatchbook/data.json"), Paths.get("stubs/swatchbook/swatchbook.p12"));
			server.start();
		}
	}

	@AfterAll
	public static void stopServer() {
		server.stop();
		server = null;
	}

	@Test
	void signInByPasswordReadsTheServiceUntilLogout() throws IOException {
		SwatchbookAPI api = new SwatchbookAPI("ada@example.test", "secret", null, null);
		assertNotNull(api.getApiToken());
		// No domain was passed, so the client is expected to take the tenant domain from the
		// server's userIdentificator answer.
		assertEquals("https://app.swatchbook.us", api.getApiDomain());
		assertNotNull(api.getMe());

		Material wool = api.getMaterial(WOOL);
		assertEquals("Wool twill", wool.getName());
		assertEquals(List.of("navy"), wool.getColors());
		assertEquals(List.of("wool", "polyamide"), wool.getCompositionList().stream().map(Attribute::getName).collect(Collectors.toList()));
		// toRCSDMMeasureUnitId is static and needs no server: "g" maps to "G", and an unknown unit
		// maps to null.
		assertEquals("G", Attribute.toRCSDMMeasureUnitId("g", null));
		assertNull(Attribute.toRCSDMMeasureUnitId("pound", null), "no unit id for pounds");
		assertEquals("wool-drape.png", api.getClientMaterial(WOOL).getDrapeImage());
		assertNotNull(api.getAttachements(WOOL));
		assertNotNull(api.getColorRange(WOOL));

		assertEquals("Summer", api.getCollection(SUMMER).getName());
		assertEquals(List.of("Linen plain", "Stretch denim"),
				api.getCollectionSwatches(SUMMER).getMaterials().stream().map(Material::getName).collect(Collectors.toList()));
		try (InputStream image = api.getImageInputStream(wool.getMainImage())) {
			// The server draws 400-pixel images, or 90-pixel ones under /tiny/, so a width of 400
			// shows that a full-size path was requested.
			assertEquals(400, ImageIO.read(image).getWidth());
		}

		// logout drops the session on the server, which then answers 401 for that token, so getMe
		// gives null.
		api.logout();
		assertNull(api.getMe(), "the token has expired");
	}

	@Test
	void signInByTokenOnTheGivenDomain() throws IOException {
		// server.getPort() is 443 here, so the domain the client keeps is exactly the one passed,
		// and no login is expected.
		SwatchbookAPI api = new SwatchbookAPI("", null, "https://localhost:" + server.getPort(), "permanent-token-ada");
		assertEquals("https://localhost:443", api.getApiDomain());
		assertEquals("Stretch denim", api.getClientMaterial("b3d8f6a1-9c2e-4e7d-a5b0-6c4d2e8f1a33").getName());
	}

	@Test
	void failuresGiveNoTokenOrNoObject() throws IOException {
		SwatchbookAPI wrongPassword = new SwatchbookAPI("ada@example.test", "wrong", null, null);
		assertNull(wrongPassword.getApiToken());
		assertEquals("Wrong email or password", wrongPassword.getErrorMessage());

		// A user's permanent token works without a login. The all-zero uuid matches no swatch, and
		// WOOL is a swatch rather than a collection, so both lookups reach the server's HTML 404,
		// which the client must turn into null.
		SwatchbookAPI api = new SwatchbookAPI(null, null, null, "permanent-token-ada");
		assertNull(api.getMaterial("00000000-0000-0000-0000-000000000000"));
		assertNull(api.getCollection(WOOL));
		// The name is not in the data's images list, so the server answers 404.
		assertThrows(IOException.class, () -> api.getImageInputStream("no-such-image.png"));
		assertNull(new SwatchbookAPI(null, null, null, "not-a-token").getMe());
	}
}
