/*
 * Holds the three save directories and keeps named values across runs. Each value is stored as one
 * Java-serialized file in the attribute directory, so a later JVM reading the same directory gets
 * it back. Reads swallow every failure and answer null, while writes turn failures into unchecked
 * exceptions.
 */
package com.solsadex.util.standalone;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The save directories of the plugin, and the attributes it keeps between runs: each attribute is
 * a serialized file of the attribute directory, so its value comes back in a new JVM.
 */
public class PluginAttribute {
	private final String attributeDirectoryName;
	private final String localAttributeDirectoryName;
	private final String tmpAttributeDirectoryName;

	public PluginAttribute(String attributeDirectoryName, String localAttributeDirectoryName, String tmpAttributeDirectoryName) {
		this.attributeDirectoryName = attributeDirectoryName;
		this.localAttributeDirectoryName = localAttributeDirectoryName;
		this.tmpAttributeDirectoryName = tmpAttributeDirectoryName;
	}

	public String getAttributeDirectoryName() {
		return attributeDirectoryName;
	}

	public String getLocalAttributeDirectoryName() {
		return localAttributeDirectoryName;
	}

	public String getTmpAttributeDirectoryName() {
		return tmpAttributeDirectoryName;
	}

	private Path getAttributeFile(String name) {
		// For example the name size gives the file size.ser inside the attribute directory; the
		// local and temporary directories are never used here.
		return Paths.get(attributeDirectoryName, name + ".ser");
	}

	/**
	 * The saved value, or null when none was saved or it is not of that type.
	 */
	public <T> T getAttribute(String name, Class<T> type) {
		Path file = getAttributeFile(name);
		if (!Files.isRegularFile(file)) {
			return null;
		}
		try (InputStream is = Files.newInputStream(file); ObjectInputStream ois = new ObjectInputStream(is)) {
			Object value = ois.readObject();
			// A value of another type reads as null rather than throwing, even though it was
			// saved.
			return type.isInstance(value) ? type.cast(value) : null;
		} catch (IOException | ClassNotFoundException ex) {
			// An unreadable or truncated file, or a class that cannot be found, also reads as
			// null.
			return null;
		}
	}

	/**
	 * Saves a Serializable value; a null value removes the saved one.
	 */
	public void setAttribute(String name, Object value) {
		Path file = getAttributeFile(name);
		try {
			if (value == null) {
				Files.deleteIfExists(file);
				return;
			}
			// The directory chain is created on the first save.
			Files.createDirectories(file.getParent());
			try (OutputStream os = Files.newOutputStream(file); ObjectOutputStream oos = new ObjectOutputStream(os)) {
				// A value that is not Serializable fails here with a ClassCastException.
				oos.writeObject((Serializable) value);
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
}
