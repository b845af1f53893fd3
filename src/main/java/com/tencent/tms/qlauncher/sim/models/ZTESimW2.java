/*
 * Adapts BaseSim to a dual-SIM platform through the single-SIM telephony services: the "phone"
 * binder, the "isms" binder and the static TelephonyManager.getDefault(). Each of these is looked
 * up lazily and cached in a field. Queries reach the telephony manager by reflection and pass the
 * slot index to overloads that take an int. Sending SMS goes straight to the SMS binder proxy.
 * Exceptions are logged and mapped to neutral results (false, 0, null or 1).
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class ZTESimW2 extends BaseSim {

    private static final String TAG = "ZTESimW2";
    private ITelephony mSimITelephony = null;
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    
    public ZTESimW2(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // The call values are "1"/"2" and the message values are "0"/"1", so the first slot maps
        // to a different string in each pair.
        mCallLogExtraField = "mode_id";
        mMsmExtraField = "sub_id";
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
        mMsmNetwork1 = "0";
        mMsmNetwork2 = "1";
    }

    @Override
    public ITelephony getSimITelephony(int subid) {
        // The proxy is cached across calls and shared by both slots, since subid is unused. A
        // failed lookup leaves null, and the next call tries again.
        if (mSimITelephony == null) {
            try {
                mSimITelephony = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimITelephony;
    }

    @Override
    public Object getSimSmsManager(int subid) {
        if (mSimSmsManager == null) {
            try {
                // This caches the raw SMS binder proxy rather than a manager object, so sending
                // calls the binder's own method by reflection. It is shared by both slots and
                // retried while still null.
                mSimSmsManager = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }

    @Override
    public Object getSimTelephonyManager(int subid) {
        if (mSimTelephonyManager == null) {
            try {
                // This reflects the static getDefault() factory. The result is reused for every
                // slot, and each later call passes the slot index itself.
                mSimTelephonyManager = SimUtils.invokeStaticMethod(
                        "android.telephony.TelephonyManager", "getDefault", null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int subid) {
        Object obj = getSimTelephonyManager(subid);
        if (obj != null) {
            try {
                // Only state 5 counts as ready. A null result fails the unboxing, and the catch
                // turns that into false.
                return (Integer) SimUtils.invokeMethod(obj, "getSimState", new Class[] { int.class },
                        new Object[] {subid}) == 5;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return false;
    }

    @Override
    public Uri getSimContactUri(int subid) {
        // A subid above 0 selects adn_sub2 and anything else selects adn_sub1. For example, subid
        // 1 gives adn_sub2, while 0 or -1 gives adn_sub1.
        if (subid > 0) {
            return Uri.parse("content://icc/adn_sub2");
        }
        return Uri.parse("content://icc/adn_sub1");
    }

    @Override
    public int getSimNetworkType(int subid) {
        Object obj = getSimTelephonyManager(subid);
        if (obj != null) {
            try {
                // 0 is returned both for a real 0 and for a missing manager or a failed call; the
                // call state getter behaves the same way.
                return (Integer) SimUtils.invokeMethod(obj, "getNetworkType", new Class[] { int.class }, new Object[] {subid});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return 0;
    }

    @Override
    public int getSimCallState(int subid) {
        Object obj = getSimTelephonyManager(subid);
        if (obj != null) {
            try {
                return (Integer) SimUtils.invokeMethod(obj, "getCallState", new Class[] { int.class }, new Object[] {subid});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return 0;
    }

    @Override
    public String getSimImei(int subid) {
        Object obj = getSimTelephonyManager(subid);
        if (obj != null) {
            try {
                // null covers both an empty system answer and any reflection failure, here and in
                // the IMSI and line number getters.
                return (String) SimUtils.invokeMethod(obj, "getDeviceId", new Class[] { int.class }, new Object[] {subid});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public String getSimImsi(int subid) {
        Object obj = getSimTelephonyManager(subid);
        if (obj != null) {
            try {
                return (String) SimUtils.invokeMethod(obj, "getSubscriberId", new Class[] { int.class }, new Object[] {subid});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public String getSimPhoneNumber(int subid) {
        Object obj = getSimTelephonyManager(subid);
        if (obj != null) {
            try {
                return (String) SimUtils.invokeMethod(obj, "getLine1Number", new Class[] { int.class }, new Object[] {subid});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }


    @Override
    public int sendMultipartTextMessage(int subid, String destination,
            String spAddress, ArrayList<String> texts,
            ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        Object obj = getSimSmsManager(subid);
        // The method returns 0 when the binder call returned without throwing, and 1 when there is
        // no SMS binder or the call failed. The delivery outcome arrives only through the pending
        // intents.
        int ret = 1;
        if (obj != null) {
            try {
                // The argument array must match the parameter types in order: address,
                // service-centre address, parts, sent intents, delivery intents, and the slot
                // index last.
                SimUtils.invokeMethod(obj, "sendMultipartTextOnSubscription", new Class[] {
                        String.class, String.class, List.class, List.class,
                        List.class, int.class }, new Object[] {destination, spAddress, texts,
                        sentIntents, deliveryIntents, subid});
                ret = 0;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }

        }
        return ret;
    }

    @Override
    public boolean directCall(int subId, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // Intent extra keys are case-sensitive, so the receiving call handler sees exactly this
        // key, spelled with a capital S.
        intent.putExtra("Subscription", subId);
        // This flag is required because mContext need not be an Activity, and starting an activity
        // from any other context without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean ret = true;
        // Any launch failure, such as no handler for the intent or a missing permission, becomes
        // false. true only means the intent was dispatched.
        try {
            mContext.startActivity(intent);
        } catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
            ret = false;
        }
        return ret;
    }

}
