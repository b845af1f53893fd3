/*
 * Drives a dual-SIM Samsung variant through single multi-SIM manager objects rather than one
 * object per card. getSimTelephonyManager and getSimSmsManager each call getDefault() on
 * MSimTelephonyManager or MSimSmsManager by reflection and cache the result, ignoring simSlot.
 * Every query then passes simSlot as the trailing int argument of a method invoked by reflection
 * on that shared object. Reflection failures are logged and give the same defaults as a missing
 * manager: false, NETWORK_TYPE_UNKNOWN, CALL_STATE_IDLE, null, or 1 for a send.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class SamsungSimW extends BaseSim {
    private static final String TAG = "SamsungSimW";
    
    /**
     * Each field holds one shared instance used for both slots, because the slot is chosen per
     * call rather than per object.
     */
    private ITelephony mSimITelephony = null;
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    public SamsungSimW(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Message and call-log records both name the slot in a "sim_id" column, valued "0" or "1".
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
                // The "phone_msim" binder serves both cards, so simSlot plays no part in this
                // lookup.
                mSimITelephony = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone_msim"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimITelephony;
    }

    @Override
    public Object getSimSmsManager(int simSlot) {
        if (mSimSmsManager == null) {
            try {
                // If the call throws or returns null, the field stays null, so the lookup runs
                // again on the next call.
                mSimSmsManager = SimUtils.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }

    @Override
    public Object getSimTelephonyManager(int simSlot) {
        if (mSimTelephonyManager == null) {
            try {
                mSimTelephonyManager = SimUtils.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault", null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int simSlot) {
        Object mgr = getSimTelephonyManager(simSlot);
        if (mgr != null) {
            try {
                // The Integer result is compared with SIM_STATE_READY. A missing method, or a null
                // result whose unboxing throws NullPointerException, lands in the catch and gives
                // false.
                int state = (Integer) SimUtils.invokeMethod(mgr, "getSimState", new Class[] { int.class }, new Object[] { simSlot });
                return state == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return false;
    };

    @Override
    public Uri getSimContactUri(int simSlot) {
        // Slots at or below zero use the "adn" path and all others use "adn_sub2", both under the
        // iccmsim authority.
        return simSlot <= 0 ? Uri.parse("content://iccmsim/adn") : Uri.parse("content://iccmsim/adn_sub2");
    }

    @Override
    public int getSimNetworkType(int simSlot) {
        Object mgr = getSimTelephonyManager(simSlot);
        if (mgr != null) {
            try {
                // Follows the same per-slot reflective pattern as isSimStateReady and returns the
                // slot's raw network type.
                return (Integer) SimUtils.invokeMethod(mgr, "getNetworkType", new Class[] { int.class }, new Object[] { simSlot });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return TelephonyManager.NETWORK_TYPE_UNKNOWN;
    };

    @Override
    public int getSimCallState(int simSlot) {
        Object mgr = getSimTelephonyManager(simSlot);
        if (mgr != null) {
            try {
                // A failed lookup or a null result falls through to CALL_STATE_IDLE, so an error
                // reads as no call in progress.
                return (Integer) SimUtils.invokeMethod(mgr, "getCallState", new Class[] { int.class }, new Object[] { simSlot });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return TelephonyManager.CALL_STATE_IDLE;
    };

    @Override
    public String getSimImei(int simSlot) {
        Object mgr = getSimTelephonyManager(simSlot);
        if (mgr != null) {
            try {
                // The slot argument selects which card's device identifier the shared manager
                // returns.
                return (String) SimUtils.invokeMethod(mgr, "getDeviceId", new Class[] { int.class }, new Object[] { simSlot });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    };

    @Override
    public String getSimImsi(int simSlot) {
        Object mgr = getSimTelephonyManager(simSlot);
        if (mgr != null) {
            try {
                // Returns null on any reflective failure, the same value as a missing manager.
                return (String) SimUtils.invokeMethod(mgr, "getSubscriberId", new Class[] { int.class }, new Object[] { simSlot });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public int sendMultipartTextMessage(int simSlot, String destinationAddress, String scAddress, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        Object mgr = getSimSmsManager(simSlot);
        if (mgr != null) {
            try {
                // Reflective lookup matches declared parameter types exactly, so the lists are
                // declared as List and the slot as primitive int to find
                // sendMultipartTextMessage(String, String, List, List, List, int).
                SimUtils.invokeMethod(mgr, "sendMultipartTextMessage",
                    new Class[] {
                        String.class,
                        String.class,
                        List.class,
                        List.class,
                        List.class,
                        int.class },
                    new Object[] {
                        destinationAddress,
                        scAddress,
                        parts,
                        sentIntents,
                        deliveryIntents,
                        simSlot });
                // 0 means the call returned without throwing; the 1 below covers both a missing
                // manager and a reflective failure.
                return 0;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return 1;
    }
    
    @Override
    public boolean directCall(int simSlot, String number) {
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // This dialer reads the slot from an int "simId" extra, set before the activity starts.
        dialIntent.putExtra("simId", simSlot);
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(dialIntent);
            return true;
        } catch (Throwable e) {
            // An absent dialer or a denied call permission makes startActivity throw; both give
            // false.
            QRomLog.w(TAG, e.toString());
        }
        return false;
    }
}
