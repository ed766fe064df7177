package com.ti.dvt.profile.views;

import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.profile.LaunchHistory;
import com.ti.dvt.profile.LaunchHistorySystem;
import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.ModelCopy;
import com.ti.dvt.profile.ProfileManager;
import com.ti.dvt.profile.ProfileUtil;
import com.ti.dvt.profile.setup.ui.Activator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A viewer for a list of launch configuration tabs.
 * The viewer contains the name of the launch configuration, the tabs and the
 * buttons to activate, save and revert the configuration. The tabs are
 * arranged using a tab folder. Therefore only the tab belonging to the
 * active page is visible.
 *
 */
public class TabGroupViewer extends Viewer implements PropertyChangeListener {

	private final String EMPTY_STRING = ""; //$NON-NLS-1$

    private ConfigurationsView configContainer; // launch configuration dialog this
            						// viewer is contained in

    // context for the viewer
    private Object input;

    // The launch configuration of the current selection and his working copy
    private Model originalConfig;
    private ModelCopy workingCopy;


    // Currently visible composite
    private Composite viewerControl;
    
    private ViewForm viewform;
    
    private Composite visibleArea;

    // Place holder for tabs
    private Composite tabPlaceHolder = null;

    // Composite with getStarted message
    private Composite getStartedTab = null;

    // Composite with name field and tabs
    private Composite tabComposite;
    
	// Name widgets
	private Label nameLabel;
	private Text nameWidget;
	private Label taskLabel;
	private Text taskWidget;
	
	private ArrayList<String> ontasks = new ArrayList<String>(); // ids of the tasks this configuration is active on
 
    // the simple tabs
    private CTabFolder tabFolder;
    private TabGroup configTabGroup;

	/**
	 * -1 means no selected page has been recorded yet.
	 */
	private int currentTabIndex = -1;
    
    //Control buttons - apply, revert and run
    private Button applyButton;
    private Button revertButton;
    private Button runButton;
    private CLabel runLabel;

    // Whether the tab folder is currently disposing or recreating tabs
    private boolean disposingTabs = false;
    
    //whether we are currently initializing tabs
    private boolean initializingTabs = false;
    
    /**
     * Mirrors the value last passed to visibleArea.setRedraw.
     */
    private boolean redraw = true;
    
	private String description = null;
	
	private String localErrorMessage = null;
	
	/**
	 * Images owned by this viewer, disposed when its control is disposed.
	 */
	ArrayList<Image> toDelImages = new ArrayList<Image>(4);

	/**
     * Constructor.
     * 
     * @param parent parent composite
     * @param dialog dialog this is a viewer of
     */
    public TabGroupViewer(Composite parent, ConfigurationsView dialog) {
        this.configContainer = dialog;
        createControl(parent);
    }
    
    /**
     * Cleanup all the tabs
     */
    public void dispose() {
        disposeTabGroup();
    }
    
	/**
	 * Disposes all tab groups contained in this viewer
	 * 
	 */
	protected void disposeTabGroup() {
			// The field is cleared so that showInstanceTabsFor builds a new group next time.
			TabGroup group= getConfigTabGroup();
			if (group != null) {
				group.dispose();
				configTabGroup= null;
			}
	}  
    
