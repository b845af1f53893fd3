/*
 * Backs the BaseSim dual-SIM operations with the stock telephony services instead of separate
 * multi-SIM classes. The ITelephony proxy is built from the "phone" binder, the SMS manager is an
 * ISms proxy from the "isms" binder, and the telephony manager is the system TELEPHONY_SERVICE.
 * All three are cached after the first successful lookup. The SIM queries call slot-taking methods
 * on that manager by reflection and return false, 0 or null on any failure. directCall picks
 * between calling directly and opening the contacts dialer, based on the device model and the
 * number of available SIMs.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class HuaWeiSimW2 extends BaseSim {

    private ITelephony mSimITelephony = null;
    private Object  mSimSmsManager = null;
    private Object  mSimTelephonyManager = null;
    private final static String TAG = "HuaWeiSimW2";
    
    public HuaWeiSimW2(Context context) {
        super(context);
    }
    
    @Override
    protected void init() {
        // Inherited fields: call-log rows are marked through "subscription" and messages through
        // "sub_id", with "0" for the first SIM and "1" for the second.
        mCallLogExtraField = "subscription";   
        mMsmExtraField = "sub_id";
        
        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";
        
        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";
    }
    
    @Override
    public ITelephony getSimITelephony(int simSlot) {
        
        // Lazily built and cached. If the lookup throws, the field stays null and the next call
        // retries. Throwable is caught so that errors from the binder lookup are logged as well.
        if (mSimITelephony==null) {
            try {
                IBinder tmpBinder = SimUtils.getBinderByServiceName("phone");
                mSimITelephony = ITelephony.Stub.asInterface(tmpBinder);
            }
            catch (Throwable e) {
				QRomLog.e(TAG, e.toString());
            }
        }
        
        return mSimITelephony;
    }
    
    @Override
    public Object getSimSmsManager(int simSlot) {
        if (mSimSmsManager == null) {
            try {
                // Unlike the telephony manager, this is an ISms binder proxy stored as Object, so
                // sending calls ISms methods on it by name.
                IBinder tmpBinder = SimUtils.getBinderByServiceName("isms");
                mSimSmsManager = ISms.Stub.asInterface(tmpBinder);
            }
            catch (Throwable e) {
				QRomLog.e(TAG, e.toString());
            }
        }
        
        return mSimSmsManager;
    }
    
    @Override
    public Object getSimTelephonyManager(int simSlot) {
        if (mSimTelephonyManager == null) {
            try {
                // The standard TelephonyManager from the context, shared by both slots. Every
                // query below passes the slot as an extra int argument, which this manager must
                // accept.
                mSimTelephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE);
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
                // A failed reflective call is caught and gives false. So does a null result,
                // because unboxing null throws NullPointerException.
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
      
        // These URIs use the plain "icc" authority, not "iccmsim". Slot 0 or below maps to adn,
        // and any positive slot to adn_sub2.
        if (simSlot<=0) {
            return Uri.parse("content://icc/adn");
        }
        
        return Uri.parse("content://icc/adn_sub2");
    }
    
    @Override
    public int getSimNetworkType(int simSlot) {
        Object  tmpTelephonyManager = getSimTelephonyManager(simSlot);
        if (tmpTelephonyManager!=null) {
            try {
                // The fallback 0 is TelephonyManager's unknown network type.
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
                // The fallback 0 equals CALL_STATE_IDLE, so a failed lookup reads as idle.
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
                // Returns null when the manager is missing or the slot-taking getDeviceId cannot
                // be invoked.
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
                // Calls ISms.sendMultipartTextOnSubscription, with a signature of three List
                // parameters and a trailing int slot, which must match exactly.
                SimUtils.invokeMethod(tmpSmsMng, 
                        "sendMultipartTextOnSubscription", 
                        new Class[]{String.class, String.class, List.class, List.class, List.class, int.class}, 
                        new Object[]{destinationNumber, serviceNumber, smsBody, sentIntentList, deliveryIntentList, simSlot});
                // 0 means the proxy call returned without throwing. 1 below means there was no SMS
                // proxy or the call failed.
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
        Intent intent;
        // Lowercased so the checks below match the model name regardless of case.
        String deviceName = SimUtils.getModel().toLowerCase();
        // These models with more than one SIM open the dialer instead of calling directly
        if ((  (deviceName.indexOf("u8661") <= -1)
                && (deviceName.indexOf("y210-0010") <= -1)) || (getAvailableSimCount() <= 1)) {
            // For example, model "U8661" with two available SIMs contains "u8661" and has a count
            // of 2, so it takes the DIAL branch. The same model with one SIM, or any other model,
            // takes CALL.
            intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", phoneNumber, null));
        } else {
            intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", phoneNumber, null));
            // Pins the dialer to the contacts app's DialtactsActivity. If that activity does not
            // exist, startActivity throws and false is returned.
            intent.setClassName("com.android.contacts", "com.android.contacts.DialtactsActivity");
        }
        
        // Unlike the other models, this one uses the capitalised "Subscription" key and adds a
        // "Bluetooth" extra holding the string "true", not a boolean.
        intent.putExtra("Subscription", simSlot);
        intent.putExtra("Bluetooth", "true");
        // Needed because mContext need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            // Any Throwable from the launch is logged and reported as false. A true result means
            // only that the intent was started, not that a call connected.
            mContext.startActivity(intent);
            retVal = true;
        }
        catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
        }
        
        return retVal;
        
    }
}
