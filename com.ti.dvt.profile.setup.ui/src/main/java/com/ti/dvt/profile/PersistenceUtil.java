package com.ti.dvt.profile;

import com.ti.dvt.util.install.Install;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;

/**
 * Persistence for Model
 * 
 */
public class PersistenceUtil {
    static String configurationDir = null;
    static String osgiDir = null;
    
    /**
     * Get configuration Location
     * @return
     */
    public static String getConfigurationLocation() {
        if (configurationDir != null) {
            return configurationDir;
        }
        configurationDir = getUserDir() + "profile_config";
        return configurationDir;
    }
    
    /**
     * get User Dir
     * @return
     */
    static String getUserDir() {
        return Install.getWorkspaceDVTDirectory();
    }

    /**
     * Get Configuration file extension
     * @return
     */
    public static String getConfigurationFileExtension() {
        return ".xml";
    }
    
    /**
     * Check storage exists
     * @param model
     * @return
     */
    public static boolean storageExists(Model model) {
        String path = getConfigurationLocation() + File.separator + model.getName() + getConfigurationFileExtension();
        
        File file = new File(path);
        
        return file.exists();
    } 
    
    /**
     * remove storage
     * @param model
     */
    public static void removeStorage(Model model) throws CoreException {
        String path = getConfigurationLocation() + File.separator + model.getName() + getConfigurationFileExtension();
        
        File file = new File(path);
        
        if (!file.delete() && file.exists()) {
            throw new CoreException(Status.error("Cannot delete " + path));
        }
    }
    
    /**
     * Save model to storage
     * @param model
     * @return
     */
    public static boolean saveToStorage(Model model) {
        return saveModel(model,
                getConfigurationLocation() + File.separator + model.getName() + getConfigurationFileExtension());
    }
    
    /**
     * Load models from storage
     * @param sys - the model system which load to
     */
    public static void loadFromStorage(ModelSystem sys) {
        File dir = new File(getConfigurationLocation());
        
        if (!dir.exists()) {
            return;
        }
        
        File [] files = dir.listFiles();
        
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                String fileName = file.getPath();
                if (fileName.endsWith(getConfigurationFileExtension())) {
                    Object model = load(fileName, null);
                    if (model instanceof Model) {
                        sys.add((Model) model);
                    }
                }
            }
        }
    }
    
    /**
     * save model
     * @param model
     * @param filePathName
     * @return
     */
    public static boolean saveModel(Model model, String filePathName) {
        // XMLEncoder can't create a ModelCopy (it has no no-argument constructor), so a copy
        // added to the system is written as a plain Model of the same contents.
        if (model instanceof ModelCopy) {
            Model plain = new Model();
            plain.copyFrom(model);
            model = plain;
        }
        return save(model, filePathName);
    }
    
    /**
     * Get launch history file extension
     * @return
     */
    public static String getLaunchHistoryFileExtension() {
        return ".hml";
    }
    
    /**
     * Get Launch history storage path and name
     * @return
     */
    public static String getLaunchHistoryFilePathName() {
        return getConfigurationLocation() 
                    + File.separator + "launch_history" 
                    + getLaunchHistoryFileExtension();
    }
    
    /**
     * Save Launch history
     * @param hismodel
     * @return
     */
    public static boolean saveHistoryToStorage(LaunchHistorySystem hismodel) {
        return save(hismodel, getLaunchHistoryFilePathName());
    }
    
    /**
     * Load Launch history
     * @return
     */
    public static LaunchHistorySystem loadHistoryFromStorage() {
        Object history =  load(getLaunchHistoryFilePathName(), null);
        
        if (history instanceof LaunchHistorySystem) {
            return (LaunchHistorySystem) history;
        }
        
        return null;
    }
    
    /**
     * Save object
     * @param x
     * @param filename
     * @return
     */
    private static boolean save(Object x, String filename) {
        createDirOfFile(filename);
        
        XMLEncoder encoder = null;
        ExceptionStatus exStatus = null;
        
        boolean succeed = true;
        
        try {
            encoder = new XMLEncoder(
                    new BufferedOutputStream(
                            new FileOutputStream(filename)));

            exStatus = new ExceptionStatus();
            encoder.setExceptionListener(exStatus);
            encoder.writeObject(x);
        }
        catch (IOException ex) {
            succeed = false;
        } finally {
            if (encoder != null)
                encoder.close();

            if(exStatus !=null && exStatus.exception){
                succeed = false;
            }
        }
        
        return succeed;
    }
    
    /**
     * create directory of the file
     * @param filename
     */
    private static void createDirOfFile(String filename) {
        File file = new File(filename);
        
        String path = file.getParent();
        
        createDir(path);
    }
    
    /**
     * create the directory
     * @param dirname
     */
    private static void createDir(String dirname) {
        File dir = new File(dirname);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * load object
     * @param filename
     * @param classLoader
     * @return
     */
    public static Object load(String filename, ClassLoader classLoader) {
        XMLDecoder decoder = null;
        ExceptionStatus exStatus = null;
        
        Object object = null;

        try {
            decoder = new XMLDecoder(
                    new BufferedInputStream(
                            new FileInputStream(filename)), null, null,
                    classLoader);

            exStatus = new ExceptionStatus();
            decoder.setExceptionListener(exStatus);
            object = decoder.readObject();
            // An object read with errors is only half built, so it is not returned.
            if (exStatus.exception) {
                object = null;
            }
        }catch (Exception ex) {
            //ignore
        } finally {
            if (decoder != null)
                decoder.close();
        }

        
        return object;
    }

    static class ExceptionStatus implements ExceptionListener {

        boolean exception = false;
        
        @Override
        public void exceptionThrown(Exception e) {
            exception = true;
        }
        
    }
}
