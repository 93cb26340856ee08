package com.solsadex.ihm.material;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solsadex.swatchbook.api.SwatchbookAPI;
import com.solsadex.swatchbook.api.SwatchbookAPITest;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
	void materialIsWrittenOnceThenAlreadyExists() throws Exception {
		SwatchbookAPI api = new SwatchbookAPI(null, null, null, "permanent-token-ada");
		ImportMaterial importMaterial = new ImportMaterial(tmp.resolve("import").toFile(), api, true);
		List<String> progress = new ArrayList<>();

		ImportResponse created = importMaterial.doImport(api.getClientMaterial(SwatchbookAPITest.WOOL), api.getCollection(SwatchbookAPITest.SUMMER), progress::add);
		assertEquals(ResponseType.CREATION, created.getType());
		String xml = Files.readString(created.getMaterialFile().toPath());
		assertTrue(xml.startsWith("<material uuid=\"" + SwatchbookAPITest.WOOL + "\" externalId=\"$SWATCHBOOK[" + SwatchbookAPITest.WOOL + "]$\""), xml);
		assertTrue(xml.contains("<name>Wool twill</name><collection>Summer</collection>"), xml);
		assertTrue(xml.contains("<attribute name=\"wool\" value=\"80 %\"></attribute>"), xml);
		assertTrue(Files.exists(tmp.resolve("import").resolve(SwatchbookAPITest.WOOL + "_wool-main.png")));
		assertTrue(!progress.isEmpty());

		ImportResponse again = importMaterial.doImport(api.getClientMaterial(SwatchbookAPITest.WOOL), null, progress::add);
		assertEquals(ResponseType.ALREADY_EXISTS, again.getType());
		assertEquals(created.getMaterialFile(), again.getMaterialFile());
	}

	@Test
	void unknownMaterialThrows() throws Exception {
		SwatchbookAPI api = new SwatchbookAPI(null, null, null, "permanent-token-ada");
		ImportMaterial importMaterial = new ImportMaterial(tmp.toFile(), api, false);
		com.solsadex.swatchbook.api.ClientMaterial unknown = new com.solsadex.swatchbook.api.ClientMaterial(
				jakarta.json.Json.createObjectBuilder().add("uuid", "00000000-0000").add("name", "gone").build());
		assertThrows(IOException.class, () -> importMaterial.doImport(unknown, null, message -> { }));
	}
}
