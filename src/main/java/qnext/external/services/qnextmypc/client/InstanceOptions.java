/*
 * Stores the options XML under one fixed instance-data key through BaseAPI, writing it on save and
 * merging it back on load.
 */
package qnext.external.services.qnextmypc.client;

import qnext.external.services.qnextmypc.MyPCLog;
import qnext.services.api.BaseAPI;

/**
 * Use BaseAPI instance storage to hold client options.
 */
public class InstanceOptions extends ClientOptions {
    /////////////////////////////////////////////////////
    //
    //  IMPLEMENTATION ATTRIBUTES 
    //
    /////////////////////////////////////////////////////
    private final static String instanceDataKey = "MyPC.Client.Global";
    
    private final BaseAPI baseAPI;
    
    
    /////////////////////////////////////////////////////
    //
    //  CONSTRUCTION
    //
    /////////////////////////////////////////////////////
    public InstanceOptions(boolean autoSave, BaseAPI baseAPI){
        super(autoSave);
        // Rejected here so save and load can call baseAPI without a null check.
        if (null == baseAPI) throw new NullPointerException("baseAPI");
        this.baseAPI = baseAPI;
    }
    
    
    /////////////////////////////////////////////////////
    //
    //  SAVE / LOAD
    //
    /////////////////////////////////////////////////////
    public void save()
    {
        String data = toXml();
        // Nothing is written when toXml returns null, that is when no options are set; errors from
        // setInstanceData are logged, not thrown.
        if (null != data){
            try{
                baseAPI.setInstanceData(instanceDataKey, data, false);
            }catch(Exception x){
                MyPCLog.getInstance().logException("ClnOption", x);
            }
        }
    }
    
    public final void load(){
        String data;
        try{
            data = (String)baseAPI.getInstanceData(instanceDataKey);
        }catch(Exception x){
            MyPCLog.getInstance().logException("ClnOption", x);
            // A failed read leaves the options untouched; a null result is treated by loadFromXml
            // as no data.
            return;
        }
        
        loadFromXml(data);
    }
}
