package com.ti.dvt.profile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

/**
 * A list of configuration names for one context, plus the index of the active name.
 */
public class LaunchHistory {
	public static final String ACTIVE = "active";
	public static final String HISTORY = "history";
	
	protected ArrayList<String> orderedItems;
	/**
	 * Index into orderedItems. A value of -1, or any index outside the list, means no name is
	 * active.
	 */
	protected int active = -1;
	protected String contextId;
	
	// linkage code to support UI functionality
	private PropertyChangeSupport propertyListeners;	
// linkage code END
	
	public ArrayList<String> getOrderedItems() {
		return orderedItems;
	}
	/**
	 *  IMPORTANT: caller relinquishes control of this array
	 * @param values stored or NULL
	 */
	public void setOrderedItems(ArrayList<String> values) {
		orderedItems = values;
	}

	/**
	 * 
	 * @return currently active name or null if none set
	 */
	public String getActive() {
		if (orderedItems != null && active >= 0 && active < orderedItems.size()) {
			return orderedItems.get(active);
		}
		return null;
	}
	
	/**
	 * IMPORTANT: use empty string to retire active name
	 * @param name to activate and or blank to retire name
	 */
	public void changeActive(String name) {
		if (orderedItems == null) {
			orderedItems = new ArrayList<String>();
		}
		// The name must not be null. The first name added to an empty list becomes active at index
		// 0, with "" reported as the old value.
		if (orderedItems.size() < 1 && name.length() > 0) {
			orderedItems.add(name);
			active = 0;
			firePropertyChange(new PropertyChangeEvent(this,ACTIVE, "", name));
			return;
		}
		// Only position 0 is short-circuited. Reactivating the active name at any other position
		// goes on to fire an event.
		if (orderedItems.size() > 0 && orderedItems.get(0).equals(name) && active == 0) {
			return;
		}

		String oldName = active >=0 && active < orderedItems.size() ? orderedItems.get(active) : ""; 
		
		// adding name to current active ?
		if (name.length() > 0)
		{
			// Known names keep their position, and unknown ones are appended. For example, [a, b]
			// activating c gives [a, b, c] with active 2.
			int t = orderedItems.indexOf(name);
			if (t < 0) {
				orderedItems.add(name);
				t = orderedItems.size()-1;
			}
			active = t;
			firePropertyChange(new PropertyChangeEvent(this,ACTIVE, oldName, name));
		}
		// deactivating current active?
		else {
			// An empty name clears the active index but keeps every name in the list.
			active = -1;
			firePropertyChange(new PropertyChangeEvent(this,ACTIVE, oldName, ""));
		}
	}

	/**
	 * This will retire a name from the history collection and fire appropriate event
	 * @param name to retire or ignore
	 */
	void retireName(String name) {
		if (name == null) return;
		if (orderedItems == null) {
			return;
		}
		// The event fires only when the name was actually present. The active index follows its
		// name, and retiring the active name leaves none active.
		String activeName = getActive();
		if (orderedItems.remove(name)) {
			active = orderedItems.indexOf(activeName);
			firePropertyChange(new PropertyChangeEvent(this,HISTORY, name, ""));
		}
	}

	/**
	 * This will retire names from the history collection and fire appropriate event
	 * @param names to retire or ignore
	 */
	void retireNames(ArrayList<String> names) {
		if (orderedItems == null) {
			return;
		}
		String activeName = getActive();
		if (orderedItems.removeAll(names)) {
			active = orderedItems.indexOf(activeName);
			// The event's old value is the whole list of retired names, not a single name.
			firePropertyChange(new PropertyChangeEvent(this,HISTORY, names, ""));
		}

	}

	void changeName(String oldName, String newName) {
		if (oldName == null || newName == null) return;
		if (orderedItems == null) {
			return;
		}
		int n = orderedItems.indexOf(oldName);
		if (n >= 0) {
			// The renamed entry keeps its position, so ordering and the active index stay
			// meaningful.
			orderedItems.set(n, newName);
			firePropertyChange(new PropertyChangeEvent(this,HISTORY, oldName, newName));
		}
	}
	
	/**
	 * Context ID is created by the code creating it
	 * @param id
	 */
	public void setContextId(String id) {
		contextId = id;
	}
	
	/**
	 * 
	 * @return context id
	 */
	public String getContextId() {
		return contextId;
	}
	
	// simple linkage code to support UI functionality
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyListeners == null) {
			propertyListeners = new PropertyChangeSupport(this);
		}
		propertyListeners.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyListeners == null) {
			return;
		}
		propertyListeners.removePropertyChangeListener(listener);
	}
	void firePropertyChange(PropertyChangeEvent evt) {
		if (propertyListeners == null) {
			return;
		}
		// Exceptions thrown by listeners are swallowed, so the change already made stands.
		try {
			propertyListeners.firePropertyChange(evt);
		}
		catch (Exception x) {
		}
	}
	// linkage code END
}
