/*
 * Handles a dual-SIM Samsung layout where each card has its own named system services. ITelephony
 * binders come from "phone1"/"phone2", SMS binders from "isms"/"isms2", and per-card
 * TelephonyManager objects from Context.getSystemService("phone1"/"phone2"). Each set is looked up
 * once and cached in a two-element array indexed by slot. Queries delegate to the slot's
 * TelephonyManager. directCall tags the dial intent with a SimCardID enum constant read by
 * reflection.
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

public class SamsungSimW2 extends BaseSim {
    private static final String TAG = "SamsungSimW2";
    
    /**
     * Indexed by slot; simSlot must be 0 or 1 for every getter that reads these arrays.
     */
    private ITelephony[] mSimITelephony = null;
    private ISms[] mSimSmsManager = null;
    private TelephonyManager[] mSimTelephonyManager = null;

    public SamsungSimW2(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        mMsmExtraField = "sim_id";
        mCallLogExtraField = "sim_id";
        
        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";
    }

    @Override
    public ITelephony getSimITelephony(int simSlot) {
        if (mSimITelephony == null) {
            try {
                // The array is assigned before the lookups, so a failure leaves null entries that
                // later calls return without retrying.
                mSimITelephony = new ITelephony[2];
                mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone1"));
                mSimITelephony[1] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone2"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimITelephony != null ? mSimITelephony[simSlot] : null;
    }

    @Override
    public ISms getSimSmsManager(int simSlot) {
        if (mSimSmsManager == null) {
            try {
                mSimSmsManager = new ISms[2];
                mSimSmsManager[0] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
                mSimSmsManager[1] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms2"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager != null ? mSimSmsManager[simSlot] : null;
    }

    @Override
    public TelephonyManager getSimTelephonyManager(int simSlot) {
        if (mSimTelephonyManager == null) {
            // Allocated before the try, so the return below never dereferences a null array.
            mSimTelephonyManager = new TelephonyManager[2];
            
            try {
                // An unknown service name gives null. An object of another type throws
                // ClassCastException, which is caught below. Either way the slot's entry stays
                // null, and the queries turn that into their defaults.
                mSimTelephonyManager[0] = (TelephonyManager) mContext.getSystemService("phone1");
                mSimTelephonyManager[1] = (TelephonyManager) mContext.getSystemService("phone2");
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager[simSlot];
    }

    @Override
    public boolean isSimStateReady(int simSlot) {
        TelephonyManager mgr = getSimTelephonyManager(simSlot);
        // A null manager yields false, the same as a card that is present but not ready.
        return mgr != null ? mgr.getSimState() == TelephonyManager.SIM_STATE_READY : false;
    }

    @Override
    public Uri getSimContactUri(int simSlot) {
        // Slots of zero or below, such as -1, use the first card's provider.
        return simSlot <= 0 ? Uri.parse("content://icc/adn") : Uri.parse("content://icc2/adn");
    }

    @Override
    public int getSimNetworkType(int simSlot) {
        TelephonyManager mgr = getSimTelephonyManager(simSlot);
        return mgr != null ? mgr.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    @Override
    public int getSimCallState(int simSlot) {
        TelephonyManager mgr = getSimTelephonyManager(simSlot);
        return mgr != null ? mgr.getCallState() : TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public String getSimImei(int simSlot) {
        TelephonyManager mgr = getSimTelephonyManager(simSlot);
        return mgr != null ? mgr.getDeviceId() : null;
    }

    @Override
    public String getSimImsi(int simSlot) {
        TelephonyManager mgr = getSimTelephonyManager(simSlot);
        return mgr != null ? mgr.getSubscriberId() : null;
    }

    @Override
    public String getSimPhoneNumber(int simSlot) {
        TelephonyManager mgr = getSimTelephonyManager(simSlot);
        return mgr != null ? mgr.getLine1Number() : null;
    }
    
    @Override
    public boolean directCall(int simSlot, String number) {
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        try {
            // The extra is set inside the try because getSimCardID throws when the enum class or
            // constant is missing; in that case no call starts and false is returned.
            dialIntent.putExtra("simId", getSimCardID(simSlot));
            dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(dialIntent);
            return true;
        } catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
        }
        return false;
    }
    
    /**
     * Reads the nested enum RILConstants$SimCardID by reflection: slot 0 or below gives ID_ZERO
     * and any other slot gives ID_ONE. Lookup exceptions propagate to the caller.
     */
    private Enum<?> getSimCardID(int simSlot) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        return simSlot <= 0 ? (Enum<?>) SimUtils.getStaticProperty("com.android.internal.telephony.RILConstants$SimCardID", "ID_ZERO") : (Enum<?>) SimUtils.getStaticProperty("com.android.internal.telephony.RILConstants$SimCardID", "ID_ONE");
    }
}
