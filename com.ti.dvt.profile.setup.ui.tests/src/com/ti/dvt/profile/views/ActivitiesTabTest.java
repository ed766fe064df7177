/*
 * Tests the activities tab of ConfigurationsView. It has one checkbox per activity in its buttons
 * map, each followed by a "Properties..." button. Checking a box applies the activity to every
 * task on which the active configuration is active. Property edits are stored as a difference from
 * the defaults, and the run button activates a configuration. Helpers find widgets by text and
 * creation order, and reset runs both before and after each test.
 */
package com.ti.dvt.profile.views;

import static com.ti.dvt.profile.views.ConfigurationsViewTest.history;
import static com.ti.dvt.profile.views.ConfigurationsViewTest.select;
import static com.ti.dvt.profile.views.ConfigurationsViewTest.selected;
import static com.ti.dvt.profile.views.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.control.engine.types.properties.util.PropertyDifference;
import com.ti.dvt.profile.ActivityInfo;
import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.ModelCopy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ActivitiesTabTest {

	@BeforeEach
	@AfterEach
	public void clean() throws Exception {
		reset();
	}

	static LaunchAnalysisTab tab(ConfigurationsView view) {
		// The tab group holds only this tab, so the cast reaches it directly.
		return (LaunchAnalysisTab) view.getTabGroupViewer().getTabs();
	}

	static Button checkbox(ConfigurationsView view, String activity) {
		for (Button b : tab(view).buttons.values()) {
			if (b.getText().equals(activity)) {
				return b;
			}
		}
		throw new AssertionError("no checkbox " + activity);
	}

	/** @return the "Properties..." button on the row of the activity */
	static Button propertiesButton(ConfigurationsView view, String activity) {
		List<Button> all = find((Composite) tab(view).getControl(), Button.class);
		// Relies on find returning buttons in creation order, so the row's Properties button is
		// the one right after the activity's checkbox.
		return all.get(all.indexOf(checkbox(view, activity)) + 1);
	}

	static void press(Button button) {
		button.notifyListeners(SWT.Selection, new Event());
		// Flushes so work queued by the selection runs before the test reads any state.
		flush();
	}

	static ActivityInfo info(Model model, String activity) {
		for (ActivityInfo info : model.getActivities()) {
			if (activity.equals(info.getName())) {
				return info;
			}
		}
		// Returns null when the model stores no info for the activity.
		return null;
	}

	@Test
	public void checkboxesEnableTheActivityOnEveryTaskTheActiveConfigurationIsActiveOn() throws Exception {
		connect(CPU_A);
		ConfigurationsView view = showView();
		connect(CPU_B);
		// CPU_B connects after the view has shown CPU_A; the tab still has three checkboxes and
		// three Properties buttons.
		assertEquals(3, tab(view).buttons.size());
		assertEquals(3, find((Composite) tab(view).getControl(), Button.class).stream()
				.filter(b -> b.getText().equals("Properties...")).count());
		// The checkbox stays disabled until handleRunPressed(false) makes the selected
		// configuration active on the task.
		assertFalse(checkbox(view, "Function Profiling").isEnabled());

		view.getTabGroupViewer().handleRunPressed(false);
		assertTrue(checkbox(view, "Function Profiling").isEnabled());
		click(checkbox(view, "Function Profiling"), true);
		assertTrue(activity(CPU_A, "Function Profiling").isEnabled());
		// Both tasks get the activity, since the active configuration is active on CPU_A and
		// CPU_B.
		assertTrue(activity(CPU_B, "Function Profiling").isEnabled());

		// Trace Capture raises a prompt naming CPU_A; answering "No" leaves it off on both tasks.
		List<String> prompt = answer("No", null);
		click(checkbox(view, "Trace Capture"), true);
		assertTrue(String.join("\n", prompt).contains(CPU_A));
		assertFalse(activity(CPU_A, "Trace Capture").isEnabled());
		assertFalse(activity(CPU_B, "Trace Capture").isEnabled());

		// Enabling an activity directly on the task is reflected back into the checkbox after a
		// flush.
		activity(CPU_B, "Code Coverage").enable(true);
		flush();
		assertTrue(checkbox(view, "Code Coverage").getSelection());
	}

	@Test
	public void propertiesDialogStoresTheDifferenceFromTheDefaultsOnOkAndRestoresOnCancel() throws Exception {
		connect(CPU_A);
		ConfigurationsView view = showView();
		Model model = selected(view);

		// Queued before the press because the dialog is modal; the edit sets the first text field
		// to 2000.
		answer("OK", shell -> find(shell, Text.class).get(0).setText("2000"));
		press(propertiesButton(view, "Function Profiling"));
		// Apply writes 2000 to the task and keeps only Sample Rate as a changed child of the
		// stored difference.
		view.getTabGroupViewer().handleApplyPressed();
		assertEquals("2000", value(activity(CPU_A, "Function Profiling").getProperties(), "Sample Rate"));
		List<String> changed = new ArrayList<String>();
		for (PropertyDifference d : info(model, "Function Profiling").getPropertyDifference().getChildDifferences()) {
			if (!d.isValueSame()) {
				changed.add(d.getName() + "=" + d.getSrcValue());
			}
		}
		assertEquals(List.of("Sample Rate=2000"), changed);

		// Cancel leaves the applied 2000 untouched.
		answer("Cancel", shell -> find(shell, Text.class).get(0).setText("3000"));
		press(propertiesButton(view, "Function Profiling"));
		assertEquals("2000", value(activity(CPU_A, "Function Profiling").getProperties(), "Sample Rate"));

		answer("OK", shell -> find(shell, Text.class).get(0).setText("1000"));
		press(propertiesButton(view, "Function Profiling"));
		view.getTabGroupViewer().handleApplyPressed();
		// Setting 1000 again (the value the activity has after reset) leaves nothing differing, so
		// the stored difference becomes null.
		assertNull(info(model, "Function Profiling").getPropertyDifference());

		List<String> notice = answer("OK", null);
		press(propertiesButton(view, "Trace Capture"));
		// An activity without properties shows a "No properties" notice instead of the dialog.
		assertTrue(String.join("\n", notice).contains("No properties"));

		view.createConfigAction.run();
		flush();
		// A one-element array lets the dialog callback report the field's editable state back to
		// the test.
		boolean[] editable = { true };
		answer("OK", shell -> editable[0] = find(shell, Text.class).get(0).getEditable());
		press(propertiesButton(view, "Function Profiling"));
		// For the newly created configuration, the dialog shows the field read-only.
		assertFalse(editable[0]);
	}

	@Test
	public void activateAppliesTheConfigurationAndRecordsTheTasksItIsActiveOn() throws Exception {
		connect(CPU_A);
		ConfigurationsView view = showView();
		Model first = selected(view);
		Model model = new Model();
		model.setName("Profiled");
		model.setTargetType(selected(view).getTargetType());
		ActivityInfo info = new ActivityInfo();
		info.setName("Function Profiling");
		info.setEnable(true);
		PropertyDifference rate = new PropertyDifference();
		rate.setName("Sample Rate");
		rate.setSrcValue("2000");
		PropertyDifference root = new PropertyDifference();
		root.getChildDifferences().add(rate);
		// The difference is a root whose only child changes Sample Rate to 2000, matching the
		// layout the tab stores.
		info.setPropertyDifference(root);
		model.getActivities().add(info);
		ActivityInfo unknown = new ActivityInfo();
		unknown.setName("Not On This Task");
		// An activity name the task does not offer; activating the model is expected to proceed
		// without it.
		model.getActivities().add(unknown);
		ConfigurationsViewTest.system().add(model);
		flush();
		// Adding the model to the system makes the view select it.
		assertSame(model, selected(view));
		assertFalse(activity(CPU_A, "Function Profiling").isEnabled());

		// Run applies the enabled activity and its 2000 rate, records "Profiled" as CPU_A's active
		// name, and lists the task in Active On. It then disables itself because the configuration
		// is already active there.
		press(view.getTabGroupViewer().getRunButton());
		assertTrue(activity(CPU_A, "Function Profiling").isEnabled());
		assertEquals("2000", value(activity(CPU_A, "Function Profiling").getProperties(), "Sample Rate"));
		assertEquals("Profiled", history(CPU_A).getActive());
		assertEquals("CPU_A", activeOnField(view).getText());
		assertFalse(view.getTabGroupViewer().getRunButton().isEnabled());

		connect(CPU_B);
		select(view, model);
		press(view.getTabGroupViewer().getRunButton());
		assertTrue(activity(CPU_B, "Function Profiling").isEnabled());
		// Tasks are listed joined by "; " in the Active On field.
		assertEquals("CPU_A; CPU_B", activeOnField(view).getText());

		Button remove = find((Composite) view.getTabGroupViewer().getControl(), Button.class).stream()
				.filter(b -> "Remove the active-on tasks from this configuration".equals(b.getToolTipText()))
				.findFirst().get();
		// Remove clears the active name on both tasks and empties the field.
		press(remove);
		assertNull(history(CPU_A).getActive());
		assertNull(history(CPU_B).getActive());
		assertEquals("", activeOnField(view).getText());

		ModelCopy copy = first.getWorkingCopy();
		tab(view).initializeFrom(first);
		tab(view).performApply(copy);
		// The tab is filled from first, on which nothing was checked, so applying it gives the
		// working copy an empty activity list.
		assertEquals(List.of(), copy.getActivities());
	}
}
