/*
 * Lets the user drop or paste material and collection links, turns each one into a row panel in a
 * scrolling list, and totals the import outcomes on a dashboard. A drop or a URL entry gets a
 * signed-in API through getSwatchbookAPI and then calls doImport, which builds a DropTarget and,
 * on the event thread, adds a MaterialPanel or a CollectionPanel. Material rows share one
 * executor, materialToLoadService, and the Play and Pause buttons reflect whether it is paused.
 * The rows built here are given counterTracking, which changes the shared counters under the
 * panel's lock and posts the text updates to the event thread. beforeHide stops both executors and
 * logs out, so the panel takes no further imports after it runs.
 */
package com.solsadex.ihm.material;

import com.solsadex.basic.misc.StringsIF;
import com.solsadex.basic.pausable.PausableThreadPoolExecutor;
import com.solsadex.ihm.BeforeHideIF;
import com.solsadex.ihm.DialogUtil;
import com.solsadex.swatchbook.api.Collection;
import com.solsadex.swatchbook.api.SwatchbookAPI;
import com.solsadex.swatchbook.api.User;
import com.solsadex.swatchbook.util.DropTarget;
import com.solsadex.swatchbook.util.SwatchbookAPIManager;
import com.solsadex.swatchbook.util.SwatchbookParameters;
import com.solsadex.util.IconKey;
import com.solsadex.util.IconManagement;
import com.solsadex.util.standalone.BasicPluginManagement;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Panel to manage dropped materials and collections and their import.
 * <ul>
 * <li>Management of pause :</li>
 * <ul>
 * <li>Pause/Resume allows to put the execution queue on pause</li>
 * <li>When a collection is dropped, the queue is paused.</li>
 * <li>The clean action removes all components that can be cleaned.</li>
 * </ul>
 * <li>Management of import counters</li>
 * <ul>
 * <li>Counting materials in progress to import</li>
 * <li>Each child panel reports its counts back to this panel via an interface.</li>
 * </ul>
 * </ul>
 */
public class DropZonePanel extends JPanel implements BeforeHideIF, DropZoneUI {

    /** Manage plugin labels and icons */
    private final StringsIF strings = BasicPluginManagement.getInstance();

    /**
     * Parent window for the sign-in failure message shown by getSwatchbookAPI.
     */
    private final JDialog dialog;

    /**
     * Queue shared by every MaterialPanel built in addMaterial. pause and resume act on it, and
     * beforeHide shuts it down, after which the ExecutorService contract has it refuse new tasks.
     */
    private final PausableThreadPoolExecutor materialToLoadService;

    /**
     * Gives each import its signed-in API; beforeHide logs it out.
     */
    private final SwatchbookAPIManager swatchbookAPIManager;

    /** Import parameters management */
    private final ImportParametersManagementIF importParametersManagement;

    /** Material importer, created on first import */
    private ImportMaterial importMaterial;

    /** Mechanism to manage timers */
    private final transient ScheduledExecutorService timerExecutorService = Executors.newScheduledThreadPool(1);

    /**
     * Passed unchanged to each ImportMaterial that getImportMaterial creates.
     */
    private final boolean standaloneMode;

    /** Whether at least one import was started from this panel. */
    private boolean atLeastOneImportDone;

    /**
     * One callback shared by every row that doImport creates. Its methods raise the counters below
     * and refresh the matching dashboard fields.
     */
    private final ImportTrackingIF counterTracking;
    /**
     * Running totals shown on the dashboard, guarded by this panel's monitor. Clean rebuilds
     * countWaiting and countInProgress from the remaining rows. The created, already-exists, error
     * and canceled totals are never reset in this class.
     */
    private int countWaiting, countInProgress, countCreated, countAlreadyExists, countInError, countCanceled;

    /**
     * Directory handed to each new ImportMaterial.
     */
    private final File importDirectory;

