package com.solsadex.ihm.material;

/**
 * Callbacks reporting each material's state during an import, keyed by material name.
 * materialAlreadyExists passes a url where the other states pass a message, and materialWaiting
 * carries only the name.
 */
public interface ImportTrackingIF
{
	/**
	 * Material waiting
	 * 
	 * @param materialName
	 *            as String
	 */
	void materialWaiting(String materialName);

	/**
	 * Material in progress
	 * 
	 * @param materialName
	 *            as String
	 * @param message
	 *            as String
	 */
	void materialInProgress(String materialName, String message);

	/**
	 * Material created
	 * 
	 * @param materialName
	 *            as String
	 * @param message
	 *            as String
	 */
	void materialCreated(String materialName, String message);

	/**
	 * Material already exists
	 * 
	 * @param materialName
	 *            as String
	 * @param url
	 *            as String
	 */
	void materialAlreadyExists(String materialName, String url);

	/**
	 * Material in error
	 * 
	 * @param materialName
	 *            as String
	 * @param message
	 *            as String
	 */
	void materialInError(String materialName, String message);

	/**
	 * Material canceled
	 * 
	 * @param materialName
	 *            as String
	 * @param message
	 *            as String
	 */
	void materialCanceled(String materialName, String message);
}
