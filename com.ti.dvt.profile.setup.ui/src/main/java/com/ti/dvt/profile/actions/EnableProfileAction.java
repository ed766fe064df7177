package com.ti.dvt.profile.actions;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.profile.LaunchHistory;
import com.ti.dvt.profile.LaunchHistorySystem;
import com.ti.dvt.profile.ProfileManager;
import com.ti.dvt.profile.ProfileUtil;
import com.ti.dvt.profile.setup.ui.Activator;
import com.ti.dvt.views.actions.OpenViewAction;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** 
 * This action appears as an icon in the toolbar.
 * Its menu has two sections:<br>
 * .  launch configurations<br>
 * .  open profile setup action <br>
 * The configurations are selectable to restore their settings.<br>
 */
public class EnableProfileAction implements IWorkbenchWindowPulldownDelegate2
{
    /**
     * Set in init and passed to every launch configuration action and the open view action as the
     * parent for dialogs and views.
     */
    private IWorkbenchWindow window;

    /** The action handed in by the workbench; used to update enablement and tooltip. */
    IAction actionProxy = null;

    /** The menu returned by {@link #getMenu(Menu)}.
     * It is disposed and recreated when a rebuild is needed.
     */
    Menu menu;

    /** The menu returned by {@link #getMenu(Control)}.
     * It is disposed and recreated when a rebuild is needed.
     */
    Menu controlMenu;

    /** See {@link #getMenu(Menu)} */
    boolean rebuildMenu = true;
    /** See {@link #getMenu(Control)} */
    boolean rebuildControlMenu = true;

    /** Listener hooked on the launch history of the showing task. */
    HistoryListener historyListener = null;
    /** We listen for debug session switches. */
    DSListener dsListener = null;

    /** The view we open when clicking - when profiling is not configured. */
    OpenViewAction openProfileSetupAction;
    /** Cfg icon, shared with the launch configuration actions. */
    ImageDescriptor cfgImageDesc = null;

    /** Called once; stores the window and sets up the IDE listener and the profile setup action. */
    public void init(IWorkbenchWindow wbw)
    {
        window = wbw;
        // listen to IDE changes
        if(dsListener == null)
        {
            // A non-null dsListener also means "not disposed" to isDisposed(), so it is created
            // even when no IDE is available to register with.
            dsListener = new DSListener();
            IDE ide = IDEAdapterManager.getCurrentIDE();
            if(ide!=null)
                ide.addEventListener(dsListener);
        }

        //below the action & tooltip texts are set for the non-configured case.
        
        openProfileSetupAction = new OpenViewAction();
        openProfileSetupAction.setWorkbenchWindow(window);
        openProfileSetupAction.setViewId("com.ti.dvt.profile.views.ConfigurationsView",null); //$NON-NLS-N$
        openProfileSetupAction.setText("Open Profile Setup"); //$NON-NLS-N$
        openProfileSetupAction.setToolTipText("Open Profile Setup"); //$NON-NLS-N$
        ImageDescriptor profileSetupImage = AbstractUIPlugin.imageDescriptorFromPlugin(Activator.getDefault().getBundle().getSymbolicName(), "icons/setup.gif"); //$NON-NLS-N$
        openProfileSetupAction.setImageDescriptor(profileSetupImage);
        openProfileSetupAction.setDescription("Open Profile Setup to Configure Profiling"); //$NON-NLS-N$
        openProfileSetupAction.setFailurePolicy(OpenViewAction.FailureNotifyPolicy.DIALOG);

        //for safety below
        if(cfgImageDesc == null )
            cfgImageDesc = profileSetupImage;
    }

    /** Make sure to remove all listeners */
    public void dispose()
    {
        if(dsListener!= null)
        {
            IDE ide = IDEAdapterManager.getCurrentIDE();
            if(ide!=null)
                ide.removeEventListener(dsListener);
            // Clearing this makes isDisposed() true, so runnables already queued with asyncExec do
            // nothing when they run after dispose.
            dsListener = null;
        }
        if(historyListener != null)
        {
            // This must run before historyListener is cleared, because unhookHistoryListener
            // returns early when there is no listener. The hooked task may differ from showingTask
            // while a session switch is still queued.
            unhookHistoryListener(hookedTask);
            historyListener = null;
        }
        // Passing null disposes the current menus and leaves no menu behind.
        setMenu(null);
        setControlMenu(null);
    }

