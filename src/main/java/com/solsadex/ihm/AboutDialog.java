/*
 * Shows a modal dialog with an icon above a two-column table listing four Java system properties
 * and three directory names taken from the plugin attributes. The static call method builds the
 * dialog, fills the table through init, blocks while the dialog is shown, and disposes it once OK
 * hides it. init writes its rows through appendValue, which advances the shared index cursor.
 * After one run index stands at 7, the array's length, so init can run only once per instance.
 */
package com.solsadex.ihm;

import com.solsadex.basic.logger.Logger;
import com.solsadex.basic.logger.LoggerIF;
import com.solsadex.basic.misc.StringsIF;
import com.solsadex.util.IconKey;
import com.solsadex.util.IconManagement;
import com.solsadex.util.WindowUtil;
import com.solsadex.util.standalone.BasicPluginManagement;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class AboutDialog extends JDialog {
	private static final LoggerIF LOGGER = Logger.getLogger( AboutDialog.class );

	/**
	 * Pixel width of the name column. It is set as width, minimum and maximum together, so the
	 * column cannot be resized.
	 */
	private static final int FIRST_COLUMN_WIDTH = 120;

	/**
	 * Next free row in the values array. Only appendValue advances it.
	 */
	private int index;

	/** Creates new form AboutDialog */
	public AboutDialog() {
		// Modal and owned by the plugin's root parent window, so setVisible(true) blocks the
		// caller until the dialog is hidden.
		super( BasicPluginManagement.getInstance().getRootParent(), true );

		initComponents();

		WindowUtil.centerScreen( this );
	}

	public void init() {
		jLabel1.setIcon( IconManagement.getBigIcon( IconKey.ABOUT ) );

		String[] props = new String[] { "java.vendor", "java.runtime.name", "java.version", "java.home" };

		// Four property rows plus three directory rows gives 4 + 3 = 7 rows, each holding a name
		// and a value.
		Object[][] values = new Object[props.length + 3][2];
		
		for( String prop : props ) {
			appendProp( values, prop );
		}

		// These rows follow the property rows, so they land in rows 4 to 6 in this order.
		appendValue( values, "Save directory", BasicPluginManagement.getInstance().getPluginAttribute().getAttributeDirectoryName() );
		appendValue( values, "Local save directory", BasicPluginManagement.getInstance().getPluginAttribute().getLocalAttributeDirectoryName() );
		appendValue( values, "Temp save directory", BasicPluginManagement.getInstance().getPluginAttribute().getTmpAttributeDirectoryName() );

		// Both column headers are empty strings, so only the row names label the values.
		jTable1.setModel( new DefaultTableModel( values,new String[] { "", "" } ) );
		// Setting width, max and min to the same 120 pins the first column, and the value column
		// takes the rest of the width.
		jTable1.getColumnModel().getColumn( 0 ).setWidth( FIRST_COLUMN_WIDTH );
		jTable1.getColumnModel().getColumn( 0 ).setMaxWidth( FIRST_COLUMN_WIDTH );
		jTable1.getColumnModel().getColumn( 0 ).setMinWidth( FIRST_COLUMN_WIDTH );
	}

	private void appendValue( Object[][] values, String name, String value ) {
		values[index][0] = name;
		values[index][1] = value;
		index++;
	}

	private void appendProp( Object[][] values, String prop ) {
		appendValue( values, prop, System.getProperty( prop ) );
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		jPanelMain = new JPanel();
		jScrollPane1 = new JScrollPane();
		jTable1 = new JTable();
		jLabel1 = new JLabel();
		jPanelButtons = new JPanel();
		jButtonOK = new JButton();

		// Closing through the window frame disposes the dialog, whereas the OK button only hides
		// it.
		setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		setTitle( "Java" );
		jPanelMain.setLayout( new BorderLayout() );

		jScrollPane1.setPreferredSize( new Dimension( 500, 170 ) );
		jScrollPane1.setViewportView( jTable1 );

		jPanelMain.add( jScrollPane1, BorderLayout.CENTER );
		jPanelMain.add( jLabel1, BorderLayout.PAGE_START );

		getContentPane().add( jPanelMain, BorderLayout.CENTER );
		// strings is an instance field, so it is initialised after super() and before the
		// constructor body. It is therefore already set when initComponents runs, even though it
		// is declared further down.
		jButtonOK.setText( strings.getString( "dial_ok" ) );
		jButtonOK.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent evt ) {
				jButtonOKActionPerformed( evt );
			}
		} );
		jPanelButtons.add( jButtonOK );
		getContentPane().add( jPanelButtons, BorderLayout.PAGE_END );
		// pack sizes the dialog from the preferred sizes, including the 500 by 170 scroll pane
		// around the table.
		pack();
	}

	private void jButtonOKActionPerformed( ActionEvent evt )
	{
		// Hiding ends the modal setVisible(true) inside call, which then disposes the dialog.
		setVisible( false );
	}

	private JButton jButtonOK;
	private JLabel jLabel1;
	private JPanel jPanelButtons;
	private JPanel jPanelMain;
	private JScrollPane jScrollPane1;
	private JTable jTable1;

	/**
	 * Returns an empty string on every path. Any exception raised while building or showing the
	 * dialog is logged and does not reach the caller.
	 */
	public static String call( String parms ) {
		try {
			AboutDialog dialog = new AboutDialog();

			dialog.init();
			dialog.setVisible( true );
			// Hidden by OK, the dialog is then released.
			dialog.dispose();

			return "";
		} catch( Exception ex ) {
			LOGGER.error( null, ex );
		}

		return "";
	}

	private final StringsIF strings = BasicPluginManagement.getInstance();

	/**
	 * Prints its argument and echoes it back: arg "x" returns "dummyCall called with arg=[x]".
	 */
	public static String dummyCall( String arg ) {
		System.out.println( "System.out.println from dummyCall, called with arg=" + arg );
		return "dummyCall called with arg=[" + arg + "]";
	}

}
