package com.solsadex.ihm.material;

/**
 * Callbacks reporting each material's state during an import, keyed by material uuid, with the
 * material's name; materialWaiting carries only the uuid.
 */
public interface ImportTrackingIF
{
	/**
	 * Material waiting
	 * 
	 * @param uuid
	 *            as String
	 */
	void materialWaiting(String uuid);

	/**
	 * Material in progress
	 * 
	 * @param uuid
	 *            as String
	 * @param name
	 *            as String
	 */
	void materialInProgress(String uuid, String name);

	/**
	 * Material created
	 * 
	 * @param uuid
	 *            as String
	 * @param name
	 *            as String
	 */
	void materialCreated(String uuid, String name);

	/**
	 * Material already exists
	 * 
	 * @param uuid
	 *            as String
	 * @param name
	 *            as String
	 */
	void materialAlreadyExists(String uuid, String name);

	/**
	 * Material in error
	 * 
	 * @param uuid
	 *            as String
	 * @param name
	 *            as String
	 */
	void materialInError(String uuid, String name);

	/**
	 * Material canceled
	 * 
	 * @param uuid
	 *            as String
	 * @param name
	 *            as String
	 */
	void materialCanceled(String uuid, String name);
}