    /** Hooks the history listener on the launch history of the given task.
     * @param target
     */
    void hookHistoryListener(String target)
    {
        // getLaunchHistory may create the history for the target as a side effect.
        LaunchHistory history = getLaunchHistory(target);
        if (history != null)
        {
            // A single listener instance is reused and moved between tasks as the showing task
            // changes.
            if (historyListener == null)
                historyListener = new HistoryListener();
            history.addPropertyChangeListener(historyListener);
            hookedTask = target;
        }
    }
    /** see {@link #hookHistoryListener(String)} */
    void unhookHistoryListener(String target)
    {
        if (historyListener == null)
            return;
        LaunchHistory history = getLaunchHistory(target);
        if (history != null)
            history.removePropertyChangeListener(historyListener);
    }

    /** Used to make sure async messages are not forwarded after disposal.
     * @return true once disposed
     */
    boolean isDisposed()
    {
        // This is also true before init, so async callbacks are ignored until init has run.
        return (dsListener == null);
    }

    /** Disposes all items of the given menu.
     * @param m
     */
    protected void disposeMenuItems(Menu m)
    {
        // The items are read once into an array so that disposing them does not change the
        // collection being walked.
        MenuItem[] items = m.getItems();
        for (int i = 0; i < items.length; i++)
            items[i].dispose();
    }
    
    /** Runs the click action.
     *  @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
        runClickAction();
    }
    
    /** Caches the proxy action on the first call and initializes the showing task.
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     * @param action
     * @param selection
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
        // Only the first call does any work; later task changes arrive through DSListener instead.
        if (getAction() == null)
        {
            setAction(action);
            showingTask = ProfileUtil.getTaskFullName();
            // The type must be set before hooking, because getLaunchHistory uses showingTaskType
            // to create a missing history.
            showingTaskType = ProfileUtil.getTargetType();
            hookHistoryListener(showingTask);
            updateUI();
        }
    }
    /** Remembers the (proxy) action used for updates. */
    protected void setAction(IAction a)
    {
        actionProxy = a;
    }
    /** Returns the (proxy) action used for updates. */
    protected IAction getAction()
    {
        return actionProxy;
    }
    

    /** Returns the menu for the given parent menu.
     * The menu is kept unless a rebuild is needed, in which case a new one is created and filled.
     */
    public Menu getMenu(Menu parent)
    {
        // The flag starts true, so the first call always builds the menu.
        if (rebuildMenu)
        {
            setMenu(new Menu(parent));
            fillMenu(menu);
            // Only this menu gets the show listener. If a rebuild is flagged and the menu is shown
            // first, it is refilled in place and the flag is cleared, so the next getMenu keeps
            // the same menu.
            initMenu(menu);
            rebuildMenu = false;
        }
        return menu;
    }
    protected void setMenu(Menu newMenu)
    {
        // we're owning the menus and notifying change by replacing them ourselves.
        // we need to dispose the menu.
        if (menu != null)
            menu.dispose();
        menu = newMenu;
    }

    /** Returns the drop down menu for the given control.
     * The menu is kept unless a rebuild is needed, in which case a new one is created and filled.
     * It always contains at least the open profile setup action.
     */
    public Menu getMenu(Control parent)
    {
        if (rebuildControlMenu)
        {
            // This menu has no show listener and is only refreshed by the next call to this
            // method.
            setControlMenu(new Menu(parent));
            fillMenu(controlMenu);
            rebuildControlMenu = false;
        }
        return controlMenu;
    }
    /** Like #{@link #setMenu(Menu)}, but for menu used for Contribution controls, aka Drop-Down aka on-button menu. */
    protected void setControlMenu(Menu newMenu)
    {
        if (controlMenu != null)
            controlMenu.dispose();
        controlMenu = newMenu;
    }

