/*
 * Round-trip test dialog. call reads an attribute and a value from the XML parameters and appends
 * a newline and three fixed Unicode characters to the value. It shows both in an editable modal
 * form and, on OK, returns the edited pair wrapped in XML. Closing the window instead yields an
 * empty string. A single instance is kept in a static field and reused across calls, and setDatas
 * overwrites its fields each time. isDefaultAction records how the dialog was left: OK sets it
 * true and closing the window sets it false.
 */
package com.solsadex.ihm;

import com.solsadex.util.ParamUtil;
import com.solsadex.util.standalone.BasicPluginManagement;
import com.solsadex.util.xml.Xml;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class TestAdaJavaDialog extends JDialog {
	/** Creates new form TestAdaJavaDialog */
	public TestAdaJavaDialog() {
		// Modal, so setVisible(true) in call blocks until OK or window close hides the dialog.
		super( BasicPluginManagement.getInstance().getRootParent(), true );
		
		initComponents();
	}

	private boolean isDefaultAction() {
		return isDefaultAction;
	}

	private void setDatas( String attribute, String value ) {
		jTextFieldAttribute.setText( attribute );
		jTextAreaValue.setText( value );
	}

	private String getAttribute() {
		return jTextFieldAttribute.getText();
	}

	private String getValue() {
		return jTextAreaValue.getText();
	}


	private void initComponents()
	{
		JPanel jPanelCenter = new JPanel();
		JLabel jLabelAttribute = new JLabel();
		jTextFieldAttribute = new JTextField();
		JLabel jLabelValue = new JLabel();
		JScrollPane jScrollPaneValue = new JScrollPane();
		jTextAreaValue = new JTextArea();
		JPanel jPanelButtons = new JPanel();
		JButton jButtonOK = new JButton();

		// Closing the frame first runs formWindowClosing to clear the flag, then disposes the
		// dialog. The static instance is still reused on the next call.
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
		setTitle( "Test communication Ada/Java" );
		addWindowListener( new WindowAdapter() {
			public void windowClosing( WindowEvent evt ) {
				formWindowClosing( evt );
			}
		} );

		// pack sizes the dialog from this 600 by 300 preferred size.
		jPanelCenter.setPreferredSize( new Dimension( 600, 300 ) );
		jPanelCenter.setLayout( new GridBagLayout() );

		jLabelAttribute.setText( "Attribut" );
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets( 2, 2, 2, 2 );
		jPanelCenter.add( jLabelAttribute, gridBagConstraints );

		// No gridx or gridy is set, so relative placement puts the text field right of the
		// attribute label on row 0.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		// The field takes the extra horizontal space and the label keeps its natural width.
		gridBagConstraints.weightx = 100.0;
		gridBagConstraints.insets = new Insets( 2, 2, 2, 2 );
		jPanelCenter.add( jTextFieldAttribute, gridBagConstraints );

		jLabelValue.setText( "Valeur" );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets( 2, 2, 2, 2 );
		jPanelCenter.add( jLabelValue, gridBagConstraints );

		jTextAreaValue.setColumns( 20 );
		jTextAreaValue.setRows( 5 );
		jScrollPaneValue.setViewportView( jTextAreaValue );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 100.0;
		// The value area grows in both directions while its label stays fixed in column 0.
		gridBagConstraints.weighty = 100.0;
		gridBagConstraints.insets = new Insets( 2, 2, 2, 2 );
		jPanelCenter.add( jScrollPaneValue, gridBagConstraints );

		getContentPane().add( jPanelCenter, BorderLayout.CENTER );

		jButtonOK.setText( "OK" );
		jButtonOK.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				jButtonOKActionPerformed( evt );
			}
		} );

		jPanelButtons.add( jButtonOK );

		getContentPane().add( jPanelButtons, BorderLayout.SOUTH );

		pack();
	}

	private void jButtonOKActionPerformed( ActionEvent evt )
	{
		// The flag is set before hiding, so call reads the right outcome as soon as
		// setVisible(true) returns.
		isDefaultAction = true;
		setVisible( false );
	}

	private void formWindowClosing( WindowEvent evt )
	{
		isDefaultAction = false;
		setVisible( false );
	}

	private JTextArea jTextAreaValue;
	private JTextField jTextFieldAttribute;

	/**
	 * Both exit paths, OK and window close, assign it before hiding, so each call sees its own
	 * outcome.
	 */
	private boolean isDefaultAction;

	private static TestAdaJavaDialog testAdaJavaDialog;

	/**
	 * Builds a test node inside STR-test_data, carrying the attribute as attr and the value as its
	 * text. For example, attribute "a" and value "v" give an attr of "a" and the text "v".
	 */
	private static String getXmlReturnParameters( String attribute, String value ) {
		Xml xml = new Xml( 200 );

		xml.addNode( "STR-test_data" );
		xml.addNode( "test" );

		xml.addAttribute( "attr", attribute );

		xml.addValue( value );

		xml.closeNode( "test" );
		xml.closeNode( "STR-test_data" );

		return xml.toString();
	}

	public static String call( String parms ) {
		// attribute is null when absent. value defaults to "", so "abc" becomes "abc", a newline,
		// then the three characters separated by single spaces.
		String attribute = ParamUtil.getStringParam( "attribute", parms, null );

		// insertion de caractères unicode
		String value = ParamUtil.getStringParam( "value", parms, "" ) + "\n"
			+ '\uFED1'
			+ ' '
			+ '\u0409'
			+ ' '
			+ '\u522E'
		;

		// Created on the first call and reused afterwards.
		if( testAdaJavaDialog == null ) {
			testAdaJavaDialog = new TestAdaJavaDialog();
		}

		// Overwrites whatever was left in the fields by the previous call.
		testAdaJavaDialog.setDatas( attribute, value );
		testAdaJavaDialog.setVisible( true );

		if( testAdaJavaDialog.isDefaultAction() ) {
			// Test ok.
			return getXmlReturnParameters( testAdaJavaDialog.getAttribute(), testAdaJavaDialog.getValue() );
		} else {
			// Test KO
			return "";
		}
	}

}
