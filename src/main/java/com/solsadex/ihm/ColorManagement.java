/*
 * Opens a modal colour chooser with Pantone support and returns the confirmed colour as XML, or an
 * empty string when the dialog is left without OK. The last confirmed colour is kept in a static
 * field and offered as the starting colour on the next call, unless the color parameter overrides
 * it. A ColorTracker listens to the OK button and copies the chooser's colour, which is how choose
 * tells OK apart from cancel or close.
 */
package com.solsadex.ihm;

import com.solsadex.basic.misc.StringsIF;
import com.solsadex.basic.pantone.PantoneColor;
import com.solsadex.util.ParamUtil;
import com.solsadex.util.standalone.BasicPluginManagement;
import com.solsadex.util.swing.pantone.PantoneColorChooser;
import com.solsadex.util.xml.Xml;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.Serializable;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

public class ColorManagement {
	
	private static final String ROOT = "choosedColor";
	private static final String COLOR = "color";
	private static final String NAME = "name";
	
	private ColorManagement() { // pas instanciable

	}

	/**
	 * Holds null until the OK listener fires. A non-null colour therefore means the user
	 * confirmed.
	 */
	private static class ColorTracker implements ActionListener, Serializable {
		private JColorChooser chooser;
		private Color color;

		public void reset() {
			color = null;
		}
		
		public ColorTracker(JColorChooser c) {
			chooser = c;
		}

		public void actionPerformed(ActionEvent e) {
			color = chooser.getColor();
		}

		public Color getColor() {
			return color;
		}
		
	};
	
	private static Color lastColor;
	
	public static String choose( String param ) throws Exception {
		
		StringsIF strings = BasicPluginManagement.getInstance();
		
		String dmColorFileName = ParamUtil.getStringParam( "file", param, null );
		
		File dmColorFile = (dmColorFileName != null) ? new File( dmColorFileName ) : null;

		PantoneColorChooser colorChooser = new PantoneColorChooser( strings, dmColorFile );

		ColorTracker ok = new ColorTracker( colorChooser );
		
		// The color parameter takes priority. Without it the previous confirmed colour is used,
		// which is null on the first call.
		lastColor = ParamUtil.getColorParam("color",  param, lastColor);
		
		ok.reset( );

		// The cancel handler is null, so cancel or closing the window leaves the tracker's colour
		// null.
		JDialog dial = JColorChooser.createDialog(
			BasicPluginManagement.getInstance().getRootParent(), 
			strings.getString( "Dic_Color" ), 
			true,
			colorChooser,
			ok, 	// OK button handler
			null );	// no CANCEL button handler
				
		colorChooser.setColor( lastColor );
		
		// Blocks until the modal dialog is hidden by OK, cancel or close.
		dial.setVisible( true );
		
		dial.dispose( );
		
		if( ok.getColor() != null ) {
			lastColor = ok.getColor();

			PantoneColor pantoneColor = colorChooser.getSelectedPantoneColor();
			
			// The result has the shape choosedColor with a color attribute and a name child. The
			// child holds the Pantone name, or is empty when no Pantone colour was picked.
			Xml result = new Xml( 1024 );

			result.addNode( ROOT );
			result.addAttribute( COLOR, lastColor );


			if( pantoneColor != null ) {
				result.addNodeAndClose( NAME, pantoneColor.getPantoneColor( ) );
			} else {
				result.addEmptyNode( NAME );
			}

			result.closeNode( ROOT );
			
			return result.toString();
		}
		
		return "";
	}
}
