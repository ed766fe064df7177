/*
 * Tests ConfigurationsView end to end through TestSession. It covers the tree of configurations
 * for the shown task's target type, the create, copy and delete actions, and the name field with
 * save and revert. It also covers the prompts on leaving unsaved edits and following task connects
 * and disconnects. The static helpers read the shared ProfileManager and the tree selection;
 * ActivitiesTabTest uses them too.
 */
package com.ti.dvt.profile.views;

import static com.ti.dvt.profile.views.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import com.ti.dvt.profile.LaunchHistory;
import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.ModelSystem;
import com.ti.dvt.profile.PersistenceUtil;
import com.ti.dvt.profile.ProfileManager;
import com.ti.dvt.profile.ProfileUtil;

import java.io.File;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ConfigurationsViewTest {

	@BeforeEach
	@AfterEach
	public void clean() throws Exception {
		reset();
	}

	static ModelSystem system() {
		return ProfileManager.getDefault().getModelSystem();
	}

	static LaunchHistory history(String task) {
		return ProfileManager.getDefault().getLaunchHistorySystem().getHistory(task);
	}

	static TreeItem[] items(ConfigurationsView view) {
		return view.tree.getViewer().getTree().getItems();
	}

	static Model selected(ConfigurationsView view) {
		Object node = ((IStructuredSelection) view.tree.getViewer().getSelection()).getFirstElement();
		// Tree elements are TreeNode wrappers, and getRep yields the Model inside.
		return (Model) ((TreeNode) node).getRep();
	}

	static void select(ConfigurationsView view, Model model) {
		TreeContentProvider provider = (TreeContentProvider) view.tree.getViewer().getContentProvider();
		// Setting the selection runs the view's selection handling, which may open a modal prompt,
		// so tests queue an answer before calling select.
		view.tree.getViewer().setSelection(new StructuredSelection(provider.findNode(model, null, true)));
		flush();
	}

	@Test
	public void viewShowsGettingStartedWithoutTaskThenTheTaskTypesActiveConfiguration() throws Exception {
		// A configuration of the DSP type is never listed while CPU_A is shown.
		addModel("Other Type", DSP);
		ConfigurationsView view = showView();
		// With no task connected, the tree is disabled and the run button hidden.
		assertFalse(view.tree.getEnabled());
		assertFalse(view.getTabGroupViewer().getRunButton().getVisible());

		connect(CPU_A);
		TreeItem[] items = items(view);
		assertEquals(1, items.length);
		Model model = selected(view);
		assertEquals("Configuration 1", model.getName());
		assertEquals(ProfileUtil.getTargetType(), model.getTargetType());
		// Connecting creates "Configuration 1" of the task's type, marks it active with "
		// [Active]" (two spaces) and bold, and records it as CPU_A's active name.
		assertEquals("Configuration 1  [Active]", items[0].getText());
		// Bold is detected by masking the font style with SWT.BOLD.
		assertNotEquals(0, items[0].getFont(0).getFontData()[0].getStyle() & SWT.BOLD);
		assertEquals("Configuration 1", history(CPU_A).getActive());
		assertTrue(view.tree.getEnabled());
		assertTrue(view.getTabGroupViewer().getRunButton().getVisible());
	}

	@Test
	public void newAddsAConfigurationOfTheTargetTypeAndSelectsIt() throws Exception {
		connect(CPU_A);
		ConfigurationsView view = showView();
		view.createConfigAction.run();
		flush();
		Model added = selected(view);
		// The create action takes the next free name, 2, and makes the new model the editor's
		// input.
		assertEquals("Configuration 2", added.getName());
		assertEquals(ProfileUtil.getTargetType(), added.getTargetType());
		assertTrue(system().getElements().contains(added));
		assertSame(added, view.getTabGroupViewer().getInput());
	}

	@Test
	public void deleteAsksThenRemovesConfigurationFileAndHistoryNameAndSelectsANeighbour() throws Exception {
		connect(CPU_A);
		ConfigurationsView view = showView();
		Model first = selected(view);
		view.createConfigAction.run();
		flush();
		Model second = selected(view);
		// Activating with true saves the second configuration and adds its name to CPU_A's
		// history.
		view.getTabGroupViewer().handleRunPressed(true);
		assertTrue(second.exists());
		assertTrue(history(CPU_A).getOrderedItems().contains(second.getName()));

		// Answering "No" to the delete question leaves the configuration in the system.
		List<String> question = answer("No", null);
		view.deleteConfigAction.run();
		flush();
		assertTrue(String.join("\n", question).contains("delete the selected configuration"));
		assertTrue(system().getElements().contains(second));

		answer("Yes", null);
		view.deleteConfigAction.run();
		flush();
		assertFalse(system().getElements().contains(second));
		assertFalse(second.exists());
		assertFalse(history(CPU_A).getOrderedItems().contains(second.getName()));
		// After the delete, the file and the history name are gone and the remaining neighbour,
		// first, is selected.
		assertSame(first, selected(view));
	}

	@Test
	public void copyAddsASavedConfigurationWithTheSameActivitiesThatALoadFindsAgain() throws Exception {
		connect(CPU_A);
		ConfigurationsView view = showView();
		Model source = selected(view);
		click(ActivitiesTabTest.checkbox(view, "Code Coverage"), true);
		// Applies so Code Coverage is part of the source before it is copied.
		view.getTabGroupViewer().handleApplyPressed();

		view.copyConfigAction.run();
		flush();
		Model copy = selected(view);
		assertNotSame(source, copy);
		assertEquals("Configuration 2", copy.getName());
		assertTrue(copy.exists());

		// A new manager reads from disk, so finding "Configuration 2" there with its one enabled
		// activity proves the copy was saved.
		Model loaded = new ProfileManager().getModelSystem().findModel("Configuration 2");
		assertNotNull(loaded);
		assertEquals(source.getTargetType(), loaded.getTargetType());
		assertEquals(1, loaded.getActivities().size());
		assertEquals("Code Coverage", loaded.getActivities().get(0).getName());
		assertTrue(loaded.getActivities().get(0).getEnable());
	}

	@Test
	public void nameFieldShowsErrorsSaveRenamesTheFileAndRevertRestores() throws Exception {
		connect(CPU_A);
		ConfigurationsView view = showView();
		Model model = selected(view);
		Text name = nameField(view);

		name.setText("bad@name");
		flush();
		// An invalid name shows its error as the view's content description and disables Apply.
		assertEquals("@& is an invalid character in configuration name bad@name", view.getContentDescription());
		assertFalse(view.getTabGroupViewer().getApplyButton().isEnabled());

		name.setText("Renamed");
		flush();
		assertEquals("", view.getContentDescription());
		assertTrue(view.isDirty());
		// Apply saves the rename: both the view and its part stop being dirty, Renamed.xml
		// replaces the old file and the tree label follows.
		view.getTabGroupViewer().getApplyButton().notifyListeners(SWT.Selection, new Event());
		assertFalse(view.isDirty());
		assertFalse(view.getSite().getService(MPart.class).isDirty());
		assertEquals("Renamed", model.getName());
		File dir = new File(PersistenceUtil.getConfigurationLocation());
		assertTrue(new File(dir, "Renamed.xml").exists());
		assertFalse(new File(dir, "Configuration 1.xml").exists());
		assertEquals("Renamed  [Active]", items(view)[0].getText());

		name.setText("Unsaved");
		flush();
		// Revert puts the saved name back into the field and leaves the model as it was.
		view.getTabGroupViewer().getRevertButton().notifyListeners(SWT.Selection, new Event());
		flush();
		assertEquals("Renamed", name.getText());
		assertEquals("Renamed", model.getName());
		assertFalse(view.isDirty());

		File blocked = new File(dir, "Blocked.xml");
		// A directory named Blocked.xml makes the save fail, so an error dialog appears and the
		// view stays dirty.
		blocked.mkdirs();
		name.setText("Blocked");
		List<String> error = answer("OK", null);
		view.doSave(null);
		blocked.delete();
		assertTrue(String.join("\n", error).contains("Cannot save configuration Blocked"));
		assertTrue(view.isDirty());

		name.setText("Unsaved");
		// A later save under a different name succeeds after the failed one.
		view.doSave(null);
		assertEquals("Unsaved", model.getName());
	}

	@Test
	public void leavingUnsavedChangesPromptsToSaveDiscardOrCancel() throws Exception {
		connect(CPU_A);
		ConfigurationsView view = showView();
		Model first = selected(view);
		view.createConfigAction.run();
		flush();
		Model second = selected(view);
		Text name = nameField(view);

		name.setText("Edited");
		flush();
		// Cancel keeps the edited configuration selected and its edit in the field.
		List<String> prompt = answer("Cancel", null);
		select(view, first);
		assertTrue(String.join("\n", prompt).contains("has unsaved changes"));
		assertSame(second, selected(view));
		assertEquals("Edited", name.getText());

		// "No" discards the edit and lets the selection move, so the name stays "Configuration 2".
		answer("No", null);
		select(view, first);
		assertSame(first, selected(view));
		assertEquals("Configuration 2", second.getName());

		select(view, second);
		name.setText("Edited");
		flush();
		// "Yes" saves the edit before the selection moves.
		answer("Yes", null);
		select(view, first);
		assertEquals("Edited", second.getName());
		assertTrue(second.exists());

		select(view, second);
		name.setText("a@b");
		flush();
		// For an edit that cannot be saved, the prompt changes meaning: "No" stays on the
		// configuration, and "Yes" discards the edit and moves, so the name stays "Edited".
		List<String> discard = answer("No", null);
		select(view, first);
		assertTrue(String.join("\n", discard).contains("cannot be saved"));
		assertSame(second, selected(view));
		answer("Yes", null);
		select(view, first);
		assertSame(first, selected(view));
		assertEquals("Edited", second.getName());
	}

	@Test
	public void connectSwitchesToTheNewTaskAndDisconnectClearsItsActiveConfiguration() throws Exception {
		connect(CPU_A);
		ConfigurationsView view = showView();
		Model onA = selected(view);

		// Connecting DSP switches the view to it, with one configuration of DSP's own target type
		// made active there.
		connect(DSP);
		Model onDsp = selected(view);
		assertEquals(DSP, view.showingTask);
		assertEquals(ProfileUtil.getTargetType(ide().getCPUByName(DSP)), onDsp.getTargetType());
		assertEquals(1, items(view).length);
		assertEquals(onDsp.getName(), history(DSP).getActive());

		// Disconnecting clears the shown task and the input and disables the tree. Only DSP's
		// active name is cleared; CPU_A's is kept.
		disconnect(DSP);
		assertNull(view.showingTask);
		assertNull(view.getViewInput());
		assertFalse(view.tree.getEnabled());
		assertNull(history(DSP).getActive());
		assertEquals(onA.getName(), history(CPU_A).getActive());
	}
}
