/*
 * Builds a scrollable settings tab that shows one row per available activity: a hidden warning
 * icon, a checkbox and a Properties button. It keeps those widgets in step with the live
 * activities and with a stored configuration. Toggling a checkbox or editing properties sends the
 * change at once to every activity with the same name on the active tasks, asking first when a
 * provider cannot reconfigure in place. initializeFrom loads a Model's ActivityInfo list into the
 * checkboxes, performApply writes the checkboxes back, and performRun brings the live activities
 * in line with the checkbox and stored property state. Enable-complete events enter through
 * Listener, pass through ActivityListener and are posted to the display thread, where they update
 * the checkbox and its warning label; the buttons map rebuilt by populateActivityControls is the
 * state that most methods share.
 */
package com.ti.dvt.profile.views;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.IActivity.ActivityException;
import com.ti.debug.engine.IActivityProvider;
import com.ti.debug.engine.events.data.IActivityEnableCompleteData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.profileactivities.ActivityEnableCompleteEventData;
import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IPropertyOperations.PropertyException;
import com.ti.dvt.control.engine.activities.debugserver.properites.PropertiesProxy;
import com.ti.dvt.control.engine.types.properties.util.Pair;
import com.ti.dvt.control.engine.types.properties.util.PropertiesCompare;
import com.ti.dvt.control.engine.types.properties.util.PropertyDifference;
import com.ti.dvt.control.gui.dialogs.properties.viewers.PropertyDialog;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.profile.ActivityInfo;
import com.ti.dvt.profile.HelpContextID;
import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.ModelCopy;
import com.ti.dvt.profile.ProfileManager;
import com.ti.dvt.profile.ProfileUtil;
import com.ti.dvt.profile.setup.ui.Activator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

/**
 * Tab for analysis activities.
 */
public class LaunchAnalysisTab extends AbstractTab {
	/**
	 * Enable data listener
	 */
	class Listener implements IObjectEventListener<IActivityEnableCompleteData> {
        @Override
		public void onEvent(IActivityEnableCompleteData data) {
			// Only enable-complete data whose source is an IActivity goes on; it is wrapped in a
			// PropertyChangeEvent named ENABLE_ID, with the activity as its source, so
			// ActivityListener handles it.
			if (data instanceof ActivityEnableCompleteEventData) {
				ActivityEnableCompleteEventData x = ( ActivityEnableCompleteEventData) data;
				Object src = x.getSource();
				if (src instanceof IActivity) {
					PropertyChangeEvent evt = new PropertyChangeEvent(src, ENABLE_ID, null, x);
					activityListener.propertyChange(evt);
				}
			}
		}
	}


	/**
	 * Widget data keys. Each checkbox stores under them its IActivity, its provider, its pending
	 * property change (a PropertyDifference or Boolean.FALSE), its last error text and its warning
	 * Label; each Properties button stores only the activity and the provider.
	 */
	static String BUTTON_ACTIVITY = "activity";

	static String BUTTON_ACTIVITY_PROVIDER = "activityProvider";

	static String BUTTON_ACTIVITY_PROP = "activityProp";

	static String BUTTON_ACTIVITY_ERROR = "errorMessage";

	static String BUTTON_ACTIVITY_STATUS = "activityStatus";

	/**
	 * Property name of the PropertyChangeEvent built by Listener and matched by ActivityListener.
	 */
	public static String ENABLE_ID = "enable";

	/** activities buttons */
	HashMap<IActivity, Button> buttons;

	/** unmatched activity */
	ArrayList<ActivityInfo> unmatchedActivities;

	/** flag indicates the model active */
	boolean activeModel = true;

	/**
	 * A single instance is shared by every checkbox; it finds the clicked box through the event's
	 * widget.
	 */
	SelectionListener activitySelectionListener = new SelectionListener();

	PropButtonListener propButtonListener = new PropButtonListener();
	
	/**
	 * Receives the events that Listener builds from enable-complete callbacks.
	 */
	ActivityListener activityListener = new ActivityListener();

	/** on activity complete callback */
	private IObjectEventListener<IActivityEnableCompleteData> coActivityCallback = new Listener();

