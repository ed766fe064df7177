package com.ti.dvt.profile;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.IActivityProvider;
import com.ti.debug.engine.IActivityProviderServer;
import com.ti.debug.engine.IApplication;
import com.ti.debug.genericproperties.IProperties;
import com.ti.dvt.ccstudioideadapter.CCStudioIDEAdapter;
import com.ti.dvt.control.engine.types.properties.util.Pair;
import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Operations of Tasks and CCStudio Activities
 * 
 */
public class ProfileUtil {

    /**
     * Get Tasks in the current IDE
     * @return list of IDECPU
     */
    public static List<IDECPU> getTasks() {
        
        IDE ide = IDEAdapterManager.getCurrentIDE();
        
        if (ide != null) {
            return Arrays.asList(ide.getCPUList());
        }
        
        return null;
    }

    /**
     * Get CPU of the task
     * @param tasks - task list
     * @return
     */
    public static List<IDECPU> getTaskProxies(
            ArrayList<String> tasks) {
        
        ArrayList<IDECPU> cpus = new ArrayList<IDECPU>(tasks.size());
        
        for (int i = 0; i < tasks.size(); i++) {
            cpus.add(getTaskProxy(tasks.get(i)));
        }
        
        return cpus;
    }

    /**
     * Get proxy of the task
     * @param taskname
     * @return
     */
    public static IDECPU getTaskProxy(String taskname) {
        return IDEAdapterManager.getCurrentIDE().getCPUByName(taskname);
    }
    
    /**
     * Get Full Name of the current CPU
     * @return
     */
    public static String getTaskFullName() {
        IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
        
        return getTaskFullName(cpu);
    }
    
    /**
     * Get full name of the CPU
     * @param cpu
     * @return
     */
    public static String getTaskFullName(IDECPU cpu) {
        if (cpu != null) {
            return cpu.toString();
        }
        return null;
    }
    
    /**
     * Get name of the cpu
     * @param cpu
     * @return
     */
    public static String getName(IDECPU cpu) {
        if (cpu != null) {
            return cpu.getCPU();
        }
        
        return null;
    }
    
    /**
     * Get target type of the current cpu
     * @return
     */
    public static String getTargetType() {
        IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
        
        return getTargetType(cpu);
    }
    
    /**
     * Get target type of the cpu
     * @param cpu - IDECPU proxy of the task
     * @return
     */
    public static String getTargetType(IDECPU cpu) {
        if (cpu != null) {
            return Integer.toHexString(cpu.getCPUFamily())
                        + Integer.toHexString(cpu.getCPUSubFamily())
                        + Integer.toHexString(cpu.getCPUType());
        }
        
        return null;
    }
    
    /**
     * Get delegate ActivityProviderServer of Code Composer Studio
     * @param cpu - proxy of IDECPU
     * @return
     */
    public static IActivityProviderServer getDelegateActivityProviderServer(IDECPU cpu) {
        if (cpu != null) {
            IApplication coApplication = null;
            IActivityProviderServer coProviderServer = null;
            
            try
            {
                coApplication = CCStudioIDEAdapter.getCCStudioApplication();
                if(coApplication != null)
                {
                    coProviderServer = coApplication.getActivityProviderServer();
                    coApplication = null;
                }
                
                return coProviderServer;
            }
            catch(Exception ex)
            {
                //ignore
            }
        }
        
        return null;
    }

    /**
     * Get delegate ActivityProvider
     * @param cpu
     * @return
     */
    public static ArrayList<IActivityProvider> getDelegateActivityProviders(IDECPU cpu) {
        IActivityProviderServer coProviderServer = getDelegateActivityProviderServer(cpu);
        
        if (coProviderServer == null || cpu == null) {
            return null;
        }
        
        String taskFullName = getTaskFullName(cpu);
        
        int n = coProviderServer.getNumActivityProviders();
        ArrayList<IActivityProvider> list = new ArrayList<IActivityProvider>(4);

        for(int i=0;i<n;i++)
        {
            try
            {
                IActivityProvider coProvider = coProviderServer.getActivityProvider(i);
                String taskName = coProvider.getAssociatedTaskName();
                
                if (taskFullName != null &&
                        taskFullName.equals(taskName))
                {
                    list.add(coProvider);
                }
                
            }
            catch(IActivityProviderServer.ActivityProviderServerException ex1)
            {
                continue;
            }catch(Exception ex)
            {
                continue;
            }
        }

        return list;
    }

    /**
     * Get IActivity of Code Composer Studio
     * @return
     */
    public static ArrayList<Pair<IActivity, IActivityProvider>> getActivities()
    {
        IDECPU cpu = IDEAdapterManager.getCurrentIDECPU();
        
        return getActivities(cpu);
    }
    
    /**
     * Get IActivity of Code Composer Studio for the task cpu
     * @param cpu
     * @return
     */
    public static ArrayList<Pair<IActivity, IActivityProvider>> getActivities(IDECPU cpu)
    {
        ArrayList<Pair<IActivity, IActivityProvider>> result = new ArrayList<Pair<IActivity,IActivityProvider>>();
        
        ArrayList<IActivityProvider> providers = getDelegateActivityProviders(cpu);
    
          // Collect default properties only if none are recorded for this target type yet
          String targetType = getTargetType(cpu);
          HashMap<ProfileSvc.PropKey, IProperties> activityDefaultPropMap = null;
          if(ProfileManager.getDefault().getProfileSvc().getActivityDefaultPropMap(targetType) == null){
            activityDefaultPropMap = new HashMap<ProfileSvc.PropKey, IProperties>();
          }
        
        if (providers != null) {
            for (int i = 0; i < providers.size(); i++) {
                IActivityProvider coProvider = providers.get(i);
                
                int n = coProvider.getActivityCount();
        
                for(int j=0;j<n; j++)
                {
                    try {
                        IActivity coActivity = coProvider.getActivity(j);    
                        result.add (new Pair<IActivity, IActivityProvider>(coActivity, coProvider));
                        
                        if(activityDefaultPropMap != null){
                          IProperties properties = coActivity.getProperties();
                          if(properties != null){
                            ProfileSvc.PropKey pk = new ProfileSvc.PropKey(coProvider, coActivity);
                            activityDefaultPropMap.put(pk, properties);
                          }
                        }
                    }catch(Exception ex) {
                        continue;
                    }
                }
            }
        }
        
        // An empty map is not recorded, so the defaults are collected again once providers answer.
        if(activityDefaultPropMap != null && !activityDefaultPropMap.isEmpty()){
          ProfileManager.getDefault().getProfileSvc().setActivityDefaultPropMap(targetType, activityDefaultPropMap);
        }
        
        return result;
    }
}
