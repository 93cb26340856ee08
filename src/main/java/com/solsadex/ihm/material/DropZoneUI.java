/*
 * Container for import panels: it adds a material import given a tracker and the API context,
 * removes a material panel, and scrolls a panel into view.
 */
package com.solsadex.ihm.material;

import com.solsadex.swatchbook.api.Collection;
import com.solsadex.swatchbook.api.SwatchbookAPI;
import com.solsadex.swatchbook.api.User;

import javax.swing.JPanel;

public interface DropZoneUI {

	void addMaterial(ImportTrackingIF importTracking, ImportParametersManagementIF importParametersManagement, 
			SwatchbookAPI swatchbookAPI, ImportMaterial importMaterial, User currentSwatchbookUser,
			String uuid, Collection collection);

	void removePanel(MaterialPanel materialPanel);

	void scrollToVisible(JPanel panel);

}
