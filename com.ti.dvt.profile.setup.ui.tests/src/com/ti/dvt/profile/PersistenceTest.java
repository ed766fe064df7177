/*
 * Checks that configurations and launch history saved through PersistenceUtil are read back by a
 * new ProfileManager, and that saving a renamed working copy replaces the old file. Before each
 * test, the static configurationDir is pointed at a JUnit temporary folder, and after each test it
 * is cleared, so files do not carry over between tests. The model factory is also used by the
 * other test classes.
 */
package com.ti.dvt.profile;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PersistenceTest {
	@TempDir
	File dir;

	@BeforeEach
	public void useTemporaryFolder() {
		// Must run before any ProfileManager is built in the test, since the manager reads its
		// files from this static folder.
		PersistenceUtil.configurationDir = dir.getPath();
	}

	@AfterEach
	public void useWorkspaceFolder() {
		PersistenceUtil.configurationDir = null;
	}

	static Model model(String name, String targetType) {
		Model m = new Model();
		m.setName(name);
		m.setTargetType(targetType);
		return m;
	}

	@Test
	public void configurationsAndHistoryAreLoadedOnFirstUseWithRemovedNamesPruned() {
		ProfileManager before = new ProfileManager();
		Model a = model("A", "t");
		ActivityInfo info = new ActivityInfo();
		info.setName("Function Profiling");
		info.setEnable(true);
		a.getActivities().add(info);
		before.getModelSystem().add(a);
		PersistenceUtil.saveToStorage(a);
		PersistenceUtil.saveToStorage(model("B", "t"));
		LaunchHistorySystem histories = before.getLaunchHistorySystem();
		histories.createHistory("t", "task");
		LaunchHistory history = histories.getHistory("task");
		history.changeActive("A");
		history.changeActive("Gone");
		// "Gone" is recorded in the history but has no saved configuration, so the reloaded
		// history keeps only A and B.
		history.changeActive("B");
		PersistenceUtil.saveHistoryToStorage(histories);

		// A fresh manager reads the saved files instead of sharing the first manager's state.
		ProfileManager after = new ProfileManager();
		Model loaded = after.getModelSystem().findModel("A");
		assertEquals("t", loaded.getTargetType());
		assertEquals("Function Profiling", loaded.getActivities().get(0).getName());
		assertTrue(loaded.getActivities().get(0).getEnable());
		assertNotNull(after.getModelSystem().findModel("B"));
		LaunchHistory reloaded = after.getLaunchHistorySystem().getHistory("task");
		assertEquals("t", reloaded.getContextId());
		assertEquals(List.of("A", "B"), reloaded.getOrderedItems());

		loaded.setName("A2");
		// A rename of a loaded model reaches the loaded history, so loading also connects the
		// histories to the model system.
		assertEquals(List.of("A2", "B"), reloaded.getOrderedItems());
	}

	@Test
	public void savingARenamedWorkingCopyReplacesTheOldFile() throws Exception {
		Model original = model("Old", "t");
		new ModelSystem().add(original);
		PersistenceUtil.saveToStorage(original);
		ModelCopy copy = original.getWorkingCopy();
		assertFalse(copy.isDirty());

		copy.rename("New");
		assertTrue(copy.isDirty());
		assertTrue(copy.renamed);
		// Renaming back to the saved name clears the renamed flag.
		copy.rename("Old");
		assertFalse(copy.renamed);
		copy.rename("New");
		// doSave writes into the original model and returns it; the file moves from Old.xml to
		// New.xml.
		assertSame(original, copy.doSave());
		assertFalse(copy.isDirty());
		assertEquals("New", original.getName());
		assertTrue(new File(dir, "New.xml").exists());
		assertFalse(new File(dir, "Old.xml").exists());

		// A copy of a model that belongs to no ModelSystem saves nothing and returns null.
		assertNull(original.copy("Unattached").doSave());
		assertFalse(new File(dir, "Unattached.xml").exists());
	}
}