	/**
	 * Selection listener for checkbox
	 */
	class SelectionListener extends SelectionAdapter {
        @Override
		public void widgetSelected(SelectionEvent e) {
            if (e.widget instanceof Button) {
				// reset all buttons
				Collection<Button> list = buttons.values();
				// Every warning label is hidden, not only the clicked row's, so icons left from
				// earlier enable results disappear before the new request goes out.
				for (Iterator<Button> iterator = list.iterator(); iterator.hasNext();) {
					Button button = iterator.next();
					clearActivityStatus(button);
				}
				// When the shown configuration is not the active model, a click only changes the
				// checkbox; performApply can still save it.
				if (activeModel) {
					submitEnableRequest((Button)e.widget);
				}
			}
			// Runs for any widget, so the dialog always re-reads the tab state after a click.
			updateLaunchConfigurationDialog();
		}
	}

	class PropButtonListener extends SelectionAdapter {
        @Override
		public void widgetSelected(SelectionEvent e) {
            if (e.widget instanceof Button) {
				// The Properties button carries the same activity and provider data as its
				// checkbox, so propertiesClicked needs nothing else.
				propertiesClicked((Button) e.widget);
			}
		}
	}

	class ActivityListener implements PropertyChangeListener {
        @Override
		public void propertyChange(PropertyChangeEvent evt) {
			Object src = evt.getSource();
			if (src instanceof IActivity) {
				String name = evt.getPropertyName();
				if (ENABLE_ID.equals(name)) {
					Object newval = evt.getNewValue();
					if (newval instanceof ActivityEnableCompleteEventData) {
						ActivityEnableCompleteEventData ed = (ActivityEnableCompleteEventData)newval;
						// The reason is trimmed here, so a reason made only of whitespace reaches
						// handleEnableChange as empty and hides the icon.
						handleEnableChange((IActivity)src, ed.getEnabled(), ed.getReason().trim());
					}
				}
			}
		}
	}

	/**
	 * Attached to the top control in createControl.
	 */
	DisposeListener disposeListener = new DisposeListener() {
        @Override
		public void widgetDisposed(DisposeEvent e) {
            // Disposing the tab's own control removes the enable callback from every activity in
            // buttons. It also clears the control, so a later populateActivityControls call
            // returns at its instanceof check.
            if (e.widget == getControl() && e.widget != null) {
				// unregister listener
				unhookActivityListeners();
				setControl(null);
			}
            else if (e.widget instanceof Button) {
				// unregister button
				Object data = ((Button)e.widget).getData(BUTTON_ACTIVITY);
				// A disposed Button that carries an activity unhooks only that activity's
				// callback.
				if (data instanceof IActivity) {
					unhookActivityListener((IActivity)data);
				}
			}
		}
	};

	@Override
	public void createControl(Composite parent) {
		// top control for the scroller container
		ScrolledComposite composite = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		// horizontal and vertical expansion
		composite.setExpandHorizontal(true);
		composite.setExpandVertical(true);
		// setControl must run before populateActivityControls, because that method gets its
		// scrolled container from getControl().
		setControl(composite);
		
        populateActivityControls();
		// check for system font and apply dialog font to the control
		if (getControl() != null) {
			Dialog.applyDialogFont(getControl());
		}
		if (getControl() != null) {
			// Ties callback removal to the disposal of the tab.
			getControl().addDisposeListener(disposeListener);
		}
	}

