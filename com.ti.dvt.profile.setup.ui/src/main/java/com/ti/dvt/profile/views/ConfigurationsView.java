package com.ti.dvt.profile.views;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.profile.HelpContextID;
import com.ti.dvt.profile.LaunchHistory;
import com.ti.dvt.profile.LaunchHistorySystem;
import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.ModelCopy;
import com.ti.dvt.profile.ModelSystem;
import com.ti.dvt.profile.PersistenceUtil;
import com.ti.dvt.profile.ProfileManager;
import com.ti.dvt.profile.ProfileUtil;
import com.ti.dvt.profile.setup.ui.Activator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ViewForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * 
 * Creates the top level view, with its two parts.
 */
public class ConfigurationsView  extends ViewPart implements ISaveablePart 
{
	SashForm sashForm;
	ViewForm viewForm;
	Composite viewFormContents;
	FilteredTree tree;
	Action createConfigAction;
	Action deleteConfigAction;
	Action copyConfigAction;
	TabGroupViewer tabGroupViewer;
	LaunchHistoryListener historyListener = new LaunchHistoryListener();
	/**
	 * Disposed when the sash form is disposed.
	 */
	ArrayList<Image> toDelImages = new ArrayList<Image>(4);
	ArrayList<Font> toDelFonts = new ArrayList<Font>(3);
	DSListener dsListener = new DSListener();
	/**
	 * Becomes null when the shown session goes away; the empty string means no task.
	 */
	String showingTask = "";
	String showingTaskType = "";
	/**
	 * Set by addDefaultConfig and cleared once the added configuration is first selected.
	 */
	boolean activateDefaultConfig = false;
	
	/**
	 * Default no-op constructor.  Do not call directly.
	 */
	public ConfigurationsView()
	{
		super();
	}
	
	public void createPartControl(Composite parent)
	{
	    // Provide a top composite to handle margins.
	    Composite topComp = new Composite(parent, SWT.NONE);
	    GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true);
	    topComp.setLayoutData(gd);
	    GridLayout topLayout = new GridLayout(2,false);
	    topLayout.marginHeight = 5;
	    topLayout.marginWidth = 5;
	    topComp.setLayout(topLayout);
	    gd = new GridData(SWT.FILL,SWT.FILL,true,true);
	    // The sash spans both columns of the two-column top layout.
	    gd.horizontalSpan = 2;

	    sashForm = new SashForm(topComp,SWT.SMOOTH);
	    sashForm.setOrientation(SWT.HORIZONTAL);
	    sashForm.setLayoutData(gd);
  	    sashForm.setFont(parent.getFont());
  	    sashForm.setVisible(true);  	    

	    // composite for top 
	    Control selectionControl = createSelectionArea(sashForm);
	    gd = new GridData(GridData.FILL_VERTICAL);
	    selectionControl.setLayoutData(gd);

	    // composite for bottom
	    Control editAreaComp = createConfigEditArea(sashForm);
	    gd = new GridData(SWT.FILL,SWT.FILL,true,true);	    
	    editAreaComp.setLayoutData(gd);
	    
 	    // The tree gets one quarter of the width and the edit area three quarters.
 	    sashForm.setWeights(new int[]{1,3});

	    // Listen to session changes
	    IDE ide = IDEAdapterManager.getCurrentIDE();
	    if (ide != null)
	    	ide.addEventListener(dsListener);
	    
	    // Listen to the dispose of the sash form.
	    sashForm.addDisposeListener(disposeListener);
	    
	    // Set the help context.
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(topComp, HelpContextID.SETUP_HELP_CONTEXT);
	    PlatformUI.getWorkbench().getHelpSystem().setHelp(sashForm, HelpContextID.SETUP_HELP_CONTEXT);
		
