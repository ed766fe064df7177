package com.ti.dvt.profile.views;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.IActivityProvider;
import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IProperty;
import com.ti.dvt.control.engine.types.properties.util.Pair;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;
import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.ModelSystem;
import com.ti.dvt.profile.PersistenceUtil;
import com.ti.dvt.profile.ProfileManager;
import com.ti.dvt.profile.ProfileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the stand-in debug session and the workbench for the tests: connects tasks, lets queued
 * UI work run, answers modal dialogs and puts everything back between tests.
 */
public class TestSession {
	public static final String CPU_A = "Emulator_0/CPU_A";
	public static final String CPU_B = "Emulator_0/CPU_B";
	public static final String DSP = "Emulator_0/DSP_0";
	public static final String VIEW_ID = "com.ti.dvt.profile.views.ConfigurationsView";

	public static IDE ide() {
		return IDEAdapterManager.getCurrentIDE();
	}

	public static void connect(String task) {
		ide().connect(ide().getCPUByName(task));
		flush();
	}

	public static void disconnect(String task) {
		ide().disconnect(ide().getCPUByName(task));
		flush();
	}

	/** Runs the UI work that is queued (asyncExec) until none is left. */
	public static void flush() {
		Display display = Display.getCurrent();
		for (int i = 0; i < 3; i++) {
			while (display.readAndDispatch()) {
			}
		}
	}

	public static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static ConfigurationsView showView() throws Exception {
		ConfigurationsView view = (ConfigurationsView) page().showView(VIEW_ID);
		flush();
		return view;
	}

	/**
	 * Answers the next modal dialog: runs edit on its shell (when given), then presses the button
	 * of that label. The returned list receives the texts of the dialog's labels.
	 */
	public static List<String> answer(String button, Consumer<Shell> edit) {
		List<String> texts = new ArrayList<String>();
		Display display = Display.getCurrent();
		Runnable[] attempt = new Runnable[1];
		int[] left = { 100 };
		attempt[0] = () -> {
			for (Shell shell : display.getShells()) {
				if (shell.isVisible() && shell.getParent() != null && shell.getData() instanceof Window) {
					for (Label l : find(shell, Label.class)) {
						texts.add(l.getText());
					}
					if (edit != null) {
						edit.accept(shell);
					}
					button(shell, button).notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
			if (--left[0] > 0) {
				display.timerExec(50, attempt[0]);
			}
		};
		display.timerExec(50, attempt[0]);
		return texts;
	}

	public static Button button(Composite parent, String text) {
		for (Button b : find(parent, Button.class)) {
			if (b.getText().replace("&", "").equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Checks or unchecks the button as a click does. */
	public static void click(Button button, boolean selection) {
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
		flush();
	}

	/** @return the widgets of that type under parent, in creation order */
	public static <T extends Widget> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if (c instanceof Composite) {
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}

	/** @return the Name field of the view's editor */
	public static Text nameField(ConfigurationsView view) {
		return find((Composite) view.getTabGroupViewer().getControl(), Text.class).get(0);
	}

	/** @return the "Active On" field of the view's editor */
	public static Text activeOnField(ConfigurationsView view) {
		return find((Composite) view.getTabGroupViewer().getControl(), Text.class).get(1);
	}

	public static IActivity activity(String task, String name) {
		for (Pair<IActivity, IActivityProvider> p : ProfileUtil.getActivities(ide().getCPUByName(task))) {
			if (p.getFirst().getName().equals(name)) {
				return p.getFirst();
			}
		}
		throw new AssertionError("no activity " + name + " on " + task);
	}

	/** @return the value of the property at path ("group/name" for a sub-property) */
	public static Object value(IProperties list, String path) throws Exception {
		IProperty found = null;
		for (String name : path.split("/")) {
			for (int i = 0; i < list.getCount(); i++) {
				if (list.getItem(i).getName().equals(name)) {
					found = list.getItem(i);
				}
			}
			list = found.getSubProperties();
		}
		return found.getValue();
	}

	public static Model addModel(String name, String task) {
		Model m = new Model();
		m.setName(name);
		m.setTargetType(ProfileUtil.getTargetType(ide().getCPUByName(task)));
		ProfileManager.getDefault().getModelSystem().add(m);
		return m;
	}

	/** Closes the view unsaved, disconnects every task, and removes every configuration and history. */
	public static void reset() throws Exception {
		IViewPart part = page().findView(VIEW_ID);
		if (part instanceof ConfigurationsView) {
			TabGroupViewer viewer = ((ConfigurationsView) part).getTabGroupViewer();
			if (viewer.getOriginal() != null) {
				viewer.handleRevertPressed(true);
			}
			if (viewer.isDirty()) {
				answer("Don't Save", null);
			}
			page().hideView(part);
		}
		for (IDECPU cpu : ide().getCPUList()) {
			for (Pair<IActivity, IActivityProvider> p : ProfileUtil.getActivities(cpu)) {
				p.getFirst().enable(false);
				p.getFirst().setProperties(ProfileManager.getDefault().getProfileSvc().getActivityDefaultProp(p.getSecond(), p.getFirst()));
			}
			ide().disconnect(cpu);
		}
		ModelSystem system = ProfileManager.getDefault().getModelSystem();
		for (Model m : system.getElements()) {
			m.delete();
			system.remove(m);
		}
		ProfileManager.getDefault().getLaunchHistorySystem().getIdHistoryMap().clear();
		PersistenceUtil.saveHistoryToStorage(ProfileManager.getDefault().getLaunchHistorySystem());
		flush();
	}
}