    /** Fills the menu with one action per configuration of the launch history,
     * a separator, and the open profile setup action.
     */
    protected void fillMenu(Menu menu)
    {
        // A null history happens when no task is showing, and then the menu holds only the setup
        // action.
        LaunchHistory history = getLaunchHistory(showingTask);
        if (history != null)
        {
            ArrayList<String> items = history.getOrderedItems();
            if (items != null)
            {
                for (int i = 0; i < items.size(); i++)
                    addToMenu(
                                menu,
                                new LaunchConfigurationAction(
                                                items.get(i),
                                                "Setup Profiling " + items.get(i), //$NON-NLS-1$
                                                cfgImageDesc, showingTask, showingTaskType, window),
                                i + 1);
                // The separator is added only when at least one configuration precedes it.
                if (items.size() > 0)
                    new Separator().fill(menu, -1);
            }
        }
        // The same setup action instance is the last item in both menus.
        addToMenu(menu, openProfileSetupAction, -1);
    }
    /** Adds the action as an item to the given menu. */
    private void addToMenu(Menu parentMenu, IAction itemAction, int accelerator)
    {
        StringBuffer label = new StringBuffer();
        label.append(itemAction.getText());
        itemAction.setText(label.toString());
        ActionContributionItem item = new ActionContributionItem(itemAction);
        // An index of -1 appends the item at the end of the menu.
        item.fill(parentMenu, -1);
    }

    /** Refills the menu when it is shown and a rebuild is pending. */
    private void initMenu(Menu newMenu)
    {
        newMenu.addMenuListener(new MenuAdapter()
        {
            public void menuShown(MenuEvent e)
            {
                // The flag is shared with getMenu(Menu), so whichever runs first does the refill.
                if (rebuildMenu)
                {
                    Menu m = (Menu) e.widget;
                    disposeMenuItems(m);
                    // fill with the items
                    fillMenu(m);
                    rebuildMenu = false;
                }
            }
        });
    }

    /** The task we react to, and its target type.
     * The historyListener is hooked for showingTask once queued session switches have run.
     */
    String showingTask = "";
    /** The task whose history the historyListener is hooked on. */
    String hookedTask = null;
    /**
     * showingTask starts as "" and becomes null after a disconnect, and both values disable the
     * action.
     */
    String showingTaskType = "";

    /** Updates enablement, history & tooltip after the showing task changed. */
    void updateUI()
    {
        IAction a = getAction();
        if (a != null)
            a.setEnabled((showingTask != null) && (showingTask.length() > 0));
        updateLaunchHistory();
        updateTooltip();
    }

    /** Update the (proxy) action's tooltip, when the config/history changes. */
    protected void updateTooltip()
    {
        LaunchHistory history = getLaunchHistory(showingTask);
        // A null or empty active name means no configuration has been chosen, and then the tooltip
        // falls back to the setup action's text.
        String text = history != null ? history.getActive() : null;
        if (text != null && text.length() != 0)
            text = "Setup Profiling " + text; //$NON-NLS-1$
        else
            text = openProfileSetupAction.getToolTipText();
        IAction a = getAction();
        if (a != null)
            a.setToolTipText(text);
    }
    /** Marks both menus for a rebuild. */
    public void updateLaunchHistory()
    {
        // This only flags the menus; they are rebuilt lazily by getMenu or when the menu is shown.
        rebuildControlMenu = true;
        rebuildMenu = true;
    }
    /** Runs the active configuration, or opens the profile setup if there is none. */
    void runClickAction()
    {
        LaunchHistory history = getLaunchHistory(showingTask);
        String text = history != null ? history.getActive() : null;
        // This uses the same test as updateTooltip, so a click does what the tooltip announces.
        if (text != null && text.length() != 0)
        {
            // we use the last selected configuration
            LaunchConfigurationAction a =
                        new LaunchConfigurationAction(
                                        history.getActive(),
                                        "Setup Profiling " + history.getActive(), //$NON-NLS-1$
                                        cfgImageDesc, showingTask, showingTaskType, window);
            // A new action is built per click, and running it also re-marks the configuration as
            // active and saves the history.
            a.run();
        }
        else
            // no last selected, open profile setup
            openProfileSetupAction.run();
    }
    /** Gets the launch history for the target, creating it if missing and the task type is known.
     * @return the launch history for the session or null if none
     */
    protected LaunchHistory getLaunchHistory(String target)
    {
        // A null target means no task is showing, and then no history is looked up or created.
        if (target == null)
            return null;

        LaunchHistorySystem hsys = ProfileManager.getDefault().getLaunchHistorySystem();
        if (hsys != null)
        {
            LaunchHistory h = hsys.getHistory(target);
            if (h != null)
                return h;
            // not found? why not create? if we can
            if ((showingTaskType != null) && (target != null))
            {
                hsys.createHistory(showingTaskType, target);
                // The second lookup may still return null if creation did not register a history.
                return hsys.getHistory(target);
            }
        }
        return null;
    }
    