	    // Load or create the configurations (adding the default config as needed)
	    showingTask = ProfileUtil.getTaskFullName();
		showingTaskType = ProfileUtil.getTargetType();
		// A view input is set only while a task is shown. A null input disables the tree and its
		// toolbar.
		if (showingTask != null && showingTask.length() > 0)
		{
			addDefaultConfig();
			setViewInput(ProfileManager.getDefault().getModelSystem());
		}
		else
			setViewInput(null);
	}

	// Used to detect when i'm shutting down (so i can save Launch History)
	DisposeListener disposeListener = new DisposeListener() 
	{
		public void widgetDisposed(DisposeEvent e)  
		{
			// If the sash form is being disposed, we're disposing this part.
			if (e.widget == sashForm) {
				// Stop listening to the current launch history before it is saved.
				historyListener.listenToHistory(null);
				// Write it out if there are changes
				PersistenceUtil.saveHistoryToStorage(ProfileManager.getDefault().getLaunchHistorySystem());
			    IDE ide = IDEAdapterManager.getCurrentIDE();
			    if (ide != null)
			    	ide.removeEventListener(dsListener);
			    
			    // Images and fonts made by TreeDecorator are SWT resources and must be disposed
			    // explicitly. An exception stops the remaining disposals, but both lists are still
			    // cleared.
			    try {
					for (int i = 0; i < toDelImages.size(); i++)
						toDelImages.get(i).dispose();
					for (int i = 0; i < toDelFonts.size(); i++)
						toDelFonts.get(i).dispose();
			    }
			    catch (Exception ex) {}
			    toDelImages.clear();
			    toDelFonts.clear();
			}
		}
	};
    
    class DSListener implements IDE.IIDEEventListener
    {
    	// Sessions already seen, so the first attach of a session can be detected.
    	HashSet<String> seenSessions = new HashSet<String>();

    	public void onIDEEvent(int event, String sessionName) {
    		switch (event) {
    		  case 5:
    			// There is a new session for such-a-such target.
      			if (sessionName == null && showingTask == null)
        				return;
        			if (sessionName != null && sessionName.equals(showingTask))
        				return; // All set.
                    
        			// We have a new session.
        			showingTask = ProfileUtil.getTaskFullName();
        			showingTaskType = ProfileUtil.getTargetType();
        			
        			boolean clickRun = false;
        			// seenSessions remembers session names already seen, so clickRun is true only the
        			// first time a given session arrives.
        			if (! seenSessions.contains(sessionName))
        			{
        				seenSessions.add(sessionName);
        				clickRun = true;
        			}
       		    	handleDebugSessionChange(true, true, clickRun);
        		break;
    		  case 7:
      			if (sessionName == null && showingTask == null)
    				return;
    			if (sessionName != null) {
    				// A removal of a particular session.  Need to make sure this session is the one
    				// we're listening to.  If it isnt, then we have nothing to do.
        			LaunchHistorySystem hsys = ProfileManager.getDefault().getLaunchHistorySystem();
        			if (hsys != null)
        			{
        				LaunchHistory h = hsys.getHistory(sessionName);
        				if (h != null)
        				{
        					// The active configuration of the removed session's history is cleared
        					// even when that session is not the one being shown.
        					h.changeActive("");	// clear the active name.		
        				}
        			}
    				
    				if (! sessionName.equals(showingTask))
    					return;
    			}
    			// There are no more sessions.  
    			showingTask = null;
    			showingTaskType = null;
    			// Forgetting the name lets a later arrival of the same session count as a first
    			// arrival again.
    			seenSessions.remove(sessionName);
    			
    			handleDebugSessionChange(false, true, false);
        		break;
    		}
    	}

    	void handleDebugSessionChange(final boolean addDefault, final boolean save, final boolean clickRun)
    	{
    		// The display comes from the workbench; failures to schedule the update are ignored.
    		try {
				Display display = PlatformUI.getWorkbench().getDisplay();
				if (display == null || display.isDisposed())
					return;
				// SWT widgets may only be touched on the display thread, so the update is queued
				// there. By the time it runs the part may already be disposed, which is checked
				// first.
				display.asyncExec(new Runnable() {
					public void run()
					{
						if (sashForm == null || sashForm.isDisposed())
							return;
						// History is written out before addDefaultConfig can add a model and before
						// the view input is reset.
						PersistenceUtil.saveHistoryToStorage(ProfileManager.getDefault().getLaunchHistorySystem());
						if (addDefault)
		     				addDefaultConfig();	// Add the config 'active' selected.
						if (showingTask != null && showingTask.length() > 0)
							setViewInput(ProfileManager.getDefault().getModelSystem());
						else
							setViewInput(null);
					}
				});
    		}
    		catch (Exception ex) {}
    	}
    };

	Control createSelectionArea(Composite parent)
	{
		// Use a view form.
		viewForm = new ViewForm(parent,SWT.FLAT|SWT.BORDER);
		
		// The top left corner has a toolbar.
        ToolBar toolBar = new ToolBar(viewForm,SWT.FLAT);
        toolBar.setBackground(parent.getBackground());
        ToolBarManager toolBarManager = new ToolBarManager(toolBar);
        viewForm.setTopLeft(toolBar);

        // Setup the layout of the view form.
		GridData gd = new GridData(SWT.FILL,SWT.FILL,true,true);
		viewForm.setLayoutData(gd);
		
		// View form Contents: A filtered tree.
		viewFormContents = new Composite(viewForm, SWT.FLAT);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginHeight = 5;
		gridLayout.marginWidth = 5;
		viewFormContents.setLayout(gridLayout);
		PatternFilter treePatternFilter= new PatternFilter();
	    tree = new FilteredTree(viewFormContents, SWT.SINGLE | SWT.H_SCROLL|SWT.V_SCROLL,
	    		treePatternFilter, true);
		TreeViewer viewer = tree.getViewer();

	    // Setup Jface stuff for the tree.
		viewer.setContentProvider(new SystemContentProvider());
	    viewer.setLabelProvider(new TreeDecorator());
	    viewer.addFilter(new TargetFilter());
	    viewer.setSorter(new ViewerSorter());
	    Control control = viewer.getControl();
	    gd = new GridData(SWT.FILL,SWT.FILL,true,true);
	    control.setLayoutData(gd);
	    
	    viewForm.setContent(viewFormContents);
	    
	    // Setup the actions, add to the toolbar.
		createConfigAction = new Action("New") 
		{ 
	      public void run()
	      {
	    	  doNewConfig();
	      }
		};
	    createConfigAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/new_config.gif"));
	    createConfigAction.setToolTipText("Create a new configuration");
	    toolBarManager.add(createConfigAction);

		deleteConfigAction = new Action("Delete")
		{
		  public void run()
		  {
			  doRemoveConfig();
		  }
		};
		deleteConfigAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/delete_config.gif"));
		deleteConfigAction.setToolTipText("Delete the selected configuration");
	    toolBarManager.add(deleteConfigAction);

		copyConfigAction = new Action("Copy")
		{
		  public void run()
		  {
			  doCopyConfig();
		  }
		};
		copyConfigAction.setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/copy_config.gif"));
		copyConfigAction.setToolTipText("Duplicate a configuration from the selected configuration");
	    toolBarManager.add(copyConfigAction);
	    toolBarManager.update(true);
	    
	    MenuManager menuMgr = new MenuManager("#PopupMenu");
	    // The menu is emptied before each showing and refilled by the listener below, so the three
	    // actions appear exactly once.
	    menuMgr.setRemoveAllWhenShown(true);
	    menuMgr.addMenuListener(new IMenuListener() {
	        public void menuAboutToShow(IMenuManager mgr)
	        {
	      	  mgr.add(createConfigAction);	      	  
	      	  mgr.add(deleteConfigAction);
	      	  mgr.add(copyConfigAction);
	        }});
	    Menu menu = menuMgr.createContextMenu(viewer.getControl());
	    viewer.getControl().setMenu(menu);
	    
	    updateActions();


	    tree.getViewer().addPostSelectionChangedListener(new ISelectionChangedListener() {
	    	 
	    	  public void selectionChanged(SelectionChangedEvent event) {
	    		  updateActions();
	    		  handleConfigurationSelectionChanged(event);
	    	  }
	    	});
 
		// Show controls as disabled if the viewer has no input.
		setUIEnabled(tree.getViewer().getInput() != null);
	    
	    return viewForm;
	}
	
	void setUIEnabled(boolean enable)
	{
		if (viewForm != null && !viewForm.isDisposed())
			viewForm.setEnabled(enable);
		// The list background color is used whether the UI is enabled or disabled.
		int color = SWT.COLOR_LIST_BACKGROUND;
		if (viewFormContents != null && !viewFormContents.isDisposed())
	    	viewFormContents.setBackground(viewFormContents.getDisplay().getSystemColor(color));	    	
		if (tree != null && !tree.isDisposed()) {
	    	tree.setBackground(tree.getDisplay().getSystemColor(color));
	    	tree.setEnabled(enable);
		}
	}
	
	void updateActions()
	{
	    ISelection x = tree.getViewer().getSelection();
	    if (x instanceof IStructuredSelection) {
	    	IStructuredSelection sel = (IStructuredSelection)x;
	    	Object o = sel.getFirstElement();
	    	Object[] l = sel.toArray();
	    	
	    	createConfigAction.setEnabled(true);
	    	Model cfg = null;
	    	if (o instanceof TreeNode) {
		    	Object rep = ((TreeNode)o).getRep();
		    	if (rep instanceof Model)
		    		cfg = (Model)rep;
	    	}
	    	deleteConfigAction.setEnabled(cfg != null);	// can only destroy existing configs
	    	// Copy needs exactly one selected configuration.
	    	copyConfigAction.setEnabled(cfg != null && l.length == 1);
	    }
	}
	
	void doNewConfig()
	{
	    ISelection sel = tree.getViewer().getSelection();
	    Object input = getViewInput();
		if (input instanceof ModelSystem && sel instanceof IStructuredSelection ) {
			ModelSystem sys = (ModelSystem)input;
			Model m = new Model();
			m.setName(sys.generateConfigName());
			String targetType = ProfileUtil.getTargetType();
			if (targetType != null)
				m.setTargetType(targetType);
			sys.add(m);
		}
	}

	/**
	 * Guts for initiating removing a configuration.
	 */
	void doRemoveConfig()
	{
	    ISelection sel = tree.getViewer().getSelection();
	    Object input = getViewInput();
		if (input instanceof ModelSystem && sel instanceof IStructuredSelection ) {
			Object[] items = ((IStructuredSelection)sel).toArray();
			if (items == null || items.length < 1)
				return;

			// Nothing is deleted unless the user confirms.
			if (! MessageDialog.openQuestion(getSite().getShell(),
					"Configuration Deletion",
		    "Do you wish to delete the selected configuration?"))
						return;
			
			ArrayList<Model> list = new ArrayList<Model>(items.length);
			for (int i = 0; i < items.length; i++) {
				if (items[i] instanceof TreeNode) 
				{
					Object rep = ((TreeNode)items[i]).getRep();
					if (rep instanceof Model) {
						list.add((Model)rep);
						// A model whose file cannot be deleted stays in the system, and the user is told.
						try { ((Model)rep).delete(); }
						catch (CoreException ex) {
							list.remove(rep);
							MessageDialog.openError(getSite().getShell(), "Configuration Deletion", ex.getMessage());
						}
					}
				}
			}
			Model[] models = new Model[list.size()];
			list.toArray(models);
			((ModelSystem)input).remove(models);
		}
	}
	
	void doCopyConfig()
	{
	    ISelection sel = tree.getViewer().getSelection();
	    Object input = getViewInput();
		if (input instanceof ModelSystem && sel instanceof IStructuredSelection ) {
			Object e = ((IStructuredSelection)sel).getFirstElement();
			if (! (e instanceof TreeNode))
				return;
			Object rep = ((TreeNode)e).getRep();
			if (! (rep instanceof Model))
				return;
			
			// Create a copy of the config with a new name.
			try {
				// Make up a name for the copy.
				String name = ((ModelSystem)input).generateConfigName();
				// Copy it.
				ModelCopy copy = ((Model)rep).copy(name);
				if (copy == null)
					return;
				((ModelSystem)input).add(copy);
			}
			catch (CoreException ex) {
				MessageDialog.openError(getSite().getShell(), "Configuration Copy", ex.getMessage());
			}
		}
	}
	
	void handleConfigurationSelectionChanged(SelectionChangedEvent event) 
	{
		// We need to be able to prompt the user if we have dirty input data.
		Object input = getTabGroupViewer().getInput();
		Object newInput = null;
		
		ISelection selection = event.getSelection();
		if (!selection.isEmpty()) 
		{
			if (selection instanceof IStructuredSelection) 
			{
				IStructuredSelection structuredSelection = (IStructuredSelection)selection;
				if (structuredSelection.size() == 1) 
				{
					newInput = structuredSelection.getFirstElement();
					if (newInput instanceof TreeNode)
						newInput = ((TreeNode)newInput).getRep();
				}
			}
		}
		// Reselecting the configuration already in the editor must not prompt about unsaved
		// changes.
		if (isEqual(input, newInput))
			return;

		// Check if there are unsaved changes.
		TabGroupViewer viewer = getTabGroupViewer();
		// At this point we may have a fake or a real item.  We need to know whether the item is real or fake.
		Model original = viewer.getOriginal();
		// Edits to a configuration whose original no longer exists are dropped without asking.
		boolean deleted = false;
		if (original != null)
			deleted = ! original.exists();
		if (viewer.isDirty() && ! deleted) {
			// The old input is dirty and has a valid model item.
			boolean cansave = viewer.canSave();
			boolean selectOld = false;
			if (cansave) {
				int ret = showSaveChangesDialog();
				// showSaveChangesDialog returns 2 for yes and 3 for no; anything else is treated
				// as cancel.
				if (ret == 2)
					viewer.handleApplyPressed();
				else if (ret == 3)	// no
					viewer.handleRevertPressed(true);
				else 
					// "Cancel".  Since the view (at this point) is synchronized with the TabGroupViewer,
					// we need to select the previous selection from the view.
					selectOld = true;
			}
			else {
				// OK to discard changes?
				int ret = showDiscardChangesDialog();
				// showDiscardChangesDialog returns 3 for both "No" and a closed dialog, so only
				// "Yes" discards; anything else keeps the old selection.
				if (ret == 2)
					viewer.handleRevertPressed(true);
				else 
					// "Cancel".
					selectOld = true;
			}
			if (selectOld) {
				newInput = null;
				// Select the old input again in the view.
				if (tree.getViewer().getContentProvider() != null) 
				{
					// Reselect the previous input's node and return before setInput, so the editor
					// keeps the old dirty input. Without a content provider, the code falls
					// through and the editor is cleared.
					TreeNode node = ((TreeContentProvider)tree.getViewer().getContentProvider()).findNode(input, null, true);
					if (node != null)
						tree.getViewer().setSelection(new StructuredSelection(node));
					return;
				}
			}
		}
		
		viewer.setInput(newInput);
		
		if (newInput != null) {
			if (viewer.isDirty())
				viewer.handleApplyPressed();	// Save first.
			// activateDefaultConfig is set by addDefaultConfig and used once, on the first non-null
			// selection after it.
			if (activateDefaultConfig) {
				// This is a new config merely initiated by the entry into the view.
				// Activate it NOW.  It has no other effects.  Just makes config synch
				// with view selection...
				activateDefaultConfig = false;
				viewer.handleRunPressed(true);
			}
		}
	}
	
	protected boolean isEqual(Object o1, Object o2) {
		if (o1 == o2)
			return true;
		if (o1 == null)
			return false;
		return o1.equals(o2);
	}
	
	private int showSaveChangesDialog() 
	{
		// Get the name from the working copy
		String name = getTabGroupViewer().getWorkingCopy().getName();
		String message = MessageFormat.format("The configuration {0} has unsaved changes.  Do you wish to save them?", name);
		MessageDialog dialog = 
			new MessageDialog(getSite().getShell(), 
				"Save changes", null,
				message, MessageDialog.QUESTION,
				new String[] {
					IDialogConstants.YES_LABEL,
					IDialogConstants.NO_LABEL,
					IDialogConstants.CANCEL_LABEL
			},
			0);
		int ret = dialog.open();
		// Map the buttons: 2 = yes, 3 = no, 1 = cancel
		int val = 1;
		// open() returns the index of the pressed button: 0 is Yes and 1 is No. Any other result,
		// including Cancel, maps to 1.
		if (ret == 0)
			val = 2;
		else if (ret == 1)
			val = 3;
		return val;
	}
	
	private int showDiscardChangesDialog() 
	{
		// Get the name from the working copy
		String name = getTabGroupViewer().getWorkingCopy().getName();
		StringBuffer buffer = new StringBuffer();
		String message = MessageFormat.format("The configuration {0} has unsaved changes that cannot be saved because of the following error:\n", name);
		buffer.append(message);
		buffer.append(getTabGroupViewer().getErrorMessage());
		buffer.append("\nDo you wish to discard changes?\n");
		
		MessageDialog dialog = 
			new MessageDialog(getSite().getShell(), 
				"Discard changes", null,
				buffer.toString(), MessageDialog.QUESTION,
				new String[] {
					IDialogConstants.YES_LABEL,
					IDialogConstants.NO_LABEL
			},
			1);
		int ret = dialog.open();
		// Map the buttons: 2 = yes, 3 = no
		int val = 3;
		// Only Yes maps to 2; No or closing the dialog maps to 3.
		if (ret == 0)
			val = 2;
		return val;
	}

	class SystemContentProvider extends TreeContentProvider implements PropertyChangeListener
	{
		// Nodes of the models.
		ArrayList<TreeNode> hierarchy = new ArrayList<TreeNode>();

		// Listen to the model system and its models.
		public void registerInputListener(Object newInput)
		{
			super.registerInputListener(newInput);
			// Listening to the system gives add and remove events, and listening to each model
			// gives rename events. unregisterInputListener must undo the same set.
			if (newInput instanceof ModelSystem) {
				((ModelSystem)newInput).addPropertyChangeListener(this);
				// Listen to children too.
				ArrayList<Model> models = ((ModelSystem)newInput).getElements();
				for (int i = 0; i < models.size(); i++)
					models.get(i).addPropertyChangeListener(this);
			}
		}
		
		public void unregisterInputListener(Object oldInput)
		{
			super.unregisterInputListener(oldInput);
			if (oldInput instanceof ModelSystem) {
				((ModelSystem)oldInput).removePropertyChangeListener(this);
				// Remove listener on children too.
				ArrayList<Model> models = ((ModelSystem)oldInput).getElements();
				for (int i = 0; i < models.size(); i++)
					models.get(i).removePropertyChangeListener(this);
			}
		}

		// Builds a node for each model of the system under the root.
		protected void initialize(Object parent, TreeNode root)
		{
			if (parent instanceof ModelSystem) 
			{
				ModelSystem system = (ModelSystem)parent;
				TreeNode c;
				// hierarchy is rebuilt on each initialize, so it holds only nodes of the current
				// input. findModelNode and handleActiveEvent read it.
				hierarchy.clear();
				ArrayList<Model> items = system.getElements();
				for (int i = 0; i < items.size(); i++) {
					Model m = items.get(i);
	      			c = new TreeNode(Model.class, m);
	      			c.setDisplayText(m.getName());
	     				hierarchy.add(c);
				}
				Object[] elements = hierarchy.toArray();
				for (int i = 0; i < elements.length; i++) {
					Object x = elements[i];
					if (x instanceof TreeNode)
						root.addChild(-1, (TreeNode)x);
				}
	  		}
		}

		public void propertyChange(PropertyChangeEvent evt)
		{
			// Only add and remove events from the current view input are handled. A "remove" whose
			// old value is neither a Model nor a Model[] leads to a full refresh.
			if (evt.getSource() == ConfigurationsView.this.getViewInput()) {
				if (evt.getPropertyName().equals(ModelSystem.ADD)) {
					if (evt.getNewValue() instanceof Model)
						handleAddEvent((Model)evt.getNewValue());
				}
				else if (evt.getPropertyName().equals(ModelSystem.REMOVE)) {
					if (evt.getOldValue() instanceof Model)
						handleRemoveEvent((Model)evt.getOldValue());
					else if (evt.getOldValue() instanceof Model[])
						handleRemoveEvent((Model[])evt.getOldValue());
					else
						ConfigurationsView.this.refresh();
				}
			}
			else if (evt.getSource() instanceof Model) {
				if (evt.getPropertyName().equals(Model.NAME))
					handleNameEvent((Model)evt.getSource(), (String)evt.getOldValue());
			}
		}

		void handleAddEvent(Model m)
		{
			Object[] res = null;	// array[Integer, TreeNode], or null
			if (m != null) {
				// Need to create a new TreeNode as a child of the specified root
				m.addPropertyChangeListener(this);
				TreeNode c = new TreeNode(Model.class, m);
	  			c.setDisplayText(m.getName());
	 				hierarchy.add(c);
	  			res = new Object[]{Integer.valueOf(-1),c};	// Append on parent's list.
			}
			if (res != null && res.length == 2 && tree != null) {
				TreeNode parent = null;
				if (res[1] instanceof TreeNode)
					parent = ((TreeNode)res[1]).getParent();
		      // A newly built node has no parent yet, so it is appended under the invisible root
		      // (-1 means append) before the viewer refreshes.
		      if (parent == null && getInvisibleRoot() != null)
		      	getInvisibleRoot().addChild((Integer)res[0], (TreeNode)res[1]);
		      tree.getViewer().refresh(parent, false);
		      if (res[1] != null)
		      	tree.getViewer().setSelection(new StructuredSelection(res[1]),true);
	   	  }
		}

		void handleRemoveEvent(Model m)
		{
			Object[] res = null;	// in res, [0] is the affected parent, [1] is a TreeNode
			if (m != null) {
				m.removePropertyChangeListener(this);
				// Need to remove the treenode, if any, 
				Object[] result = removeModelNodes(new Model[]{m});
				// result[0] is the array of affected parents; only the first is kept for the
				// single-model refresh.
				Object parent = ((Object[])result[0])[0];
				res = new Object[]{parent, result[1]};
			}
			if (tree != null && res != null && res.length > 1) {
				Object refreshElement = res[0];
				if (res[0] == getInvisibleRoot())
					refreshElement = null;
				tree.getViewer().refresh(refreshElement, false);
				if (res[1] != null)
					tree.getViewer().setSelection(new StructuredSelection(res[1]),true);
			}
		}

		void handleRemoveEvent(Model[] ms)
		{
			if (ms != null) {
				for (int i = 0; i < ms.length; i++)
					ms[i].removePropertyChangeListener(this);
			}
			
			Object[] res = removeModelNodes(ms);

			if (tree != null && res != null && res.length > 1) {
				Object[] parents = (Object[])res[0];
				for (int i = 0; i < parents.length; i++) {
					Object refreshElement = parents[i];
					if (parents[i] == getInvisibleRoot())
						refreshElement = null;
					tree.getViewer().refresh(refreshElement, false);
				}
				if (res[1] != null)
					tree.getViewer().setSelection(new StructuredSelection(res[1]),true);
			}
		}
		
		public Object[] removeModelNodes(Model[] ms)
		{
			if (ms == null)
				return null;
			TreeNode toSel = null;
			HashSet<TreeNode> parents = new HashSet<TreeNode>();

			String targetType = ProfileUtil.getTargetType();
			// Both loops run backwards so that hierarchy.remove(i) never shifts an index still to
			// be visited. Because m counts down, m == 0 is the last model handled, so the node to
			// select is picked only after every other model has been taken out.
			for (int m = ms.length; --m >= 0; )
				for (int i = hierarchy.size(); --i >= 0; ) {
					TreeNode h = hierarchy.get(i);
					TreeNode n = findModelNode(ms[m], h, true);
					if (n != null)
					{
						if (h == n) {
							// Found in the hierarchy log?
							hierarchy.remove(i);
							if (m == 0) {
								// Get the new node to select.
 								TreeNode[] temp = new TreeNode[hierarchy.size()];
								hierarchy.toArray(temp);
								// temp is the hierarchy after removal, so index i now holds the
								// entry that followed the removed node.
								toSel = firstNodeNear(targetType, i, temp);
							}
						}
						if (n.getParent() != null) {
							TreeNode parent = n.getParent();
							parents.add(parent);
							int at = -1;
							if (m == 0 && toSel == null) {
								TreeNode[] children = parent.getChildren();
								// Record n's position among its siblings before removal. After
								// removeChild, that same index holds the next sibling, which is
								// where the search for a replacement selection starts.
								for (at = 0; at < children.length && children[at] != n; at++);
							}
			      		// If parent, remove it (notifies the parent), and break (only 1 can match a given model).
		   		  		parent.removeChild(n);
							// at stays -1 when no search was made, so a replacement is looked for
							// only for the last model handled and only if the hierarchy step above
							// found none.
							if (m == 0 && toSel == null && at >= 0) {
								TreeNode[] children = parent.getChildren();
								toSel = firstNodeNear(targetType, at, children);
							}
						}
						// A model has at most one node, so the scan of the hierarchy stops at the
						// first match.
						break;
					}
				}
		  	return new Object[]{parents.toArray(), toSel};
		}

		void handleNameEvent(Model m, String oldName)
		{
			TreeNode node = findModelNode(m);
			if (node != null) {
				node.setDisplayText(m.getName());
				tree.getViewer().update(node, null);
			}
		}
		
		// Scans thru our object registry for the corresponding node.
		TreeNode findModelNode(Model m)
		{
			for (int i = 0; i < hierarchy.size(); i++) {
				TreeNode node = findModelNode(m, hierarchy.get(i), true);
				if (node != null)
					return node;
			}
			return null;
		}

		// Scan under this node for one whose rep matches
		private TreeNode findModelNode(Model m, TreeNode startAt, boolean recursive)
		{
			if (startAt == null)
				return null;
			
			if (startAt.getRep() == m)
				return startAt;
			
			TreeNode[] children = startAt.getChildren();
			for (int i = 0; i < children.length; i++) {
				TreeNode n = children[i];
				if (! recursive) {
					if (n.getRep() == m)
						return n;
				}
				else {
					TreeNode temp = findModelNode(m, n, recursive);
					if (temp != null)
						return temp;
				}
			}
			return null;
		}
		
		/** 
		 * Return the first node, picked based on active target, with objects of a specific type to be selected.
		 */
		TreeNode firstNode()
		{
			// Get the new node to select.
			TreeNode[] temp = new TreeNode[hierarchy.size()];
			hierarchy.toArray(temp);
			return firstNodeNear(ProfileUtil.getTargetType(), 0, temp);
		}
		
		TreeNode firstNodeNear(String targetType, int around, TreeNode[] list)
		{
			// Scan positive from provided index
			for (int i = around; i >= 0 && i < list.length; i++) {
				TreeNode node = list[i];
				Object rep = node.getRep();
				if (rep instanceof Model)
				{
					String s = ((Model)rep).getTargetType();
					if (targetType != null && targetType.equals(s))
						return node;
				}
			}
			// Scan negative from provided index -1
			for (int i = around-1; i >= 0 && i < list.length; i--) {
				TreeNode node = list[i];
				Object rep = node.getRep();
				if (rep instanceof Model)
				{
					String s = ((Model)rep).getTargetType();
					if (targetType != null && targetType.equals(s))
						return node;
				}
			}

			return null;
		}
	}

	class TreeDecorator  extends LabelProvider implements IFontProvider
	{
		Image cfgImage = null;
		Font boldFnt = null;
		
		public String getText(Object obj) 
		{
			if (obj instanceof TreeNode)
			{
				Object rep = ((TreeNode)obj).getRep();
				String nodeText = ((TreeNode)obj).getDisplayText();
				if (rep instanceof Model && isActiveModel((Model)rep))
					nodeText = nodeText + "  [Active]";
				return nodeText;
			}
			else
				return obj.toString();
		}
			
		public Image getImage(Object obj) 
		{
			if (obj instanceof TreeNode)
			{
				Object rep = ((TreeNode)obj).getRep();
				if (rep instanceof Model) {
					// The icon is created once, on first use, and registered so it is disposed
					// with the part.
					if (cfgImage == null) {
						cfgImage = AbstractUIPlugin.imageDescriptorFromPlugin(
									Activator.PLUGIN_ID, 
									"icons/setup.gif").createImage();
						toDelImages.add(cfgImage);
					}
					return cfgImage;
				}
			}
			return super.getImage(obj);
		}
		
		public Font getFont(Object obj)
		{
			// We want to bold the font for config names which are "active on run"			
			if (obj instanceof TreeNode)
			{
				Object rep = ((TreeNode)obj).getRep();
				if (rep instanceof Model && isActiveModel((Model)rep)) 
					return getBoldFont();
			}
			return null;
		}
		
		Font getBoldFont()
		{
			if (boldFnt == null) {
				// The bold font is derived from the first FontData of the tree's font. If that
				// font is missing or disposed, null is returned and the default font is used.
				Font fnt = tree.getFont();
				if (fnt == null || fnt.isDisposed())
					return null;
				FontData fontData = fnt.getFontData()[0];
				fontData.setStyle(SWT.BOLD);
				boldFnt = new Font(null, fontData);
				// Registered so it is disposed when the part goes away.
				toDelFonts.add(boldFnt);
			}
			return boldFnt;
		}
	}
	
	class TargetFilter extends ViewerFilter
	{
		// see if the element actually matches the target family.
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			// Only nodes whose model has exactly the current target type are shown. A null target
			// type hides every node.
			if (element instanceof TreeNode)
			{
				Object rep = ((TreeNode)element).getRep();
				if (rep instanceof Model)
				{
					String s = ((Model)rep).getTargetType();
					String targetType = ProfileUtil.getTargetType();
					if (targetType != null && targetType.equals(s))
					{
						return true;
					}
				}
			}
			return false;
		}
	}
	
	// Displays as bolded the selected entry on the active task debug session LaunchHistory.
	class LaunchHistoryListener implements PropertyChangeListener
	{
		String historyTask = null;
		String activeConfig = null;
		
		public void propertyChange(PropertyChangeEvent evt)
		{
			if (evt.getSource() instanceof LaunchHistory) 
			{
				if (evt.getPropertyName().equals(LaunchHistory.ACTIVE))
					handleActiveEvent((LaunchHistory)evt.getSource(), (String)evt.getOldValue(), (String)evt.getNewValue());
			}
		}
		
		void handleActiveEvent(LaunchHistory history, String oldActive, String newActive)
		{
			if (tree == null || tree.getViewer() == null || tree.getViewer().getContentProvider() == null)
				return;
			TreeViewer viewer = tree.getViewer();
			ArrayList<TreeNode> hierarchy = ((SystemContentProvider)viewer.getContentProvider()).hierarchy;
			ArrayList<TreeNode> toUpdate = new ArrayList<TreeNode>();
			// A value of -1 means there is no name to look for (null or empty), so that side is
			// already settled; -2 means a node with that display text still has to be found. The
			// loop below stops once both values are -1 or higher.
			int oldIndex = oldActive == null || oldActive.length() == 0 ? -1 : -2;
			int newIndex = newActive == null || newActive.length() == 0 ? -1 : -2;
	
			for (int i = 0; i < hierarchy.size(); i++) 
			{
				TreeNode node = hierarchy.get(i);
				String text = node.getDisplayText();
				if (text.equals(oldActive)) 
				{
					toUpdate.add(node);
					oldIndex = toUpdate.size() - 1;
				}
				else if (text.equals(newActive)) 
				{
					toUpdate.add(node);
					newIndex = toUpdate.size() - 1;
				}
                // Stop as soon as both names are resolved. For example, oldActive "" starts at -1
                // and newActive "cfg2" starts at -2, so the loop runs until the node showing
                // "cfg2" is added to toUpdate.
                if (oldIndex >= -1 && newIndex >= -1) 
                {
						break;
				}
			}
			activeConfig = newActive;
			tree.getViewer().update(toUpdate.toArray(), null);
			getTabGroupViewer().updateActiveOn();
		}
		
		void listenToHistory(String target)
		{
			// The identity check covers both values being null; the equals check covers the same
			// name held in a different string.
			if (target == historyTask)
				return;
			if (historyTask != null && historyTask.equals(target))
				return;
			if (historyTask != null)
			{
				LaunchHistory history = getLaunchHistory(historyTask);
				if (history != null)
					history.removePropertyChangeListener(historyListener);
			}
			historyTask = target;
			if (historyTask != null)
			{
				LaunchHistory history = getLaunchHistory(historyTask);
				if (history != null)
					history.addPropertyChangeListener(historyListener);
			}
		}
	}

	protected LaunchHistory getLaunchHistory(String target)
	{
		if (target == null)
 			return null;
		LaunchHistorySystem hsys = ProfileManager.getDefault().getLaunchHistorySystem();
		if (hsys != null)
		{
			LaunchHistory h = hsys.getHistory(target);
			if (h != null)
				return h;
			
			// gotta add a new?
			if (showingTaskType != null && target != null) {
				hsys.createHistory(showingTaskType, target);
				return hsys.getHistory(target);
			}
		}
 		return null;
	}

	/**
	 * A point of interest here is that the contents of the launch history is just 1 name.
	 * This is the name of the active on run configuration.
	 */
	protected boolean isActiveModel(Model m) 
	{
	 	String active = null;
	 	LaunchHistory history = getLaunchHistory(showingTask);
	 	if (history != null) {
	 		active = history.getActive();
 			// An empty active name means no configuration is active.
 			if (active != null && active.length() > 0) {
	 				if (active.equals(m.getName()))
	 					return true;
	 			}
		}
		return false;
	}

	/**
	 * Puts nice entry selected if our target type doesn't exist
	 */
 	void addDefaultConfig()
 	{
 		ModelSystem system = ProfileManager.getDefault().getModelSystem();
 		
 		String targetType = ProfileUtil.getTargetType();
 		// Without a target type nothing is added.
 		if (targetType == null)
 			return;
 		
 		// A fixup.
 		ArrayList<Model> items = system.getElements();
 		boolean found = false;
 		for (int i = 0; i < items.size(); i++) 
 		{
 			Model m = items.get(i);
 			if (targetType != null && targetType.equals(m.getTargetType()))
 			{
 				found = true;
 				break;
 			}
 		}
 		// When no configuration matches the current target type, TargetFilter would show an empty
 		// tree. A new one is added and flagged to be activated when it is first selected.
 		if (! found) {
 			// There is no item matching this debug session's target type.
 			// Create a fake configuration and stick it in the config list.
 			Model m = new Model();
 			m.setName(system.generateConfigName());
 			m.setTargetType(targetType);
 			
 			// Add this mock node to the system model.
 			system.add(m);
 			
 			activateDefaultConfig = true;
 		}
 	}
 	
 	
 	//
 	//Code for tabgroupviewer
 	//

	/**
	 * Creates the SWT sub-tree needed on the view form.
	 */
	Control createConfigEditArea(Composite parent)
	{
		tabGroupViewer = new TabGroupViewer(parent,this);
	    return tabGroupViewer.getControl();
	}
	
	TabGroupViewer getTabGroupViewer(){
		return tabGroupViewer;
	}

	/**
	 * Sets focus to the viewer defined in this part, if any.
	 */
	public void setFocus() {
		tree.getViewer().getControl().setFocus();
	}

	/**
	 * Saves the configuration currently being viewed
	 * @see ISaveablePart#doSave(IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		TabGroupViewer viewer = getTabGroupViewer();
		if (viewer != null) {
			viewer.handleApplyPressed();
		}
	}

	public void doSaveAs() 
	{
	}

	/**
	 * Whether or not the data in the view is dirty
	 * @see ISaveablePart#isDirty()
	 */
	public boolean isDirty() 
	{
		return getTabGroupViewer() != null && getTabGroupViewer().isDirty();
	}

	/**
	 * Open to TabGroupViewer, whose button refresh announces PROP_DIRTY.
	 * @see org.eclipse.ui.part.WorkbenchPart#firePropertyChange(int)
	 */
	protected void firePropertyChange(int propertyId) {
		super.firePropertyChange(propertyId);
	}

	/**
	 * @see ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() 
	{
		return false;
	}

	/**
	 * @see ISaveablePart#isSaveOnCloseNeeded()
	 */
	public boolean isSaveOnCloseNeeded() 
	{
		return true;
	}

 	//
 	//Code for navigationpage
 	//
	public void updateButtons()
	{
		getTabGroupViewer().refresh();
	}
				
	public void updateMessage()
	{
		setErrorMessage(getTabGroupViewer().getErrorMessage());
		setMessage(getTabGroupViewer().getMessage());
	}

	void setErrorMessage(String mesg)
	{
		// A null error message clears the content description.
		if (mesg != null)
			setContentDescription(mesg);
		else
			setContentDescription("");
	}

	void setMessage(String mesg)
	{
	}

	/**
	 * Stores a reference to the input data for the view.
	 */
	void setViewInput(Object input)
	{
		Object oldInput = getViewInput();
		// Listen to the launch history of the shown task (a null task stops listening).
		historyListener.listenToHistory(showingTask);
	
	 	// The history listener was already switched above. For the same input, a refresh is all
	 	// that is needed.
	 	if (input == oldInput) {
	 		refresh();
	 		return;
	 	}

		// Disable the UI when there is no input.
		setUIEnabled(input != null);
		if (tree == null) return;
		
	    TreeViewer viewer = tree.getViewer();
		viewer.setInput(input);
		viewer.expandAll();

		// Select whatever is good.
		TreeNode toSel = ((SystemContentProvider)viewer.getContentProvider()).firstNode();
		if (toSel != null)
			viewer.setSelection(new StructuredSelection(toSel), true);
		
		refresh();
	}
	
	/**
	 * Returns the object being view.	
	 * Potentially null if the viewer is new or invalidated (no input set).
	 */
	Object getViewInput()
	{
		if (tree == null)
			return null;
		return tree.getViewer().getInput();
	}

	/**
	 * Actually call the tree viewer's refresh method.
	 * Tries to set the selection back to the item which would have been selected
	 * had the viewer not been refreshed.
	 */
	public void refresh()
	{
		if (tree == null || tree.isDisposed())
			return;
		TreeContentProvider provider = (TreeContentProvider)tree.getViewer().getContentProvider();
		ISelection sel = tree.getViewer().getSelection();
		// Cached nodes are dropped so the refresh builds new ones. findNodes then maps the old
		// selection onto the new nodes.
		provider.invalidate();	// Kills cache of nodes
		tree.getViewer().refresh();
		if (sel instanceof IStructuredSelection) {
			ArrayList<TreeNode> result = provider.findNodes((IStructuredSelection)sel);
			if (result != null && result.size() > 0)
	    		tree.getViewer().setSelection(new StructuredSelection(result), true);
			sel = tree.getViewer().getSelection();
			// If the old selection did not survive the refresh, the first node matching the
			// current target type is selected instead.
			if (sel.isEmpty()) {
				TreeNode toSel = ((SystemContentProvider)tree.getViewer().getContentProvider()).firstNode();
				if (toSel != null)
					tree.getViewer().setSelection(new StructuredSelection(toSel), true);
			}
		}
		updateActions();
	}
}
