/*
 * Swing panel that collects Swatchbook credentials in one of two modes chosen by grouped radio
 * buttons: a user and password, or a permanent API token with an API domain. beforeShow fills the
 * fields from parameters saved in the plugin attributes, or puts the default API domain when none
 * are saved. getSwatchbookParameters reads every field into a SwatchbookParameters and saves it
 * back under the same key, so each read also persists. credentialChanged enables only the controls
 * of the selected mode. The test button asks the manager for an API with the current parameters
 * and shows a check or error icon, which switching mode or typing in any field clears.
 */
package com.solsadex.ihm.material;

import com.solsadex.basic.misc.StringsIF;
import com.solsadex.ihm.BeforeShowIF;
import com.solsadex.swatchbook.api.SwatchbookAPI;
import com.solsadex.swatchbook.util.SwatchbookAPIManager;
import com.solsadex.swatchbook.util.SwatchbookParameters;
import com.solsadex.util.IconKey;
import com.solsadex.util.IconManagement;
import com.solsadex.util.standalone.BasicPluginManagement;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ImportParametersPanel extends JPanel implements BeforeShowIF, ImportParametersManagementIF
{
	/**
	 * Key for the saved parameters in the plugin attributes, built from the simple class name,
	 * giving "ImportParametersPanel_SWATCHBOOK_SAVED_PARAMETERS"; renaming the class changes the
	 * key, and values saved under the old key are no longer found.
	 */
	private static final String SWATCHBOOK_SAVE_ATTRIBUTE_NAME = ImportParametersPanel.class.getSimpleName() + "_SWATCHBOOK_SAVED_PARAMETERS";

	// SYMBOL --------------------------------------------------------------------------------------------------------
	private final StringsIF strings = BasicPluginManagement.getInstance();
	/**
	 * Used only by the test button, which requests an API instance with the panel's current
	 * parameters.
	 */
	private final SwatchbookAPIManager swatchbookAPIManager;

	// INSTANCE ------------------------------------------------------------------------------------------------------
	private ButtonGroup buttonGroupCredential;
	private JButton jButtonTest;
	private JLabel jLabelApiDomain;
	private JLabel jLabelPassword;
	private JLabel jLabelPermanentToken;
	private JLabel jLabelUser;
	private JPanel jPanelSwatchbook;
	private JPasswordField jPasswordField;
	private JRadioButton jRadioButtonPermanentToken;
	private JRadioButton jRadioButtonUserPassword;
	private JTextField jTextFieldAPIDomain;
	private JTextField jTextFieldAPIToken;
	private JTextField jTextFieldUser;

	// CONSTRUCTOR ---------------------------------------------------------------------------------------------------
	/**
	 * Construct
	 *
	 * @param swatchbookAPIManager as swatchbookAPIManager
	 */
	public ImportParametersPanel(SwatchbookAPIManager swatchbookAPIManager)
	{
		this.swatchbookAPIManager = swatchbookAPIManager;

		// Creates every component field; all other methods dereference them, so this must run
		// before any of them is called.
		initComponents();
	}

	// PUBLIC --------------------------------------------------------------------------------------------------------
	@Override
	public void beforeShow()
	{
		// Reads what getSwatchbookParameters last stored under the same key; a null result is
		// treated as nothing saved.
		SwatchbookParameters savedSwatchbookParameters = BasicPluginManagement.getInstance().getPluginAttribute().getAttribute(SWATCHBOOK_SAVE_ATTRIBUTE_NAME,
		    SwatchbookParameters.class);
		if (savedSwatchbookParameters != null)
		{
			jTextFieldUser.setText(savedSwatchbookParameters.getSwatchbookUser());
			jPasswordField.setText(savedSwatchbookParameters.getSwatchbookPassword());
			jTextFieldAPIDomain.setText(savedSwatchbookParameters.getSwatchbookAPIDomain());
			jTextFieldAPIToken.setText(savedSwatchbookParameters.getSwatchbookAPIToken());

			// Selecting one radio deselects the other through the button group, e.g. a saved flag
			// of true selects the token mode and unselects user/password.
			if (savedSwatchbookParameters.useSwatchbookPermanentAPIToken())
				jRadioButtonPermanentToken.setSelected(true);
			else
				jRadioButtonUserPassword.setSelected(true);
			// setSelected fires no action event, so refresh the enabled state here
			credentialChanged();
		}
		else
		{
			// Only the domain gets a default here; the other fields and the radio selection keep
			// whatever they already hold.
			jTextFieldAPIDomain.setText(SwatchbookAPI.DEFAULT_API_DOMAIN);
		}
	}

	@Override
	public SwatchbookParameters getSwatchbookParameters()
	{
		String user = jTextFieldUser.getText();
		// getPassword returns a char array, so it is turned into a String to fit the parameters
		// constructor.
		String password = new String(jPasswordField.getPassword());
		String apiDomain = jTextFieldAPIDomain.getText();
		String permanentAPIToken = jTextFieldAPIToken.getText();
		// Only this flag records the mode; false means user/password, and the values of both modes
		// are kept and saved whatever mode is selected.
		boolean usePermanentAPIToken = jRadioButtonPermanentToken.isSelected();

		SwatchbookParameters swatchbookParameters = new SwatchbookParameters(user, password, apiDomain, permanentAPIToken, usePermanentAPIToken);
		// Every call saves, so the test button and setTemporaryAPIDomainAndToken persist the
		// fields too, even when the following API test fails.
		BasicPluginManagement.getInstance().getPluginAttribute().setAttribute(SWATCHBOOK_SAVE_ATTRIBUTE_NAME, swatchbookParameters);
		return swatchbookParameters;
	}

	/**
	 * Set Temporary APIDomain And Token
	 *
	 * @param apiDomain as apiDomain
	 * @param apiToken  as apiToken
	 */
	public void setTemporaryAPIDomainAndToken(String apiDomain, String apiToken)
	{
		// Setting the text does not touch the radio selection or enabled state, so in
		// user/password mode these values land in disabled fields and are saved with the flag
		// false.
		jTextFieldAPIDomain.setText(apiDomain);
		jTextFieldAPIToken.setText(apiToken);

		// Called only to save the updated fields; the returned parameters are discarded.
		getSwatchbookParameters();
	}

	// PRIVATE -------------------------------------------------------------------------------------------------------
	/**
	 * Called from the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed">
	// GEN-BEGIN:initComponents
	private void initComponents()
	{
		// Everything goes into one titled sub-panel: column 0 holds the radio buttons, columns 1
		// to 4 the labels and fields, and column 6 the test button spanning rows 0 to 2.
		buttonGroupCredential = new ButtonGroup();
		jPanelSwatchbook = new JPanel();
		jLabelUser = new JLabel();
		jRadioButtonUserPassword = new JRadioButton();
		jTextFieldUser = new JTextField();
		jLabelPassword = new JLabel();
		jPasswordField = new JPasswordField();
		jRadioButtonPermanentToken = new JRadioButton();
		jLabelPermanentToken = new JLabel();
		jTextFieldAPIToken = new JTextField();
		jLabelApiDomain = new JLabel();
		jTextFieldAPIDomain = new JTextField();
		jButtonTest = new JButton();

		setLayout(new GridBagLayout());

		jPanelSwatchbook.setBorder(BorderFactory.createTitledBorder("Swatchbook"));
		jPanelSwatchbook.setLayout(new GridBagLayout());

		jLabelUser.setText(strings.getString("dic_user"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		jPanelSwatchbook.add(jLabelUser, gridBagConstraints);

		buttonGroupCredential.add(jRadioButtonUserPassword);
		// User/password mode starts selected; credentialChanged is not called here, so the token
		// and domain controls are disabled by hand below to match, and those flags must change
		// together with this default.
		jRadioButtonUserPassword.setSelected(true);
		jRadioButtonUserPassword.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jRadioButtonUserPasswordActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		jPanelSwatchbook.add(jRadioButtonUserPassword, gridBagConstraints);

		jTextFieldUser.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldUserKeyTyped(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		jPanelSwatchbook.add(jTextFieldUser, gridBagConstraints);

		jLabelPassword.setText(strings.getString("dic_password"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		jPanelSwatchbook.add(jLabelPassword, gridBagConstraints);

		jPasswordField.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyTyped(KeyEvent evt)
			{
				jPasswordFieldKeyTyped(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		jPanelSwatchbook.add(jPasswordField, gridBagConstraints);

		buttonGroupCredential.add(jRadioButtonPermanentToken);
		jRadioButtonPermanentToken.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jRadioButtonPermanentTokenActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		// Spans rows 1 and 2 so the token radio sits beside both the URL row and the token row it
		// controls.
		gridBagConstraints.gridheight = 2;
		jPanelSwatchbook.add(jRadioButtonPermanentToken, gridBagConstraints);

		jLabelPermanentToken.setText(strings.getString("dic_swatchbook_permanent_token"));
		// Starts disabled because the token mode is not selected initially.
		jLabelPermanentToken.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		jPanelSwatchbook.add(jLabelPermanentToken, gridBagConstraints);

		jTextFieldAPIToken.setEnabled(false);
		jTextFieldAPIToken.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldAPITokenKeyTyped(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		jPanelSwatchbook.add(jTextFieldAPIToken, gridBagConstraints);

		// Unlike the other labels, this text is a fixed literal rather than a lookup in strings.
		jLabelApiDomain.setText("URL");
		jLabelApiDomain.setEnabled(false);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.LINE_END;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		jPanelSwatchbook.add(jLabelApiDomain, gridBagConstraints);

		jTextFieldAPIDomain.setEnabled(false);
		jTextFieldAPIDomain.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyTyped(KeyEvent evt)
			{
				jTextFieldAPIDomainKeyTyped(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 2, 2, 2);
		jPanelSwatchbook.add(jTextFieldAPIDomain, gridBagConstraints);

		jButtonTest.setText(strings.getString("dic_xm_check"));
		jButtonTest.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent evt)
			{
				jButtonTestActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		// Column 5 holds no component, so the layout gives it no width; spanning three rows
		// centres the button beside both credential modes.
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 3;
		jPanelSwatchbook.add(jButtonTest, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		// The wider bottom inset leaves a gap under the titled sub-panel, which fills the whole
		// width and height of this panel.
		gridBagConstraints.insets = new Insets(2, 2, 7, 2);
		add(jPanelSwatchbook, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Each control is enabled exactly when its own mode's radio is selected; with one button of
	 * the group selected, one set is active and the other greyed out.
	 */
	private void credentialChanged()
	{
		jLabelUser.setEnabled(jRadioButtonUserPassword.isSelected());
		jTextFieldUser.setEnabled(jRadioButtonUserPassword.isSelected());
		jLabelPassword.setEnabled(jRadioButtonUserPassword.isSelected());
		jPasswordField.setEnabled(jRadioButtonUserPassword.isSelected());

		jLabelPermanentToken.setEnabled(jRadioButtonPermanentToken.isSelected());
		jLabelApiDomain.setEnabled(jRadioButtonPermanentToken.isSelected());
		jTextFieldAPIDomain.setEnabled(jRadioButtonPermanentToken.isSelected());
		jTextFieldAPIToken.setEnabled(jRadioButtonPermanentToken.isSelected());

		// A mode switch makes the last test result stale, so its icon is cleared.
		jButtonTest.setIcon(null);
	}

	private void jRadioButtonUserPasswordActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_jRadioButtonUserPasswordActionPerformed

		// Both radio handlers just re-sync the enabled state; setSelected from code does not reach
		// them, which is why beforeShow calls credentialChanged itself.
		credentialChanged();
	}// GEN-LAST:event_jRadioButtonUserPasswordActionPerformed

	private void jRadioButtonPermanentTokenActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_jRadioButtonPermanentTokenActionPerformed

		credentialChanged();
	}// GEN-LAST:event_jRadioButtonPermanentTokenActionPerformed

	private void jButtonTestActionPerformed(ActionEvent evt)
	{// GEN-FIRST:event_jButtonTestActionPerformed
		// The parameters are read and saved before the API request, and any Throwable, Errors
		// included, is swallowed and shown only as the error icon.
		try
		{
			swatchbookAPIManager.getSwatchbookAPI(getSwatchbookParameters(), this);
			// Reached only when getSwatchbookAPI returns without throwing; its return value is
			// ignored.
			jButtonTest.setIcon(IconManagement.getIcon(IconKey.CHECK_GREEN));
		}
		catch (Throwable t)
		{
			jButtonTest.setIcon(IconManagement.getIcon(IconKey.ERROR));
		}
	}// GEN-LAST:event_jButtonTestActionPerformed

	private void jTextFieldUserKeyTyped(KeyEvent evt)
	{// GEN-FIRST:event_jTextFieldUserKeyTyped

		// A typed key means the fields no longer match what was last tested, so the result icon is
		// cleared; the three handlers below do the same for their own fields.
		jButtonTest.setIcon(null);
	}// GEN-LAST:event_jTextFieldUserKeyTyped

	private void jPasswordFieldKeyTyped(KeyEvent evt)
	{// GEN-FIRST:event_jPasswordFieldKeyTyped

		jButtonTest.setIcon(null);
	}// GEN-LAST:event_jPasswordFieldKeyTyped

	private void jTextFieldAPITokenKeyTyped(KeyEvent evt)
	{// GEN-FIRST:event_jTextFieldAPITokenKeyTyped

		jButtonTest.setIcon(null);
	}// GEN-LAST:event_jTextFieldAPITokenKeyTyped

	private void jTextFieldAPIDomainKeyTyped(KeyEvent evt)
	{// GEN-FIRST:event_jTextFieldAPIDomainKeyTyped

		jButtonTest.setIcon(null);
	}// GEN-LAST:event_jTextFieldAPIDomainKeyTyped
}
