/*
 * Adapts the dual-SIM interface to devices with vendor manager classes, obtained by calling their
 * static getDefault through reflection and cached once a non-null result comes back. Each per-slot
 * query then reflectively invokes a "Dual" method on the telephony or SMS manager, turning the
 * zero-based slot index i into the vendor index i + 1. init() sets the SMS and call-log detection
 * columns that BaseSim.detect uses, and directCall marks the slot on an ACTION_CALL intent through
 * an extra.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

/**
 * CoolPad(酷派双卡)
 * 
 *
 */
public class CoolPadSim extends BaseSim {
    private static final String TAG = "CoolPadSim";
    /**
     * Lazily filled caches: null means no lookup has succeeded yet, so each getter retries until
     * it gets a result. Their null initializers run after super() returns, hence after init(),
     * which does not touch them.
     */
    private ITelephony mSimITelephony = null;
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;
    
    public CoolPadSim(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        mCallLogExtraField = "moduletype";
        mMsmExtraField = "itemInfoid";
        mMsmNetwork1 = "1";
        mCallNetwork1 = "1";
        mMsmNetwork2 = "2";
        mCallNetwork2 = "2";
        // Probes the SMS provider for the "itemInfoid" column; any result other than 0 switches
        // the SMS column to "network_type", while the call-log column stays "moduletype". Both
        // providers use "1" and "2" as slot values.
        int nReuslt = DetectorUtils.hasField(mContext, SimUtils.Sms.CONTENT_URI, "itemInfoid");
        if (0 != nReuslt)
            mMsmExtraField = "network_type";
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimITelephony(int)
     */
    @Override
    public ITelephony getSimITelephony(int i) {
        if (mSimITelephony == null)
            try {
                // Unlike BaseSim the binder is cached; a failed lookup leaves the field null so
                // the next call tries again, and the slot index is unused.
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
                // Calls the vendor class's static getDefault with no arguments; a missing class or
                // method is logged and leaves the cache null.
                mSimSmsManager = SimUtils.invokeStaticMethod("com.yulong.android.telephony.CPSmsManager", "getDefault",
                        null, null);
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
                // Every per-slot query below goes through this manager; if the lookup fails they
                // return their failure value (false, 0 or null).
                mSimTelephonyManager = SimUtils.invokeStaticMethod("com.yulong.android.telephony.CPTelephonyManager",
                        "getDefault", null, null);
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
                if ((Integer) SimUtils.invokeMethod(o, "getDualSimState", new Class<?>[] { int.class },
                        new Object[] { i + 1 }) == 5) {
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
        // Slot 0 or a negative index maps to the first ADN URI, any higher index to the GSM path.
        if (i <= 0)
            return Uri.parse("content://icc/adn");
        else
            return Uri.parse("content://icc/adn/gsm/");
    }

    /**
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#getSimNetworkType(int)
     */
    @Override
    public int getSimNetworkType(int i) {
        Object o = getSimTelephonyManager(i);
        if (o != null) {
            try {
                // Uses vendor index i + 1; a missing manager or failed call yields 0.
                return (Integer) SimUtils.invokeMethod(o, "getDualNetworkType", new Class<?>[] { int.class },
                        new Object[] { i + 1 });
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
                // Same i + 1 mapping; 0 when the manager is missing or the call fails.
                return (Integer) SimUtils.invokeMethod(o, "getDualCallState", new Class<?>[] { int.class },
                        new Object[] { i + 1 });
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
                // getDualDeviceId with i + 1; null when the manager is missing or reflection
                // throws.
                return (String) SimUtils.invokeMethod(o, "getDualDeviceId", new Class<?>[] { int.class },
                        new Object[] { i + 1 });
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
                // getDualSubscriberId with i + 1, with the same null fallback.
                return (String) SimUtils.invokeMethod(o, "getDualSubscriberId", new Class<?>[] { int.class },
                        new Object[] { i + 1 });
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
                // getDualLine1Number with i + 1, with the same null fallback.
                return (String) SimUtils.invokeMethod(o, "getDualLine1Number", new Class<?>[] { int.class },
                        new Object[] { i + 1 });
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
                // No argument checks are made here, unlike BaseSim: all lists, even for a single
                // part, go to the vendor's sendDualMultipartTextMessage with index i + 1. The
                // result is 0 when the reflective call returns without throwing and 1 otherwise,
                // including when no SMS manager was obtained.
                SimUtils.invokeMethod(o, "sendDualMultipartTextMessage", new Class<?>[] { String.class, String.class,
                        List.class, List.class, List.class, int.class }, new Object[] { smsc, des, texts, sentIntents,
                        deliveryIntents, i + 1 });
                return 0;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return 1;
    }

    /**
     * CoolPad没接口，只能采用hack手段处理了
     * 
     * @see com.tencent.tms.qlauncher.sim.ISimInterface#directCall(int, java.lang.String)
     */
    @Override
    public boolean directCall(int i, String num) {
        // Builds a tel: URI from the raw number; the slot is signalled only through the "netmode"
        // extra.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", num, null));
        // Slot 0 or a negative index sends "nettype2" and any higher slot "nettype1", so the
        // mapping runs opposite to the index.
        if (i <= 0) {
            intent.putExtra("netmode", "nettype2");
        } else {
            intent.putExtra("netmode", "nettype1");
        }
        // Needed because mContext need not be an Activity, and starting an activity from another
        // context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Returns true once the intent is handed off; any Throwable, such as a
            // SecurityException without the call permission or no matching activity, is logged and
            // gives false.
            mContext.startActivity(intent);
            return true;
        } catch (Throwable t) {
            QRomLog.w(TAG, t.toString());
        }
        return false;
    }
}
