/*
 * Binds the BaseSim dual-SIM operations to the multi-SIM telephony classes, which are looked up by
 * reflection. The MSimTelephonyManager and MSimSmsManager singletons come from their static
 * getDefault, and the ITelephonyMSim proxy comes from the "phone_msim" binder. Each is cached
 * after its first successful lookup and shared by both slots. Queries pass the slot as an int to
 * methods invoked by name, and any failure becomes false, 0 or null. SMS sending reports 0 or 1,
 * and calls fire an ACTION_CALL intent tagged with the slot.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephonyMSim;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class HuaWeiSimW extends BaseSim {
    private ITelephonyMSim mSimITelephony       = null;
    private Object mSimSmsManager        = null;
    private Object mSimTelephonyManager  = null;
    
    private final static String TAG = "HuaWeiSimW";
    
    public HuaWeiSimW(Context context) {
        super(context);
    }
    
    @Override
    protected void init() {
        // Inherited fields: call-log rows are told apart through the "subscription" extra and
        // messages through "sub_id", with "0" for the first SIM and "1" for the second.
        mCallLogExtraField = "subscription";
        mMsmExtraField = "sub_id";
        
        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";
        
        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";
    }
    
    @Override
    public ITelephonyMSim getSimITelephony(int simSlot) {
        // Lazy cache. A failed lookup leaves null, so every later call repeats the lookup until
        // one succeeds. Throwable is caught so that linkage errors are logged too.
        if (mSimITelephony==null) {
            try {
                IBinder tmpBinder = SimUtils.getBinderByServiceName("phone_msim");
                mSimITelephony = ITelephonyMSim.Stub.asInterface(tmpBinder);
            }
            catch (Throwable e) {
				QRomLog.e(TAG, e.toString());
            }
        }
        
        return mSimITelephony;
    }
    
    @Override
    public Object getSimSmsManager(int simSlot) {
        if (mSimSmsManager==null) {
            try {
                // The no-argument static getDefault is invoked by class name. If it fails, the
                // field stays null and a later call retries.
                mSimSmsManager = SimUtils.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
            }
            catch (Exception e) {
				QRomLog.e(TAG, e.toString());
            }
        }
        
        return mSimSmsManager;
    }
    
    @Override
    public Object getSimTelephonyManager(int simSlot) {
        if (mSimTelephonyManager==null) {
            try {
                // One manager instance serves both slots; the slot is only an argument to the
                // methods invoked on it.
                mSimTelephonyManager = SimUtils.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault", null, null);
            }
            catch (Exception e) {
				QRomLog.e(TAG, e.toString());
            }
        }
        
        return mSimTelephonyManager;
    }
    
    @Override
    public boolean isSimStateReady(int simSlot) {
        Object  tmpTelephonyManager = getSimTelephonyManager(simSlot);
        if (tmpTelephonyManager != null) {
            try {
                // If getSimState yields null, unboxing throws NullPointerException, which the
                // catch turns into false, the same answer as a missing manager.
                int simState = (Integer)SimUtils.invokeMethod(tmpTelephonyManager, "getSimState", new Class[]{int.class}, new Object[]{simSlot});
                return simState == TelephonyManager.SIM_STATE_READY;
            }
            catch(Exception e){
				QRomLog.e(TAG, e.toString());
            }
        }
        return false;
    }
    
    @Override
    public Uri getSimContactUri(int simSlot) {
      
        // Slot 0 and anything below it use the first SIM's ADN table. Every other slot, such as 1,
        // uses adn_sub2.
        if (simSlot<=0) {
            return Uri.parse("content://iccmsim/adn");
        }
        
        return Uri.parse("content://iccmsim/adn_sub2");
    }
    
    @Override
    public int getSimNetworkType(int simSlot) {
        Object  tmpTelephonyManager = getSimTelephonyManager(simSlot);
        if (tmpTelephonyManager!=null) {
            try {
                // The fallback 0 matches TelephonyManager's unknown network type, so callers
                // cannot tell a failure from an unknown network.
                return (Integer)SimUtils.invokeMethod(tmpTelephonyManager, "getNetworkType", new Class[]{int.class}, new Object[]{simSlot});
            }
            catch (Exception e) {
				QRomLog.e(TAG, e.toString());
            }
        }
        return 0;
    }
    
    @Override
    public int getSimCallState(int simSlot) {
        Object  tmpTelephonyManager = getSimTelephonyManager(simSlot);
        if (tmpTelephonyManager!=null) {
            try {
                // The fallback 0 equals CALL_STATE_IDLE.
                return (Integer)SimUtils.invokeMethod(tmpTelephonyManager, "getCallState", new Class[]{int.class}, new Object[]{simSlot});
            }
            catch (Exception e) {
				QRomLog.e(TAG, e.toString());
            }
        }
        return 0;
    }
    
    @Override
    public String getSimImei(int simSlot) {
        Object    tmpTelephonyManager = getSimTelephonyManager(simSlot);
        if (tmpTelephonyManager!=null) {
            try {
                // getDeviceId, getSubscriberId and getLine1Number are called with the slot as int.
                // A missing manager or a failed call gives null.
                return (String)SimUtils.invokeMethod(tmpTelephonyManager, "getDeviceId", new Class[]{int.class}, new Object[]{simSlot});
            }
            catch (Exception e) {
				QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }
    
    @Override
    public String getSimImsi(int simSlot) {
        Object    tmpTelephonyManager = getSimTelephonyManager(simSlot);
        if (tmpTelephonyManager!=null) {
            try {
                return (String)SimUtils.invokeMethod(tmpTelephonyManager, "getSubscriberId", new Class[]{int.class}, new Object[]{simSlot});
            }
            catch (Exception e) {
				QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }
    
    @Override
    public String getSimPhoneNumber(int simSlot) {
        Object    tmpTelephonyManager = getSimTelephonyManager(simSlot);
        if (tmpTelephonyManager!=null) {
            try {
                return (String)SimUtils.invokeMethod(tmpTelephonyManager, "getLine1Number", new Class[]{int.class}, new Object[]{simSlot});
            }
            catch (Exception e) {
				QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }
    
    @Override
    public int sendMultipartTextMessage(int simSlot, String destinationNumber, String serviceNumber, ArrayList<String> smsBody, ArrayList<PendingIntent> sentIntentList, ArrayList<PendingIntent> deliveryIntentList) {
        Object  tmpSmsMng = getSimSmsManager(simSlot);
        if (tmpSmsMng != null) {
            try {
                // The parameter types must match the target exactly: three List parameters and a
                // trailing primitive int for the slot.
                SimUtils.invokeMethod(tmpSmsMng, 
                        "sendMultipartTextMessage", 
                        new Class[]{String.class, String.class, List.class, List.class, List.class, int.class}, 
                        new Object[]{destinationNumber, serviceNumber, smsBody, sentIntentList, deliveryIntentList, simSlot});
                // 0 only says the invocation returned without throwing. 1 below means there was no
                // manager or the call failed.
                return 0;
            }
            catch (Exception e) {
				QRomLog.w(TAG, e.toString());
            }
        }
        
        return 1;
    }
    
    @Override
    public boolean directCall(int simSlot, String phoneNumber) {
        boolean retVal = false;
        
        // Uri.fromParts escapes the number as the scheme-specific part, so dial characters such as
        // # are kept and not read as a fragment.
        Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", phoneNumber, null));
        
        intent.putExtra("subscription", simSlot);
        // Needed because mContext need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            // Any Throwable from the launch, such as a missing handler or a denied permission, is
            // logged and reported as false.
            mContext.startActivity(intent);
            retVal = true;
        }
        catch (Throwable e){
			QRomLog.w(TAG, e.toString());
        }
        
        return retVal;
    }
}
