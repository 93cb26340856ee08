/*
 * Swing panel that tracks the import of one swatchbook collection, identified by uuid. The
 * constructor builds the widgets and then starts a background thread. That thread fetches the
 * collection and its materials, and asks the DropZoneUI to add one import per material, handing
 * over a tracker that forwards each event to the outer ImportTrackingIF and counts completions
 * here. The background thread and the tracker callbacks never touch widgets directly; every label
 * and text-area change is queued with SwingUtilities.invokeLater. canBeCleaned becomes true once
 * the panel is finished: on a bad uuid, an empty collection, any thrown error, or when every
 * material that was not canceled has reported back.
 */
package com.solsadex.ihm.material;

import com.solsadex.basic.logger.Logger;
import com.solsadex.basic.logger.LoggerIF;
import com.solsadex.basic.misc.StringUtil;
import com.solsadex.basic.misc.StringsIF;
import com.solsadex.swatchbook.api.Collection;
import com.solsadex.swatchbook.api.Material;
import com.solsadex.swatchbook.api.SwatchbookAPI;
import com.solsadex.swatchbook.api.User;
import com.solsadex.util.IconKey;
import com.solsadex.util.IconManagement;
import com.solsadex.util.standalone.BasicPluginManagement;
import com.solsadex.util.swing.RendererConstants;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CollectionPanel extends JPanel implements CanBeCleanedIF {
	private static final LoggerIF LOGGER=Logger.getLogger(CollectionPanel.class);
	
	private final StringsIF strings=BasicPluginManagement.getInstance();
	
	private final ImportParametersManagementIF importParametersManagement;
	
	private final User currentSwatchbookUser;
	
	private final ImportMaterial importMaterial;
	
	private final SwatchbookAPI swatchbookAPI;
	
	private final DropZoneUI dropZoneUI;

	private final String uuid;
	
	/**
	 * Written by the import thread and by tracker callbacks, and read by callers of
	 * canBeCleaned().
	 */
	private boolean canBeCleaned;
	
	/**
	 * Materials that ended as created, already existing or in error; canceled ones are not counted
	 * here.
	 */
	private int materialCount=0;
	
	/**
	 * Set from the fetched list, then lowered by one for each canceled material, so the finish
	 * test compares against what can still complete.
	 */
	private int totalMaterialCount;
	
	private final ImportTrackingIF importTracking;

    public CollectionPanel(DropZoneUI dropZoneUI, ImportTrackingIF importTracking, 
    		               ImportMaterial importMaterial, ImportParametersManagementIF importParametersManagement, 
    		               User currentSwatchbookUser, SwatchbookAPI swatchbookAPI, String uuid) {
    	this.dropZoneUI=dropZoneUI;
    	this.importTracking=importTracking;
    	this.importParametersManagement=importParametersManagement;
    	this.currentSwatchbookUser=currentSwatchbookUser;
    	this.importMaterial=importMaterial;
		this.swatchbookAPI=swatchbookAPI;
    	this.uuid=uuid;
    	// initComponents must run before the thread starts, because the thread's queued updates
    	// use the widgets it creates.
    	initComponents();
    	jTextAreaSteps.setEditable(false);
    	jLabelDescription.setText(uuid);        

    	// Keeps the API calls off the constructing thread, which is usually the Swing event
    	// thread.
    	Thread thread=new Thread(this::startImportCollection);
    	thread.start();
    }
    
    /**
     * Runs on the background thread. Every path sets canBeCleaned except the one that hands
     * materials to the drop zone, which leaves it to the tracker once all materials have reported.
     */
    private void startImportCollection() {
    	try {
        	Collection collection=swatchbookAPI.getCollection(uuid);
        	if (collection==null) {
        		// As on an error below, nothing more will finish the panel.
        		canBeCleaned=true;
        		LOGGER.error("importSwatch bad uuid "+uuid);
        		SwingUtilities.invokeLater(() -> {
            		jLabelState.setText(strings.getString("dial_Error"));
            		jLabelState.setIcon(IconManagement.getIcon(IconKey.ERROR));
            		jTextAreaSteps.append("\n");
            		jTextAreaSteps.append(strings.getString("dial_Error:")+" "+StringUtil.format(strings.getString("dic_dm_swatchbook_bad_uuid"), new Object[]{uuid}));
                });
        		return;
        	}
        	SwingUtilities.invokeLater(() -> {
        		String text=collection.getName()+" ["+uuid+"] ...";
        		jLabelDescription.setText(text);
        	});        	
        	// A null result or a null material list is treated as zero materials.
        	Collection collectionMaterials=swatchbookAPI.getCollectionSwatches(uuid);
        	LOGGER.debug(collection.getName()+"   uuid="+uuid+"\n"+collectionMaterials);
    		List<Material> materials=collectionMaterials!=null ? collectionMaterials.getMaterials() : null;
    		totalMaterialCount=materials!=null ? materials.size() : 0;
        	if (totalMaterialCount==0) {
        		// No material will report back, so the empty collection is finished at once.
        		canBeCleaned=true;
        		SwingUtilities.invokeLater(() -> 
        		jLabelDescription.setText(collection.getName()+" ["+uuid+"] empty")
        	    );
        	} else {
        		// Wraps the optional outer tracker, which may be null, and forwards each event to
        		// it first before updating this panel.
        		ImportTrackingIF collectionTracking=new ImportTrackingIF() {
        			private boolean inProgress;
					// Inside these methods the uuid parameter is the material's uuid and hides the
					// collection's; CollectionPanel.this.uuid reaches the collection's.
					@Override public void materialWaiting(String uuid) {
						if (importTracking!=null) {
							importTracking.materialWaiting(uuid);
						}
					}
					@Override public void materialInProgress(String uuid, String name) {
						if (importTracking!=null) {
							importTracking.materialInProgress(uuid, name);
						}
						SwingUtilities.invokeLater(() -> {
					    	inProgress=true;
							// Shows the next position among the expected materials, for example
							// "1/3" while the first of three is running.
							jLabelState.setText(strings.getString("dic_in_progress...")+ "   "+(materialCount+1)+"/"+totalMaterialCount);
							jLabelState.setIcon(IconManagement.getIcon(IconKey.PROCESSING_IN_PROGRESS));
							jTextAreaSteps.append("\n");
							jTextAreaSteps.append(strings.getString("dic_in_progress:")+" "+name+" ["+uuid+"]");
		                });
					}
					@Override public void materialCreated(String uuid, String name) {
						if (importTracking!=null) {
							importTracking.materialCreated(uuid, name);
						}
						materialCompleted(uuid, name);
					}
					@Override public void materialAlreadyExists(String uuid, String name) {
						if (importTracking!=null) {
							importTracking.materialAlreadyExists(uuid, name);
						}
						materialCompleted(uuid, name);
					}
					@Override public void materialInError(String uuid, String name) {
						if (importTracking!=null) {
							importTracking.materialInError(uuid, name);
						}
						materialCompleted(uuid, name);
					}
					@Override public void materialCanceled(String uuid, String name) {
						if (importTracking!=null) {
							importTracking.materialCanceled(uuid, name);
						}
						materialCompleted(uuid, name, true);
					}
					// Created, already-existing and failed materials all end the same way, as a
					// completed step.
					private void materialCompleted(String uuid, String name) {
						materialCompleted(uuid, name, false);
					}
					private void materialCompleted(String uuid, String name, boolean canceled) {
						// A canceled material is removed from the expected total instead of being
						// counted as done.
						if (canceled) {
							totalMaterialCount--;
							SwingUtilities.invokeLater(() -> {
								jTextAreaSteps.append("\n");
								jTextAreaSteps.append(strings.getString("dic_shoe_step_canceled:")+" "+name+" ["+uuid+"]");
					    		String text=collection.getName()+" ["+CollectionPanel.this.uuid+"] "+totalMaterialCount+" material(s)";
					    		jLabelDescription.setText(text);
								// inProgress is set and read only inside invokeLater tasks on the
								// event thread, so the counter label is refreshed only if some
								// material has already started.
								if (inProgress) {
									jLabelState.setText(strings.getString("dic_in_progress...")+ "   "+(materialCount+1)+"/"+totalMaterialCount);
								}
							});
						} else {
							materialCount++;
							SwingUtilities.invokeLater(() -> {
								jTextAreaSteps.append("\n");
								jTextAreaSteps.append(strings.getString("dic_shoe_completed:")+" "+name+" ["+uuid+"]");
							});
						}
						// Example: 3 materials, one canceled, so the total drops to 2; after two
						// completions 2>=2, and the panel is marked finished, scrolled into view
						// and shown as completed.
						if (materialCount>=totalMaterialCount) {
							canBeCleaned=true;
							SwingUtilities.invokeLater(() -> {
								dropZoneUI.scrollToVisible(CollectionPanel.this);
								jLabelState.setText(strings.getString("dic_shoe_completed"));
								jLabelState.setIcon(IconManagement.getIcon(IconKey.CHECK_GREEN));
								jTextAreaSteps.append("\n");
								jTextAreaSteps.append(strings.getString("dic_shoe_completed"));
			                });
						}
					}
        		};
        		SwingUtilities.invokeLater(() -> {
		    		String text=collection.getName()+" ["+uuid+"] "+totalMaterialCount+" material(s)";
		    		jLabelDescription.setText(text);
        		});
        		// Queues one addMaterial call per material on the event thread, in list order;
        		// each receives collectionTracking, so its events come back to this panel.
        		materials.forEach(m -> {
					SwingUtilities.invokeLater(() -> {
						dropZoneUI.addMaterial(collectionTracking, importParametersManagement, swatchbookAPI, importMaterial, currentSwatchbookUser, m.getUuid(), collection);
					});        			
        		});
        	}
    	} catch (Throwable t) {
			canBeCleaned=true;
    		LOGGER.error("importCollection "+uuid, t);
    		SwingUtilities.invokeLater(() -> {
				jLabelState.setText(strings.getString("dial_Error"));
				jLabelState.setIcon(IconManagement.getIcon(IconKey.ERROR));
				jTextAreaSteps.append("\n");
				jTextAreaSteps.append(strings.getString("dial_Error:")+" "+t.getLocalizedMessage());
            });
    	}
    }

    @Override
    public boolean canBeCleaned() {
    	return canBeCleaned;
    }

    /**
     * Lays out a grid: the 90x90 picture in column 0 spans three rows, and column 1 holds the
     * description, the state and the scrolling steps log from top to bottom.
     */
    private void initComponents() {
        jPanelMain = new javax.swing.JPanel();
        jLabelState = new javax.swing.JLabel();
        jLabelDescription = new javax.swing.JLabel();
        jLabelPicture = new javax.swing.JLabel();
        jScrollPaneSteps = new javax.swing.JScrollPane();
        jTextAreaSteps = new javax.swing.JTextArea();

        setLayout(new java.awt.BorderLayout());

        jPanelMain.setBorder(javax.swing.BorderFactory.createTitledBorder("Collection"));
        jPanelMain.setLayout(new java.awt.GridBagLayout());

        jLabelState.setIcon(IconManagement.getIcon(IconKey.HOURGLASS));
        jLabelState.setText(strings.getString("dic_xm_waiting..."));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelMain.add(jLabelState, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelMain.add(jLabelDescription, gridBagConstraints);

        jLabelPicture.setMaximumSize(new java.awt.Dimension(90, 90));
        jLabelPicture.setMinimumSize(new java.awt.Dimension(90, 90));
        jLabelPicture.setPreferredSize(new java.awt.Dimension(90, 90));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelMain.add(jLabelPicture, gridBagConstraints);

        jScrollPaneSteps.setPreferredSize(new java.awt.Dimension(166, 60));

        jTextAreaSteps.setColumns(20);
        jTextAreaSteps.setRows(5);
        // The steps area is disabled, so its disabled text colour is set to the normal foreground
        // colour to keep the log readable.
        jTextAreaSteps.setDisabledTextColor(RendererConstants.getForegroundColor());
        jTextAreaSteps.setEnabled(false);
        jTextAreaSteps.setOpaque(false);
        jScrollPaneSteps.setViewportView(jTextAreaSteps);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelMain.add(jScrollPaneSteps, gridBagConstraints);

        add(jPanelMain, java.awt.BorderLayout.CENTER);
    }

    private javax.swing.JLabel jLabelDescription;
    private javax.swing.JLabel jLabelPicture;
    private javax.swing.JLabel jLabelState;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JScrollPane jScrollPaneSteps;
    private javax.swing.JTextArea jTextAreaSteps;
}
