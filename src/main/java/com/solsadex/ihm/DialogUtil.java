/*
 * Walks a dialog's component tree before it is hidden or shown. It calls the BeforeHideIF or
 * BeforeShowIF hook on the dialog and on every nested component that implements it, and removes
 * any active table cell editor. It also shows modal error messages over the plugin's root parent.
 */
package com.solsadex.ihm;

import com.solsadex.util.standalone.BasicPluginManagement;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class DialogUtil {

// BEFORE_HIDE
	public static void beforeHide( JDialog dialog ) {
		if( dialog instanceof BeforeHideIF ) {
			((BeforeHideIF )dialog).beforeHide();
		}

		// A null dialog fails the instanceof test and skips the walk, so null is accepted.
		if( dialog != null ) {
			beforeHide( dialog.getContentPane() );
		}
	}

	/**
	 * Depth first: each child's subtree is handled before the child's own hook runs. The container
	 * passed in gets no hook call here.
	 */
	public static void beforeHide( Container cont ) {
		for( int i = 0; i < cont.getComponentCount(); i++ ) {
			Component comp = cont.getComponent( i );
				
			if( comp instanceof Container ) {
				beforeHide( (Container) comp );
			}
			
			if( comp instanceof BeforeHideIF ) {
				((BeforeHideIF) comp).beforeHide();
			}
			
			// removeEditor drops an in-progress cell edit, so no editor stays active across
			// hiding.
			if( comp instanceof JTable ) {
				((JTable) comp).removeEditor();
			}
		}
	}

// BEFORE_SHOW
	public static void beforeShow( JDialog dialog ) {
		if( dialog instanceof BeforeShowIF ) {
			((BeforeShowIF ) dialog).beforeShow();
		}

		if( dialog != null ) {
			beforeShow( dialog.getContentPane() );
		}
	}

	public static void beforeShow( Container cont ) {
		for( int i = 0; i < cont.getComponentCount(); i++ ) {
			Component comp = cont.getComponent( i );
			
			if( comp instanceof Container ) {
				beforeShow( (Container) comp );
			}

			if( comp instanceof BeforeShowIF ) {
				((BeforeShowIF) comp).beforeShow();
			}

			if( comp instanceof JTable ) {
				((JTable) comp).removeEditor();
			}
		}
	}

	// erreur
	public static void showError(Object o) {
		showError(o, null);
	}
	/**
	 * Shows the error, an exception or any object, in a modal error dialog, after the text when
	 * one is given.
	 */
	public static void showError(Object o, String text) {
		// With text "Save failed", the message is "Save failed", a newline, then the object's
		// toString.
		String message = (text == null ? "" : text + "\n") + o;
		JOptionPane.showMessageDialog(BasicPluginManagement.getInstance().getRootParent(), message,
			BasicPluginManagement.getInstance().getString("dial_Error"), JOptionPane.ERROR_MESSAGE);
	}
}
