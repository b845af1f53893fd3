/*
 * Provides dual-SIM access for one device family by keeping a separate telephony object for each
 * slot, so slot 0 and slot 1 each get their own ITelephony binder, SmsManager and
 * TelephonyManager. Each getter builds its two-element array on the first call and caches it. The
 * query and send methods fetch the slot's manager through those getters and return a default value
 * when the slot's entry is null. directCall does not use the managers; it starts a call activity
 * and names the slot in the intent extras.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

public class LenovoSim extends BaseSim {

    private final static String TAG = "LenovoSim";

    // 双卡时的参数
    private ITelephony[] mSimITelephony = null;
    /**
     * Each array has two entries indexed by simNum, stays null until its getter first runs, and is
     * then kept for the life of the object.
     */
    private SmsManager[] mSimSmsManager = null;
    private TelephonyManager[] mSimTelephonyManager = null;

    public LenovoSim(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Sets the inherited keys and slot values: "0" stands for the first slot and "1" for the
        // second, for both the call and the mMsm pairs.
        mCallLogExtraField = "phoneid";
        mMsmExtraField = "phone_id";
        mCallNetwork1 = "0";
        mCallNetwork2 = "1";
        mMsmNetwork1 = "0";
        mMsmNetwork2 = "1";
    }

    @Override
    public ITelephony getSimITelephony(int simNum) {
        if (null == mSimITelephony) {
            try {
                // The array is created inside the try, so if a lookup throws after allocation the
                // array stays with null entries and is cached; later calls return null for that
                // slot and never retry.
                mSimITelephony = new ITelephony[2];
                mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone0"));
                mSimITelephony[1] = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone1"));

            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        // simNum must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException because the
        // array has exactly two entries.
        return (null != mSimITelephony) ? mSimITelephony[simNum] : null;
    }

    @Override
    public SmsManager getSimSmsManager(int simNum) {
        if (null == mSimSmsManager) {
            // Allocated before the try, so the array is never null at the return below; a
            // getDefault call that fails leaves a null entry that is cached and not retried.
            mSimSmsManager = new SmsManager[2];
            try {
                // Passes Integer 0 against the int parameter type, so the static getDefault(int)
                // is chosen by name rather than the no-argument overload.
                mSimSmsManager[0] =
                        (SmsManager) SimUtils.invokeStaticMethod("android.telephony.SmsManager", "getDefault",
                                new Class[] {int.class}, new Object[] {new Integer(0)});

                mSimSmsManager[1] =
                        (SmsManager) SimUtils.invokeStaticMethod("android.telephony.SmsManager", "getDefault",
                                new Class[] {int.class}, new Object[] {new Integer(1)});

            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager[simNum];
    }

    @Override
    public TelephonyManager getSimTelephonyManager(int simNum) {
        if (null == mSimTelephonyManager) {
            mSimTelephonyManager = new TelephonyManager[2];
            try {
                mSimTelephonyManager[0] =
                        (TelephonyManager) SimUtils.invokeStaticMethod("android.telephony.TelephonyManager",
                                "getDefault", new Class[] {int.class},
                                new Object[] {new Integer(0)});

                mSimTelephonyManager[1] =
                        (TelephonyManager) SimUtils.invokeStaticMethod("android.telephony.TelephonyManager",
                                "getDefault", new Class[] {int.class},
                                new Object[] {new Integer(1)});

            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        // Same index rule as the SmsManager getter: only 0 and 1 are valid.
        return mSimTelephonyManager[simNum];
    }

    @Override
    public boolean isSimStateReady(int simNum) {
        boolean ready = false;
        TelephonyManager tm = getSimTelephonyManager(simNum);
        if (null != tm) {
            // Only SIM_STATE_READY counts; absent, locked or unknown states all give false, as
            // does a null manager.
            ready = (tm.getSimState() == TelephonyManager.SIM_STATE_READY);
        }
        return ready;
    }

    @Override
    public Uri getSimContactUri(int simNum) {
        // Every simNum at or below zero selects the first provider, e.g. -1 or 0 give icc/adn and
        // 1 or 5 give icc2/adn; no array is touched, so out-of-range values do not throw here.
        return (simNum <= 0) ? Uri.parse("content://icc/adn") : Uri.parse("content://icc2/adn");
    }

    @Override
    public int getSimNetworkType(int simNum) {
        // If the slot has no manager, UNKNOWN is returned instead of throwing.
        int type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        TelephonyManager tm = getSimTelephonyManager(simNum);
        if (null != tm) {
            type = tm.getNetworkType();
        }
        return type;
    }

    @Override
    public int getSimCallState(int simNum) {
        // IDLE is the fallback when no manager exists for the slot.
        int type = TelephonyManager.CALL_STATE_IDLE;
        TelephonyManager tm = getSimTelephonyManager(simNum);
        if (null != tm) {
            type = tm.getCallState();
        }
        return type;
    }


    @Override
    public String getSimImei(int simNum) {
        // Returns null when the slot's manager could not be obtained.
        String imei = null;
        TelephonyManager tm = getSimTelephonyManager(simNum);
        if (null != tm) {
            imei = tm.getDeviceId();
        }
        return imei;
    }

    @Override
    public String getSimImsi(int simNum) {
        String imsi = null;
        TelephonyManager tm = getSimTelephonyManager(simNum);
        if (null != tm) {
            imsi = tm.getSubscriberId();
        }
        return imsi;
    }

    @Override
    public String getSimPhoneNumber(int simNum) {
        String number = null;
        TelephonyManager tm = getSimTelephonyManager(simNum);
        if (null != tm) {
            number = tm.getLine1Number();
        }
        return number;
    }

    @Override
    public int sendMultipartTextMessage(int simNum, String destinationAddress, String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        // 1 means failure, either no manager or an exception from the send; 0 only means the call
        // returned normally, and actual send results arrive through sentIntents.
        int ret = 1;
        SmsManager sms = getSimSmsManager(simNum);
        if (null != sms) {
            try {
                sms.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
                ret = 0;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return ret;
    }

    @Override
    public boolean directCall(int simNum, String phoneNumber) {
        boolean handled = false;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
        // The slot index travels under the "phone_id" key, alongside the SIM_SELECTED flag below.
        intent.putExtra("phone_id", simNum);
        intent.putExtra("Bluetooth", "true");
        intent.putExtra("com.android.phone.extra.SIM_SELECTED", true);
        // NEW_TASK is required because mContext may not be an Activity, and starting an activity
        // from a non-activity context without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Catching Throwable turns a missing call activity or a missing call permission into a
        // false return instead of a crash.
        try {
            mContext.startActivity(intent);
            handled = true;
        } catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
        }
        return handled;
    }
}
