/*
 * Exercises EnableProfileAction, the toolbar pulldown delegate, against the TestSession task
 * session. start builds the action for the active window and passes proxy with an empty selection.
 * From then on, the action's enablement and tooltip are read from proxy. Each test starts and ends
 * with reset, so no task is connected and no configuration exists when it begins.
 */
package com.ti.dvt.profile.actions;

import static com.ti.dvt.profile.views.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.profile.ActivityInfo;
import com.ti.dvt.profile.LaunchHistory;
import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.PersistenceUtil;
import com.ti.dvt.profile.ProfileManager;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class EnableProfileActionTest {
	EnableProfileAction action;
	/** Stands for the workbench's action that shows the delegate in the toolbar. */
	Action proxy = new Action() {
	};

	@BeforeEach
	public void start() throws Exception {
		reset();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		action = new EnableProfileAction();
		action.init(window);
		// Proxy must be handed over here, because every enablement and tooltip assertion reads it.
		action.selectionChanged(proxy, StructuredSelection.EMPTY);
	}

	@AfterEach
	public void stop() throws Exception {
		action.dispose();
		reset();
	}

	/** Adds a configuration with Function Profiling enabled to the system and to the task's history. */
	static LaunchHistory profiled(String task) {
		Model model = addModel("Profiled", task);
		ActivityInfo info = new ActivityInfo();
		info.setName("Function Profiling");
		info.setEnable(true);
		model.getActivities().add(info);
		LaunchHistory history = ProfileManager.getDefault().getLaunchHistorySystem().getHistory(task);
		history.changeActive("Profiled");
		// Activating and then blanking leaves "Profiled" in the history with no active name. This
		// keeps the tooltip at "Open Profile Setup" and makes the click open the view.
		history.changeActive("");
		flush();
		return history;
	}

	@Test
	public void pulldownListsTheHistoryAndChoosingOneAppliesAndActivatesIt() {
		// With no task connected, the action is disabled; connecting CPU_A enables it.
		assertFalse(proxy.isEnabled());
		connect(CPU_A);
		assertTrue(proxy.isEnabled());
		LaunchHistory history = profiled(CPU_A);
		assertEquals("Open Profile Setup", proxy.getToolTipText());

		Menu menu = action.getMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		MenuItem[] items = menu.getItems();
		// The menu has three items: the one history name first and "Open Profile Setup" last;
		// items[1] is not examined.
		assertEquals(3, items.length);
		assertEquals("Profiled", items[0].getText());
		assertEquals("Open Profile Setup", items[2].getText());

		// Choosing the name applies its enabled activity to CPU_A, makes it active, changes the
		// tooltip, and saves the history, which loadHistoryFromStorage reads back.
		items[0].notifyListeners(SWT.Selection, new Event());
		flush();
		assertTrue(activity(CPU_A, "Function Profiling").isEnabled());
		assertEquals("Profiled", history.getActive());
		assertEquals("Setup Profiling Profiled", proxy.getToolTipText());
		assertEquals(List.of("Profiled"),
				PersistenceUtil.loadHistoryFromStorage().getHistory(CPU_A).getOrderedItems());
	}

	@Test
	public void clickRunsTheActiveConfigurationOrOpensTheViewAndTellsOfARemovedOne() throws Exception {
		connect(CPU_A);
		LaunchHistory history = profiled(CPU_A);
		// With no active name, a click opens the configurations view, which the test then hides.
		action.run(proxy);
		flush();
		assertNotNull(page().findView(VIEW_ID));
		page().hideView(page().findView(VIEW_ID));

		history.changeActive("Profiled");
		flush();
		// Once "Profiled" is active, a click applies it instead of opening the view.
		action.run(proxy);
		assertTrue(activity(CPU_A, "Function Profiling").isEnabled());

		Menu menu = action.getMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		Model model = ProfileManager.getDefault().getModelSystem().findModel("Profiled");
		ProfileManager.getDefault().getModelSystem().remove(model);
		// The answer is queued before the selection, because the notice is modal and blocks until
		// answered.
		List<String> notice = answer("OK", null);
		menu.getItems()[0].notifyListeners(SWT.Selection, new Event());
		flush();
		assertTrue(String.join("\n", notice).contains("Cannot setup profile configuration Profiled"));
	}
}