    /**
     * First child of jPanelImporting, added with vertical weight 1 so that its row takes up spare
     * height.
     */
    private Box.Filler filler1;
    /**
     * pauseFeedback enables jButtonPlay and jButtonPause in turn, and updateInProgressLabel reads
     * jButtonPlay's enabled state as the pause flag.
     */
    private JButton jButtonClean, jButtonDoImportByURL, jButtonOpenSwatchbook, jButtonPause, jButtonPlay;
    private JLabel jLabelAlreadyExists, jLabelCanceled, jLabelCreated, jLabelDropZone, jLabelInError,
            jLabelInProgress, jLabelMessageText;
    /**
     * jPanelImporting holds the row panels. hasInProgressPanels, hasImportInProgressOrPending and
     * Clean all scan its children.
     */
    private JPanel jPanelDashboard, jPanelImportByURL, jPanelImporting, jPanelMessage, jPanelTotalCounters;
    /**
     * Scrolls jPanelImporting; it is repainted after rows are removed.
     */
    private JScrollPane jScrollPaneImporting;
    /**
     * jTextFieldInProgress shows the in-progress count over the waiting count, for example 1 / 3.
     * jTextFieldUpdated shows countAlreadyExists beside the ignored label.
     */
    private JTextField jTextFieldCanceled, jTextFieldCreated, jTextFieldImportURL, jTextFieldInError,
            jTextFieldInProgress, jTextFieldUpdated;

