/*
 * Adapts the dual-SIM interface to devices whose standard SmsManager and TelephonyManager carry
 * overloads with a slot argument, invoked by reflection with the zero-based slot index i passed
 * unchanged. The managers are fetched once and cached; each per-slot query returns false, 0 or
 * null when the manager is missing or the overload cannot be invoked. init() sets "sub_id" as the
 * detection column for both the SMS and call-log providers, and directCall marks the slot on an
 * ACTION_CALL intent.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

/**
 * CoolPad
 * 
 *
 */
public class CoolPadSimV extends BaseSim {
    private static final String TAG = "CoolPadSimV";
    /**
     * Lazily filled caches: null means no lookup has succeeded yet, so each getter retries; their
     * null initializers run after init(), which does not touch them.
     */
    private ITelephony mSimITelephony = null;
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    public CoolPadSimV(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // Both providers share the "sub_id" column; the values "0" and "1" match the zero-based
        // slot indexes this class passes through unchanged.
        mMsmExtraField = "sub_id";
        mCallLogExtraField = "sub_id";
        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimITelephony(int)
     */
    @Override
    public ITelephony getSimITelephony(int i) {
        if (mSimITelephony == null)
            try {
                // Cached after the first successful lookup; the slot index is unused and a failure
                // leaves null for a retry.
                mSimITelephony = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
            } catch (Throwable t) {
                QRomLog.e(TAG, t.toString());
            }
        return mSimITelephony;
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimSmsManager(int)
     */
    @Override
    public Object getSimSmsManager(int i) {
        if (mSimSmsManager == null) {
            try {
                // The default SmsManager serves both slots; the slot is chosen later through the
                // int argument of the reflected send method.
                mSimSmsManager = SmsManager.getDefault();
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimTelephonyManager(int)
     */
    @Override
    public Object getSimTelephonyManager(int i) {
        if (mSimTelephonyManager == null) {
            try {
                // The standard telephony service is cached and reused for every slot.
                mSimTelephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#isSimStateReady(int)
     */
    @Override
    public boolean isSimStateReady(int i) {
        Object o = getSimTelephonyManager(i);
        if (o != null) {
            try {
                // 5: SIM card state ready
                if ((Integer) SimUtils.invokeMethod(o, "getSimState", new Class<?>[] { int.class },
                        new Object[] { i }) == 5) {
                    return true;
                }
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return false;
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimContactUri(int)
     */
    @Override
    public Uri getSimContactUri(int i) {
        // Slot 0 or a negative index maps to the default ADN URI, any higher slot to the second
        // subscription's path.
        if (i <= 0)
            return Uri.parse("content://icc/adn");
        else
            return Uri.parse("content://icc/adn_sub2");
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimNetworkType(int)
     */
    @Override
    public int getSimNetworkType(int i) {
        Object o = getSimTelephonyManager(i);
        if (o != null) {
            try {
                // getNetworkType(int) with i as is; 0 when the manager is missing or the call
                // fails.
                return (Integer) SimUtils.invokeMethod(o, "getNetworkType", new Class<?>[] { int.class },
                        new Object[] { i });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return 0;
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimCallState(int)
     */
    @Override
    public int getSimCallState(int i) {
        Object o = getSimTelephonyManager(i);
        if (o != null) {
            try {
                // getCallState(int) with i; 0 when the manager is missing or the call fails.
                return (Integer) SimUtils.invokeMethod(o, "getCallState", new Class<?>[] { int.class },
                        new Object[] { i });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return 0;
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimImei(int)
     */
    @Override
    public String getSimImei(int i) {
        Object o = getSimTelephonyManager(i);
        if (o != null) {
            try {
                // getDeviceId(int) with i; null on failure or a missing manager.
                return (String) SimUtils.invokeMethod(o, "getDeviceId", new Class<?>[] { int.class },
                        new Object[] { i });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimImsi(int)
     */
    @Override
    public String getSimImsi(int i) {
        Object o = getSimTelephonyManager(i);
        if (o != null) {
            try {
                // getSubscriberId(int) with i, with the same null fallback.
                return (String) SimUtils.invokeMethod(o, "getSubscriberId", new Class<?>[] { int.class },
                        new Object[] { i });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimPhoneNumber(int)
     */
    @Override
    public String getSimPhoneNumber(int i) {
        Object o = getSimTelephonyManager(i);
        if (o != null) {
            try {
                // getLine1Number(int) with i, with the same null fallback.
                return (String) SimUtils.invokeMethod(o, "getLine1Number", new Class<?>[] { int.class },
                        new Object[] { i });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#sendMultipartTextMessage(int,
     *      java.lang.String, java.lang.String, java.util.ArrayList, java.util.ArrayList, java.util.ArrayList)
     */
    @Override
    public int sendMultipartTextMessage(int i, String smsc, String des, ArrayList<String> texts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        Object o = getSimSmsManager(i);
        if (o != null) {
            try {
                // Looks up a sendMultipartTextMessage overload with a trailing int slot on the
                // default SmsManager, passing every list unchanged and without argument checks; 0
                // means the call returned normally, 1 that the manager was missing or the call
                // threw.
                SimUtils.invokeMethod(o, "sendMultipartTextMessage", new Class<?>[] { String.class, String.class,
                        List.class, List.class, List.class, int.class }, new Object[] { smsc, des, texts, sentIntents,
                        deliveryIntents, i });
                return 0;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return 1;
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#directCall(int, java.lang.String)
     */
    @Override
    public boolean directCall(int i, String num) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", num, null));
        // The slot index goes into the "Subscription" extra unchanged, together with a "Bluetooth"
        // string extra.
        intent.putExtra("Subscription", i);
        intent.putExtra("Bluetooth", "true");
        // Needed because mContext need not be an Activity, and starting an activity from another
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Writes a system setting before dialing; if the write is refused (writing system
            // settings needs its own permission) it is only logged at debug level and the call
            // still goes ahead.
            Settings.System.putInt(mContext.getContentResolver(), "callback_priority_enabled", 1);
        } catch (Exception e) {
            QRomLog.d(TAG, e.toString());
        }
        try {
            // Returns true once startActivity accepts the intent; any Throwable is logged and
            // gives false.
            mContext.startActivity(intent);
            return true;
        } catch (Throwable t) {
            QRomLog.w(TAG, t.toString());
        }
        return false;
    }
}
