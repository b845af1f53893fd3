/*
 * Adapts the dual-SIM hooks of BaseSim to a multi-SIM telephony framework reached through
 * reflection. MSimTelephonyManager and MSimSmsManager are fetched once through their static
 * getDefault and cached, and the "phone_msim" binder is wrapped as ITelephonyMSim. The SIM queries
 * fetch the cached telephony manager, call a method that takes the slot as its int argument, and
 * return false, 0 or null when the manager is missing or the call throws. Texts go through the
 * cached SMS manager, while calls use an ACTION_CALL intent that carries the slot.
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

public class HisenseSimW extends BaseSim {
   
    private final static String TAG = "HisenseSimW";

    private ITelephonyMSim mSimITelephony = null;
    private Object  mSimSmsManager        = null;
    private Object  mSimTelephonyManager = null;
    
    public HisenseSimW(Context context) {
        super(context);
    }
    
    @Override
    protected void init() {
        // Inherited fields: call-log rows are marked through the "subtype" extra and messages
        // through "sub_id", with "0" standing for the first SIM and "1" for the second.
        mCallLogExtraField = "subtype";
        mMsmExtraField = "sub_id";
        
        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";
        
        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";
    }
    
    @Override
    public ITelephonyMSim getSimITelephony(int simSlot) {
        // Resolved lazily and cached. If the lookup throws, the field stays null, so the next call
        // tries again. Throwable is caught so that errors, not only exceptions, are logged instead
        // of thrown. The slot is ignored because one interface serves both SIMs.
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
                // The no-argument static getDefault is called by class name. A class missing on
                // this device is only logged and leaves the field null, so a later call retries.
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
                // Both slots share this single manager; the slot is passed later, to each method
                // invoked on it.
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
                // A null result fails on unboxing with NullPointerException, and the catch turns
                // that into false like any other failure.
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
      
        // Slot 0 and any negative slot read the first SIM's ADN table. Every positive slot, such
        // as 1 or 2, maps to adn_sub2.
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
                // If the manager is missing or the call fails, the method returns 0, the same
                // value TelephonyManager uses for an unknown network type.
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
                // On failure the method returns 0, which equals CALL_STATE_IDLE, so a failed
                // lookup reads as no call in progress.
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
                // getDeviceId(int) on the multi-SIM manager. Returns null when the manager is
                // missing or the call throws.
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
                // The Class array must match the target signature exactly. The ArrayLists are
                // declared as List, and the slot comes last as a primitive int.
                SimUtils.invokeMethod(tmpSmsMng, 
                        "sendMultipartTextMessage", 
                        new Class[]{String.class, String.class, List.class, List.class, List.class, int.class}, 
                        new Object[]{destinationNumber, serviceNumber, smsBody, sentIntentList, deliveryIntentList, simSlot});
                // 0 means the SMS manager took the call without throwing. The 1 below covers a
                // missing manager or a failed call.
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
        
        // Uri.fromParts encodes the number as the scheme-specific part, so characters such as #
        // are escaped instead of being read as a fragment.
        Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", phoneNumber, null));
        
        intent.putExtra("subscription", simSlot);
        // Required because mContext need not be an Activity, and starting an activity from another
        // kind of context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any Throwable from the launch, such as a missing call activity or a denied
            // permission, is logged and gives false.
            mContext.startActivity(intent);
            retVal = true;
        }
        catch (Throwable e) {
			QRomLog.w(TAG, e.toString());
        }
        
        return retVal;
    }
}
