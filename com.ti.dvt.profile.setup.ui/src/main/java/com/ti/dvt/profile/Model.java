/*
 * Holds one named configuration: a name, a target type and a list of ActivityInfo entries. setName
 * notifies property listeners with NAME events, while a single vetoable listener, when one is set,
 * decides through verifyName whether a proposed name is acceptable. getWorkingCopy lazily builds
 * one ModelCopy from this model's state through copyFrom, and delete and exists hand the model to
 * PersistenceUtil.
 */
package com.ti.dvt.profile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

public class Model {

    public static final String NAME = "name"; //$NON-NLS-1$

    // simple linkage code to support debug target functionality
    private PropertyChangeSupport propertyListeners;
    private VetoableChangeListener listener;
    // linkage code END   

    ModelCopy workingCopy = null;
    
    private String name = ""; //$NON-NLS-1$   
    
    private String targetType = null; 
    
    private ArrayList<ActivityInfo> activities = new ArrayList<ActivityInfo>(4);

    public void setName(String value) {
        if (value == null) return;
        String old = getName();
        // Returning early on an equal name means a NAME event fires only on a real rename; old is
        // never null, because name starts empty and setName rejects null above.
        if (old.equals(value)) return;
        name = value;
        
        PropertyChangeEvent evt = new PropertyChangeEvent(this, NAME, old, value);
        firePropertyChange(evt);
    }

    public String getName() {
        return name;
    }
    
    public String verifyName(String name) {
        // An unchanged name is accepted at once; otherwise the veto listener judges it and its
        // veto message is returned, while a null result means the name is accepted.
        if (getName() != null && getName().equals(name)) return null;
        if (listener != null)
        {
            PropertyChangeEvent evt = new PropertyChangeEvent(this, NAME,getName(), name);
            try {
                listener.vetoableChange(evt);
            } catch (PropertyVetoException e) {
                return e.getMessage();
            }       
        }
        return null;
    }

    /**
     * stores target type
     * @param value
     */
    public void setTargetType(String value) {
    	targetType = value;
    }
    
    /**
     * 
     * @return target type
     */
    public String getTargetType() {
    	return targetType;
    }
    
    public void setActivities(ArrayList<ActivityInfo> value) {
    	// Null empties the current list in place; any other list is stored as given, not copied.
    	if (value == null) {
    		activities.clear();
    	}
    	else
    		activities = value;
    }

    public ArrayList<ActivityInfo> getActivities() {
    	return activities;
    }
    
    // simple linkage code to support debug target functionality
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
        // Exceptions thrown by listeners are caught and dropped, so setName still returns
        // normally.
        try {
            propertyListeners.firePropertyChange(evt);
        } catch (Exception x) {
        }
    }

    public void setListener(VetoableChangeListener value) {
        listener = value;
    }
    // linkage code END

    
    public ModelCopy getWorkingCopy() {
        // The copy is built once and reused until trashWorkingCopy clears it; ModelSystem reads
        // this field to find names that are being edited.
        if (workingCopy == null)
        {
            workingCopy = new ModelCopy(this);
        }
        return workingCopy;
    }
    
    public final void trashWorkingCopy() {
        workingCopy = null;  
    }

    void copyFrom(Model src) {
        // setName fires a NAME event on this model if the name differs. The activities list is
        // copied, so editing one model's list leaves the other's alone.
        setName(src.getName());
        setTargetType(src.getTargetType());
        setActivities(new ArrayList<ActivityInfo>(src.getActivities()));
    }
    
    /**
     * Unlike getWorkingCopy, each call builds a new copy under the given name, and that copy is
     * not kept in workingCopy.
     */
    public ModelCopy copy(String name) throws CoreException {
        return new ModelCopy(this,name);
    }
    
    public boolean contentsEqual(Object obj) {
        if (!(obj instanceof Model)) return false;
        Model other = (Model) obj;
        
        // Names count as equal when both are null or both are equal strings; these two checks
        // cover either side being null, and target types are checked the same way.
        if (getName() != null && !getName().equals(other.getName())) return false;
        if (other.getName() != null && getName() == null) return false;
        
        // check targetType
        if (getTargetType() != null && !getTargetType().equals(other.getTargetType())) return false;
        if (other.getTargetType() != null && getTargetType() == null) return false;

        // check activities
        if (!getActivities().equals(other.getActivities())) return false;
   
        return true;
    }

    public void delete() throws CoreException
    {
        trashWorkingCopy();
        PersistenceUtil.removeStorage(this);
    }

    public boolean exists()
    {
        return PersistenceUtil.storageExists(this);
    }

}