    /**
     * Creates new form DropZonePanel
     * @param dialog Parent dialog used to show messages.
     * @param importDirectory Import directory.
     * @param swatchbookAPIManager Swatchbook API manager.
     * @param importParametersManagement Import parameters management.
     * @param standaloneMode Whether the import runs in standalone mode.
     */
    public DropZonePanel(JDialog dialog, File importDirectory, SwatchbookAPIManager swatchbookAPIManager,
            ImportParametersManagementIF importParametersManagement, boolean standaloneMode) {
        this.dialog = dialog;
        this.importDirectory = importDirectory;
        this.importParametersManagement = importParametersManagement;
        this.swatchbookAPIManager = swatchbookAPIManager;
        this.standaloneMode = standaloneMode;
        // initComponents has to run before the transfer handler and the document listener are
        // attached, because both go on widgets it creates.
        initComponents();

        // Only jPanelImporting gets the handler, so drops are taken on the list of rows.
        jPanelImporting.setTransferHandler(new DropHandler());
        // The text field acts as a second way in: a pasted link starts an import with no click on
        // the import button.
        jTextFieldImportURL.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                // Wait briefly, then import automatically when a long enough text was inserted
                new Thread(() -> {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag; the length check still runs afterwards.
                        Thread.currentThread().interrupt();
                    }
                    // The check uses the length of this single insertion event. Pasting a
                    // 40-character link gives length 40 and fires the import button. Typing one
                    // key at a time gives length 1 each time, so typing never triggers it.
                    if (e != null && e.getLength() > 32) {
                        // doClick is queued onto the event thread because it runs the button's
                        // action listener, which reads the text field and changes Swing widgets.
                        SwingUtilities.invokeLater(() -> jButtonDoImportByURL.doClick());
                    }
                }).start();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                // - do nothing.
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                // - do nothing, only plain text and no extra attributes...
            }
        });

        // Gives the loader's threads a fixed name; see MaterialServiceThreadFactory.
        final ThreadFactory threadFactory = new MaterialServiceThreadFactory();
        // The arguments ask for a core and maximum pool size of 1, no keep-alive and an unbounded
        // FIFO queue, so queued material loads wait behind one another.
        materialToLoadService = new PausableThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);

        // Each callback changes its counter inside the lock and only then posts the Swing update,
        // so the event thread is never held while waiting for the lock.
        counterTracking = new ImportTrackingIF() {

            @Override
            public void materialWaiting(String uuid) {
                // Counters are changed on whatever thread calls the callback, under the panel's
                // lock that Clean holds too. Only the field updates are posted to the event
                // thread, so each update shows the counter values at the time the posted task runs.
                synchronized (DropZonePanel.this) {
                    countWaiting++;
                }
                SwingUtilities.invokeLater(() -> {
                    updateInProgressLabel();
                    // The text is in-progress over waiting: with 3 waiting and 1 started it reads
                    // 1 / 3.
                    jTextFieldInProgress.setText(countInProgress + " / " + countWaiting);
                });
            }

            @Override
            public void materialInProgress(String uuid, String name) {
                synchronized (DropZonePanel.this) {
                    countInProgress++;
                }
                SwingUtilities.invokeLater(() -> {
                    // This callback sets the in-progress text directly and does not call
                    // updateInProgressLabel, so the label shows in progress even while the Play
                    // button marks the queue as paused.
                    jLabelInProgress.setText(strings.getString("dic_in_progress:"));
                    jTextFieldInProgress.setText(countInProgress + " / " + countWaiting);
                });
            }

            @Override
            public void materialCreated(String uuid, String name) {
                synchronized (DropZonePanel.this) {
                    countCreated++;
                }
                SwingUtilities.invokeLater(() -> {
                    // updateInProgressLabel checks the label again: once no MaterialPanel reports
                    // in progress, it switches to the completed text.
                    updateInProgressLabel();
                    jTextFieldCreated.setText(countCreated + "");
                });
            }

            @Override
            public void materialAlreadyExists(String uuid, String name) {
                synchronized (DropZonePanel.this) {
                    countAlreadyExists++;
                }
                SwingUtilities.invokeLater(() -> {
                    updateInProgressLabel();
                    // The already-exists count goes into the field named jTextFieldUpdated, which
                    // sits under the ignored label.
                    jTextFieldUpdated.setText(countAlreadyExists + "");
                });
            }

            @Override
            public void materialInError(String uuid, String name) {
                synchronized (DropZonePanel.this) {
                    countInError++;
                }
                SwingUtilities.invokeLater(() -> {
                    updateInProgressLabel();
                    jTextFieldInError.setText(countInError + "");
                });
            }

            @Override
            public void materialCanceled(String uuid, String name) {
                synchronized (DropZonePanel.this) {
                    // A canceled material is taken off the waiting count and added to the canceled
                    // total; countInProgress keeps its value.
                    countWaiting--;
                    countCanceled++;
                }
                SwingUtilities.invokeLater(() -> {
                    updateInProgressLabel();
                    jTextFieldCanceled.setText(countCanceled + "");
                });
            }
        };
    }

    /**
     * Turns true once doImport recognises a material or a collection. Nothing in this class sets
     * it back to false.
     */
    public boolean hasAtLeastOneImportDone() {
        return atLeastOneImportDone;
    }

    /**
     * True as soon as any row that implements CanBeCleanedIF says it cannot be cleaned yet. Rows
     * that do not implement it count as done, and an empty list gives false.
     */
    public boolean hasImportInProgressOrPending() {
        final Component[] components = jPanelImporting.getComponents();
        if (components != null) {
            for (Component component : components) {
                if (component instanceof CanBeCleanedIF) {
                    final CanBeCleanedIF canBeCleaned = (CanBeCleanedIF) component;
                    if (!canBeCleaned.canBeCleaned()) {
                        return true;
                    }
                }
            }
            jPanelImporting.revalidate();
        }
        return false;
    }

    /**
     * Stops the material loading service and the timers, and logs out before the panel is hidden.
     */
    @Override
    public void beforeHide() {
        try {
            // Both executors are stopped before logout. shutdownNow drops queued tasks and tries
            // to interrupt running ones, so no queued load or timer starts while the API is being
            // signed out.
            materialToLoadService.shutdownNow();
            timerExecutorService.shutdownNow();
            swatchbookAPIManager.logout();
        } catch (IOException ioe) {
            // Only logout declares IOException here, so the error is reported with the logout
            // context.
            DialogUtil.showError(ioe, "logout");
        }
    }

    /**
     * Created with the directory and API of the first successful import, and again when the
     * sign-in has changed the API; otherwise later calls return that same instance.
     */
    private ImportMaterial getImportMaterial(SwatchbookAPI swatchbookAPI) throws IOException {
        // The != is a reference comparison, so any different API object, even an equal one, causes
        // a new importer to be built.
        if (importMaterial == null || importMaterial.getSwatchbookAPI() != swatchbookAPI) {
            importMaterial = new ImportMaterial(importDirectory, swatchbookAPI, standaloneMode);
        }
        return importMaterial;
    }

    @Override
    public void addMaterial(ImportTrackingIF importTracking,
            ImportParametersManagementIF importParametersManagement,
            SwatchbookAPI swatchbookAPI,
            ImportMaterial importMaterial,
            User currentSwatchbookUser,
            String uuid,
            Collection fromCollection) {
        // Passes this panel as the row's DropZoneUI, so the row can call removePanel and
        // scrollToVisible. The shared materialToLoadService means every material row queues on the
        // same executor.
        final MaterialPanel materialPanel = new MaterialPanel(this, importTracking, materialToLoadService,
                importMaterial, importParametersManagement, currentSwatchbookUser, swatchbookAPI, uuid, fromCollection);
        addPanel(materialPanel);
    }

    @Override
    public void removePanel(MaterialPanel materialPanel) {
        // Removes the row from the list; the scroll pane is repainted so the empty area is
        // cleared.
        jPanelImporting.remove(materialPanel);
        jScrollPaneImporting.repaint();
    }

    @Override
    public void scrollToVisible(JPanel panel) {
        // getBounds is in jPanelImporting's coordinates because rows added by addPanel are its
        // direct children, and scrollRectToVisible expects exactly that.
        jPanelImporting.scrollRectToVisible(panel.getBounds());
    }

    private void addPanel(JPanel panel) {
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        // Rows go in column 1 below the filler. With only the filler present the count is 1 and
        // the new row gets gridy 2; the next row gets 3, and so on.
        gridBagConstraints.gridy = jPanelImporting.getComponentCount() + 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelImporting.add(panel, gridBagConstraints);
        // The new row is laid out and shown at once.
        jPanelImporting.revalidate();
    }

    private void updateInProgressLabel() {
        // Play is enabled only while paused, which pauseFeedback ensures. initComponents starts it
        // disabled, so the panel begins unpaused.
        final boolean onPause = jButtonPlay.isEnabled();
        if (onPause) {
            jLabelInProgress.setText(strings.getString("dic_sc_queue_pause"));
        } else {
            // When not paused, the label says in progress if any MaterialPanel row is loading and
            // says completed otherwise. Only MaterialPanel children are checked.
            jLabelInProgress.setText(hasInProgressPanels()
                    ? strings.getString("dic_in_progress:")
                    : strings.getString("dic_shoe_completed")
            );
        }
    }

    private void pauseFeedback(boolean onPause) {
        // Play and Pause are enabled in opposite states, so only the action that makes sense can
        // be clicked. The in-progress field is greyed out while paused.
        jButtonPlay.setEnabled(onPause);
        jButtonPause.setEnabled(!onPause);
        // Has to follow the two button changes because it reads jButtonPlay.isEnabled to decide
        // the text.
        updateInProgressLabel();
        jTextFieldInProgress.setEnabled(!onPause);
    }

    private void pause() {
        // The executor changes state first and the widgets follow. Callers run on the event
        // thread: the Pause button and doImport's posted collection task.
        materialToLoadService.pause();
        pauseFeedback(true);
    }

    private void resume() {
        materialToLoadService.resume();
        pauseFeedback(false);
    }

    /**
     * Stops at the first MaterialPanel that says it is in progress; an empty list gives false.
     */
    private boolean hasInProgressPanels() {
        final Component[] components = jPanelImporting.getComponents();
        if (components != null) {
            for (Component component : components) {
                if (component instanceof MaterialPanel) {
                    final MaterialPanel materialPanel = (MaterialPanel) component;
                    if (materialPanel.isInProgress()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Accepts dropped text and turns it into an import through getSwatchbookAPI and doImport.
     */
    private class DropHandler extends TransferHandler {

        @Override
        public boolean canImport(TransferSupport support) {
            // Clipboard pastes and other non-drop transfers are refused, so the handler only
            // reacts to drag and drop of text.
            if (!support.isDrop()) {
                return false;
            }

            // we only import STRING's
            return support.isDataFlavorSupported(DataFlavor.stringFlavor);
        }

        @Override
        public boolean importData(TransferSupport support) {
            // Runs canImport again so the same rules apply whichever path calls importData.
            if (!canImport(support)) {
                return false;
            }
            // items will be dropped
            final Transferable transferable = support.getTransferable();
            // Sign-in is requested on each drop. A null result means the failure message was
            // already shown, and the drop is rejected.
            SwatchbookAPI swatchbookAPI = getSwatchbookAPI();
            if (swatchbookAPI != null) {
                // Built from the API's domain and the dropped data; doImport reads its target
                // kind, uuid and raw text.
                DropTarget dropTarget = new DropTarget(swatchbookAPI.getApiDomain(), transferable);
                return doImport(swatchbookAPI, dropTarget);
            } else {
                return false;
            }

        }
    }

    /**
     * Any exception while getting the API shows a sign-in failure message and leaves the result
     * null. Every caller in this class treats null as no import.
     */
    private SwatchbookAPI getSwatchbookAPI() {
        final SwatchbookParameters swatchbookParameters = importParametersManagement.getSwatchbookParameters();
        SwatchbookAPI swatchbookAPI = null;
        try {
            swatchbookAPI = swatchbookAPIManager.getSwatchbookAPI(swatchbookParameters, importParametersManagement);
        } catch (Exception e) {
            // showMessageDialog is modal, so the calling thread waits here until the user closes
            // the message.
            JOptionPane.showMessageDialog(dialog, strings.getString("dic_sign_in_failed"),
                    strings.getString("dic_dm_swatchbook_import"), JOptionPane.ERROR_MESSAGE);

        }
        return swatchbookAPI;
    }

    /**
     * Called on the event thread for both drops and the URL button. It first gets the importer and
     * the current user, then acts on the target kind. Row creation is posted with invokeLater, so
     * the drop or click ends before the row is built. Returns true once the importer and user are
     * obtained; an IOException from either one is shown and gives false.
     */
    private boolean doImport(SwatchbookAPI swatchbookAPI, DropTarget dropTarget) {
        boolean imported = false;
        if (swatchbookAPI != null) {
            try {
                final ImportMaterial toImportMaterial = getImportMaterial(swatchbookAPI);
                // The user is fetched once per import and passed to the new row.
                final User currentSwatchbookUser = swatchbookAPI.getMe();
                // The URL field is cleared two seconds later whatever the target kind. The timer
                // thread only posts the change, and the event thread makes it.
                timerExecutorService.schedule(() -> {
                    SwingUtilities.invokeLater(() -> {
                        jTextFieldImportURL.setText(null);
                    });
                }, 2, TimeUnit.SECONDS);

                switch (dropTarget.getTarget()) {
                    case MATERIAL -> {
                        // Set before the row is posted, so hasAtLeastOneImportDone is already true
                        // when doImport returns.
                        atLeastOneImportDone = true;

                        SwingUtilities.invokeLater(() -> {
                            jLabelMessageText.setText(strings.getString("dic_dm_swatchbook_drop_material") + " uuid=" + dropTarget.getUuid());
                            // The null last argument is the fromCollection value: the material did
                            // not come from a collection. counterTracking makes the row's progress
                            // count toward this panel's totals.
                            addMaterial(
                                    counterTracking,
                                    importParametersManagement,
                                    swatchbookAPI,
                                    toImportMaterial,
                                    currentSwatchbookUser,
                                    dropTarget.getUuid(),
                                    null
                            );
                        });
                    }
                    case COLLECTION -> {
                        atLeastOneImportDone = true;

                        SwingUtilities.invokeLater(() -> {
                            jLabelMessageText.setText(strings.getString("dic_dm_swatchbook_drop_collection") + " uuid=" + dropTarget.getUuid());
                            // pause runs first on the event thread, so the Play button is enabled
                            // and the pause text is shown before the collection row appears.
                            pause();
                            // this is the DropZonePanel itself, because a lambda keeps the
                            // enclosing instance as this.
                            final CollectionPanel collectionPanel
                                  = new CollectionPanel(this,
                                          counterTracking,
                                          toImportMaterial,
                                          importParametersManagement,
                                          currentSwatchbookUser,
                                          swatchbookAPI,
                                          dropTarget.getUuid()
                                  );
                            addPanel(collectionPanel);
                        });
                    }
                    // Unrecognised input only changes the message label, on the calling thread,
                    // showing what DropTarget reported.
                    default ->
                        jLabelMessageText.setText(strings.getString("dic_dm_swatchbook_drop_not_recognized:") + "  " + dropTarget.getWhat());
                }

                // The message line is blanked after six seconds. A single space, as initComponents
                // also uses, keeps the label one line of text high.
                timerExecutorService.schedule(() -> {
                    SwingUtilities.invokeLater(() -> {
                        jLabelMessageText.setText(" ");
                    });
                }, 6, TimeUnit.SECONDS);
                imported = true;
            } catch (IOException ex) {
                // When the importer or the user cannot be obtained, no row is added and neither
                // timer is scheduled, so the URL field keeps its text.
                DialogUtil.showError(ex);
            }
        }
        return imported;
    }

    /**
     * This method is called from within the constructor to initialize the form. WARNING: Do NOT modify this code. The
     * content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanelMessage = new javax.swing.JPanel();
        jButtonOpenSwatchbook = new javax.swing.JButton();
        jButtonClean = new javax.swing.JButton();
        jPanelDashboard = new javax.swing.JPanel();
        jLabelInProgress = new javax.swing.JLabel();
        jTextFieldInProgress = new javax.swing.JTextField();
        jPanelTotalCounters = new javax.swing.JPanel();
        jLabelCreated = new javax.swing.JLabel();
        jTextFieldCreated = new javax.swing.JTextField();
        jLabelAlreadyExists = new javax.swing.JLabel();
        jTextFieldUpdated = new javax.swing.JTextField();
        jLabelInError = new javax.swing.JLabel();
        jTextFieldInError = new javax.swing.JTextField();
        jLabelCanceled = new javax.swing.JLabel();
        jTextFieldCanceled = new javax.swing.JTextField();
        jButtonPause = new javax.swing.JButton();
        jButtonPlay = new javax.swing.JButton();
        jLabelMessageText = new javax.swing.JLabel();
        jLabelDropZone = new javax.swing.JLabel();
        jPanelImportByURL = new javax.swing.JPanel();
        jTextFieldImportURL = new javax.swing.JTextField();
        jButtonDoImportByURL = new javax.swing.JButton();
        jScrollPaneImporting = new javax.swing.JScrollPane();
        jPanelImporting = new javax.swing.JPanel();
        // Minimum and preferred sizes are zero, and it may grow vertically up to 32767.
        filler1 = new javax.swing.Box.Filler(new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 0), new java.awt.Dimension(0, 32767));

        setLayout(new java.awt.BorderLayout());

        jPanelMessage.setLayout(new java.awt.GridBagLayout());

        jButtonOpenSwatchbook.setIcon(IconManagement.getIcon(IconKey.SWATCHBOOK));
        jButtonOpenSwatchbook.setToolTipText(strings.getString("dic_dm_swatchbook_open_site"));
        jButtonOpenSwatchbook.setMaximumSize(new java.awt.Dimension(25, 25));
        jButtonOpenSwatchbook.setMinimumSize(new java.awt.Dimension(25, 25));
        jButtonOpenSwatchbook.setPreferredSize(new java.awt.Dimension(25, 25));
        jButtonOpenSwatchbook.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenSwatchbookActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelMessage.add(jButtonOpenSwatchbook, gridBagConstraints);

        jButtonClean.setIcon(IconManagement.getIcon(IconKey.BIN));
        jButtonClean.setToolTipText(strings.getString("dic_dm_swatchbook_clean_textinfo"));
        jButtonClean.setMaximumSize(new java.awt.Dimension(25, 25));
        jButtonClean.setMinimumSize(new java.awt.Dimension(25, 25));
        jButtonClean.setPreferredSize(new java.awt.Dimension(25, 25));
        jButtonClean.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCleanActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelMessage.add(jButtonClean, gridBagConstraints);

        jPanelDashboard.setLayout(new java.awt.GridBagLayout());

        // Starts on the completed text, the same text updateInProgressLabel shows when nothing is
        // loading.
        jLabelInProgress.setText(strings.getString("dic_shoe_completed"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelDashboard.add(jLabelInProgress, gridBagConstraints);

        // The counter fields are read-only outputs, written only by the tracking callbacks and
        // Clean.
        jTextFieldInProgress.setEditable(false);
        jTextFieldInProgress.setPreferredSize(new java.awt.Dimension(120, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelDashboard.add(jTextFieldInProgress, gridBagConstraints);

        jPanelTotalCounters.setBorder(javax.swing.BorderFactory.createTitledBorder(strings.getString("dic_total")));
        jPanelTotalCounters.setLayout(new java.awt.GridBagLayout());

        jLabelCreated.setText(strings.getString("dic_new:"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 17, 2, 2);
        jPanelTotalCounters.add(jLabelCreated, gridBagConstraints);

        jTextFieldCreated.setEditable(false);
        jTextFieldCreated.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelTotalCounters.add(jTextFieldCreated, gridBagConstraints);

        jLabelAlreadyExists.setText(strings.getString("dic_ignored:"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 17, 2, 2);
        jPanelTotalCounters.add(jLabelAlreadyExists, gridBagConstraints);

        jTextFieldUpdated.setEditable(false);
        jTextFieldUpdated.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelTotalCounters.add(jTextFieldUpdated, gridBagConstraints);

        jLabelInError.setText(strings.getString("Dial_Error:"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 17, 2, 2);
        jPanelTotalCounters.add(jLabelInError, gridBagConstraints);

        jTextFieldInError.setEditable(false);
        jTextFieldInError.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelTotalCounters.add(jTextFieldInError, gridBagConstraints);

        jLabelCanceled.setText(strings.getString("dic_shoe_step_canceled:"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 17, 2, 2);
        jPanelTotalCounters.add(jLabelCanceled, gridBagConstraints);

        jTextFieldCanceled.setEditable(false);
        jTextFieldCanceled.setPreferredSize(new java.awt.Dimension(60, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelTotalCounters.add(jTextFieldCanceled, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 3.0;
        jPanelDashboard.add(jPanelTotalCounters, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(4, 2, 2, 2);
        jPanelMessage.add(jPanelDashboard, gridBagConstraints);

        jButtonPause.setIcon(IconManagement.getIcon(IconKey.PAUSE));
        jButtonPause.setToolTipText(strings.getString("dic_sc_queue_pause"));
        jButtonPause.setMaximumSize(new java.awt.Dimension(25, 25));
        jButtonPause.setMinimumSize(new java.awt.Dimension(25, 25));
        jButtonPause.setPreferredSize(new java.awt.Dimension(25, 25));
        jButtonPause.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPauseActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelMessage.add(jButtonPause, gridBagConstraints);

        jButtonPlay.setIcon(IconManagement.getIcon(IconKey.PLAY));
        jButtonPlay.setToolTipText(strings.getString("dic_sc_queue_resume"));
        // Play starts disabled, which updateInProgressLabel reads as not paused.
        jButtonPlay.setEnabled(false);
        jButtonPlay.setMaximumSize(new java.awt.Dimension(25, 25));
        jButtonPlay.setMinimumSize(new java.awt.Dimension(25, 25));
        jButtonPlay.setPreferredSize(new java.awt.Dimension(25, 25));
        jButtonPlay.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPlayActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 2);
        jPanelMessage.add(jButtonPlay, gridBagConstraints);

        // A single space keeps the message row's height before any message arrives.
        jLabelMessageText.setText(" ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelMessage.add(jLabelMessageText, gridBagConstraints);

        jLabelDropZone.setText(strings.getString("dic_dm_swatchbook_drop_zone:"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelMessage.add(jLabelDropZone, gridBagConstraints);

        jPanelImportByURL.setBorder(javax.swing.BorderFactory.createTitledBorder(strings.getString("dic_dm_swatchbook_copy_URL_to_import")));
        jPanelImportByURL.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelImportByURL.add(jTextFieldImportURL, gridBagConstraints);

        jButtonDoImportByURL.setIcon(IconManagement.getIcon(IconKey.IMPORT));
        jButtonDoImportByURL.setToolTipText(strings.getString("dic_lt_import"));
        jButtonDoImportByURL.setMaximumSize(new java.awt.Dimension(25, 25));
        jButtonDoImportByURL.setMinimumSize(new java.awt.Dimension(25, 25));
        jButtonDoImportByURL.setPreferredSize(new java.awt.Dimension(25, 25));
        jButtonDoImportByURL.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonDoImportByURLActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelImportByURL.add(jButtonDoImportByURL, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // gridwidth 0 is GridBagConstraints.REMAINDER, so the import-by-URL panel spans to the end
        // of its row.
        gridBagConstraints.gridwidth = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelMessage.add(jPanelImportByURL, gridBagConstraints);

        add(jPanelMessage, java.awt.BorderLayout.PAGE_START);

        jPanelImporting.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 1.0;
        // filler1 is added before any row, so addPanel's component count starts at 1.
        jPanelImporting.add(filler1, gridBagConstraints);

        jScrollPaneImporting.setViewportView(jPanelImporting);

        add(jScrollPaneImporting, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Synchronized on the panel, the same lock the tracking callbacks take, so no callback can
     * change a counter while countWaiting and countInProgress are rebuilt.
     */
    private synchronized void jButtonCleanActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonCleanActionPerformed
        final Component[] components = jPanelImporting.getComponents();
        // These two are recounted from the rows that stay; the other totals are left alone.
        countInProgress = 0;
        countWaiting = 0;
        if (components != null) {
            for (Component component : components) {
                // Take row A finished, row B loading and row C queued. A is removed, B counts as
                // waiting and in progress, and C counts as waiting only, which gives 1 / 2.
                if (component instanceof CanBeCleanedIF) {
                    final CanBeCleanedIF canBeCleaned = (CanBeCleanedIF) component;
                    if (canBeCleaned.canBeCleaned()) {
                        jPanelImporting.remove(component);
                    } else if (component instanceof InProgressIF) {
                        countWaiting++;
                        final InProgressIF inProgress = (InProgressIF) component;
                        if (inProgress.isInProgress()) {
                            countInProgress++;
                        }
                    }
                } else {
                    // Children that do not implement CanBeCleanedIF are removed too, including the
                    // Box.Filler that initComponents adds.
                    jPanelImporting.remove(component);
                }
            }
            jScrollPaneImporting.repaint();
        }
        updateInProgressLabel();
        // When no rows remain, the field is cleared rather than showing 0 / 0.
        if (countWaiting > 0) {
            jTextFieldInProgress.setText(countInProgress + " / " + countWaiting);
        } else {
            jTextFieldInProgress.setText(null);
        }

    }//GEN-LAST:event_jButtonCleanActionPerformed

    private void jButtonOpenSwatchbookActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonOpenSwatchbookActionPerformed
        // Always opens the page for the default API domain, not the domain of the current sign-in.
        String url = DropTarget.getOpenSwatchbookURL(SwatchbookAPI.DEFAULT_API_DOMAIN);
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Throwable ex) {
            DialogUtil.showError(ex, "openShatchbook" + url);
        }
    }//GEN-LAST:event_jButtonOpenSwatchbookActionPerformed

    private void jButtonPauseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPauseActionPerformed
        pause();
    }//GEN-LAST:event_jButtonPauseActionPerformed

    private void jButtonPlayActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonPlayActionPerformed
        resume();
    }//GEN-LAST:event_jButtonPlayActionPerformed

    private void jButtonDoImportByURLActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButtonDoImportByURLActionPerformed
        // Same path as a drop, but the DropTarget is built from the field's text. A failed sign-in
        // leaves the text in place.
        SwatchbookAPI swatchbookAPI = getSwatchbookAPI();
        if (swatchbookAPI != null) {
            doImport(swatchbookAPI, new DropTarget(swatchbookAPI.getApiDomain(), jTextFieldImportURL.getText()));
        }
    }//GEN-LAST:event_jButtonDoImportByURLActionPerformed

    /**
     * Thread factory for the material loading service.
     */
    private static final class MaterialServiceThreadFactory implements ThreadFactory {

        @Override
        public Thread newThread(final Runnable r) {
            // Wraps the default factory, so each thread keeps that factory's group, priority and
            // non-daemon setting and only its name is changed. Every thread gets the same name.
            final Thread t = Executors.defaultThreadFactory().newThread(r);
            t.setName("MaterialServiceThreadFactory");
            return t;
        }
    }
}
