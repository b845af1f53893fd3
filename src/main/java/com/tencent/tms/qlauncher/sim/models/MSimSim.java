/*
 * Provides dual-SIM access through multi-SIM service objects that both slots share: an
 * ITelephonyMSim binder plus the objects returned by the no-argument getDefault of MSimSmsManager
 * and MSimTelephonyManager, each created on first use and cached. Queries call the manager's
 * methods by name, pass the slot index as an int, and cast the result. A null manager or any
 * exception yields a fallback value. Sending differs from the similar LenovoSim2 only in turning a
 * null service-center address into an empty string, and calls name the slot under "subscription"
 * alone.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ITelephonyMSim;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;
import java.util.List;

import qrom.component.log.QRomLog;

public class MSimSim extends BaseSim {

    private final static String TAG = "MSimSim";

    // 双卡时的参数
    private ITelephonyMSim mSimITelephony = null;
    /**
     * Kept as Object since the classes are reached by name; each stays null until a getter
     * succeeds, and a failed attempt is retried on the next call.
     */
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    public MSimSim(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // The slot values "0" and "1" match the int slot index passed to the manager calls.
        mCallLogExtraField = "subscription";
        mMsmExtraField = "sub_id";
        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";
    }

    @Override
    public ITelephonyMSim getSimITelephony(int simNum) {
        // One shared binder serves both slots, so simNum plays no part here.
        if (null == mSimITelephony) {
            try {
                mSimITelephony = ITelephonyMSim.Stub.asInterface(SimUtils.getBinderByServiceName("phone_msim"));
            } catch (Throwable e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimITelephony;
    }

    @Override
    public Object getSimSmsManager(int simNum) {
        if (null == mSimSmsManager) {
            try {
                // Null type and argument arrays select the no-argument getDefault.
                mSimSmsManager =
                        SimUtils.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimSmsManager;
    }

    @Override
    public Object getSimTelephonyManager(int simNum) {
        if (null == mSimTelephonyManager) {
            try {
                mSimTelephonyManager =
                        SimUtils.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault", null,
                                null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return mSimTelephonyManager;
    }

    @Override
    public boolean isSimStateReady(int simNum) {
        Object telManager = getSimTelephonyManager(simNum);
        boolean ready = false;
        if (null != telManager) {
            try {
                // A null or non-Integer result throws inside the try (NullPointerException or
                // ClassCastException), is caught, and leaves ready false.
                ready =
                        ((Integer) SimUtils.invokeMethod(telManager, "getSimState", new Class[] {int.class},
                                new Object[] {simNum})).intValue() == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return ready;
    }

    @Override
    public Uri getSimContactUri(int simNum) {
        // Unlike LenovoSim2, both slots use suffixed paths: simNum at or below zero gives
        // adn_sub1, anything else adn_sub2.
        return (simNum <= 0) ? Uri.parse("content://iccmsim/adn_sub1") : Uri.parse("content://iccmsim/adn_sub2");
    }

    @Override
    public int getSimNetworkType(int simNum) {
        Object telManager = getSimTelephonyManager(simNum);
        int type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (null != telManager) {
            try {
                // Any failure leaves the result at NETWORK_TYPE_UNKNOWN.
                type =
                        ((Integer) SimUtils.invokeMethod(telManager, "getNetworkType", new Class[] {int.class},
                                new Object[] {simNum})).intValue();
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return type;
    }

    @Override
    public int getSimCallState(int simNum) {
        Object telManager = getSimTelephonyManager(simNum);
        int type = TelephonyManager.CALL_STATE_IDLE;
        if (null != telManager) {
            try {
                // Falls back to CALL_STATE_IDLE if the manager is missing or the call throws.
                type =
                        ((Integer) SimUtils.invokeMethod(telManager, "getCallState", new Class[] {int.class},
                                new Object[] {simNum})).intValue();
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return type;
    }

    @Override
    public String getSimImei(int simNum) {
        Object telManager = getSimTelephonyManager(simNum);
        String imei = null;
        if (null != telManager) {
            try {
                // A successful call may still return null, which the cast passes through.
                imei =
                        (String) SimUtils.invokeMethod(telManager, "getDeviceId", new Class[] {int.class},
                                new Object[] {simNum});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return imei;
    }

    @Override
    public String getSimImsi(int simNum) {
        String imsi = null;
        Object telManager = getSimTelephonyManager(simNum);
        if (null != telManager) {
            try {
                // Same pattern with getSubscriberId; null on any failure.
                imsi =
                        (String) SimUtils.invokeMethod(telManager, "getSubscriberId", new Class[] {int.class},
                                new Object[] {simNum});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return imsi;
    }

    @Override
    public String getSimPhoneNumber(int simNum) {
        String number = null;
        Object telManager = getSimTelephonyManager(simNum);
        if (null != telManager) {
            try {
                // Same pattern with getLine1Number; null on any failure.
                number =
                        (String) SimUtils.invokeMethod(telManager, "getLine1Number", new Class[] {int.class},
                                new Object[] {simNum});
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return number;
    }

    @Override
    public int sendMultipartTextMessage(int simNum, String destinationAddress, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        // Returns 1 when there is no manager or the call throws, and 0 when it returns normally.
        int ret = 1;
        Object sms = getSimSmsManager(simNum);
        if (null != sms) {
            try {
                // A null service-center address is sent as "", so the invoked method never
                // receives null here; a non-null address is passed unchanged.
                scAddress = (scAddress == null) ? "" : scAddress;
                // List parameter types select the List-based signature; simNum is autoboxed for
                // the final int slot argument.
                SimUtils.invokeMethod(sms, "sendMultipartTextMessage", new Class[] {String.class, String.class,
                        List.class, List.class, List.class, int.class}, new Object[] {destinationAddress, scAddress,
                        parts, sentIntents, deliveryIntents, simNum});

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
        // Only the "subscription" extra carries the slot here, unlike LenovoSim2, which also sets
        // "SPECIFIED_SUB".
        intent.putExtra("subscription", simNum);
        intent.putExtra("Bluetooth", "true");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any Throwable from startActivity, such as a missing handler or permission, gives false.
        try {
            mContext.startActivity(intent);
            handled = true;
        } catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
        }
        return handled;
    }

}
