/*
 * Keeps, per target type, a table of each activity's default properties keyed by provider and
 * activity name, and copies recorded property differences onto a property tree. The table is
 * created on the first store and stays null until then, so every reader checks for null first.
 * Lookups work out the target type from the task that the provider is tied to, then search that
 * type's table by name. Differences are applied level by level, recursing into sub-properties.
 */
package com.ti.dvt.profile;

import com.ti.debug.engine.IActivity;
import com.ti.debug.engine.IActivityProvider;
import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IProperty;
import com.ti.debug.genericproperties.IPropertyOperations;
import com.ti.dvt.control.engine.activities.debugserver.properites.PropertyProxy;
import com.ti.dvt.control.engine.activities.debugserver.properites.PropertyProxyFactory;
import com.ti.dvt.control.engine.types.properties.util.PropertyDifference;
import com.ti.dvt.control.engine.types.properties.util.PropertyProxyAid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProfileSvc {

    /**
     * Identifies an activity by its provider name and activity name, both read once at
     * construction; the hash comes from the joined string, so provider "P" and activity "A" hash
     * as "P::A".
     */
    public static class PropKey {
            String activityProviderName;
            String activityName;
            int hash;

            public PropKey(IActivityProvider coProvider, IActivity coActivity) {
                    activityProviderName = coProvider.getName();
                    activityName = coActivity.getName();
                    String fullName = activityProviderName + "::" + activityName;
                    hash = fullName.hashCode();
            }

            public String getProviderName() {
                    return activityProviderName;
            }

            public String getActivityName() {
                    return activityName;
            }

            @Override
            public int hashCode() {
                    return hash;
            }
    }

    /**
     * The outer key is the target-type string; each inner map holds the properties for one
     * provider and activity pair.
     */
    private HashMap<String, HashMap<PropKey, IProperties>> activityDefaultPropDB = null;
    
    private void createDB(){
      activityDefaultPropDB = new HashMap<String, HashMap<PropKey,IProperties>>();
    }
    /**
     * Set the Activity Default Properties 
     * @param targetType
     * @param propMap
     */
    public void setActivityDefaultPropMap(String targetType, HashMap<PropKey, IProperties> propMap){
      if(activityDefaultPropDB == null){
        createDB();
      }
      
      // Replaces any map already stored for this target type rather than merging into it.
      activityDefaultPropDB.put(targetType, propMap);
    }
    
    /**
     * Return the whole activity default properties map.
     * @return
     */
    public HashMap<String, HashMap<PropKey, IProperties>> getAllActivityDefaultProp(){
      // Returns the live table itself, or null if nothing has been stored yet.
      return this.activityDefaultPropDB;
    }
    
    /**
     * get activity default properties map with the key of target type,
     * or null if there is none.
     * 
     * @return
     */
    public HashMap<PropKey, IProperties> getActivityDefaultPropMap(String targetType){
      if(this.activityDefaultPropDB == null){
        return null;
      }
      
      return this.activityDefaultPropDB.get(targetType);
    }
    
    /**
     * Return the activity default properties, if it is not existed in the db, 
     * then return null.
     * 
     * @param provider
     * @param activity
     * @return
     */
    public IProperties getActivityDefaultProp(IActivityProvider provider, IActivity activity){
      if(activityDefaultPropDB == null){
        return null;
      }
      
      // The provider's associated task name must name a CPU in the current IDE, since that CPU
      // supplies the target-type key.
      String targetType = ProfileUtil.getTargetType(ProfileUtil.getTaskProxy(provider.getAssociatedTaskName()));
      HashMap<PropKey, IProperties> propMap = this.activityDefaultPropDB.get(targetType);
      
      if(propMap != null){
          String activityName = activity.getName();
          // A linear scan comparing both names, so the first entry whose provider and activity
          // names both match is returned.
          for(Map.Entry<PropKey, IProperties> entry : propMap.entrySet()){
            PropKey pk = entry.getKey();
            if(pk.getActivityName().equals(activityName) && pk.getProviderName().equals(provider.getName())){
              return entry.getValue();
            }
          }
      }
      
      return null;
    }
    
    /**
     * Apply difference to the properties list.
     * 
     * @param toList: to properties list(container)
     * @param fromList: from properties list
     */
    public void applyDifference(IProperties toList, ArrayList<PropertyDifference> fromList){
      if(fromList == null || toList == null){
        return;
      }
      
      for(int i = 0; i < fromList.size(); i++){
        PropertyDifference from = fromList.get(i);
        
        IProperty to = null;
        // Each difference rescans the whole target list; only the first property with the same
        // name receives it.
        int toCount = toList.getCount();
        for(int j = 0; j < toCount; j++){
          try{
            IProperty tmp = toList.getItem(j);
            // A difference with a null name never matches, so it and its children are skipped.
            if(from.getName() != null && from.getName().equals(tmp.getName())){
              to = tmp;
              break;
            }
          }catch (IPropertyOperations.PropertyException e){
            continue;
          }
        }
        
        if(to != null){
          // Apply the difference value to the To property
          if(!from.isValueSame()){
            PropertyProxy proxy = PropertyProxyFactory.createProxy(to);
            PropertyProxyAid.applyValue(proxy, from.getSrcValue());
          }
          
          // Do the children recursively
          IProperties toChildren = to.getSubProperties();
          ArrayList<PropertyDifference> fromChildren = from.getChildDifferences();
          
          // The recursion stops on a branch when either child list is null, because of the null
          // guard at the top.
          applyDifference(toChildren, fromChildren);
        }
      }
    }
}
