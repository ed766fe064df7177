/*
 * Checks how a LaunchHistory keeps its ordered names and its active name, and how a
 * LaunchHistorySystem keeps its histories in step with a ModelSystem. The record helper turns each
 * property change into a "property:old>new" string, so a test can compare the exact sequence of
 * events. The last test calls validate to prune names first, then hookListener, after which
 * renames and removals in the system reach the matching histories.
 */
package com.ti.dvt.profile;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class LaunchHistoryRulesTest {

	static List<String> record(LaunchHistory history) {
		List<String> events = new ArrayList<String>();
		// The listener stays attached for the rest of the test, so every later change to this
		// history adds one string to the returned list.
		history.addPropertyChangeListener(e -> events.add(e.getPropertyName() + ":" + e.getOldValue() + ">" + e.getNewValue()));
		return events;
	}

	static LaunchHistory history(String contextId, String... names) {
		LaunchHistory h = new LaunchHistory();
		h.setContextId(contextId);
		// Wraps List.of in an ArrayList so the history is given a modifiable list instead of the
		// immutable one.
		h.setOrderedItems(new ArrayList<String>(List.of(names)));
		return h;
	}

	@Test
	public void changeActiveAddsUnknownNamesKeepsPositionsAndBlankClearsOnlyTheActive() {
		LaunchHistory h = new LaunchHistory();
		List<String> events = record(h);
		h.changeActive("a");
		h.changeActive("b");
		h.changeActive("a");
		// Activating the name that is already active fires nothing, so five calls give only four
		// events. Re-activating a known name adds nothing to the list, so the order stays a, b as
		// first added.
		h.changeActive("a");
		assertEquals("a", h.getActive());
		// A blank name clears only the active name and leaves "a" in the ordered items, giving the
		// event "active:a>".
		h.changeActive("");
		assertNull(h.getActive());
		assertEquals(List.of("a", "b"), h.getOrderedItems());
		assertEquals(List.of("active:>a", "active:a>b", "active:b>a", "active:a>"), events);
	}

	@Test
	public void retireNameAndChangeNameFireOnlyForPresentNamesAndKeepTheActiveName() {
		LaunchHistory h = history("t", "a", "b", "c", "e");
		h.changeActive("c");
		List<String> events = record(h);
		// Neither call finds "x", so neither fires, and only two events are expected.
		h.retireName("x");
		h.changeName("x", "y");
		h.retireName("a");
		h.changeName("c", "d");
		assertEquals(List.of("b", "d", "e"), h.getOrderedItems());
		assertEquals(List.of("history:a>", "history:c>d"), events);
		assertEquals("d", h.getActive());
		// Retiring a name other than the active one leaves the active "d" in place.
		h.retireNames(new ArrayList<String>(List.of("b")));
		assertEquals("d", h.getActive());
		// Retiring the active name clears it, so getActive returns null.
		h.retireName("d");
		assertNull(h.getActive());
	}

	@Test
	public void historiesFollowRenamesAndRemovalsOfTheirTargetTypeAndValidatePrunes() {
		ModelSystem system = new ModelSystem();
		Model a = PersistenceTest.model("A", "t1");
		Model b = PersistenceTest.model("B", "t1");
		system.add(a);
		system.add(b);
		LaunchHistorySystem histories = new LaunchHistorySystem();
		LaunchHistory same = history("t1", "Gone", "A", "B");
		same.changeActive("B");
		LaunchHistory other = history("t2", "A", "B");
		LaunchHistory unknown = history("t3", "A");
		histories.getIdHistoryMap().put("task1", same);
		histories.getIdHistoryMap().put("task2", other);
		histories.getIdHistoryMap().put("task3", unknown);

		// The system holds A and B of type t1. The t1 history loses "Gone" but keeps A, B and its
		// active B. The t2 and t3 histories have no models of their type here, so they are
		// emptied.
		histories.validate(system);
		assertEquals(List.of("A", "B"), same.getOrderedItems());
		assertEquals("B", same.getActive());
		assertEquals(List.of(), other.getOrderedItems());
		assertEquals(List.of(), unknown.getOrderedItems());

		// Restores other's names so the listener tests can show that changes to t1 models leave it
		// alone.
		other.setOrderedItems(new ArrayList<String>(List.of("A", "B")));
		histories.hookListener(system);
		// Only the history whose context id is t1, A's target type, follows the rename.
		a.setName("A2");
		assertEquals(List.of("A2", "B"), same.getOrderedItems());
		assertEquals(List.of("A", "B"), other.getOrderedItems());
		system.remove(a);
		assertEquals(List.of("B"), same.getOrderedItems());
		assertEquals(List.of("A", "B"), other.getOrderedItems());
		// The array overload of remove takes B out of the t2 history as well, unlike the
		// single-model remove above.
		system.remove(new Model[] { b });
		assertEquals(List.of(), same.getOrderedItems());
		assertEquals(List.of("A"), other.getOrderedItems());
	}
}
