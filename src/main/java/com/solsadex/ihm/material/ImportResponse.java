/*
 * Immutable pair of a response type and a material file, both set once at construction and only
 * read afterwards.
 */
package com.solsadex.ihm.material;

import java.io.File;

public class ImportResponse
{
	private final ResponseType type;
	private final File materialFile;

	public ImportResponse(ResponseType type, File materialFile)
	{
		this.type = type;
		this.materialFile = materialFile;
	}

	public ResponseType getType()
	{
		return type;
	}

	public File getMaterialFile()
	{
		return materialFile;
	}
}
