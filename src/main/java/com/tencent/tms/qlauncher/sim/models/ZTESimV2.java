/*
 * Adapts the shared SIM interface of BaseSim to a dual-SIM telephony layer that is reached only
 * through binder lookup and reflection. Three handles are created on first use and cached in
 * fields: a telephony binder proxy, an SMS manager and a telephony manager. Each query method
 * fetches the telephony manager and reflectively calls a method that takes the slot index as an
 * int. Exceptions are logged and turned into neutral results (false, 0, null or 1).
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tms.internal.telephony.ITelephonyMSim;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class ZTESimV2 extends BaseSim {

    private static final String TAG = "ZTESimV2";
    private ITelephonyMSim mSimITelephony = null;
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    public ZTESimV2(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // The call values are "1"/"2" and the message values are "0"/"1", so the first slot maps
        // to a different string in each pair and the pairs are not interchangeable.
        mCallLogExtraField = "mode_id";
        mMsmExtraField = "sub_id";
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
        mMsmNetwork1 = "0";
        mMsmNetwork2 = "1";
    }

    @Override
    public ITelephonyMSim getSimITelephony(int subid) {
        // The proxy is cached after the first successful lookup. subid is ignored, so both slots
        // share one proxy. If the lookup throws, the field stays null, null is returned, and the
        // next call tries again.
        if (mSimITelephony == null) {
            try {
                mSimITelephony = ITelephonyMSim.Stub.asInterface(SimUtils
                        .getBinderByServiceName("phone_msim"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimITelephony;
    }

    @Override
    public Object getSimSmsManager(int subid) {
        // One manager instance serves both slots; each reflected method picks the slot from the
        // subid passed to it. On failure the field stays null, so later calls retry the
        // reflection.
        if (mSimSmsManager == null) {
            try {
                mSimSmsManager = SimUtils.invokeStaticMethod(
                        "android.telephony.MSimSmsManager", "getDefault",
                        null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }

    @Override
    public Object getSimTelephonyManager(int subid) {
        // This uses the same lazy, slot-independent caching as the SMS manager. Every query below
        // returns its fallback value when this is null.
        if (mSimTelephonyManager == null) {
            try {
                mSimTelephonyManager = SimUtils.invokeStaticMethod(
                        "android.telephony.MSimTelephonyManager", "getDefault",
                        null, null);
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
                // Only a state of exactly 5 counts as ready. A null result makes the Integer
                // unboxing throw a NullPointerException, which the catch turns into false like any
                // other reflection failure.
                return (Integer) SimUtils.invokeMethod(obj, "getSimState",
                        new Class[] { int.class},
                        new Object[] { subid }) == 5;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return false;
    }

    @Override
    public Uri getSimContactUri(int subid) {
        // Any positive subid selects adn_sub2, and 0 or a negative value selects adn. For example,
        // subid 1 gives adn_sub2 and subid 0 gives adn.
        if (subid > 0) {
            return Uri.parse("content://iccmsim/adn_sub2");
        }
        return Uri.parse("content://iccmsim/adn");
    }

    @Override
    public int getSimNetworkType(int subid) {
        Object obj = getSimTelephonyManager(subid);
        if (obj != null) {
            try {
                // 0 is also returned when the manager is missing or the call throws, so a caller
                // cannot tell a failure from a real 0 result; the call state getter behaves the
                // same way.
                return (Integer) SimUtils.invokeMethod(obj, "getNetworkType",
                        new Class[] { int.class }, new Object[] { subid });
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
                return (Integer) SimUtils.invokeMethod(obj, "getCallState",
                        new Class[] { int.class }, new Object[] { subid });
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
                // null covers both an empty answer from the system and any reflection failure. The
                // IMSI and line number getters below follow the same rule.
                return (String) SimUtils.invokeMethod(obj, "getDeviceId",
                        new Class[] { int.class }, new Object[] { subid });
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
                return (String) SimUtils.invokeMethod(obj, "getSubscriberId",
                        new Class[] { int.class }, new Object[] { subid });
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
                return (String) SimUtils.invokeMethod(obj, "getLine1Number",
                        new Class[] { int.class }, new Object[] { subid });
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
        // The method returns 0 when the reflected call returned without throwing, and 1 when there
        // is no manager or the call failed. A 0 says nothing about delivery, which is reported
        // only through sentIntents and deliveryIntents.
        int ret = 1;
        if (obj != null) {
            try {
                // sendMultipartTextMessage(String destinationAddress, String
                // scAddress, List<String> parts, List<PendingIntent> sentIntents, List<PendingIntent> deliveryIntents, int subscription)
                SimUtils.invokeMethod(obj, "sendMultipartTextMessage",
                        new Class[] { String.class, String.class, List.class,
                                List.class, List.class, int.class }, new Object[] {
                                destination, spAddress, texts, sentIntents,
                                deliveryIntents, subid });
                ret = 0;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }
        return ret;
    }

    @Override
    public boolean directCall(int subId, String number) {
        // Uri.fromParts builds a tel: URI from the raw number, and the slot travels as an int
        // extra under the key "subscription".
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                number, null));
        intent.putExtra("subscription", subId);
        // This flag is needed because mContext need not be an Activity, and starting an activity
        // from a non-Activity context without it throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean ret = true;
        // Catching Throwable turns any launch failure, such as no handler for the intent or a
        // missing call permission, into false. true only means the intent was handed to the
        // system.
        try {
            mContext.startActivity(intent);
        } catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
            ret = false;
        }
        return ret;
    }

}
