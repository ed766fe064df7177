package com.ti.dvt.profile;

/**
 * Public Profile manager code getting the Model and history system.
 * 
 */
public class ProfileManager {

    private static ProfileManager instance;
    private ModelSystem modelSystem = null;
    private LaunchHistorySystem historySystem = null;
    
    Boolean loadedFromFile = false;
    private ProfileSvc profileSvc;

    /**
     * The single instance is created on the first call and returned on every later call.
     */
    public static ProfileManager getDefault() {
        // single instance, created on first use
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    /**
     * The data is loaded from file on first use and cached afterwards.
     * 
     * @return complete config model system set
     */
    public ModelSystem getModelSystem() {
        if (modelSystem == null) {
            initFromFile();
        }
        return modelSystem;
    }

    /**
     * The data is loaded from file on first use and cached afterwards.
     * 
     * @return complete launch history system
     */
    public LaunchHistorySystem getLaunchHistorySystem() {
        if (historySystem == null) {
            initFromFile();
        }
        return historySystem;
    }


    private void initFromFile() {
        // Loads both parts at most once. Each part is built only if still null, so a part set
        // earlier is kept.
        synchronized (loadedFromFile) {
            // ensure file data has not been loaded already (order of
            // synch-entry)
            if (loadedFromFile) {
                return;
            }

            // now load it up
            if (modelSystem == null) {
                modelSystem = new ModelSystem();
                PersistenceUtil.loadFromStorage(modelSystem);
            }

            if (historySystem == null) {
                historySystem = PersistenceUtil.loadHistoryFromStorage();
                // With no stored history, an empty one is used, so this getter never returns null.
                if (historySystem == null) {
                    historySystem = new LaunchHistorySystem();
                }
                // Stale names are pruned first; the listener then keeps the history in step with
                // later renames and removals.
                historySystem.validate(modelSystem);
                historySystem.hookListener(modelSystem);
            }

            loadedFromFile = true;
        }
    }

	/**
	 * Created on the first call and reused afterwards.
	 */
	public ProfileSvc getProfileSvc() {
		if (profileSvc == null) {
			profileSvc = new ProfileSvc();
		}
		return profileSvc;
	}
}