    /** Follows target connects (event 5) and disconnects (event 7)
     * to switch the showing task and its history listener.
     */
    class DSListener implements IDE.IIDEEventListener
    {
        public void onIDEEvent(int event, String sessionName)
        {
            switch (event)
            {
            case 5:
                // Both null means nothing is showing and nothing changed.
                if ((sessionName == null) && (showingTask == null))
                    return;
                // A connect for the task already showing needs no work.
                if ((sessionName != null) && sessionName.equals(showingTask))
                    return;
                // The new task is read from ProfileUtil, not taken from sessionName.
                showingTask = ProfileUtil.getTaskFullName();
                showingTaskType = ProfileUtil.getTargetType();
                // The fields change right away on the calling thread, and the UI work is deferred
                // to the display thread.
                handleDebugSessionChange();
                break;
            case 7:
                if ((sessionName == null) && (showingTask == null))
                    return;
                // A disconnect of a session other than the showing one is ignored. A null
                // sessionName clears whatever is showing.
                if ((sessionName != null) && !sessionName.equals(showingTask))
                    return;
                showingTask = null;
                showingTaskType = null;
                handleDebugSessionChange();
                break;
            }
        }
        /** Moves the history listener from the task it is hooked on to the showing task and updates the UI, asynchronously.
         */
        void handleDebugSessionChange()
        {
            // PlatformUI.getWorkbench() throws IllegalStateException when no workbench is running.
            // The exception is swallowed, and the UI update is skipped.
            try {
                Display display = PlatformUI.getWorkbench().getDisplay();
                if ((display == null) || display.isDisposed())
                    return;

                // asyncExec runs the update later on the UI thread, where the menus and actions
                // may be touched.
                display.asyncExec(new Runnable()
                {
                    public void run()
                    {
                        if (isDisposed())
                            return;
                        // showingTask is read when the runnable runs, so the most recent task is
                        // the one hooked. The listener leaves the task it was hooked on, so
                        // several queued switches move it only once.
                        unhookHistoryListener(hookedTask);
                        hookHistoryListener(showingTask);
                        updateUI();
                    }
                });
            }
            catch(Exception e)
            {} // safely ignoring
        }
    }
    /** Reacts to changes of the launch history. */
    class HistoryListener implements PropertyChangeListener
    {
        /** Rebuilds the menus and updates the tooltip on any launch history change. */
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Only events from a LaunchHistory trigger an update.
            if((evt.getSource() instanceof LaunchHistory))
            {
                Display display = PlatformUI.getWorkbench().getDisplay();
                if ((display == null) || display.isDisposed())
                    return;
                
                display.asyncExec(new Runnable()
                {
                    public void run()
                    {
                        if (isDisposed())
                         
                           return;
                        // Only the menus and tooltip are refreshed here; enablement depends on the
                        // task, not on the history.
                        updateLaunchHistory();
                        updateTooltip();
                    }
                });
            }
        }
    }
}
