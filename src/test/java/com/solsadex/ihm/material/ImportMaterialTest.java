/*
 * Checks that importing a material the service does not know fails with IOException. The service
 * from SwatchbookAPITest is started once for the class and stopped after it, and the import writes
 * into a per-test temporary folder.
 */
package com.solsadex.ihm.material;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solsadex.swatchbook.api.SwatchbookAPI;
import com.solsadex.swatchbook.api.SwatchbookAPITest;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImportMaterialTest {

	@TempDir
	Path tmp;

	@BeforeAll
	static void startServer() throws Exception {
		SwatchbookAPITest.startServer();
	}

	@AfterAll
	static void stopServer() {
		SwatchbookAPITest.stopServer();
	}

	@Test
	void unknownMaterialThrows() throws Exception {
		// The API is built from the token alone, with the other three constructor arguments left
		// null.
		SwatchbookAPI api = new SwatchbookAPI(null, null, null, "permanent-token-ada");
		ImportMaterial importMaterial = new ImportMaterial(tmp.toFile(), api, false);
		// The material is made from just a uuid and a name that the running service has no entry
		// for.
		com.solsadex.swatchbook.api.ClientMaterial unknown = new com.solsadex.swatchbook.api.ClientMaterial(
				jakarta.json.Json.createObjectBuilder().add("uuid", "00000000-0000").add("name", "gone").build());
		assertThrows(IOException.class, () -> importMaterial.doImport(unknown, null, message -> { }));
	}
}
