/*
 * Shows one material import as a panel row and drives it from lookup to outcome. The constructor
 * reports the row as waiting and starts a thread that looks up the material by uuid. That thread
 * fills in the name and thumbnail and submits an ImportMaterialSwingWorker to the shared executor.
 * The worker runs the import, streams its step messages into the text area and sets the final
 * state on the Swing event thread. The canceled, inProgress and canBeCleaned flags are shared by
 * the lookup thread, the worker and the delete button, and they decide which tracker calls are
 * still made.
 */
package com.solsadex.ihm.material;

import com.solsadex.basic.logger.Logger;
import com.solsadex.basic.logger.LoggerIF;
import com.solsadex.basic.misc.StringUtil;
import com.solsadex.basic.misc.StringsIF;
import com.solsadex.swatchbook.api.ClientMaterial;
import com.solsadex.swatchbook.api.Collection;
import com.solsadex.swatchbook.api.SwatchbookAPI;
import com.solsadex.swatchbook.api.User;
import com.solsadex.util.IconKey;
import com.solsadex.util.IconManagement;
import com.solsadex.util.standalone.BasicPluginManagement;
import com.solsadex.util.swing.RendererConstants;

import java.awt.Image;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class MaterialPanel extends JPanel implements CanBeCleanedIF, InProgressIF {
    private static final LoggerIF LOGGER = Logger.getLogger(MaterialPanel.class); // NOI18N.

    /**
     * Source of the localized texts used for labels, tooltips and step messages.
     */
    private final StringsIF strings = BasicPluginManagement.getInstance();
    /**
     * May be null; every call to it is guarded by a null check, so the panel also works without
     * tracking.
     */
    private final ImportTrackingIF importTracking;
    /**
     * Runs the import workers; a row stays in its waiting state until this executor gives its
     * worker a thread.
     */
    private final ThreadPoolExecutor materialToLoadService;

    private final ImportParametersManagementIF importParametersManagement;
    private final User currentSwatchbookUser;

    private final ImportMaterial importMaterial;
    private final SwatchbookAPI swatchbookAPI;

    private final DropZoneUI dropZoneUI;

    /**
     * Identifies the material both for the API lookup and in every tracker call.
     */
    private final String uuid;

    /**
     * Passed unchanged to doImport along with the material.
     */
    private final Collection fromCollection;

    /**
     * Material name from the lookup; it stays null until the lookup returns, so tracker calls made
     * earlier pass null.
     */
    private String name;
    /**
     * Becomes true once a final outcome has been recorded; completed and completedWithError check
     * it so a later outcome is not reported over an earlier one.
     */
    private boolean canBeCleaned;

    /**
     * True while the worker's import runs; the delete handler reads it under the panel's lock and
     * refuses to cancel a running import.
     */
    private boolean inProgress;
    /**
     * Set by the delete handler; the worker and done() check it to skip the import and every later
     * update.
     */
    private boolean canceled;

    /**
     * Reports the row as waiting before anything else, so the tracker knows the uuid before any
     * lookup or import call for it arrives. The lookup runs on a new thread, so the constructor
     * returns without waiting on the API.
     */
    public MaterialPanel(final DropZoneUI dropZoneUI, final ImportTrackingIF importTracking, final ThreadPoolExecutor materialToLoadService, final ImportMaterial importMaterial, final ImportParametersManagementIF importParametersManagement, final User currentSwatchbookUser, final SwatchbookAPI swatchbookAPI, final String uuid, final Collection fromCollection) {
        this.dropZoneUI = dropZoneUI;
        this.importTracking = importTracking;
        this.materialToLoadService = materialToLoadService;
        this.importParametersManagement = importParametersManagement;
        this.currentSwatchbookUser = currentSwatchbookUser;
        this.importMaterial = importMaterial;
        this.swatchbookAPI = swatchbookAPI;
        this.uuid = uuid;
        this.fromCollection = fromCollection;
        
        if (importTracking != null) {
            importTracking.materialWaiting(uuid);
        }

        this.initComponents();
        this.jTextAreaSteps.setEditable(false);
        // The uuid is shown until the lookup replaces it with the name followed by the uuid in
        // brackets.
        this.jLabelDescription.setText(uuid);
        new Thread(this::startImportMaterial).start();
    }

    public String getMaterialDescription() {
        return this.jLabelDescription.getText();
    }

    public Icon getMaterialPicture() {
        return this.jLabelPicture.getIcon();
    }

    /**
     * Runs on its own thread, off the event thread, so each Swing change is posted with
     * invokeLater. A null lookup result ends the row in error without ever submitting a worker.
     * Otherwise the worker is submitted before the thumbnail is fetched, so a slow or failing
     * image never holds up the import.
     */
    private void startImportMaterial() {
        try {
            final ClientMaterial clientMaterial = this.swatchbookAPI.getClientMaterial(this.uuid);
            if (clientMaterial == null) {
                this.completedWithError();
                LOGGER.error("importSwatch bad uuid " + this.uuid);// NOI18N.
                SwingUtilities.invokeLater(()->{
                    this.jLabelState.setText(strings.getString("dial_Error"));   // NOI18N.
                    this.jLabelState.setIcon(IconManagement.getIcon(IconKey.ERROR));
                    this.jTextAreaSteps.append("\n"); // NOI18N.
                    this.jTextAreaSteps.append( strings.getString("dial_Error:") + " " // NOI18N.
                        + StringUtil.format( strings.getString("dic_dm_swatchbook_bad_uuid"), new Object[]{this.uuid} )); // NOI18N.
                });
                return;
            }
            // Stored before the worker is submitted, so the tracker calls the worker makes carry
            // the name.
            this.name = clientMaterial.getName();
            SwingUtilities.invokeLater(()->{
                try {
                    final String text = clientMaterial.getName() + " [" + this.uuid + "]";// NOI18N.
                    this.jLabelDescription.setText(text);
                }
                catch (final Exception ex) {
                    LOGGER.error("classification", ex); // NOI18N.
                }
            });
            // SwingWorker is a Runnable, so the executor runs it like any task, and its done() is
            // still called on the event thread when it finishes.
            this.materialToLoadService.submit(new ImportMaterialSwingWorker(clientMaterial));

            // The drape image is preferred and the main image is the fallback; with neither, the
            // picture label stays empty. A thumbnail failure is only logged and leaves the row's
            // state as it is.
            if (clientMaterial.getDrapeImage() != null) {
                try (final InputStream is = this.swatchbookAPI.getTinyImageInputStream(clientMaterial.getDrapeImage()); // NOI18N.
                    final BufferedInputStream bis = new BufferedInputStream(is)) {
                    // An unreadable format gives no image: it is logged below like any failure.
                    final Image image = Objects.requireNonNull(ImageIO.read(bis), "unreadable thumbnail");
                    SwingUtilities.invokeLater(()->this.jLabelPicture.setIcon(new ImageIcon(image)));
                }
                catch (final Exception e) {
                    LOGGER.error("Image", e); // NOI18N.
                }
            } else if (clientMaterial.getMainImage() != null) {
                try (final InputStream is = this.swatchbookAPI.getTinyImageInputStream(clientMaterial.getMainImage()); // NOI18N.
                    final BufferedInputStream bis = new BufferedInputStream(is)) {
                    // An unreadable format gives no image: it is logged below like any failure.
                    final Image image = Objects.requireNonNull(ImageIO.read(bis), "unreadable thumbnail");
                    SwingUtilities.invokeLater(()->this.jLabelPicture.setIcon(new ImageIcon(image)));
                }
                catch (final Exception e) {
                    LOGGER.error("Image", e); // NOI18N.
                }
            }
        }
        catch (final Throwable t) {
            this.completedWithError();
            LOGGER.error("importSwatch " + this.uuid, t); // NOI18N.
            SwingUtilities.invokeLater(()->{
                this.jLabelState.setText(strings.getString("dial_Error"));   // NOI18N.
                this.jLabelState.setIcon(IconManagement.getIcon(IconKey.ERROR));
                this.jTextAreaSteps.append("\n"); // NOI18N.
                this.jTextAreaSteps.append( strings.getString("dial_Error:") + " " // NOI18N.
                + t.getLocalizedMessage());
        });
        }
    }

    /**
     * When the import had not started, in progress is reported first, so the tracker sees in
     * progress before in error. One failure can call this twice, from doInBackground and again
     * from done(); the canBeCleaned check makes the second call report nothing.
     */
    private void completedWithError() {
        // A row already reported canceled reports nothing more.
        if (!this.canBeCleaned && !this.canceled && this.importTracking != null) {
            if (!this.inProgress) {
                this.importTracking.materialInProgress(this.uuid, this.name);
            }
            this.importTracking.materialInError(this.uuid, this.name);
        }
        this.canBeCleaned = true;
        this.inProgress = false;
    }

    /**
     * Maps the response type to the matching tracker call; any other type throws
     * IllegalArgumentException. Nothing is reported when an outcome was already recorded.
     */
    private void completed(final ImportResponse importResponse) {
        if (!this.canBeCleaned && this.importTracking != null) {
            switch (importResponse.getType()) {
                case CREATION:
                    this.importTracking.materialCreated(this.uuid, this.name);
                    break;
                case ALREADY_EXISTS:
                    this.importTracking.materialAlreadyExists(this.uuid, this.name);
                    break;
                default:
                    throw new IllegalArgumentException("Type = " + importResponse.getType()); // NOI18N.
            }
        }
        this.canBeCleaned = true;
        this.inProgress = false;
    }

    /**
     * Returns the flag set by completed and completedWithError.
     */
    @Override
    public boolean canBeCleaned() {
        return this.canBeCleaned;
    }

    @Override
    public boolean isInProgress() {
        return this.inProgress;
    }

    /**
     * Produces the import response and publishes step messages as strings. The executor runs
     * doInBackground on a pool thread, while process() and done() run on the event thread.
     */
    private class ImportMaterialSwingWorker extends SwingWorker<ImportResponse, String> {
        private final ClientMaterial clientMaterial;

        ImportMaterialSwingWorker(final ClientMaterial clientMaterial) {
            this.clientMaterial = clientMaterial;
        }

        @Override
        protected ImportResponse doInBackground() throws Exception {
            // The user canceled while the row was waiting. The import is skipped and done()
            // returns early on the same flag. Checked and started under the lock the delete
            // button takes, so a row is either canceled or imported.
            synchronized (MaterialPanel.this) {
                if (MaterialPanel.this.canceled) {
                    return null;
                }
                MaterialPanel.this.inProgress = true;
            }
            try {
                // Once the import starts, the delete button is hidden and refused, so a row can
                // only be canceled while waiting.
                SwingUtilities.invokeLater(() -> MaterialPanel.this.jButtonDelete.setVisible(false));
                // Brings the row into view when its import starts.
                SwingUtilities.invokeLater(()->MaterialPanel.this.dropZoneUI.scrollToVisible(MaterialPanel.this));
                if (MaterialPanel.this.importTracking != null) {
                    // Reported from the pool thread just before the import, after the lock has
                    // marked the row as running.
                    MaterialPanel.this.importTracking.materialInProgress(MaterialPanel.this.uuid, MaterialPanel.this.name);
                }
                // Each step message from doImport goes to publish, which batches messages for
                // process().
                return MaterialPanel.this.importMaterial.doImport(this.clientMaterial, MaterialPanel.this.fromCollection, message -> this.publish(message));
            }
            catch (final Throwable t) {
                MaterialPanel.this.completedWithError();
                LOGGER.error("doImport " + this.clientMaterial.getUuid(), t); // NOI18N.
                // Rethrown so that get() in done() fails too and the row shows the error state
                // there.
                throw t;
            }
        }

        @Override
        protected void process(final List<String> list) {
            MaterialPanel.this.jLabelState.setText(strings.getString("dic_in_progress...")); // NOI18N.
            MaterialPanel.this.jLabelState.setIcon(IconManagement.getIcon(IconKey.PROCESSING_IN_PROGRESS));
            MaterialPanel.this.jTextAreaSteps.append(list.stream().map(str -> "\n".concat(str)).collect(Collectors.joining()));
        }

        @Override
        protected void done() {
            if (MaterialPanel.this.canceled) { // Réagi depuis annulation utilisateur.
                return;
            }

            try {
                // A doImport failure comes back here wrapped in an ExecutionException and is
                // handled by the catch below. A null response leaves the state label and the
                // tracker unchanged.
                final ImportResponse importResponse = this.get();
                if (importResponse != null) {
                    MaterialPanel.this.completed(importResponse);
                    MaterialPanel.this.jLabelState.setText(strings.getString("dic_shoe_completed")); // NOI18N.
                    MaterialPanel.this.jLabelState.setIcon(IconManagement.getIcon(IconKey.CHECK_GREEN));
                }
            }
            catch (final InterruptedException ie) {
                // An interrupted wait for the result counts as a failure of the row.
                MaterialPanel.this.completedWithError();
                MaterialPanel.this.jLabelState.setText(MaterialPanel.this.strings.getString("dial_Error"));   // NOI18N.
                MaterialPanel.this.jLabelState.setIcon(IconManagement.getIcon(IconKey.ERROR));
                // Restores the interrupt flag, which catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
            catch (final Exception e) {
                MaterialPanel.this.completedWithError();
                MaterialPanel.this.jLabelState.setText(MaterialPanel.this.strings.getString("dial_Error"));   // NOI18N.
                MaterialPanel.this.jLabelState.setIcon(IconManagement.getIcon(IconKey.ERROR));
            }
            // Appended after every outcome that gets past the cancel check, errors included.
            MaterialPanel.this.jTextAreaSteps.append("\n"); // NOI18N.
            MaterialPanel.this.jTextAreaSteps.append(MaterialPanel.this.strings.getString("dic_shoe_completed"));// NOI18N.
        }
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Layout in jPanelMain: the delete button sits at column 4 row 0 and the picture at column
        // 0 spanning rows 2 to 4. The description is at row 2, the state at row 3 and the step log
        // at row 4, the last two spanning four columns.
        jPanelMain = new javax.swing.JPanel();
        jButtonDelete = new javax.swing.JButton();
        jLabelState = new javax.swing.JLabel();
        jLabelDescription = new javax.swing.JLabel();
        jLabelPicture = new javax.swing.JLabel();
        jScrollPaneSteps = new javax.swing.JScrollPane();
        jTextAreaSteps = new javax.swing.JTextArea();

        setLayout(new java.awt.BorderLayout());

        jPanelMain.setBorder(javax.swing.BorderFactory.createTitledBorder(strings.getString("Dic_Lt_Material")));
        jPanelMain.setLayout(new java.awt.GridBagLayout());

        jButtonDelete.setIcon(IconManagement.getIcon(IconKey.DELETE));
        jButtonDelete.setToolTipText(strings.getString("Dial_Cancel"));
        jButtonDelete.setMaximumSize(new java.awt.Dimension(25, 25));
        jButtonDelete.setMinimumSize(new java.awt.Dimension(25, 25));
        jButtonDelete.setPreferredSize(new java.awt.Dimension(25, 25));
        jButtonDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDeleteActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        jPanelMain.add(jButtonDelete, gridBagConstraints);

        // Starting state, shown until process() or an error replaces it.
        jLabelState.setIcon(IconManagement.getIcon(IconKey.HOURGLASS));
        jLabelState.setText( strings.getString("dic_xm_waiting...") ); // NOI18N.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelMain.add(jLabelState, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelMain.add(jLabelDescription, gridBagConstraints);

        jLabelPicture.setMaximumSize(new java.awt.Dimension(90, 90));
        jLabelPicture.setMinimumSize(new java.awt.Dimension(90, 90));
        jLabelPicture.setPreferredSize(new java.awt.Dimension(90, 90));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelMain.add(jLabelPicture, gridBagConstraints);

        jScrollPaneSteps.setPreferredSize(new java.awt.Dimension(166, 60));

        jTextAreaSteps.setColumns(20);
        jTextAreaSteps.setRows(5);
        // The area is disabled so it takes no input, and its disabled text color is set to the
        // normal foreground so the log still reads as ordinary text.
        jTextAreaSteps.setDisabledTextColor(RendererConstants.getForegroundColor());
        jTextAreaSteps.setEnabled(false);
        jTextAreaSteps.setOpaque(false);
        jScrollPaneSteps.setViewportView(jTextAreaSteps);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelMain.add(jScrollPaneSteps, gridBagConstraints);

        add(jPanelMain, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The flag is set first, so a worker that has not started yet returns null and its done() does
     * nothing. A row whose import has started is not canceled.
     */
    private void jButtonDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonDeleteActionPerformed
        // Takes the same lock as the worker's check. Once the worker has set inProgress, the click
        // does nothing; once canceled is set here, the worker skips the import.
        synchronized (this) {
            if (this.inProgress) {
                return;
            }
            this.canceled = true;
        }
        // Removal and the canceled report happen outside the lock; name is still null if the
        // lookup has not returned yet.
        this.dropZoneUI.removePanel(this);
        if (this.importTracking != null) {
            this.importTracking.materialCanceled(this.uuid, this.name);
        }
    }//GEN-LAST:event_jButtonDeleteActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonDelete;
    private javax.swing.JLabel jLabelDescription;
    private javax.swing.JLabel jLabelPicture;
    private javax.swing.JLabel jLabelState;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JScrollPane jScrollPaneSteps;
    private javax.swing.JTextArea jTextAreaSteps;
    // End of variables declaration//GEN-END:variables
}
