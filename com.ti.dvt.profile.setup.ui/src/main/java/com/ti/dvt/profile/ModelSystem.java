package com.ti.dvt.profile;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;

/**
 * Ordered list of models. It fires ADD and REMOVE events and validates configuration names.
 */
public class ModelSystem {

    public static final String ADD = "add"; //$NON-NLS-1$

    public static final String REMOVE = "remove"; //$NON-NLS-1$

    // list of all models
    private ArrayList<Model> elements;
    
    // simple linkage code to support UI functionality
    private PropertyChangeSupport propertyListeners;    
    // linkage code END
    
    
    public String generateConfigName() {
        // Tries "Configuration 1", "Configuration 2" and so on, returning the first name used by
        // no model and no working copy.
        int i = 1;
        
        while(true) {
            String name = "Configuration " + i; //$NON-NLS-1$
            if (!isExistingConfigurationName(name, true, true)) return name;
            i++;
        }
    }
    
    // Makes sure that there is no 'model' by that name
    // Also makes sure that there is no working copy (being edited) with that name
    public boolean isExistingConfigurationName(String name, boolean models, boolean workingmodels)
    {
        ArrayList<Model> elements = getElements();
        for (int i = 0; i < elements.size(); i++) {
            Model m = elements.get(i);
            if (models) {
                if (m.getName().equals(name)) return true;
            }
            if (workingmodels) {
                // Only a working copy that already exists is checked; none is created here.
                ModelCopy mc = m.workingCopy;
                if (mc != null && mc.getName().equals(name)) return true;
            }
        }
        return false;
    }
    
    NameVetoListener nameVetoListener = new NameVetoListener();   
    // The names SHOULD BE VALID OS FILENAMES
    private class NameVetoListener implements VetoableChangeListener
    {
        public NameVetoListener()
        {
        }

        @Override
        public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
            // Only String values are checked. Any non-empty message vetoes the change.
            Object x = evt.getNewValue();
            if (x instanceof String) {
                String error = verifyName((String)x);
                if (error != null && error.length() > 0) {
                    throw new PropertyVetoException(error, evt);
                }
            }
        }
        
    }
    
    // verify config name to ensure that it is valid
    // and also verify no conflict with any existing configurations
    
    protected String verifyName(String name)
    {
        // Checks run in this order: empty name, workspace file-name validity, disallowed
        // characters, then a duplicate among models.
        if (name.length() < 1) return "Name cannot be empty"; //$NON-NLS-1$
        
        IStatus status = ResourcesPlugin.getWorkspace().validateName(name, IResource.FILE);
        if (status.getCode() != IStatus.OK) {
            return status.getMessage();
        }
        
        // disallow certain characters for name
        char[] disallowedChars = new char[]{'@','&'};
        for (int i=0; i<disallowedChars.length; i++)
        {
            char c = disallowedChars[i];
            if (name.indexOf(c) > -1) {
                // The message lists all disallowed characters, not only the one found.
                return MessageFormat.format("{0} is an invalid character in configuration name {1}", new String(disallowedChars), name); //$NON-NLS-1$
            }
        }

        // Working copies are ignored here, unlike in generateConfigName.
        if (isExistingConfigurationName(name, true, false))           
            return "Configuration already exists with this name"; //$NON-NLS-1$
        
        return null;
    }

    // model system begins here
    public ArrayList<Model> getElements() {
        // Returns a copy, so callers can iterate while models are added or removed.
        return new ArrayList<Model>(getElementsRef());
    }

    private ArrayList<Model> getElementsRef() {
        if (elements == null) {
            elements = new ArrayList<Model>();
        }
        return elements;
    }

    public void add(Model m) {
        if (m != null) {
            String cfgname = m.getName();
            // A duplicate name, including a working-copy name, is skipped silently with no event.
            if (isExistingConfigurationName(cfgname, true, true)) return; // don't add    
            
            getElementsRef().add(m);
            // From here on, the model's verifyName goes through this system's rules.
            m.setListener(nameVetoListener);  // when name changes then see if it works
            PropertyChangeEvent evt = new PropertyChangeEvent(this, ADD, null,m);
            firePropertyChange(evt);
        }
    }

    /**
     * Remove model
     * @param m Model to remove
     */
    public void remove(Model m) {
        if (m != null) {
            // The veto listener is detached first. The event's old value is the removed model.
            m.setListener(null);  // disable name changes
            getElementsRef().remove(m);

            PropertyChangeEvent evt = new PropertyChangeEvent(this, REMOVE,m,null);
            firePropertyChange(evt);
        }
    }
    public void remove(Model[] ms) {
        if (ms == null) return;

        for (int i=0; i<ms.length; i++)
        {
            ms[i].setListener(null);  // disable name changes
            getElementsRef().remove(ms[i]);
        }

        // One REMOVE event carries the whole array, even when none of the models were present.
        PropertyChangeEvent evt = new PropertyChangeEvent(this, REMOVE,ms,null);
        firePropertyChange(evt);
    }


    /**
     * Returns the first model with exactly this name, or null.
     */
    public Model findModel(String name) {
        ArrayList<Model> elements = getElements();
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).getName().equals(name)) {
                return elements.get(i);
            }
        }
        return null;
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
        try {
            propertyListeners.firePropertyChange(evt);
        }
        catch (Exception x) {
        }
    }
    // linkage code END

    
}
