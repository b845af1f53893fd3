/*
 * Turns text replies about Bluetooth devices into data objects: a paired device list, a discovery
 * result with scan status, or a pair status. Each reply is logged. A blank reply or the literal
 * "unknown command" returns before any JSON parsing. Both list parsers walk the "list" array
 * through parseDeviceItem and skip entries it returns as null.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

import com.galsaza.action.log.AppLogger;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTJsonParser {

	/**
	 * Returns null for a blank reply or malformed JSON, and an empty list for "unknown command" or
	 * a reply with no "list" key, so callers must tell null apart from empty.
	 */
	public static List<BTDeviceItem> parseDeviceList(String deviceListRsp)
    {
    	List<BTDeviceItem> btDevices = null;
    	if(StringUtils.isBlank(deviceListRsp)){
    		return btDevices;
    	}
        try
        {
            AppLogger.log(BTLog.TAG, (new StringBuilder("getbtDevices = ")).append(deviceListRsp).toString());
            btDevices = new ArrayList<BTDeviceItem>();
        	if(deviceListRsp.equals("unknown command")){
        		return btDevices;
        	}
            JSONObject json = new JSONObject(deviceListRsp);
            if(!json.has("list")){
                return btDevices;
            }

            JSONArray jarray = json.getJSONArray("list");
            if(jarray != null && jarray.length() > 0){
                int nArraySize = jarray.length();
                BTDeviceItem device = null;
                for(int i = 0; i < nArraySize; i++){
                    JSONObject jobj = jarray.getJSONObject(i);
                    device = parseDeviceItem(jobj);
                    if(device != null){
                    	btDevices.add(device);
                    }
                }
            }
        }
        catch(JSONException e)
        {
        	// A parse error midway discards devices already read rather than returning a partial
        	// list.
        	btDevices = null;
        	e.printStackTrace();
        }
        return btDevices;
    }
    
    /**
     * Unlike parseDeviceList, a JSON error here still returns the result object with whatever was
     * filled before the error; only a blank reply yields null. For example
     * {"scan_status":1,"list":[{"ad":"X","ct":1}]} gives status_scan 1 and one device with address
     * X and connectState 1.
     */
    public static BTDiscoveryResultItem parseDiscoveryResult(String discoveryRsp){
    	BTDiscoveryResultItem discoveryResult = null;
    	if(StringUtils.isBlank(discoveryRsp)){
    		return discoveryResult;
    	}
        try
        {
        	discoveryResult = new BTDiscoveryResultItem();
        	AppLogger.log(BTLog.TAG, (new StringBuilder("getBtDiscoveryResult = ")).append(discoveryRsp).toString());
        	if(discoveryRsp.equals("unknown command")){
        		return discoveryResult;
        	}
        	
        	JSONObject json = new JSONObject(discoveryRsp);
            if(json.has("scan_status")){
            	discoveryResult.status_scan = json.getInt("scan_status");
            }

            if(!json.has("list")){
                return discoveryResult;
            }
            JSONArray jarray = json.getJSONArray("list");
            if(jarray != null && jarray.length() > 0){
                int nArraySize = jarray.length();
                BTDeviceItem device = null;
                for(int i = 0; i < nArraySize; i++){
                    JSONObject jobj = jarray.getJSONObject(i);
                    device = parseDeviceItem(jobj);
                    if(device != null){
                    	discoveryResult.btDeviceItemList.add(device);
                    }
                }
            }
        }
        catch(JSONException e)
        {
        	e.printStackTrace();
        }
        return discoveryResult;
    }
    
    /**
     * Keys "name", "ad" and "ct" are each optional, and a missing one leaves that field at its
     * default. Returns null only when getString or getInt throws for a present key, and the list
     * loops then skip that entry.
     */
    public static BTDeviceItem parseDeviceItem(JSONObject jobj){
    	BTDeviceItem device = new BTDeviceItem();
    	try{
    		if(jobj.has("name")){
        		device.name = jobj.getString("name");
        	}
        	if(jobj.has("ad")){
        		device.address = jobj.getString("ad");
        	}
        	if(jobj.has("ct")){
        		device.connectState = jobj.getInt("ct");
        	}
    	}catch(JSONException e){
    		device = null;
    		e.printStackTrace();
    	}
    	return device;
    }
    
    /**
     * Never returns null: a blank reply, "unknown command", unparsable JSON or a reply without
     * "result" all yield a default BTPairStatus, and any other Throwable during parsing is
     * swallowed too.
     */
    public static BTPairStatus parsePairStatus(String pairRsp){
    	AppLogger.log(BTLog.TAG, (new StringBuilder("getBTPairstatus : ")).append(pairRsp).toString());
    	BTPairStatus pairStatus = new BTPairStatus();
    	if(StringUtils.isBlank(pairRsp)){
    		return pairStatus;
    	}
    	if(pairRsp.equals("unknown command")){
    		return pairStatus;
    	}
    	try{
    		JSONObject json = new JSONObject(pairRsp);
            if(json.has("result")){
            	pairStatus.mPairStatus = json.getInt("result");
            }
    	}catch(JSONException e){
    		e.printStackTrace();
    	}catch(Throwable e){}
    	return pairStatus;
    }
}
