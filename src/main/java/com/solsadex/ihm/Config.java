/*
 * Applies the icon and colour themes named in an XML parameter string. In a graphical session,
 * when the colour theme actually changes, it also closes every showing registered window and
 * reloads the look and feel and the renderer settings. Nothing happens unless Icon_Theme is given,
 * so a Color_Theme alone is ignored. The method returns "OK" whenever it completes.
 */
package com.solsadex.ihm;

import com.solsadex.basic.logger.Logger;
import com.solsadex.basic.logger.LoggerIF;
import com.solsadex.util.ColorTheme;
import com.solsadex.util.IconTheme;
import com.solsadex.util.ParamUtil;
import com.solsadex.util.standalone.BasicPluginManagement;
import com.solsadex.util.swing.LookAndFeel;
import com.solsadex.util.swing.RendererConstants;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.lang.ref.Reference;
import java.util.Objects;
import java.util.function.Predicate;

public class Config {
	private static final LoggerIF LOGGER = Logger.getLogger( Config.class );

	private static final String RESULT = "OK";

	// ICON_THEME et COLOR_THEME dans string de config..
	public static String themeChange(String xmlParams) {

		String iconTheme = ParamUtil.getStringParam( "Icon_Theme", xmlParams, null );
		String colorTheme = ParamUtil.getStringParam( "Color_Theme", xmlParams, null );

		if( iconTheme != null ) {
			// Captured before either theme is set, so the change check below compares against the
			// theme that was in effect before this call.
			ColorTheme lastInitializedTheme = ColorTheme.getCurrentTheme();
			
			IconTheme.setCurrentTheme( iconTheme );

			LOGGER.info( "ICON_THEME=" + IconTheme.getCurrentTheme() + " by configuration with \"" + iconTheme + "\"" );

			// With no colour theme given and the icon theme resolved to the dark office one, the
			// dark colour theme is forced. The colorTheme string then only feeds the log line.
			if( colorTheme == null && IconTheme.getCurrentTheme() == IconTheme.DARK_OFFICE_THEME ) {
				// un icon-theme DARK implique un theme de couleur DARK
				colorTheme = "DARK (forced by icon-theme";
				ColorTheme.setCurrentTheme( ColorTheme.DARK );
			} else {
				ColorTheme.setCurrentTheme( colorTheme );
			}

			LOGGER.info( "COLOR_THEME=" + ColorTheme.getCurrentTheme() + " by configuration with \"" + colorTheme + "\"" );

			// In a headless environment there are no windows to close and no look and feel to
			// reload.
			if( ! GraphicsEnvironment.isHeadless() ) {
				// réinitialiser le LAF si le thème de couleur a changé
				if( ! Objects.equals( lastInitializedTheme, ColorTheme.getCurrentTheme() )) {

					// fermer les fenêtres affichées
					BasicPluginManagement.staticWindowListStream()
						// stream de WeakReference<Window>
						.filter( Predicate.not( Reference<Window>::isEnqueued ))
						// stream de Window
						.map( Reference<Window>::get )
						.filter( Objects::nonNull )
						.filter( Window::isShowing )
					.forEachOrdered( (Window w) -> {
						// accessible via w.getTitle() sur les Dialog
						String name = w.getName();
						// Only windows whose weak reference is neither enqueued nor cleared, and
						// which are showing, get here, and they are handled in list order.
						LOGGER.info( "closing " + name );
						// Hiding comes before dispose, so the window disappears first and its
						// native resources are then released.
						w.setVisible( false );
						w.dispose();
					});

					// Runs only when the colour theme differs from the captured one. Re-applying
					// the same theme skips the reload and leaves the windows open.
					LookAndFeel.initFromTheme();
					
					// renderers
					RendererConstants.themeChange();
				}
			}
		}
		
		return RESULT;
	}

	private Config() {
	}

}