	/**
	 * Update activity controls
	 */
	void populateActivityControls() {
		// Returns with no change unless the control is a ScrolledComposite, for example after
		// disposal set it to null.
		Control control = getControl();
		if (!(control instanceof ScrolledComposite)) {
            return;
        }
		ScrolledComposite composite = (ScrolledComposite)control;
		// Painting is suspended while the old content is disposed and rebuilt; it is turned back
		// on after the rows exist.
		composite.setRedraw(false);
		// Disposing the previous content composite also disposes all of its rows, so every rebuild
		// starts empty.
		Composite oldContent = (Composite) composite.getContent();
		if (oldContent != null) {
			// dispose the current containing one and will create a new one
			oldContent.dispose();
		}
		
		Composite contentComposite = new Composite(composite, SWT.NONE);
		composite.setContent(contentComposite);
		// The three controls created for each activity fill one row: warning image, checkbox,
		// Properties button.
		contentComposite.setLayout(new GridLayout(3, false));

        ArrayList<Pair<IActivity, IActivityProvider>> list = getActivities();
        // The map is recreated on each rebuild. If the same activity appears twice in the list, it
        // gets two rows, but only the later checkbox stays in the map.
        buttons = new HashMap<IActivity, Button>();
        if (list == null || list.size() <= 0) {
            // no activity
            createWrapLabel(contentComposite, null, "There is no activity available for the selected debug session.");
        }
        else {
            // One shared workbench warning image is used for every row.
            Image image = PlatformUI.getWorkbench().getSharedImages().getImage(org.eclipse.ui.ISharedImages.IMG_OBJS_WARN_TSK);

            for (int i = 0; i < list.size(); i++) {
                IActivity activity = list.get(i).getFirst();
                IActivityProvider activityProvider = list.get(i).getSecond();
                // create label for warning
                Control label = createImageLabel(contentComposite, image);
                // Stays hidden until handleEnableChange shows it with a reason.
                label.setVisible(false);
                Button button = createCheckButton(contentComposite, activity.getName());
                button.setData(BUTTON_ACTIVITY, activity);
                button.setData(BUTTON_ACTIVITY_PROVIDER, activityProvider);
                button.addSelectionListener(activitySelectionListener);
                // register activity callback
                hookActivityListener(activity);
                // reset error message
                button.setData(BUTTON_ACTIVITY_ERROR, null);
                // Stored on the checkbox so clearActivityStatus and handleEnableChange can reach
                // the label from the button alone.
                button.setData(BUTTON_ACTIVITY_STATUS, label);
                String s = activity.getDescription();
                if (s != null && s.length() > 0) {
                }
                // create properties
                Button propButton = createPushButton(contentComposite, "Properties...", null, "Modify properties of this activity");
                propButton.setData(BUTTON_ACTIVITY, activity);
                propButton.setData(BUTTON_ACTIVITY_PROVIDER, activityProvider);
                propButton.addSelectionListener(propButtonListener);
                // Only checkboxes go into the map, so map-wide operations such as
                // updateModelEnableState never touch the Properties buttons.
                buttons.put(activity, button);
            }
        }
        composite.setRedraw(true);
        // The minimum size comes from the rows' preferred size, so the scroller shows bars when
        // the tab is smaller than its content.
        composite.setMinSize(contentComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        composite.layout(true, true);
        Dialog.applyDialogFont(composite);
    }

	@Override
	public String getName() {
		return "Activities";
	}

	@Override
	public void initializeFrom(Model configuration) {
		try {
			// reset buttons to false and clear status, and forget the previous configuration's
			// unmatched activities
			resetButtons();
			// Without this reset, unmatched entries from an earlier configuration would be
			// appended on the next apply.
			unmatchedActivities = null;
			ArrayList<ActivityInfo> list = configuration.getActivities();
			for (Iterator<ActivityInfo> iterator = list.iterator(); iterator.hasNext();) {
				Object x = iterator.next();
				if (x instanceof ActivityInfo) {
					ActivityInfo info = (ActivityInfo) x;
					Button button = findButton(info);
					if (button != null) {
						button.setSelection(info.getEnable());
						PropertyDifference propDiff = info.getPropertyDifference();
						if (propDiff != null) {
							button.setData(BUTTON_ACTIVITY_PROP, propDiff);
						}
					}
					else {
						addUnmatchedActivity(info);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void performApply(ModelCopy configuration) {
		ArrayList<ActivityInfo> activities = new ArrayList<ActivityInfo>();
		if (buttons != null) {
			Collection<Button> list = buttons.values();
			for (Iterator<Button> iterator = list.iterator(); iterator.hasNext();) {
				Button button = iterator.next();
				Object data = button.getData(BUTTON_ACTIVITY);
				if (data instanceof IActivity) {
					IActivity activity = (IActivity) data;
					ActivityInfo info = new ActivityInfo();
					info.setName(activity.getName());
                    boolean add = false;
                    if (button.getSelection()) {
                        info.setEnable(true);
                        // a selected one must save to data string
                        add = true;
                    }
                    Object propData = button.getData(BUTTON_ACTIVITY_PROP);
                    // Boolean.FALSE comes from propertiesClicked when the edited properties match
                    // the defaults.
                    if (propData == Boolean.FALSE) {
                        // false means differences to default clear
                        info.setPropertyDifference(null);
                        add = true;
                    } else if (propData instanceof PropertyDifference) {
                        info.setPropertyDifference((PropertyDifference) propData);
                        add = true;
                    }
                    if (add) {
                        activities.add(info);
                    }
                }
			}
			
		}
		// Appended so that activities this session does not offer survive a save.
		if (unmatchedActivities != null) {
			activities.addAll(unmatchedActivities);
		}
		configuration.setActivities(activities);
	}

	@Override
	public boolean performRun(boolean noprompt) {
		// update activity
		if (buttons != null && buttons.size() > 0) {
			Collection<Button> list = buttons.values();
			
            // Activities on other tasks are matched to checkboxes by name, not by object.
            HashMap<String, Button> nameButtonMap = new HashMap<String, Button>();
			for (Iterator<Button> iterator = list.iterator(); iterator.hasNext();) {
				Button button = iterator.next();
				Object data = button.getData(BUTTON_ACTIVITY);
				if (!(data instanceof IActivity)) {
                    continue;
                }
				IActivity activity = (IActivity) data;
                String activityName = activity.getName();
                nameButtonMap.put(activityName, button);
			}
			
			// determine a list of activity require request
			// note: by default the tab automatically requests activity
			// changes when selections are made
			ArrayList<Pair<IActivity, IActivityProvider>> tosubmit = new ArrayList<Pair<IActivity,IActivityProvider>>();
			String showingTask = getLaunchConfigurationDialog().showingTask;
            HashMap<IActivityProvider, Boolean> toprompt = new HashMap<IActivityProvider, Boolean>();
			boolean prompt = false;
			
			ArrayList<String> ontasks = getLaunchConfigurationDialog().getTabGroupViewer().getActiveOnTasks();
			// The task being shown is added when it is not already active, so its own activities
			// are checked too.
			if (ontasks.indexOf(showingTask) < 0) {
				ontasks.add(showingTask);
			}
			List<IDECPU> tps = ProfileUtil.getTaskProxies(ontasks);
			for (int i = 0; i < tps.size(); i++) {
				ArrayList<Pair<IActivity, IActivityProvider>> tempas = ProfileUtil.getActivities(tps.get(i));
				for (int j = 0; j < tempas.size(); j++) {
					IActivity tempa = tempas.get(j).getFirst();
					
					Button button = nameButtonMap.get(tempa.getName());
                    // An activity with no checkbox keeps its current enable state, so only a
                    // property comparison can mark it as changed.
                    boolean newValue = button != null ? button.getSelection() : tempa.isEnabled();

                    boolean change = false;
					if (newValue != tempa.isEnabled()) {
						change = true;
					}
					// When the enable state already matches, the stored difference is applied to
					// one getProperties result, which is then compared with a fresh getProperties
					// result; any difference marks the activity for submission.
					if(!change){
						// verify properties
						IProperties newcopy = tempa.getProperties();
                        Object propData = button != null ? button.getData(BUTTON_ACTIVITY_PROP) : null;
                        if (propData instanceof PropertyDifference) {
                            PropertyDifference propDiff = (PropertyDifference) propData;
                            ProfileManager.getDefault().getProfileSvc().applyDifference(newcopy, propDiff.getChildDifferences());
                        }
						PropertiesCompare util = new PropertiesCompare();
						PropertyDifference diff = util.compare(new PropertiesProxy(tempa.getProperties(), null), new PropertiesProxy(newcopy, null));
						if (diff != null) {
							change = true;
						}
					}
					if(change){
						tosubmit.add(tempas.get(j));
						IActivityProvider tempap = tempas.get(j).getSecond();
						// Each provider is recorded once. prompt turns true if any provider of a
						// changed activity cannot configure in place.
						if (!toprompt.containsKey(tempap)) {
							boolean needprompt = !tempap.canConfigure();
							toprompt.put(tempap, needprompt ? Boolean.TRUE: Boolean.FALSE);
							if (!prompt && needprompt) {
								prompt = true;
							}
						}
					}
				}
			}
			
			// providers that cannot be configured on the fly require a prompt
			if (prompt && !noprompt) {
				// prompt message
				if (!promptProceed(toprompt)) {
					return false;
				}
			}
			// reset all buttons
            for (Iterator<Button> iterator = list.iterator(); iterator.hasNext();) {
				Button button = iterator.next();
				clearActivityStatus(button);
			}

			// For each changed activity, enable is toggled only where it differs from the
			// checkbox; then the stored difference is applied and the properties are set back on
			// the activity.
			for (int i = 0; i < tosubmit.size(); i++) {
                Button button = null;
                try {
					IActivity tempa = tosubmit.get(i).getFirst();
                    button = nameButtonMap.get(tempa.getName());
                    if (button != null) {
						// check enable state
                        if (button.getSelection() != tempa.isEnabled()) {
                            tempa.enable(button.getSelection());
                        }
                    }

					// check properties
					IProperties newcopy = tempa.getProperties();
                    Object propData = button.getData(BUTTON_ACTIVITY_PROP);
                    if (propData instanceof PropertyDifference) {
                        PropertyDifference propDiff = (PropertyDifference) propData;
                        ProfileManager.getDefault().getProfileSvc().applyDifference(newcopy, propDiff.getChildDifferences());
                        tempa.setProperties(newcopy);
                    }
				}
                catch (ActivityException e) {
					// Errors are shown and logged only for activities of the task being shown;
					// failures on other tasks are not reported.
					if (tosubmit.get(i).getSecond().getAssociatedTaskName().equals(showingTask)) {
                        button.setData(BUTTON_ACTIVITY_ERROR, e.getMessage());
						setErrorMessage(e.getMessage());
						logException(e);
					}
                } catch (PropertyException pe) {
                    // log message
                    logException(pe);
                }

			}
			return true;
		}
		return false;
	}

	@Override
	public void setDefaults(ModelCopy configuration) {
	}

	@Override
	public void updateModelEnableState(Model configuration) {
		activeModel = getLaunchConfigurationDialog().isActiveModel(configuration);
		if (buttons == null) {
            return;
        }
		Collection<Button> list = buttons.values();
		for (Iterator<Button> iterator = list.iterator(); iterator.hasNext();) {
			Button button = iterator.next();
			button.setEnabled(activeModel);
		}
	}

    /**
     * Activities of the current session with their providers; populateActivityControls treats null
     * or an empty list as no rows.
     */
    ArrayList<Pair<IActivity, IActivityProvider>> getActivities() {
        return ProfileUtil.getActivities();
	}

	/**
	 * The list is created on first use, so null means no unmatched entries and performApply adds
	 * nothing.
	 */
	void addUnmatchedActivity(ActivityInfo activity) {
		if (unmatchedActivities == null) {
			unmatchedActivities = new ArrayList<ActivityInfo>();
		}
		unmatchedActivities.add(activity);
	}

	/**
	 * Set all buttons to false and drop their property differences
	 */
	void resetButtons() {
		if (buttons == null) {
            return;
        }
		Collection<Button> list = buttons.values();
		for (Iterator<Button> iterator = list.iterator(); iterator.hasNext();) {
			Button button = iterator.next();
			button.setSelection(false);
			// Dropping the property data means performApply omits an unchecked box unless
			// initializeFrom gives it a new difference.
			button.setData(BUTTON_ACTIVITY_PROP, null);
			clearActivityStatus(button);
		}
	}

    /**
     * Clear status on activity
     * @param button
     */
    private void clearActivityStatus(Button button) {
        // Only a Label status is touched; a button without one, such as a Properties button, is
        // left alone.
        Object status = button.getData(BUTTON_ACTIVITY_STATUS);
        if (status instanceof Label) {
            Label label = (Label) status;
            label.setVisible(false);
            label.setToolTipText("");
        }
    }

	/**
	 * Find button by activity name equality
	 * @param info
	 * @return button
	 */
	Button findButton(ActivityInfo info) {
		// Linear search by name through the map. A null name never matches, and when names repeat,
		// the first entry in HashMap iteration order wins.
		if (buttons == null) {
            return null;
        }
		Set<Entry<IActivity, Button>> entries = buttons.entrySet();
		Iterator<Entry<IActivity, Button>> iterator = entries.iterator();
		String name = info.getName();
		while (iterator.hasNext()) {
			Entry<IActivity, Button> entry = iterator.next();
			String otherName = entry.getKey().getName();
			if (name != null && name.equals(otherName)) {
				return entry.getValue();
			}
		}
		return null;
	}

	/**
	 * Find button by activity object
	 * @param activity
	 */
	Button findButton(IActivity activity) {
		if (buttons == null) {
            return null;
        }
		// Looks up by the activity object through the map's equals and hashCode, unlike the name
		// search above.
		return buttons.get(activity);
		
	}

	/**
	 * register enable callback to activity if possible
	 * @param activity
	 */
	void hookActivityListener(IActivity activity) {
		if (activity == null) {
            return;
        }
		// The same coActivityCallback instance is added for every activity, so
		// unhookActivityListener can remove it with that instance.
		activity.onActivityEnableComplete().addIObjectEventListener(coActivityCallback);
	}

	/**
	 * unregister enable callback from activity if possible
	 * @param activity
	 */
	void unhookActivityListener(IActivity activity) {
		if (activity == null) {
            return;
        }
		activity.onActivityEnableComplete().removeIObjectEventListener(coActivityCallback);
	}

	/**
	 * unregister enable callback from all activities
	 */
	void unhookActivityListeners() {
		if (buttons == null) {
            return;
        }
		// Covers only activities still in the current buttons map.
		Collection<Button> list = buttons.values();
		for (Iterator<Button>it = list.iterator(); it.hasNext();) {
			Button button = it.next();
			Object data = button.getData(BUTTON_ACTIVITY);
			if (data instanceof IActivity) {
				unhookActivityListener((IActivity)data);
			}
		}
	}


	/**
	 * Prompt message for proceeding with changes that clear collected data
	 * @param toprompt
	 * @return user answer
	 */
	boolean promptProceed(HashMap<IActivityProvider, Boolean> toprompt) {
		// Lists the task name of each provider flagged TRUE, meaning it cannot configure in place,
		// in HashMap iteration order. Then it asks a yes/no question; the result is true only for
		// yes.
		StringBuffer sb = new StringBuffer();
		sb.append("Modifying profile configuration during data collection will\n");
		sb.append("result in already collected data to be cleared in:\n");
		Iterator<Entry<IActivityProvider, Boolean>> it = toprompt.entrySet().iterator();
		while(it.hasNext()){
            Entry<IActivityProvider, Boolean> entry = it.next();
			// Identity comparison works because the map holds only the Boolean.TRUE and
			// Boolean.FALSE constants.
			if(entry.getValue() == Boolean.TRUE){
				sb.append(entry.getKey().getAssociatedTaskName()).append("\n");
			}
		}
		sb.append("\nWould you like to proceed?");
		return MessageDialog.openQuestion(getShell(),
				"Modify Settings and Activate", sb.toString());
	}

	/**
	 * Request IActivity enable state
	 * @param button
	 */
	void submitEnableRequest(Button button) {
		// Sends the clicked checkbox's new state to every activity with the same name on the
		// active tasks whose state differs. Example: box X checked, tasks T1 and T2 each with X
		// disabled: both get enable(true). If T2's provider cannot configure in place and the user
		// answers No, neither is sent, and the box stays checked.
		Object data = button.getData(BUTTON_ACTIVITY);
		if (!(data instanceof IActivity)) {
            return;
        }
		boolean newValue = button.getSelection();
		IActivity activity = (IActivity) data;
        String activityName = activity.getName();

		// determine a list of activity requiring enable change
		ArrayList<Pair<IActivity, IActivityProvider>> tosubmit = new ArrayList<Pair<IActivity,IActivityProvider>>();
        HashMap<IActivityProvider, Boolean> toprompt = new HashMap<IActivityProvider, Boolean>();
		boolean prompt = false;
		
		ArrayList<String> ontasks = getLaunchConfigurationDialog().getTabGroupViewer().getActiveOnTasks();
		String showingTask = getLaunchConfigurationDialog().showingTask;
		List<IDECPU> tps = ProfileUtil.getTaskProxies(ontasks);
		for (int i = 0; i < tps.size(); i++) {
			ArrayList<Pair<IActivity, IActivityProvider>> tempas = ProfileUtil.getActivities(tps.get(i));
			for (int j = 0; j < tempas.size(); j++) {
				IActivity tempa = tempas.get(j).getFirst();
				if (activityName.equals(tempa.getName()) && tempa.isEnabled() != newValue) {
					tosubmit.add(tempas.get(j));
                    IActivityProvider tempap = tempas.get(j).getSecond();
					if (!toprompt.containsKey(tempap)) {
                        boolean needprompt = !tempap.canConfigure();
						toprompt.put(tempap, needprompt ? Boolean.TRUE: Boolean.FALSE);
						if (!prompt && needprompt) {
							prompt = true;
						}
					}
				}
			}
		}
			
		// providers that cannot be configured on the fly require a prompt
		if (prompt && !promptProceed(toprompt)) {
			return;
		}
		for (int i = 0; i < tosubmit.size(); i++) {
			try {
                tosubmit.get(i).getFirst().enable(newValue);
			}
			catch (ActivityException e) {
				if (tosubmit.get(i).getSecond().getAssociatedTaskName().equals(showingTask)) {
					// The error text is stored on the clicked checkbox, because every submitted
					// activity shares its name.
					button.setData(BUTTON_ACTIVITY_ERROR, e.getMessage());
					setErrorMessage(e.getMessage());
					logException(e);
				}
			}
		}
	}

	void handleEnableChange(final IActivity activity, final boolean newValue, final String reason) {
		// The update is posted to the display thread with asyncExec because SWT widgets may only
		// be changed there; a disposed or missing display drops the event.
		try {
            Display display = PlatformUI.getWorkbench().getDisplay();
			if (display == null || display.isDisposed()) {
                return;
            }
			display.asyncExec(new Runnable() {
                @Override
				public void run() {
					// find button
					Button button = findButton(activity);
                    // Checked inside the runnable because the tab may have been rebuilt or
                    // disposed before it runs.
                    if (button == null || button.isDisposed()) {
                        return;
                    }
                    // Nothing changes when the box already shows the new state, so the label is
                    // also left as it is.
                    if (button.getSelection() != newValue) {
						button.setSelection(newValue);
						// check status, toggle warning icon
						Object status = button.getData(BUTTON_ACTIVITY_STATUS);
						if (status instanceof Label) {
                            Label label = (Label) status;
                            boolean showIcon = false;

                            // The icon shows only when the new state differs from the checkbox's
                            // enabled flag, equals the activity's current state, and a non-empty
                            // reason exists. Example: newValue true, box greyed,
                            // activity.isEnabled() true, reason "busy": the icon shows with
                            // tooltip "busy".
                            if (newValue != button.isEnabled()) {
                                if (newValue == activity.isEnabled()) {
                                    showIcon = true;
                                }
                            }
                            if (reason != null && reason.length() > 0 && showIcon) {
								label.setVisible(true);
								label.setToolTipText(reason);
							}else{
								label.setVisible(false);
								label.setToolTipText("");
							}
						}
					}
				}
			});
		}
		catch (Exception e) {
		}
	}

	/**
	 * Opens the property dialog for a Properties button's activity, or shows a notice when the
	 * activity has no properties.
	 */
	void propertiesClicked(Button button) {
		Object data = button.getData(BUTTON_ACTIVITY);
		if (data instanceof IActivity) {
			IActivity activity = (IActivity)data;
			IActivityProvider activityProvider = (IActivityProvider) button.getData(BUTTON_ACTIVITY_PROVIDER);
			IProperties properties = activity.getProperties();
			if (properties == null || properties.getCount() < 1) {
				MessageDialog.openInformation(getShell(), "Activity Properties", "No properties is detected for this activiity.\n\nPlease ensure target is connected in Debug View.");
			} else {
				String activityName = activity.getName();
				PropertiesProxy x = new PropertiesProxy(properties, activity);
				// Taken before the dialog opens so that Cancel can set the activity back.
				IProperties restore = activity.getProperties();
				PropertyDialog dlg = new PropertyDialog(getLaunchConfigurationDialog().getViewSite(), getShell(), x);
				dlg.setHelpContextId(HelpContextID.PROPERTIES_HELP_CONTEXT);
                dlg.setReadOnly(!activeModel);
				// determine a list of activity requiring property change
				ArrayList<Pair<IActivity, IActivityProvider>> tosubmit = new ArrayList<Pair<IActivity,IActivityProvider>>();
				String showingTask = getLaunchConfigurationDialog().showingTask;
				// prompt if active model
				if (activeModel) {
                    HashMap<IActivityProvider, Boolean> toprompt = new HashMap<IActivityProvider, Boolean>();
					boolean prompt = false;
					ArrayList<String> ontasks = getLaunchConfigurationDialog().getTabGroupViewer().getActiveOnTasks();
					List<IDECPU> tps = ProfileUtil.getTaskProxies(ontasks);
					for (int i = 0; i < tps.size(); i++) {
						ArrayList<Pair<IActivity, IActivityProvider>> tempas = ProfileUtil.getActivities(tps.get(i));
						for (int j = 0; j < tempas.size(); j++) {
							IActivity tempa = tempas.get(j).getFirst();
							if (activityName.equals(tempa.getName())) {
								tosubmit.add(tempas.get(j));
                                IActivityProvider tempap = tempas.get(j).getSecond();
								if (!toprompt.containsKey(tempap)) {
                                    boolean needprompt = !tempap.canConfigure();
									toprompt.put(tempap, needprompt ? Boolean.TRUE: Boolean.FALSE);
									if (!prompt && needprompt) {
										prompt = true;
									}
								}
							}
						}
					}
					if (prompt && !promptProceed(toprompt)) {
						return;
					}
				}
				// show property dialog
                int n = dlg.open();
				// A read-only dialog never changes anything, so nothing is applied or restored.
				if (!activeModel) {
                    // no value change
                    return;
                }
				if (n == Dialog.OK) {
                    IProperties finalcopy = null;
                    try {
				        // The edited properties are read back from the proxy and set on the
				        // activity, then compared with the provider's defaults. The checkbox
				        // stores Boolean.FALSE when they match and the PropertyDifference
				        // otherwise; performApply and performRun read this value.
				        finalcopy = (IProperties) x.getAdapter(IProperties.class);
                        // update current model property
					    activity.setProperties(finalcopy);
                        IProperties factory = ProfileManager.getDefault().getProfileSvc().getActivityDefaultProp(activityProvider, activity);
    					PropertiesCompare util = new PropertiesCompare();
    					PropertyDifference diff = util.compare(new PropertiesProxy(finalcopy, null), new PropertiesProxy(factory, null));
					    Button activityButton = findButton(activity);
    					// FALSE marks properties equal to the defaults
    					activityButton.setData(BUTTON_ACTIVITY_PROP, diff == null ? Boolean.FALSE : diff);
                        updateLaunchConfigurationDialog();
                    }
                    catch (PropertyException e) {
						// log message
						logException(e);
					}
					// now ready to update activity
					for (int i = 0; i < tosubmit.size(); i++) {
                        // Activities on other tasks receive the same properties; any entry on the
                        // shown task is skipped.
                        if (!showingTask.equals(tosubmit.get(i).getSecond().getAssociatedTaskName())) {
                            IActivity tempa = tosubmit.get(i).getFirst();
							try {
								tempa.setProperties(finalcopy);
                            } catch (PropertyException e) {
								// log message
								logException(e);
							}
						}
					}
				} else {
					try {
						// Cancel puts back the properties read before the dialog opened.
						activity.setProperties(restore);
                    } catch (PropertyException e) {
						// log message
						logException(e);
					}
				}
			}
		}
	}

	/**
	 * Log exception
	 * @param e
	 */
	void logException(Exception e) {
	    // Logged as a warning with code 1, with the exception's message and the exception itself.
	    Activator.log(IStatus.WARNING, 1, e.getMessage(), e);
	}
}
