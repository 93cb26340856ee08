/*
 * Downloads one material and stores it locally. doImport stops early if uuid.xml already exists,
 * otherwise fetches the full material, copies its main image, and writes an XML description built
 * with Xml, reporting each stage through the progress callback with texts from StringsIF. The XML
 * file is written last, and its existence is what marks a finished import.
 */
package com.solsadex.ihm.material;

import com.solsadex.basic.misc.StringUtil;
import com.solsadex.basic.misc.StringsIF;
import com.solsadex.swatchbook.api.Attribute;
import com.solsadex.swatchbook.api.ClientMaterial;
import com.solsadex.swatchbook.api.Collection;
import com.solsadex.swatchbook.api.Material;
import com.solsadex.swatchbook.api.SwatchbookAPI;
import com.solsadex.util.standalone.BasicPluginManagement;
import com.solsadex.util.xml.Xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Imports Swatchbook materials into the import directory: each material becomes the XML file
 * "uuid.xml", with its main image saved beside it.
 */
public class ImportMaterial
{
	private final File importDirectory;
	private final SwatchbookAPI swatchbookAPI;
	private final boolean standaloneMode;
	/**
	 * Resolves the message keys that doImport formats with the material or file name.
	 */
	private final StringsIF strings = BasicPluginManagement.getInstance();

	public ImportMaterial(File importDirectory, SwatchbookAPI swatchbookAPI, boolean standaloneMode) throws IOException
	{
		// Creating the directory here lets doImport write into it without checks; a directory that
		// already exists is accepted.
		Files.createDirectories(importDirectory.toPath());
		this.importDirectory = importDirectory;
		this.swatchbookAPI = swatchbookAPI;
		this.standaloneMode = standaloneMode;
	}

	public SwatchbookAPI getSwatchbookAPI()
	{
		return swatchbookAPI;
	}

	/**
	 * A uuid whose file is already in the import directory gives ALREADY_EXISTS and is not read
	 * again; an unknown uuid throws.
	 */
	public ImportResponse doImport(ClientMaterial clientMaterial, Collection fromCollection, Consumer<String> progress) throws IOException
	{
		String uuid = clientMaterial.getUuid();
		File materialFile = new File(importDirectory, uuid + ".xml");
		// This existence test is the only duplicate guard: any file already there makes the call
		// skip the service entirely.
		if (materialFile.exists())
		{
			progress.accept(StringUtil.format(strings.getString("dic_dm_swatchbook_already_imported"), new Object[]{clientMaterial.getName()}));
			return new ImportResponse(ResponseType.ALREADY_EXISTS, materialFile);
		}

		progress.accept(StringUtil.format(strings.getString("dic_dm_swatchbook_reading"), new Object[]{clientMaterial.getName()}));
		// The full material comes from a second request; ClientMaterial only carries the uuid and
		// name used above.
		Material material = swatchbookAPI.getMaterial(uuid);
		if (material == null)
		{
			throw new IOException("No Swatchbook material " + uuid);
		}

		String imageFileName = null;
		if (material.getMainImage() != null)
		{
			progress.accept(strings.getString("dic_dm_swatchbook_saving_main_image"));
			// The uuid prefix keeps images of different materials apart when their source names
			// match; only the last path segment is kept, e.g. "img/a.png" for uuid u1 gives
			// "u1_a.png".
			imageFileName = uuid + "_" + Paths.get(material.getMainImage()).getFileName();
			try (InputStream is = swatchbookAPI.getImageInputStream(material.getMainImage()))
			{
				// Without copy options this throws FileAlreadyExistsException when the target
				// exists, and the XML is then not written.
				Files.copy(is, new File(importDirectory, imageFileName).toPath());
			}
		}

		progress.accept(StringUtil.format(strings.getString("dic_dm_swatchbook_writing"), new Object[]{materialFile.getName()}));
		Xml xml = new Xml(4096);
		xml.addNode("material");
		xml.addAttribute("uuid", uuid);
		xml.addAttribute("externalId", SwatchbookAPI.getExternalid(uuid));
		xml.addAttribute("standalone", standaloneMode);
		addValue(xml, "name", material.getName());
		// A null collection simply leaves out the element, as addValue does for every null value.
		addValue(xml, "collection", fromCollection == null ? null : fromCollection.getName());
		addValue(xml, "materialId", material.getMaterialId());
		addValue(xml, "parentId", material.getParentId());
		addValue(xml, "color", material.getColor());
		List<String> colors = material.getColors();
		if (colors != null)
		{
			// Each colour becomes its own colorItem element, after the single color element.
			colors.forEach(color -> addValue(xml, "colorItem", color));
		}
		if (material.getTags() != null)
		{
			for (String tag : material.getTags())
			{
				addValue(xml, "tag", tag);
			}
		}
		addValue(xml, "price", material.getPrice());
		addValue(xml, "higg", material.getHigg());
		// Holds the local file name saved above, not the service path, and is absent when there
		// was no main image.
		addValue(xml, "mainImage", imageFileName);
		addValue(xml, "rollImage", material.getRollImage());
		// Attributes come last, nested as the attribute tree, before the root element is closed.
		addAttributes(xml, material.getAttributes());
		xml.closeNode("material");

		// The XML is stored as UTF-8 bytes; Files.write with no options creates the file or
		// replaces its contents.
		Files.write(materialFile.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
		return new ImportResponse(ResponseType.CREATION, materialFile);
	}

	/**
	 * A null value writes no element at all, so a reader must treat a missing element as unknown;
	 * a BigDecimal uses toPlainString, so 1E+2 is written as 100.
	 */
	private static void addValue(Xml xml, String name, Object value)
	{
		if (value != null)
		{
			xml.addNodeAndClose(name, value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : Objects.toString(value));
		}
	}

	/**
	 * Recursive: each attribute's children are written inside its own element before it is closed,
	 * so the XML mirrors the tree. name is always written; value, valueCode and type only when
	 * set.
	 */
	private static void addAttributes(Xml xml, List<Attribute> attributes)
	{
		for (Attribute attribute : attributes)
		{
			xml.addNode("attribute");
			xml.addAttribute("name", attribute.getName());
			if (attribute.getValue() != null)
			{
				xml.addAttribute("value", attribute.getValue());
			}
			if (attribute.getValueCode() != null)
			{
				xml.addAttribute("valueCode", attribute.getValueCode());
			}
			if (attribute.getType() != null)
			{
				xml.addAttribute("type", attribute.getType());
			}
			addAttributes(xml, attribute.getChildren());
			xml.closeNode("attribute");
		}
	}
}
