package com.solsadex.ihm;

import com.solsadex.ihm.material.SwatchbookImportMaterialDialog;
import com.solsadex.util.ParamUtil;
import com.solsadex.util.WindowUtil;

import java.io.File;

public class MaterialManagement {

	private MaterialManagement() { // pas instanciable

	}

	public static String importMaterial( String param ) throws Exception {
		// "import_directory" is required. new File(null) throws NullPointerException.
		String importDirectory = ParamUtil.getStringParam( "import_directory", param, null );
		boolean standaloneMode = ParamUtil.getBooleanParam( "standalone_mode", param, false );

		final SwatchbookImportMaterialDialog dialog = new SwatchbookImportMaterialDialog( new File(importDirectory), standaloneMode );
		WindowUtil.centerScreen( dialog );
		dialog.setVisible( true );

		// Returns "OK" only when the dialog's return value is DEFAULT_ACTION. Any other outcome
		// yields an empty string.
		return dialog.getReturnValue() == SwatchbookImportMaterialDialog.DEFAULT_ACTION ? "OK" : "";
	}


}
