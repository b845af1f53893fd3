/*
 * Implements the dual-SIM operations for phones whose TelephonyManager class has static getDefault
 * and getSecondary accessors, one manager per slot, reached by reflection and cached. The state,
 * network, call-state, IMEI, IMSI and number getters read straight from that slot's manager and
 * fall back to false, 0 or null when it is missing. Detection is decided early for some models by
 * matching the model string. SMS goes through per-slot ISms binders, and calls go through an
 * ACTION_CALL intent tagged with the slot's call-log value.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.ISimInterface;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

public class SamsungSim extends BaseSim {

    private static final String TAG = "SamsungSim";

    private ITelephony[] mSimITelephony = null;
    private ISms[] mSimSmsManager = null;
    private TelephonyManager[] mSimTelephonyManager = null;

    public SamsungSim(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        // The call-log values "1" and "2" are also parsed by directCall into the simnum extra.
        mCallLogExtraField = "simnum";
        mMsmExtraField = "phonetype";
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
        mMsmNetwork1 = "0";
        mMsmNetwork2 = "1";
        
        // If the SMS table check on "phonetype" returns any nonzero value, the SMS column is
        // switched to "band".
        if (DetectorUtils.hasField(mContext, SimUtils.Sms.CONTENT_URI, mMsmExtraField) != 0) {
            mMsmExtraField = "band";
        }
    }

    @Override
    public ISimInterface detect(boolean sendSms, boolean call) throws Exception {
        // The checks run in order. "i779" or "w999" in the lowercased model accepts this class
        // without probing. "i889" rejects it. Any other model goes through the base detection with
        // the sendSms and call flags.
        String brand = SimUtils.getModel().toLowerCase();
        if (brand.indexOf("i779") > -1 || brand.indexOf("w999") > -1)
            return this;
        if (brand.indexOf("i889") > -1) {
            return null;
        }

        return super.detect(sendSms, call);
    }

    @Override
    public ITelephony getSimITelephony(int simIndex) {
        if (mSimITelephony == null) {
            try {
                // The array is assigned first, so a throw on "phone2" leaves slot 1 null and
                // blocks later retries.
                mSimITelephony = new ITelephony[2];
                mSimITelephony[0] = ITelephony.Stub.asInterface(SimUtils
                        .getBinderByServiceName("phone"));
                mSimITelephony[1] = ITelephony.Stub.asInterface(SimUtils
                        .getBinderByServiceName("phone2"));
            } catch (Throwable th) {
                QRomLog.e(TAG, th.toString());
            }
        }
        return (mSimITelephony != null ? mSimITelephony[simIndex] : null);
    }

    @Override
    public ISms getSimSmsManager(int simIndex) {
        if (mSimSmsManager == null) {
            try {
                mSimSmsManager = new ISms[2];
                mSimSmsManager[0] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
                mSimSmsManager[1] = ISms.Stub
                        .asInterface(SimUtils.getBinderByServiceName("isms2"));
            } catch (Throwable th) {
                QRomLog.e(TAG, th.toString());
            }
        }

        return (mSimSmsManager != null ? mSimSmsManager[simIndex] : null);
    }

    @Override
    public TelephonyManager getSimTelephonyManager(int simIndex) {
        if (mSimTelephonyManager == null) {
            // Allocated before the try, so the return below never reads from a null array. A
            // failed accessor leaves that slot null, which the getters map to false, 0 or null.
            mSimTelephonyManager = new TelephonyManager[2];
            try {
                mSimTelephonyManager[0] = (TelephonyManager) SimUtils.invokeStaticMethod(
                        "android.telephony.TelephonyManager", "getDefault", null, null);
                mSimTelephonyManager[1] = (TelephonyManager) SimUtils.invokeStaticMethod(
                        "android.telephony.TelephonyManager", "getSecondary", null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        // simIndex indexes the array directly, so only 0 and 1 are valid.
        return mSimTelephonyManager[simIndex];
    }

    @Override
    public boolean isSimStateReady(int simIndex) {
        TelephonyManager tm = getSimTelephonyManager(simIndex);
        if (tm == null)
            return false;

        int state = tm.getSimState();
        return (state == TelephonyManager.SIM_STATE_READY);
    }

    @Override
    public Uri getSimContactUri(int simIndex) {
        // Zero and negative indexes use the first ICC book; any other index uses "icc2".
        return (simIndex <= 0 ? Uri.parse("content://icc/adn") : Uri.parse("content://icc2/adn"));
    }

    @Override
    public int getSimNetworkType(int simIndex) {
        TelephonyManager tm = getSimTelephonyManager(simIndex);
        return (tm != null ? tm.getNetworkType() : 0);
    }

    @Override
    public int getSimCallState(int simIndex) {
        TelephonyManager tm = getSimTelephonyManager(simIndex);
        return (tm != null ? tm.getCallState() : 0);
    }

    @Override
    public String getSimImei(int simIndex) {
        TelephonyManager tm = getSimTelephonyManager(simIndex);
        return (tm != null ? tm.getDeviceId() : null);
    }

    @Override
    public String getSimImsi(int simIndex) {
        TelephonyManager tm = getSimTelephonyManager(simIndex);
        return (tm != null ? tm.getSubscriberId() : null);
    }

    @Override
    public String getSimPhoneNumber(int simIndex) {
        TelephonyManager tm = getSimTelephonyManager(simIndex);
        return (tm != null ? tm.getLine1Number() : null);
    }

    @Override
    public int sendMultipartTextMessage(int simIndex, String destinationAddr, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        ISms ism = getSimSmsManager(simIndex);
        if (ism != null) {
            try {
                // Zero or one part is first tried as a single text with the first sent and
                // delivery intents. If that throws, including parts.get(0) on an empty list, it
                // falls through to sendMultipartText with the full lists.
                if (parts.size() <= 1) {
                    PendingIntent sentIntent = (sentIntents != null && sentIntents.size() > 0 ? sentIntents
                            .get(0) : null);
                    PendingIntent sentIntent1 = (deliveryIntents != null
                            && deliveryIntents.size() > 0 ? deliveryIntents.get(0) : null);

                    try {
                        ism.sendText(destinationAddr, scAddress, parts.get(0), sentIntent,
                                sentIntent1);
                        return 0;
                    } catch (Throwable th) {
                        QRomLog.w(TAG, th.toString());
                    }

                }

                ism.sendMultipartText(destinationAddr, scAddress, parts, sentIntents,
                        deliveryIntents);
                // Returns 0 on success; 1 means there was no binder or both attempts failed.
                return 0;
            } catch (Exception e) {
                QRomLog.w(TAG, e.toString());
            }
        }

        return 1;
    }

    @Override
    public boolean directCall(int simIndex, String number) {
        boolean result = false;
        Intent it = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        try {
            // Slot 0 sends simnum 1, parsed from mCallNetwork1. Any other index, including -1,
            // sends 2.
            it.putExtra("simnum", Integer.parseInt(simIndex == 0 ? mCallNetwork1 : mCallNetwork2));
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(it);
            result = true;
        } catch (Throwable th) {
            QRomLog.w(TAG, th.toString());
        }

        return result;
    }
}
