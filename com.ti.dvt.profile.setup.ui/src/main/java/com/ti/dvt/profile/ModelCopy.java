package com.ti.dvt.profile;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * An editable copy of a Model. It tracks dirty and renamed state, and doSave writes it back to the
 * original.
 */
public class ModelCopy extends Model {
	Model original;
	// set when the name differs from the original's, so saving removes the old storage
	boolean renamed = false;


	boolean dirty = false;
	
	/**
	 * 
	 * @param c model to working copy
	 */
	public ModelCopy(Model c)
	{
		// copyFrom and setName mark the copy dirty. The original is set afterwards and dirty is
		// reset, so a fresh copy starts clean.
		this(c, c.getName());
		setOriginal(c);
		resetDirty();
	}
	
	/**
	 * 
	 * @param c model to working copy
	 * @param rename name for the new working copy
	 */
	public ModelCopy(Model c, String rename)
	{
		// This constructor leaves the original null. doSave on such a copy returns null and writes
		// nothing.
		super();
		copyFrom(c);
		setName(rename);
	}
	
	/**
	 * Save into the original model
	 * @return original model after save
	 */
	public Model doSave() throws CoreException
	{
		if (getOriginal() instanceof Model) {
			Model dest = getOriginal();
			
			// cleanup the old file
			if (renamed) {
				// The old storage is removed while dest still has its old name, before copyFrom
				// renames it.
				PersistenceUtil.removeStorage(dest);
				renamed = false;
			}
			// new file into place
			dest.copyFrom(this);
			// A failed write leaves the copy dirty, so the changes can still be saved.
			if (!PersistenceUtil.saveToStorage(dest)) {
				throw new CoreException(Status.error("Cannot save configuration " + dest.getName()));
			}
			resetDirty();
		}
		return getOriginal();
	}
	
	/**
	 * 
	 * @return Model which is parent of working copy
	 */
	public Model getOriginal()
	{
		return original;
	}
	
	private void setOriginal(Model c)
	{
		original = c;
	}
	
	private boolean isNew()
	{
		if (getOriginal() == null) return true;
		return false;
	}
	
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * Handles all callouts for dirty-state
	 */
	private void setDirty()
	{
		dirty = true;
	}
	
	public void resetDirty()
	{
		dirty = false;
	}
	
	@Override
	public String getName() {
		return super.getName();
	}
	
	@Override
	public void setName(String n)
	{
		super.setName(n);
		setDirty();
	}
	
	public void rename(String n)
	{
		if (!getName().equals(n)) {
			setName(n);
			// True when there is no original or the name differs from the original's. Renaming
			// back to the original name clears it.
			renamed = isNew() || !getOriginal().getName().equals(n);
		}
	}

	@Override
	public String verifyName(String newName) {
		// Delegates to the original so that the model system's veto listener judges the name.
		if (getOriginal() != null) return getOriginal().verifyName(newName);
		return super.verifyName(newName);
	}
	
	@Override
	public void setTargetType(String value) {
		super.setTargetType(value);
		setDirty();
	}
	@Override
	public void setActivities(ArrayList<ActivityInfo> value) {
		super.setActivities(value);
		setDirty();
	}
}
