/*
 * Checks the rules of Model.verifyName, ModelSystem.add and generateConfigName, working-copy
 * separation of activities, and ActivityInfo equality. Models come from PersistenceTest.model,
 * which sets only a name and a target type.
 */
package com.ti.dvt.profile;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

import com.ti.dvt.control.engine.types.properties.util.PropertyDifference;

public class ModelRulesTest {

	@Test
	public void verifyNameChecksEmptinessFileNameCharactersThenDuplicatesInThatOrder() {
		ModelSystem system = new ModelSystem();
		Model taken = PersistenceTest.model("Taken", "t");
		system.add(taken);
		Model other = PersistenceTest.model("Other", "t");
		system.add(other);

		assertEquals("Name cannot be empty", other.verifyName(""));
		// The expected text is whatever the workspace's file-name check reports for "a@/b", so
		// that check runs before the configuration-name character rule.
		assertEquals(ResourcesPlugin.getWorkspace().validateName("a@/b", IResource.FILE).getMessage(),
				other.verifyName("a@/b"));
		// "a&b" passes the workspace check and fails the configuration character rule instead.
		assertEquals("@& is an invalid character in configuration name a&b", other.verifyName("a&b"));
		assertEquals("Configuration already exists with this name", other.verifyName("Taken"));
		// A model's own name does not count as a duplicate of itself.
		assertNull(taken.verifyName("Taken"));
		assertNull(other.verifyName("Free"));
		// A working copy checks for duplicates against the system's models in the same way.
		assertEquals("Configuration already exists with this name", other.getWorkingCopy().verifyName("Taken"));
	}

	@Test
	public void addSkipsADuplicateNameAndGeneratedNamesAvoidModelsAndWorkingCopies() {
		ModelSystem system = new ModelSystem();
		List<String> events = new ArrayList<String>();
		system.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
		system.add(PersistenceTest.model("Configuration 1", "t"));
		// Adding a second model with a name already present is skipped, so there is one element
		// and one ADD event.
		system.add(PersistenceTest.model("Configuration 1", "t"));
		assertEquals(1, system.getElements().size());
		assertEquals(List.of(ModelSystem.ADD), events);

		system.getElements().get(0).getWorkingCopy().rename("Configuration 2");
		// The generated name skips "Configuration 1" (a model) and "Configuration 2" (a working
		// copy's pending name), giving 3. Yet the system's verifyName accepts "Configuration 2",
		// because that name has not been saved.
		assertEquals("Configuration 3", system.generateConfigName());
		assertNull(system.verifyName("Configuration 2"));
	}

	@Test
	public void aWorkingCopyEditsItsOwnActivities() {
		Model model = PersistenceTest.model("M", "t");
		model.getActivities().add(new ActivityInfo());
		// Clearing the working copy's activities leaves the model's list of one unchanged.
		model.getWorkingCopy().setActivities(null);
		assertEquals(1, model.getActivities().size());
	}

	@Test
	public void activityInfosMatchOnEnableThenNameOrTheSameDifference() {
		ActivityInfo a = new ActivityInfo();
		ActivityInfo b = new ActivityInfo();
		a.setName("x");
		b.setName("x");
		a.setEnable(true);
		// Same name but different enable flags are not equal.
		assertNotEquals(a, b);
		b.setEnable(true);
		assertEquals(a, b);

		PropertyDifference diff = new PropertyDifference();
		a.setName(null);
		b.setName("y");
		a.setPropertyDifference(diff);
		// With a null name on one side, the two infos match only once they hold the same
		// PropertyDifference instance.
		assertNotEquals(a, b);
		b.setPropertyDifference(diff);
		assertEquals(a, b);
	}
}
