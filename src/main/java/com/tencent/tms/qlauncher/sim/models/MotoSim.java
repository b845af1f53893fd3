/*
 * Implements the dual-SIM operations for a phone with a primary telephony service and a second
 * "phone2" service, where slot 0 is treated as the CDMA line and slot 1 as the GSM line.
 * getRealIndexBySimIndex decides which service backs slot 1 by checking whether the primary one is
 * ready and GSM. The SMS binders, the contact URI, the telephony manager and the phone number go
 * through that mapping. The state, IMEI, IMSI, network and call-state getters instead compare the
 * primary service's phone type, or ask "phone2" directly. Methods on the second service take no
 * arguments and are called by reflection; errors are logged and give false, 0 or null.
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

public class MotoSim extends BaseSim {

    private static final String TAG = "MotoSim";

    /**
     * Extra key under which directCall passes the network name.
     */
    private final String PHONE_EXTR = "phone";

    /**
     * Indexed by simIndex directly, unlike the SMS and manager arrays, which go through
     * getRealIndexBySimIndex.
     */
    private ITelephony[] mSimITelephony = null;
    private ISms[] mSimSmsManager = null;
    private Object[] mSimTelephonyManager = null;

    public MotoSim(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        mCallLogExtraField = "network";
        mMsmExtraField = "mode";
        // Call-log values follow slot order, but SMS values are reversed: slot 0 is "1" in the
        // call log and "2" for SMS.
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";


        mMsmNetwork1 = "2";
        mMsmNetwork2 = "1";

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

                mSimSmsManager[1] = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms2"));
            } catch (Throwable th) {
                QRomLog.e(TAG, th.toString());
            }
        }

        // Maps the slot to its backing service first; slot 1 uses "isms" when the primary service
        // is the ready GSM one.
        return (mSimSmsManager != null ? mSimSmsManager[getRealIndexBySimIndex(simIndex)] : null);
    }

    @Override
    public Object getSimTelephonyManager(int simIndex) {
        if (mSimTelephonyManager == null) {
            // Allocated before the try, so the array is never null afterward. A failed "phone2"
            // lookup leaves a null entry that is returned to callers.
            mSimTelephonyManager = new Object[2];
            try {
                mSimTelephonyManager[0] = mContext.getSystemService(Context.TELEPHONY_SERVICE);
                mSimTelephonyManager[1] = mContext.getSystemService("phone2");
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        return (mSimTelephonyManager != null ? mSimTelephonyManager[getRealIndexBySimIndex(simIndex)] : null);
    }

    @Override
    public boolean isSimStateReady(int simIndex) {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        boolean ready = false;
        // Asks the primary service first. It answers for slot 0 if it is CDMA and for slot 1 if it
        // is GSM, so a ready GSM primary makes slot 1 ready at once.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            int phoneType = TelephonyManager.PHONE_TYPE_GSM;
            if (simIndex <= 0)
                phoneType = TelephonyManager.PHONE_TYPE_CDMA;

            if (tm.getPhoneType() == phoneType)
                return ready = true;
        }
        // Otherwise only slot 1 gets a second check, through getSimState on "phone2"; slot 0
        // returns false.
        if (simIndex == 1) {
            try {
                Object obj = mContext.getSystemService("phone2");
                if (obj == null)
                    return false;
                Integer res = (Integer) SimUtils.invokeMethod(obj, "getSimState", null, null);

                // A null result fails the unboxing and is caught, giving false.
                return (res == TelephonyManager.SIM_STATE_READY);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        return false;

    }

    @Override
    public Uri getSimContactUri(int simIndex) {
        // The real index, not simIndex, chooses the ICC book, so slot 1 reads "adn" when the
        // primary service is the ready GSM one.
        return (getRealIndexBySimIndex(simIndex) == 0 ? Uri.parse("content://icc/adn")
                : Uri.parse("content://icc/adn2"));
    }

    @Override
    public int getSimNetworkType(int simIndex) {
        int type = 0;

        // Slot 0 and negative indexes use the primary service without checking its phone type;
        // other slots ask "phone2".
        if (simIndex <= 0) {
            return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
                    .getNetworkType();
        }

        try {
            Object obj = mContext.getSystemService("phone2");
            if (obj == null) {
                return type;
            }

            // The default 0 is kept when the service is absent or the call throws.
            type = (Integer) SimUtils.invokeMethod(obj, "getNetworkType", null, null);
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        }

        return type;
    }

    @Override
    public int getSimCallState(int simIndex) {
        int callState = 0;
        if (simIndex <= 0) {
            return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
                    .getCallState();
        }

        try {
            Object obj = mContext.getSystemService("phone2");
            if (obj == null) {
                return callState;
            }

            callState = (Integer) SimUtils.invokeMethod(obj, "getCallState", null, null);
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        }

        return callState;
    }

    @Override
    public String getSimImei(int simIndex) {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Uses the same selection as isSimStateReady: the primary device id is returned only when
        // its phone type matches the slot.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            int phoneType = TelephonyManager.PHONE_TYPE_GSM;
            if (simIndex <= 0)
                phoneType = TelephonyManager.PHONE_TYPE_CDMA;
            if (tm.getPhoneType() == phoneType)
                return tm.getDeviceId();
        }
        if (simIndex == 1) {
            try {
                Object obj = mContext.getSystemService("phone2");
                if (obj == null)
                    return null;
                return (String) SimUtils.invokeMethod(obj, "getDeviceId",
                        null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }


        return null;
    }

    @Override
    public String getSimImsi(int simIndex) {
        TelephonyManager tm = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id follows the same primary-then-"phone2" selection as getSimImei.
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            int phoneType = TelephonyManager.PHONE_TYPE_GSM;
            if (simIndex <= 0)
                phoneType = TelephonyManager.PHONE_TYPE_CDMA;
            if (tm.getPhoneType() == phoneType)
                return tm.getSubscriberId();
        }
        if (simIndex == 1) {
            try {
                Object obj = mContext.getSystemService("phone2");
                if (obj == null)
                    return null;
                return (String) SimUtils.invokeMethod(obj, "getSubscriberId",
                        null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        return null;
    }

    @Override
    public String getSimPhoneNumber(int simIndex) {
        // Uses getSimTelephonyManager and its real-index mapping, then calls getLine1Number by
        // reflection, so it works on either service object.
        Object obj = getSimTelephonyManager(simIndex);
        if (obj != null) {
            try {
                return (String) SimUtils.invokeMethod(obj, "getLine1Number",
                        null, null);
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }

        return null;
    }

    @Override
    public boolean directCall(int simIndex, String number) {
        boolean result = false;
        Intent it = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // -1 adds no network extra. 0 sends "CDMA", 1 sends "GSM", and any other index sends
        // "UNKNOWN".
        if (simIndex != -1) {
            it.putExtra(PHONE_EXTR, getNetWorkNameBySimIndex(simIndex));
        }
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(it);
            result = true;
        } catch (Throwable th) {
            // If the activity cannot start, a warning is logged and false is returned.
            QRomLog.w(TAG, th.toString());
        }

        return result;
    }

    private int getRealIndexBySimIndex(int simIndex) {
        int index = 0;
        // Slot 0 and negative indexes always map to 0. For slot 1 the result is 0 when the primary
        // service is ready and GSM, otherwise 1, the "phone2" entry.
        if (simIndex > 0) {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (tm.getSimState() == TelephonyManager.SIM_STATE_READY
                    && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                index = 0;
            } else {
                index = 1;
            }

        }

        return index;
    }

    public String getNetWorkNameBySimIndex(int simIndex) {
        return (simIndex == 0 ? "CDMA" : (simIndex == 1 ? "GSM" : "UNKNOWN"));
    }

}
