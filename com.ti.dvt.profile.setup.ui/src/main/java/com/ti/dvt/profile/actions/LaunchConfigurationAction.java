package com.ti.dvt.profile.actions;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.IActivityProvider;
import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IPropertyOperations;
import com.ti.dvt.control.engine.types.properties.util.Pair;
import com.ti.dvt.control.engine.types.properties.util.PropertyDifference;
import com.ti.dvt.profile.ActivityInfo;
import com.ti.dvt.profile.LaunchHistory;
import com.ti.dvt.profile.LaunchHistorySystem;
import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.PersistenceUtil;
import com.ti.dvt.profile.ProfileManager;
import com.ti.dvt.profile.ProfileUtil;
import com.ti.dvt.profile.setup.ui.Activator;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Menu entry or click target for one named configuration. It applies the stored activity settings
 * to the live activities, then records the configuration as active and saves the histories.
 */
public class LaunchConfigurationAction extends Action
{
    /** Name of the configuration to setup. */
    String configurationName;
    /** For adding the history if it's absent on a target. */
    String target;
    /** Together with the target for adding the history if it's absent on a target. */
    String targetType;

    /** Window used as the parent of dialogs. */
    IWorkbenchWindow window;

    /** Collects the exceptions of the individual setup steps. */
    MultiStatus status = null;

    /**
     * Creates a launch configuration action with the given label and image.
     *
     * @param configName name of the configuration, also the label.
     * @param tooltip tooltip text.
     * @param imgDesc image.
     * @param target task name.
     * @param targetType target type.
     * @param wbw window.
     */
    LaunchConfigurationAction(
        String configName,
        String tooltip,
        ImageDescriptor imgDesc, String target, String targetType, IWorkbenchWindow wbw)
    {
        // The configuration name is also the label.
        super(configName);
        setToolTipText(tooltip);
        setImageDescriptor(imgDesc);
        window = wbw;
        this.target = target;
        this.targetType = targetType;
        this.configurationName = configName;
    }
    
    /** Applies the configuration to the activities and makes it the active one in the launch history. */
    public void run()
    {
        // The configuration may have been removed after the menu was built, so a missing model
        // ends the run with a message.
        Model model = ProfileManager.getDefault().getModelSystem().findModel(configurationName);
        if (model == null)
        {
           StringBuffer buf = new StringBuffer();
           buf.append( "Cannot setup profile configuration " ).append(configurationName); //$NON-NLS-N$
           buf.append("\r\n" ).append( "The configuration may be removed." ); //$NON-NLS-N$
           
           MessageDialog.openInformation(window.getShell(), "Profile Configuration", buf.toString());
            
            return;
        }

        // A fresh status is used per run. Step failures are collected here instead of aborting, so
        // every delegate is still processed.
        status =
            new MultiStatus(
                Activator.PLUGIN_ID,
                1,
                "Cannot successfully setup profile configuration " + configurationName, null); //$NON-NLS-N$

        // 1. get delegates
        ArrayList<Pair<IActivity,IActivityProvider>> delegates = ProfileUtil.getActivities();

        // do individual operations:
        runConfig(model, delegates);
        // The configuration becomes active even if some steps failed.
        LaunchHistory history = getLaunchHistory();
        if (history != null)
        {
            history.changeActive(configurationName);
            PersistenceUtil.saveHistoryToStorage(ProfileManager.getDefault().getLaunchHistorySystem());

        }

        // Failures are only written to the log; the user sees no dialog for them.
        if (status.getChildren().length > 0)
            Activator.getDefault().getLog().log(status);
    }

    /** Disables every enabled activity in the list.
     * @param list the activities to reset
     */
    void reset(ArrayList<IActivity> list)
    {
        // The interface name serves as the plugin id of the recorded statuses.
        String issuer = IActivity.class.getName();
        for (int i = 0; i < list.size(); i++)
        {
            try
            {
                IActivity activity = list.get(i);
                if (activity.isEnabled())
                    activity.enable(false);
            }
            catch (IActivity.ActivityException e)
            {
                addException(Status.WARNING, issuer, e);
            }
        }
    }
    
    /** Configure each delegate
     * <br>
     * <br>Adjusts the off/on state, then applies the stored property difference.
     */
    void runConfig(Model model, ArrayList<Pair<IActivity,IActivityProvider>> delegates)
    {
        ArrayList<ActivityInfo> activities = model.getActivities();
        // Infos are keyed by activity name, and with duplicate names the last one wins.
        HashMap<String,ActivityInfo> m = new HashMap<String,ActivityInfo>();
        for (int i = 0; i < activities.size(); i++)
            m.put(activities.get(i).getName(), activities.get(i));
        
        String issuer = IActivity.class.getName();
        for (int i = 0; i < delegates.size(); i++)
        {
            IActivity delegate = delegates.get(i).getFirst();
            boolean oldValue = delegate.isEnabled();
            ActivityInfo info = m.get(delegate.getName());
            // An activity that is absent from the configuration is turned off.
            boolean newValue =(info == null ) ? false : info.getEnable();
            // enable is called only when the state actually changes.
            if(oldValue != newValue)
                try
                {
                    delegate.enable(newValue);
                }
                catch (IActivity.ActivityException e)
                {
                    addException(Status.WARNING, issuer, e);
                }
            // Properties are applied even if enabling failed, but only for activities listed in
            // the configuration.
            if(info != null)
            {
                IProperties local = delegate.getProperties();

                PropertyDifference d = info.getPropertyDifference();
                if(d!= null )
                {
                    // The child differences are applied to the delegate's current properties,
                    // which are then written back.
                    ProfileManager.getDefault().getProfileSvc().applyDifference(local,  d.getChildDifferences());

                    try
                    {
                        delegate.setProperties(local);
                    }
                    catch (IPropertyOperations.PropertyException e)
                    {
                        addException(Status.WARNING, issuer, e);
                    }
                }
            }
        }
    }

    /** We can get null.
     * @return the launch history for the session or null if none
     */
    protected LaunchHistory getLaunchHistory()
    {
        // Same lookup as EnableProfileAction.getLaunchHistory, but it uses the task and type
        // captured when the action was built.
        if (target == null)
            return null;

        LaunchHistorySystem hsys = ProfileManager.getDefault().getLaunchHistorySystem();
        if (hsys != null)
        {
            LaunchHistory h = hsys.getHistory(target);
            if (h != null)
                return h;
            // not found? why not create? if we can
            if ((targetType != null) && (target != null))
            {
                hsys.createHistory(targetType, target);
                return hsys.getHistory(target);
            }
        }
        return null;
    }

    /** Adds the exception to the collected status, if any.
     * @param severity status severity.
     * @param pluginId status plugin id.
     * @param e the exception.
     */
    void addException(int severity, String pluginId, Exception e)
    {
        // Before run creates the status, exceptions are dropped.
        if (status == null)
            return;
        status.add(new Status(severity, pluginId,  1, e.getMessage(), e) );
    }
}
