/*
 * Serves a ZTE dual-SIM layout where the first card uses the standard telephony APIs and the
 * second is reached through extended methods that take the card number 2. For slot 0 or below, the
 * queries call the plain TelephonyManager methods. For other slots, they call an int overload by
 * reflection with argument 2, logging and returning a default on failure. ITelephony and ISms
 * objects are cached per slot in two-element arrays, while TelephonyManager is fetched from the
 * context on every call. directCall maps the slot to a dialing-mode number through
 * getCallDbAddedFieldValue.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.SimUtils;

import qrom.component.log.QRomLog;

public class ZTESim extends BaseSim {
    private static final String TAG = "ZTESim";
    
    private ITelephony[] mSimITelephony = null;
    private ISms[] mSimSmsManager = null;

    public ZTESim(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Records name the card in "mode_id" for calls and "mode" for messages, with "1" for the
        // first card and "2" for the second.
        mCallLogExtraField = "mode_id";
        mMsmExtraField = "mode";
        
        mMsmNetwork1 = "1";
        mCallNetwork1 = "1";
        mMsmNetwork2 = "2";
        mCallNetwork2 = "2";
    }
    
    @Override
    public ITelephony getSimITelephony(int simSlot) {
        if (mSimITelephony == null) {
            try {
                mSimITelephony = new ITelephony[2];
                // 获取默认卡
                mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName(Context.TELEPHONY_SERVICE));
                // 获取卡2
                mSimITelephony[1] = (ITelephony) SimUtils.invokeMethod(mContext.getSystemService(Context.TELEPHONY_SERVICE), "getITelephonyExtend", new Class[] { int.class }, new Object[] { 2 });
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        // simSlot must be 0 or 1 here; a failed lookup leaves a null entry that is returned
        // without retrying.
        return mSimITelephony != null ? mSimITelephony[simSlot] : null;
    }

    @Override
    public ISms getSimSmsManager(int simSlot) {
        if (mSimSmsManager == null) {
            try {
                mSimSmsManager = new ISms[2];
                // 获取默认卡
                mSimSmsManager[0] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
                // 获取卡2
                mSimSmsManager[1] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms2"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager != null ? mSimSmsManager[simSlot] : null;
    }
    
    @Override
    public boolean isSimStateReady(int simSlot) {
        // The first card defers to SimUtils.isSimStateReady. For the second card, a readable IMSI
        // is taken as ready, so any lookup failure reads as not ready.
        if (simSlot <= 0) {
            return SimUtils.isSimStateReady(mContext);
        }
        return getSimImsi(simSlot) != null;
    }
    
    @Override
    public int getSimNetworkType(int simSlot) {
        TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (simSlot <= 0) {
            return mgr.getNetworkType();
        }
        try {
            // The card number 2, not the slot index, selects the second card in the extended
            // overload.
            return (Integer) SimUtils.invokeMethod(mgr, "getNetworkType", new Class[] { int.class }, new Object[] { 2 });
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        }
        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    @Override
    public int getSimCallState(int simSlot) {
        TelephonyManager mgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (simSlot <= 0) {
            return mgr.getCallState();
        }
        try {
            return (Integer) SimUtils.invokeMethod(mgr, "getCallState", new Class[] { int.class }, new Object[] { 2 });
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }
    
    @Override
    public String getSimImei(int simSlot) {
        TelephonyManager mgr = (android.telephony.TelephonyManager) mContext.getSystemService("phone");
        if (simSlot <= 0) {
            return mgr.getDeviceId();
        }
        try {
            // The second card's IMEI comes from the int overload; a missing overload is logged and
            // gives null.
            return (String) SimUtils.invokeMethod(mgr, "getDeviceId", new Class[] { int.class }, new Object[] { 2 });
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        }
        return null;
    }

    @Override
    public String getSimImsi(int simSlot) {
        TelephonyManager mgr = (android.telephony.TelephonyManager) mContext.getSystemService("phone");
        if (simSlot <= 0) {
            return mgr.getSubscriberId();
        }
        try {
            return (String) SimUtils.invokeMethod(mgr, "getSubscriberId", new Class[] { int.class }, new Object[] { 2 });
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        }
        return null;
    }
    
    @Override
    public boolean directCall(int simSlot, String number) {
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // -1 means no slot was chosen, so the intent is sent without a dialing-mode extra.
        if (simSlot != -1) {
            // The mapped value is a numeric string from init, boxed as an Integer for the
            // "com.android.phone.DialingModeNo" extra.
            dialIntent.putExtra("com.android.phone.DialingModeNo", Integer.valueOf(getCallDbAddedFieldValue(simSlot)));
        }
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(dialIntent);
            return true;
        } catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
        }
        return false;
    }
    
    /**
     * Maps a slot to one of the call values set in init, in an order that depends on
     * SimUtils.isSDKVersionMore2_2(). When it returns true, slot 1 gives mCallNetwork1 ("1") and
     * slot 0 gives mCallNetwork2 ("2"). When it returns false, slot 1 gives "2" and slot 0 gives
     * "1".
     */
    private String getCallDbAddedFieldValue(int simSlot) {
        if (SimUtils.isSDKVersionMore2_2()) {
            return simSlot > 0 ? mCallNetwork1 : mCallNetwork2;
        }
        return simSlot > 0 ? mCallNetwork2 : mCallNetwork1;
    }
}