    /**
     * Creates the controls.
     * 
     * @param parent containing composite
     */
    private void createControl(Composite parent) {
        viewerControl = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        viewerControl.setLayout(layout);
        viewerControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        viewerControl.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Stops the original model from calling propertyChange on a viewer whose widgets
				// are gone.
				unregisterListener();
				
		        try {
		            // These images come from createImage in createGettingStarted. They hold native
		            // resources, so they are disposed here with the viewer's control.
		            for(int i = 0;i < toDelImages.size(); i++) {
		            	toDelImages.get(i).dispose() ;
		            }
		        } catch(Exception e1) {
		        }
		        toDelImages.clear();
			}
		});
        viewform = new ViewForm(viewerControl, SWT.BORDER | SWT.FLAT);
        layout = new GridLayout(1, false);
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        viewform.setLayout(layout);
        viewform.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        visibleArea = viewform;
        
    	viewform.setTopLeft(null);
    	
    	Composite mainComp = new Composite(viewform, SWT.FLAT);
        layout = new GridLayout(1, false);
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        mainComp.setLayout(layout);
        viewform.setContent(mainComp);

        tabPlaceHolder = new Composite(mainComp, SWT.NONE);
        tabPlaceHolder.setLayout(new StackLayout());
        tabPlaceHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Getting started tab
        getStartedTab = new Composite(tabPlaceHolder, SWT.NONE);
        getStartedTab.setLayout(new GridLayout());
        getStartedTab.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        createGettingStarted(getStartedTab);
        // Tabs tab
        
        tabComposite = new Composite(tabPlaceHolder, SWT.NONE);
        layout = new GridLayout(3, false);
        tabComposite.setLayout(layout);
        tabComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        
        // Name widget
        nameLabel = new Label(tabComposite, SWT.HORIZONTAL | SWT.LEFT);
        nameLabel.setText("Name:");
        
        nameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
        nameWidget = new Text(tabComposite, SWT.SINGLE | SWT.BORDER);
        nameWidget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        nameWidget.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                handleNameModified();
            }
        });
                
		taskLabel = new Label(tabComposite, SWT.HORIZONTAL | SWT.LEFT);
		taskLabel.setText("Active On:");
		taskLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		taskWidget = new Text(tabComposite, SWT.BORDER|SWT.SINGLE|SWT.READ_ONLY);
		taskWidget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button taskRemoveButton = new Button(tabComposite, SWT.PUSH);
		taskRemoveButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	    Image image = PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_TOOL_DELETE);
		taskRemoveButton.setImage(image);
		taskRemoveButton.setToolTipText("Remove the active-on tasks from this configuration");
		taskRemoveButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// A copy: clearing the shown task's entry refills the list of getActiveOnTasks
				// through the history listener.
				ArrayList<String> ontasks = new ArrayList<String>(getActiveOnTasks());
				for(int i=0; i<ontasks.size(); i++) {
					LaunchHistory h = configContainer.getLaunchHistory(ontasks.get(i));
					// Clears the active entry of each task showing this configuration. Afterwards
					// the name no longer matches in getActiveOnTasks, and updateActiveOn refreshes
					// the field.
					h.changeActive("");
				}
				updateActiveOn();
			}
		});

     // Tabs
        createTabFolder(tabComposite);
        // Composite box containing the buttons.
        Composite buttonComp = new Composite(mainComp, SWT.NONE);
        GridLayout buttonCompLayout = new GridLayout(2, false);
        buttonComp.setLayout(buttonCompLayout);
        buttonComp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		runLabel = new CLabel(buttonComp, SWT.WRAP);
		runLabel.setText("Changes to settings can be made and validated on active configuration only.\nProfiling data will be removed once a configuration is activated.");
		runLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        runButton = new Button(buttonComp, SWT.PUSH);
        runButton.setText("Activate");
        runButton.setToolTipText("Load configuration setttings to current target");
        runButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        setButtonDimensionHint(runButton);
        runButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                handleRunPressed(false);
            }
        });
        
        // Apply button
        applyButton = new Button(buttonComp, SWT.PUSH);
        applyButton.setText("Save");
        applyButton.setToolTipText("Save configuration changes to file system");
        applyButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        setButtonDimensionHint(applyButton);
        applyButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                handleApplyPressed();
            }
        });

        // Revert button
        revertButton = new Button(buttonComp, SWT.PUSH);
        revertButton.setText("Revert");
        revertButton.setToolTipText("Revert configuration changes");
        revertButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        setButtonDimensionHint(revertButton);
        revertButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent evt) {
                // Revert discards the working copy and reloads it, then activates the
                // configuration again without a prompt, so the target matches the reverted
                // settings.
                handleRevertPressed(true);
                handleRunPressed(true);
            }
        });

        Dialog.applyDialogFont(parent);
        updateButtons();
        // input is still null during construction, so the getting-started page is shown first.
        updateVisibleControls(input != null);
    }
    
    
    static void setButtonDimensionHint(Control button) {
		Object gd= button.getLayoutData();
		if (gd instanceof GridData) {
			button.setFont(JFaceResources.getDialogFont());
			GC gc = new GC(button);
			gc.setFont(button.getFont());
			// Buttons are at least 61 horizontal dialog units wide, or wider if their text needs
			// it. With an average character width of 6 pixels this gives (61*6+2)/4 = 92 pixels.
			int widthHint = Dialog.convertHorizontalDLUsToPixels(gc.getFontMetrics(), 61);
			gc.dispose();
			((GridData)gd).widthHint = Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x);
		}
	}    

    private void createGettingStarted(Composite contentComposite) {
        AbstractTab.createWrapLabel(contentComposite, null,
                "A debug session is needed for configuring a profiling activity and collecting profile data.");
        AbstractTab.createWrapLabel(contentComposite, null,
                "If a debug session has not been started, please start a debug session and connect targets.");
        AbstractTab.createVerticalSpacer(contentComposite, 2);
        AbstractTab.createWrapLabel(contentComposite, null,
                "After a debug session has started and targets are connected, please add a configuration for configuring a profiling activity.");
        AbstractTab.createWrapLabel(contentComposite, null,
                "In a selected configuration, please select one of the profiling activities.");
        Image image = AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/new_config.gif").createImage();
        toDelImages.add(image);
		AbstractTab.createWrapLabel(contentComposite, image,
				"Click the \"New\" button to create a new profile configuration");
        image = AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/copy_config.gif").createImage();
        toDelImages.add(image);
		AbstractTab.createWrapLabel(contentComposite, image,
				"Click the \"Duplicate\" button to copy the selected profiling configuration");
        image = AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/delete_config.gif").createImage();
        toDelImages.add(image);
		AbstractTab.createWrapLabel(contentComposite, image,
				"Click the \"Delete\" button to delete the selected profiling configuration");
		AbstractTab.createWrapLabel(contentComposite, null,
				"After selecting a profiling activity, please run the program for collecting profile data.");
    }
    
	private void createTabFolder(Composite parent) {
        // Creates the folder only when none exists. disposeExistingTabs nulls the field first to
        // force a new one.
        if (tabFolder == null) {
            Display display = getShell().getDisplay();
            Color c1 = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
            Color c2 = display.getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT);
            
            tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.NO_REDRAW_RESIZE | SWT.NO_TRIM);
            // A gradient from c1 to c2 spanning the full height of the selected tab.
            tabFolder.setSelectionBackground(new Color[] {c1, c2}, new int[] {100}, true);
            tabFolder.setSelectionForeground(getShell().getDisplay().getSystemColor(SWT.COLOR_TITLE_FOREGROUND));
            tabFolder.setSimple(PlatformUI.getPreferenceStore().getBoolean(IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS));
            tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
            tabFolder.setBorderVisible(true);
			tabFolder.setFont(parent.getFont());
            tabFolder.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent event) {
                    handleTabSelected();
                }
            });
        }
    }
    
    /**
     * Returns the apply
     * @return Button
     */
	protected Button getApplyButton() {
		return applyButton;
	}

	/**
     * Returns the revert
     * @return Button
     */
	protected Button getRevertButton() {
		return revertButton;
	}
	
	/**
	 * Returns the run button
	 * @return Button
	 */
	protected Button getRunButton() {
		return runButton;
	}
	
	protected CLabel getRunLabel() {
		return runLabel;
	}
	
    /**
     * Gets the tab folder.
     * 
     * @return the tab folder, or <code>null</code> if tabs have not
     *  been created.
     */
	protected CTabFolder getTabFolder() {
		return tabFolder;
	}	

    /**
     * @see org.eclipse.jface.viewers.Viewer#getControl()
     */
    public Control getControl() {
        return viewerControl;
    }

    /**
     * Returns the shell displaying this viewer
     * @return Shell
     */
    protected Shell getShell() {
        return getControl().getShell();
    }

    /**
     * @see org.eclipse.jface.viewers.Viewer#getInput()
     */
    public Object getInput() {
        return input;
    }

    /**
     * @see org.eclipse.jface.viewers.Viewer#getSelection()
     */
    public ISelection getSelection() {
        // The selection holds the single tab while the folder has a selected page, and is empty
        // otherwise.
        if (getActiveTab() == null) {
			return new StructuredSelection();
		} 
		return new StructuredSelection(getActiveTab());        
    }

    /**
     * @see org.eclipse.jface.viewers.Viewer#refresh()
     */
    public void refresh() {
    	// only refresh the view if tabs are initialized
    	if (initializingTabs) {
    		return;
    	}
    	ModelCopy copy = getWorkingCopy();
    	
    	//only need to apply the current tab because that is where the user can make changes
    	if (copy == null) {
    		updateButtons();
    		return;
    	}
        AbstractTab tabs = getTabs();
        if (!initializingTabs && tabs != null) {
            getActiveTab().performApply(copy);        
        	// update buttons based on dirty state of working copy
            updateButtons();
            
            // update the icon of the active tab
            CTabFolder folder = getTabFolder();
            tabs.isValid(copy);
            boolean error = (tabs.getErrorMessage() != null);
            // The folder holds at most one item, because showTabsFor creates only one, so item 0
            // is the active tab.
            CTabItem item = folder.getItem(0);
            setTabIcon(item, error, tabs);	        
        }
    }

	/**
	 * Synchronize the buttons to the current state
	 */
	private void updateButtons() {
		// Save needs unsaved changes and a passing canSave. Revert needs only unsaved changes.
		boolean dirty = isDirty();
		getApplyButton().setEnabled(dirty && canSave());
		getRevertButton().setEnabled(dirty);
		// The workbench reads isDirty again, so the "*" on the tab and File > Save follow these buttons.
		getConfigurationContainer().firePropertyChange(ConfigurationsView.PROP_DIRTY);
	}
	
	/**
	 * Set the icon on the given tab item
	 * @param tabItem the tab item to set the icon on
	 * @param error whether an error is present
	 * @param tab the tab associated with the tab item
	 */
	private void setTabIcon(CTabItem tabItem, boolean error, AbstractTab tab) {
		Image image = null;
		if(error) image = tab.getImage();
		else image = tab.getImage();
        tabItem.setImage(image);
	}

    /**
     * Sets the input for this viewer's model.
     * Does not force a refresh and will conserve
     * the selection if the selection is reusable.
     * 
     * @see org.eclipse.jface.viewers.Viewer#setInput(java.lang.Object)
     */
    public void setInput(Object newInput) {
        // A null input is acted on only when there was an input before. An input equal to the
        // current one is ignored, so selecting the same model again does not rebuild the tabs.
        if(newInput == null) {
            if(input == null) {
                return; // ignore
            }
            inputChanged(newInput); 
        }
        else if(input == null || !input.equals(newInput)) {
            inputChanged(newInput);
        }
    }

	/**
	 * Sets the new input for the viewer.
	 * 
	 * @param newInput new input
	 */
	protected void inputChanged(final Object newInput) {
	    // Must run before input changes, because unregisterListener finds the old model through
	    // getOriginal. The new model is registered only after its tabs are shown.
	    unregisterListener();
		if(getShell() != null && !getShell().isDisposed()) {
			// Assigned before the runnable is built, because the runnable reads the field rather
			// than newInput.
			input = newInput;
			Runnable r = new Runnable() {
			    public void run() {
					try {
						if(input instanceof Model) {
						    originalConfig = (Model) input;
						    workingCopy = originalConfig.getWorkingCopy();
						    displayInstanceTabs();
						    registerListener();
						} else {
						    setNoInput();
						    refreshStatus(); // refresh the status area
						}   
						// Turns drawing back on after showTabsFor turned it off. The catch branch
						// below does the same so the area is never left frozen.
						setRedraw(true);
					} catch(Exception e) {
					    setNoInput();
					    setRedraw(true);
					}		
				}
			};	
			// showWhile runs the runnable synchronously on the calling UI thread, under a busy
			// cursor.
			BusyIndicator.showWhile(getShell().getDisplay(), r);   
		}		
	}
	
	private void setNoInput() {
	    originalConfig = null;
	    workingCopy = null;	
	    disposeExistingTabs();
	    updateButtons();
	    updateVisibleControls(false);
	    description = ""; //$NON-NLS-1$					
	}	
	
	private void updateVisibleControls(boolean visible) {
		getApplyButton().setVisible(visible);
		getRevertButton().setVisible(visible);
		getRunButton().setVisible(visible);
		if(getRunLabel() != null) getRunLabel().setVisible(visible);
		if (visible) {
			((StackLayout)tabPlaceHolder.getLayout()).topControl = tabComposite;
			tabComposite.layout();
		} else {
			((StackLayout)tabPlaceHolder.getLayout()).topControl = getStartedTab;
		}
		tabPlaceHolder.layout(true);
	}
	
	/**
	 * Sets focus to the name widget and the containing tab
	 */
	protected void setFocusOnName() {
	    nameWidget.setFocus();
	}

	ArrayList<String> getActiveOnTasks() {
		List<IDECPU> cpus = ProfileUtil.getTasks();
		HashSet<String> systasks = new HashSet<String>();
		for(IDECPU cpu : cpus) {
			systasks.add(cpu.toString());
		}
		String n = getOriginal().getName();
		// The same list object is cleared and refilled on every call, so a list returned earlier
		// changes with the next call.
		ontasks.clear();
		LaunchHistorySystem hsys = ProfileManager.getDefault().getLaunchHistorySystem();
		if(hsys != null){
			HashMap<String, LaunchHistory> m = hsys.getIdHistoryMap();
			if(m != null){
				Iterator<Map.Entry<String, LaunchHistory>> it = m.entrySet().iterator();
				while(it.hasNext()) {
					Map.Entry<String, LaunchHistory> e = it.next();
					LaunchHistory h = e.getValue();
					// A task counts only if its history names this configuration as active and it
					// is among the tasks ProfileUtil.getTasks reports now. History entries for
					// other tasks are skipped.
					if(h != null && h.getActive() != null &&  n.equals(h.getActive())) {
						if(systasks.contains(e.getKey()))
							ontasks.add(e.getKey());
					}
				}
			}
		}
		return ontasks;
	}
	/**
	 * Updates the activate button state and the list of tasks
	 * this configuration is active on.
	 */
	protected void updateActiveOn() {
		if (getConfigTabGroup() != null) {
			getConfigTabGroup().updateModelEnableState(getOriginal());
		}
		boolean isactive = getConfigurationContainer().isActiveModel(getOriginal());
		// Activate is enabled only when this configuration is not already the active model.
		getRunButton().setEnabled(!isactive);
	   	if (taskWidget == null || taskWidget.isDisposed()) {
    		return;
    	}
    	// A working copy with no name or an empty name leaves the active-on field blank.
    	if (getWorkingCopy() == null || getWorkingCopy().getName() == null || getWorkingCopy().getName().length() < 1) {
    		taskWidget.setText("");
    		return;
    	}
	   	
	   	ArrayList<String> ontasks = getActiveOnTasks();
		ArrayList<String> names = new ArrayList<String>(ontasks.size());
    	for(int i=0; i<ontasks.size(); i++) {
    		String n = ProfileUtil.getName(ProfileUtil.getTaskProxy(ontasks.get(i)));
    		if(n == null || n.length() <= 0) continue;
        	names.add(n);
    	}
		String[] ar = names.toArray(new String[names.size()]);

    	// Names are sorted and joined with "; ", so tasks named "b" and "a" show as "a; b".
    	Arrays.sort(ar);
		StringBuffer sb = new StringBuffer();
    	for(int i=0; i<ar.length; i++) {
    		if(sb.length() > 0) sb.append("; ");
    		sb.append(ar[i]);
    	}

    	taskWidget.setText(sb.toString());
	   	
	}
	/**
	 * Only a real change is passed to the widget, so repeated calls with the same value do not
	 * stack up.
	 */
	private void setRedraw(boolean b) {
		if(redraw != b) {
			redraw = b;
			visibleArea.setRedraw(redraw);
		}
	}
	protected void displayInstanceTabs() {
		initializingTabs = true;
		try {
			showInstanceTabsFor();
		} 
		catch(Exception e) {
		    initializingTabs = false;
		    return;
		}
		updateVisibleControls(true);
		// setText fires the modify listener. Because initializingTabs is still set, refreshStatus
		// does not update the container during it.
		nameWidget.setText(getWorkingCopy().getName());
		TabGroup tabGroup = getConfigTabGroup();
		if (tabGroup == null) {
		    initializingTabs = false;
		    return;
		}
		tabGroup.initializeFrom(getWorkingCopy());
		updateActiveOn();
		nameWidget.setText(getWorkingCopy().getName());
		
		// Make note of the currently selected tab page
		currentTabIndex = getTabFolder().getSelectionIndex();
		// Reset
		initializingTabs = false;
		
		if (!visibleArea.isVisible()) {
			visibleArea.setVisible(true);
		}
		refreshStatus();
	}	
		
	private void showInstanceTabsFor() {
		// An existing tab group is kept when the input switches to another Model. Only the values
		// are reloaded, through initializeFrom in displayInstanceTabs. A new group is built only
		// after disposeTabGroup has cleared this field, as in setNoInput.
		if (configTabGroup != null) {
		    return;
		}
		// Records the kind of the tab shown before rebuilding, so the same kind can be selected
		// again afterwards.
		Class<?> tabKind = null;
		if (getActiveTab() != null) {
			tabKind = getActiveTab().getClass();
		}
		TabGroup group = null;
		try {
			group = createGroup();
		} catch (CoreException e) {
			return;
		}
		showTabsFor(group);
		configTabGroup = group;
	    AbstractTab tabs = getTabs();
	    setActiveTab(tabs);
	    if (tabs != null && tabs.getClass().equals(tabKind)) {
	        setActiveTab(tabs);
	    }
	}
	
    private void showTabsFor(TabGroup tabGroup) {
        // Drawing stays off until inputChanged calls setRedraw(true) once the tabs are filled in.
        setRedraw(false);
        disposeExistingTabs();
        // Must be assigned after disposeExistingTabs, because that call ends in disposeTabGroup,
        // which sets configTabGroup back to null.
        configTabGroup = tabGroup;
        AbstractTab tabs = tabGroup.getTabs();
        CTabItem tab = null;
        String name = EMPTY_STRING;
        CTabFolder folder = getTabFolder();
        if (tabs != null) {
            tab = new CTabItem(folder, SWT.BORDER);
			name = tabs.getName();
            if (name == null) {
				name = "Tab 1"; //$NON-NLS-1$
			}
			tab.setText(name);
			Image image = tabs.getImage();
			tab.setImage(image);
            // The control is created with the folder as parent, because a CTabItem can only show a
            // control that is a child of its folder.
            tabs.createControl(tab.getParent());
            Control control = tabs.getControl();
            if (control != null) {
                tab.setControl(control);
            }
        }       
    }	

	protected TabGroup createGroup() throws CoreException {
	    // Slot 0 receives the created group and slot 1 any exception. An array is used because the
	    // anonymous Runnable cannot assign a local variable of this method.
	    final Object[] finalArray = new Object[2];
		Runnable runnable = new Runnable() {
			public void run() {
			TabGroup tabGroup = null;
				try {
					tabGroup = new TabGroup();
					finalArray[0] = tabGroup;
				} catch (Exception ce) {
					finalArray[1] = ce;
					return;
				}
				tabGroup.createTabs(getConfigurationContainer());
				AbstractTab tabs = tabGroup.getTabs();
				if (tabs != null) {
		        	tabs.setLaunchConfigurationDialog(getConfigurationContainer());
		        }			
		    }
		};
		BusyIndicator.showWhile(getControl().getDisplay(), runnable);
		if (finalArray[1] != null) {
			throw (CoreException) finalArray[1];
		}
		return (TabGroup) finalArray[0];
	}
	
	public void setSelection(ISelection selection, boolean reveal) {
	    if (getWorkingCopy() == null || !(selection instanceof IStructuredSelection)) {
	        return;
	    }
		IStructuredSelection structuredSelection = (IStructuredSelection)selection;
		Object object = structuredSelection.getFirstElement();
		if (object instanceof AbstractTab) {
			AbstractTab tab = getTabs();
			CTabFolder folder = getTabFolder();
			if (tab != null && tab.equals(object)) {
				currentTabIndex = 0;
				folder.setSelection(0);
			}

		}
	}
	
	public AbstractTab getTabs() {
		if(getConfigTabGroup() != null) {
			return getConfigTabGroup().getTabs();
		}
		return null;
	}

	/**
	 * @return the active launch configuration tab or null
	 */
	public AbstractTab getActiveTab() {
		// The single tab counts as active only while the folder has a selected page.
		AbstractTab list = getTabs();
		if (getTabFolder() != null && list != null) {
			int pageIndex = getTabFolder().getSelectionIndex();
			if (pageIndex >= 0) {
				return list;
			}
		}
		return null;
	}

 	/**
	 * Returns whether the underlying config has been
	 * modified/saved
	 * @return if the underlying config has
	 * been modified/saved
	 */
	public boolean isDirty() {
	    // A copy with no original is new and so always dirty. Otherwise its own dirty flag wins,
	    // and only then are the contents compared with the original.
	    ModelCopy workingCopy = getWorkingCopy();
		if (workingCopy == null) {
			return false;
		}
		if (workingCopy.getOriginal() == null) {
		    return true;
		}
		if (workingCopy.isDirty()) {
			return true;
		}
		
		Model original = getOriginal();
		if (original == null) {
			return true;
		}
		return !original.contentsEqual(workingCopy);
	}
	
	/**
	 * Updates the status in this dialog
	 */
	protected void refreshStatus() { //refresh container
	    if (!initializingTabs) {
	        getConfigurationContainer().updateButtons();
	        getConfigurationContainer().updateMessage();
	    }
	}
	
	/**
	 * Return the configuration container this viewer is contained in
	 * @return ConfigurationsView
	 */
	protected ConfigurationsView getConfigurationContainer() {
		return configContainer;
	}	
	
	/**
	 * Returns the original configuration.
	 * @return the original configuration
	 */
	protected Model getOriginal() {
		return originalConfig;
	}
	
	/**
	 * Returns the working copy of the current launch configuration
	 * @return ModelCopy
	 */
	protected ModelCopy getWorkingCopy() {
		return workingCopy;
	}	
	
	/**
	 * Whether the user can save the changes to an underlying config
	 * @return whether the user can save the changes to an underlying config
	 */
	public boolean canSave() {
	    if (initializingTabs) {
	        return false;
	    }
	    // check name field
		if (localErrorMessage != null) {
			return false;
		}
		
		// check tabs
	    AbstractTab tabs = getTabs();
		if (tabs == null) {
			return false;
		}
		
		if (!tabs.canSave()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the current error message or <code>null</code> if none.
	 * 
	 * @return the current error message or <code>null</code> if none
	 */
	public String getErrorMessage() {
	    // No message is reported while tabs are initializing or when there is no working copy.
	    if (initializingTabs) {
	        return null;
	    }
	    if (getWorkingCopy() ==  null) {
	        return null;
	    }
		
		// local error message
		if (localErrorMessage != null) {
			return localErrorMessage;
		}
		
		AbstractTab activeTab= getActiveTab();
		if (activeTab == null) {
			return null;
		}
		return activeTab.getErrorMessage();
	}	
	
	/**
	 * Returns the current message or <code>null</code> if none.
	 * 
	 * @return the current message or <code>null</code> if none
	 */
	public String getMessage() {
	    if (initializingTabs) {
	        return null;
	    }
		// The tab's own message, if any, replaces the description, which setNoInput clears to an
		// empty string.
		String	message= description;
		
		AbstractTab tab= getActiveTab();
		if (tab != null) {
			String tabMessage= tab.getMessage();
			if (tabMessage != null) {
				message= tabMessage;
			}
		}
		
		return message;
	}
	
	   /**
     * Dispose of the current tabs for this dialog
     */
    private void disposeExistingTabs() {
        // While set, handleTabSelected ignores selection events raised as the folder goes away.
        // The whole folder is disposed and rebuilt rather than having its items removed, and
        // disposing it also disposes the tab controls parented to it.
        disposingTabs = true;
        tabFolder.dispose();
        tabFolder = null;
        // tabFolder was nulled just above, so createTabFolder builds a fresh empty folder in the
        // same parent.
        createTabFolder(tabComposite);
        disposeTabGroup();
        disposingTabs = false;
    }

	public TabGroup getConfigTabGroup() {
		return configTabGroup;
	}
	
	/**
	 * Handles a change of the selected tab in the tab folder
	 */
	protected void handleTabSelected() {
	    if (disposingTabs || initializingTabs) {
	        return;
	    }
		AbstractTab tabs = getTabs();
		// Acts only when the selected page really changed. A currentTabIndex of -1 means no page
		// was recorded yet, so deactivated and activated are skipped on that first selection.
		if (currentTabIndex != getTabFolder().getSelectionIndex()) {
			if(tabs != null && currentTabIndex <= 0 ) {
				if (currentTabIndex != -1) {
					// an event for new tab selected
					ModelCopy wc = getWorkingCopy();
					if(wc != null) {
						tabs.deactivated(wc);
						getActiveTab().activated(wc);
					}
				}
				currentTabIndex = getTabFolder().getSelectionIndex();
				SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
				fireSelectionChanged(event);
			}
		}
	}

	protected void handleNameModified() {
		String newName= nameWidget.getText().trim();
	    
	    String oldName = null;
		if (getOriginal() != null) {
			oldName = getOriginal().getName();
		}
		// A name equal to the original's clears the error without renaming. Any other name is
		// verified first, and the working copy is renamed only if verification returns no message.
		if (oldName != null && oldName.equals(newName)) {
			localErrorMessage = null;
		}
		else if (getWorkingCopy() != null) {
		    localErrorMessage = getWorkingCopy().verifyName(newName);
		    if (localErrorMessage == null) {
		        getWorkingCopy().rename(newName);
		    }
		} else {
		    localErrorMessage = null;
		}
			
		refreshStatus();
	}
	
	/**
	 * Saves current config.
	 */
	protected void handleApplyPressed() {
		ModelCopy wc = getWorkingCopy();
		if (wc == null) {
			return;
		}
		
		try {
			String name = nameWidget.getText();
			String trimmed = name.trim();
			// Raised before the name is written back and the tabs applied. The setText below fires
			// the modify listener, and while this flag is set refreshStatus, refresh and canSave
			// all back off. It is lowered again before isDirty and doSave run.
			initializingTabs = true;
			if (!name.equals(trimmed)) {
				nameWidget.setText(trimmed);
			}
			getWorkingCopy().rename(trimmed);
			getConfigTabGroup().performApply(getWorkingCopy());
			initializingTabs = false;
			if (isDirty()) {
				wc.doSave();
			}
	        // update buttons
	        updateButtons();
		}
		catch(CoreException e) {
			MessageDialog.openError(getShell(), "Configuration Save", e.getMessage());
		}
	}
	      
	/**
	 * Reverts current config.
	 */
	protected void handleRevertPressed(boolean trashWorkingCopy) {
	    Model o = getOriginal();
	    if (trashWorkingCopy && o != null) {
	        o.trashWorkingCopy();
	    }
		// Calls inputChanged directly instead of setInput. setInput ignores an input equal to the
		// current one, and here the same Model has to be reloaded.
		inputChanged(o);
		if(o != null) {
		    ModelCopy wc = o.getWorkingCopy();
		    if (wc != null) {
		        // The reload leaves a fresh working copy. It is marked clean so Save and Revert
		        // start disabled.
		        wc.resetDirty();
		        updateButtons();
		    }
		}
	}
	protected void handleRunPressed(boolean noprompt) {
		 // The configuration is recorded as active for the task being shown only when performRun
		 // reports success.
		 boolean ans = getConfigTabGroup().performRun(noprompt);
		 Model x = getOriginal();
		 if(x != null && ans) {
			 LaunchHistory h = configContainer.getLaunchHistory(configContainer.showingTask);
			 if(h != null) {
				 h.changeActive(x.getName());
			 }
		 }
	}
    /**
	 * @param tab the tab to be active
	 */
	public void setActiveTab(AbstractTab tab) {
		AbstractTab configurationTab = getTabs();
    	if (configurationTab != null && configurationTab.equals(tab)) {
    		setActiveTab(0);
    		return;
    	}

	}
	
	/**
	 * @param index index of the tab to be active
	 */
	public void setActiveTab(int index) {
		// Only index 0 is accepted, since the folder never holds more than one tab.
		if (index >= 0 && (index < 1)) {
			getTabFolder().setSelection(index);
			handleTabSelected();
		}
	}
	
    /**
     * Registers the property change listener on the original config.
     */
    void registerListener() {
        if (getOriginal() != null) {
            // Paired with unregisterListener in inputChanged and in the dispose listener, so at
            // most the current original holds this listener.
            getOriginal().addPropertyChangeListener(this);
        }
    }
    
    /**
     * Unregisters the property change listener from the original config.
     */
    void unregisterListener() {
        if (getOriginal() != null) {
            getOriginal().removePropertyChangeListener(this);
        }
    }     

    /**
     * Updates the name widget when the original config is renamed.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Reacts only to a "name" change on the current original. The update is posted with
        // asyncExec to run on the UI thread, and the runnable checks the source again because the
        // input may have changed before it runs.
        if (evt.getSource() == getOriginal() && evt.getPropertyName().equals(Model.NAME)) {
            final PropertyChangeEvent event = evt;
            Display display= PlatformUI.getWorkbench().getDisplay();
            if (display != null && !display.isDisposed()) {
                display.asyncExec(new Runnable() {
                    public void run() {
                        if (event.getSource() == getOriginal() && getWorkingCopy() != null) {
                            String newName= getWorkingCopy().getName();
                            if (nameWidget != null && !nameWidget.isDisposed()) {
                                // Skipping an unchanged text avoids firing the modify listener,
                                // and so handleNameModified, for nothing.
                                if (!nameWidget.getText().equals(newName)) {
                                	nameWidget.setText(newName);
                                }
                            }                                              
                        }
                    }
                });
            }
        }
    }    
	
}
