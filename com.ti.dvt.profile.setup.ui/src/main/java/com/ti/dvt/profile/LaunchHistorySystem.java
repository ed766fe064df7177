package com.ti.dvt.profile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps one LaunchHistory per id and updates their names when models are renamed, added or
 * removed.
 */
public class LaunchHistorySystem {
	// maps launch list for the given context id
	protected HashMap<String,LaunchHistory> idHistoryMap = new HashMap<String,LaunchHistory>();
	protected MSListener msListener;
	
	public LaunchHistorySystem() {
		msListener = new MSListener();
	}

	class MSListener implements PropertyChangeListener
	{
		
		public void propertyChange(PropertyChangeEvent evt) {

			// Events from a Model are renames. Events from the ModelSystem are additions and
			// removals.
			if (evt.getSource() instanceof Model) {
				if (evt.getPropertyName().equals(Model.NAME)) {
					handleNameEvent((Model) evt.getSource(), (String)evt.getOldValue());
				}
			}
			else if (evt.getSource() instanceof ModelSystem) {
				if (evt.getPropertyName().equals(ModelSystem.REMOVE)) {
					if (evt.getOldValue() instanceof Model) {
						handleRemoveEvent((Model) evt.getOldValue());
					}
					else if (evt.getOldValue() instanceof Model[]) {
						handleRemoveEvent((Model[]) evt.getOldValue());
					}
				}
				else if (evt.getPropertyName().equals(ModelSystem.ADD)) {
					// New models get the listener so that their later renames reach the histories.
					if (evt.getNewValue() instanceof Model) {
						handleAddEvent((Model) evt.getNewValue());
					}
				}
			}
		}
		private void handleAddEvent(Model model) {
			if (model != null) {
				model.addPropertyChangeListener(this);
			}
		}
		private void handleRemoveEvent(Model model) {
			if (model == null) return;
			
			// Detached first, so later renames of the removed model no longer touch any history.
			model.removePropertyChangeListener(this);
			
			String name = model.getName();
			String targetType = model.getTargetType();
			Collection<LaunchHistory> list = idHistoryMap.values();
			Iterator<LaunchHistory> it = list.iterator();
			while (it.hasNext())
			{
				LaunchHistory h = it.next();
				// Only histories whose context id equals the model's target type are changed. The
				// target type must not be null here.
				if (!targetType.equals(h.getContextId())) continue;
				
				h.retireName(name);
			}
		}
		private void handleRemoveEvent(Model[] model) {
			if (model == null) return;
			ArrayList<String> names = new ArrayList<String>(model.length);
			for (int i=0; i<model.length; i++)
			{
				model[i].removePropertyChangeListener(this);
				names.add(model[i].getName());
			}
			Collection<LaunchHistory> list = idHistoryMap.values();
			Iterator<LaunchHistory> it = list.iterator();
			while (it.hasNext())
			{
				LaunchHistory h = it.next();
				// Batch removal retires the names from every history, whatever its context id.
				h.retireNames(names);
			}

		}
		private void handleNameEvent(Model model, String oldName) {
			if (model == null) return;
			String targetType = model.getTargetType();
			Collection<LaunchHistory> list = idHistoryMap.values();
			Iterator<LaunchHistory> it = list.iterator();
			while (it.hasNext())
			{
				LaunchHistory h = it.next();
				if (!targetType.equals(h.getContextId())) continue;
				
				// The old name comes from the event, because the model already carries the new
				// one.
				h.changeName(oldName, model.getName());
			}
		}
		
	}
	
	/**
	 * 
	 * @return the active profile map for use with persistence operation
	 */
	public HashMap<String,LaunchHistory> getIdHistoryMap() {
		return idHistoryMap;
	}
	
	/**
	 * sets entire map from external logic with no checking
	 * @param map
	 */
	public void setIdHistoryMap(HashMap<String,LaunchHistory> map) {
		idHistoryMap = map;
	}
	/**
	 * 
	 * @param id
	 * @return launch history object (using the launch config type id given)
	 */
	public LaunchHistory getHistory(String id) {
		return idHistoryMap.get(id);
	}
	/**
	 * 
	 * @param contextId
	 * @param id
	 * Ensures that the association exists between id and contextId
	 * Does NOT verify that the context ID is a valid one
	 */
	public void createHistory(String contextId, String id) {
		// An existing id keeps its original context id; the contextId argument is then ignored.
		LaunchHistory h = getHistory(id);
		if (h != null ) return;
		h = new LaunchHistory();
		h.setContextId(contextId);
		idHistoryMap.put(id, h);
	}
	
	/**
	 * Hooks the listener to the given model system and to each of its models
	 * so that history follows renames and removals
	 */
	void hookListener(ModelSystem msys) {
		// Only models present now are hooked. Models added later are hooked through the ADD event.
		msys.addPropertyChangeListener(msListener);
		ArrayList<Model> models = msys.getElements();
		for (int i=0; i<models.size(); i++)
		{
			models.get(i).addPropertyChangeListener(msListener);
		}
	}
	
	void unhookListener(ModelSystem msys) {
		msys.removePropertyChangeListener(msListener);
		ArrayList<Model> models = msys.getElements();
		for (int i=0; i<models.size(); i++)
		{
			models.get(i).removePropertyChangeListener(msListener);
		}
	}
	
	/**
	 * Keeps in each history only the names of existing configurations
	 * whose target type matches the history's context id
	 */
	void validate(ModelSystem msys) {
		if (msys == null) return;
		ArrayList<Model> models = msys.getElements();
		// Maps each target type to the names of its configurations.
		HashMap<String,ArrayList<String>> targetConfigs = new HashMap<String,ArrayList<String>>();
		for (int i=0; i<models.size(); i++)
		{
			Model model = models.get(i);
			ArrayList<String> names = targetConfigs.get(model.getTargetType());
			if (null == names) {
				names = new ArrayList<String>();
				targetConfigs.put(model.getTargetType(), names);
			}
			names.add(model.getName());
			
		}
		Collection<LaunchHistory> list = idHistoryMap.values();
		Iterator<LaunchHistory> it = list.iterator();
		while (it.hasNext())
		{
			LaunchHistory h = it.next();
			ArrayList<String> history = h.getOrderedItems();
			if (history == null) continue;
			ArrayList<String> configs = targetConfigs.get(h.getContextId());
			// A history whose context id matches no model's target type is emptied entirely.
			if (null == configs) {
				history.clear();
				continue;
			}
			// For example, history [A, B, C] with configurations [A, C] becomes [A, C], keeping
			// its order and the active name.
			String activeName = h.getActive();
			history.retainAll(configs);
			h.active = history.indexOf(activeName);
		}
	}
	
	
}
