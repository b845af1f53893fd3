/*
 * Provides dual-SIM access through multi-SIM service objects that both slots share: one
 * ITelephonyMSim binder, one object from MSimSmsManager.getDefault() and one from
 * MSimTelephonyManager.getDefault(), each created on first use and cached. Because the managers
 * are held as plain Object, each query calls its method by name with the slot index as an int
 * argument, then casts the result. A null manager or any exception gives a default value. init
 * chooses the field names, with one override for a particular model, and directCall starts a call
 * activity with the slot in two extras.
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

public class LenovoSim2 extends BaseSim {

    private final static String TAG = "LenovoSim2";

    // 双卡时的参数
    private ITelephonyMSim mSimITelephony = null;
    /**
     * Held as Object because these classes are reached only by name. Each field stays null until a
     * getter succeeds; while it is null, every getter call tries again.
     */
    private Object mSimSmsManager = null;
    private Object mSimTelephonyManager = null;

    public LenovoSim2(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // All slot values are "0" and "1", the same ones passed as the int slot argument in the
        // queries below.
        mCallLogExtraField = "sim_slot_type";
        mMsmExtraField = "sub_id";
        mMsmNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsmNetwork2 = "1";
        mCallNetwork2 = "1";

        // 机型A660E 的通话记录使用 sub_id 字段
        if (SimUtils.getModel().toLowerCase().indexOf("a660e") > -1) {
            mCallLogExtraField = "sub_id";
        }
    }

    @Override
    public ITelephonyMSim getSimITelephony(int simNum) {
        // simNum is ignored; both slots share the one binder. If the lookup throws, the field
        // stays null and the next call tries again.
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
                // Null type and argument arrays select the no-argument getDefault, which yields
                // one manager covering both slots.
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
                // The slot goes in as the int argument. A null result makes intValue throw
                // NullPointerException and a non-Integer result throws ClassCastException; both
                // are caught and leave ready false.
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
        // simNum at or below zero reads iccmsim/adn; any other value reads iccmsim/adn_sub2.
        return (simNum <= 0) ? Uri.parse("content://iccmsim/adn") : Uri.parse("content://iccmsim/adn_sub2");
    }

    @Override
    public int getSimNetworkType(int simNum) {
        Object telManager = getSimTelephonyManager(simNum);
        int type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
        if (null != telManager) {
            try {
                // On any failure, including a null result, type keeps NETWORK_TYPE_UNKNOWN.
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
                // Falls back to CALL_STATE_IDLE if the manager is missing or the call fails.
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
                // A null return passes the String cast unchanged, so imei can be null even when
                // the call succeeds.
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
        Object telManager = getSimTelephonyManager(simNum);
        String imsi = null;
        if (null != telManager) {
            try {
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
        Object telManager = getSimTelephonyManager(simNum);
        String number = null;
        if (null != telManager) {
            try {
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
        // Returns 0 only when the invoked method returned without throwing, and 1 otherwise.
        int ret = 1;
        Object sms = getSimSmsManager(simNum);
        if (null != sms) {
            try {
                // Parameter types are declared as List so the lookup matches a List-based
                // signature while the ArrayList arguments are passed in; simNum is autoboxed for
                // the trailing int slot parameter.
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
        // The same slot index is written under both "subscription" and "SPECIFIED_SUB".
        intent.putExtra("subscription", simNum);
        intent.putExtra("SPECIFIED_SUB", simNum);
        intent.putExtra("Bluetooth", "true");
        // NEW_TASK lets the call start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any Throwable, such as a missing activity or permission, makes the method return false.
        try {
            mContext.startActivity(intent);
            handled = true;
        } catch (Throwable e) {
            QRomLog.w(TAG, e.toString());
        }
        return handled;
    }
}
