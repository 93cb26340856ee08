/*
 * Checks how DropTarget classifies dropped text against an API domain. Swatch and collection links
 * on that domain yield MATERIAL or COLLECTION with the id. Any other text yields NOT_RECOGNIZED
 * with no id, and the text is kept as given.
 */
package com.solsadex.swatchbook.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.datatransfer.StringSelection;

import org.junit.jupiter.api.Test;

class DropTargetTest {
	private static final String DOMAIN = "https://app.swatchbook.us";

	@Test
	void swatchAndCollectionUrlsOfTheDomainAreRecognized() {
		// A leading space, a trailing newline and a query string must not spoil the match, and the
		// domain may end with a slash or not, as the collection case shows.
		DropTarget material = new DropTarget(DOMAIN, new StringSelection(" https://app.swatchbook.us/library/swatch/5f0c2a4e-1b7d?tab=info\n"));
		assertEquals(DropTarget.Target.MATERIAL, material.getTarget());
		assertEquals("5f0c2a4e-1b7d", material.getUuid());

		DropTarget collection = new DropTarget(DOMAIN + "/", "https://app.swatchbook.us/collection/c0ffee00-1234");
		assertEquals(DropTarget.Target.COLLECTION, collection.getTarget());
		assertEquals("c0ffee00-1234", collection.getUuid());
	}

	@Test
	void otherTextsAreNotRecognized() {
		for (String text : new String[] { "https://elsewhere.test/swatch/5f0c2a4e", "https://app.swatchbook.us/brand/5f0c2a4e" }) {
			DropTarget target = new DropTarget(DOMAIN, text);
			assertEquals(DropTarget.Target.NOT_RECOGNIZED, target.getTarget(), text);
			assertNull(target.getUuid());
			assertEquals(text, target.getWhat());
		}
	}
}
