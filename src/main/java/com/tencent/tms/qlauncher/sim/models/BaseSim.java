/*
 * Provides the shared dual-SIM behaviour that vendor subclasses build on; most lookups here ignore
 * the slot index and go to the single "phone" and "isms" services or the standard telephony
 * service, so a subclass overrides what its device exposes per slot. The constructor stores the
 * context and then calls init(), where a subclass fills the protected column-name and value
 * fields. detect() later feeds those fields into detectSms and detectCallLog against the SMS and
 * call-log providers. It returns this instance only when both slots yield a telephony and an SMS
 * manager and, if asked, both provider checks pass; otherwise it returns null.
 */
package com.tencent.tms.qlauncher.sim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.tms.internal.telephony.ISms;
import com.tencent.tms.internal.telephony.ITelephony;
import com.tencent.tms.qlauncher.sim.DetectorUtils;
import com.tencent.tms.qlauncher.sim.ISimInterface;
import com.tencent.tms.qlauncher.sim.SimUtils;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

/**
 * 基本类 {@link BaseSim}
 *
 */
public abstract class BaseSim implements ISimInterface {
    protected Context mContext;
    /**
     * Column in the SMS provider that tells slots apart, with mMsmNetwork1 and mMsmNetwork2 as its
     * expected values; if any of the three stays null, detectSms skips its check and passes.
     */
    protected String mMsmExtraField;
    protected String mMsmNetwork1;
    protected String mMsmNetwork2;
    /**
     * Call-log counterparts of the SMS fields, read by detectCallLog: mCallLogExtraField is the
     * column and the two network fields are its expected values; any null among them makes that
     * check pass.
     */
    protected String mCallNetwork1;
    protected String mCallNetwork2;
    protected String mCallLogExtraField;
    
    private static final String TAG = "BaseSim";

    /**
     * constructors
     * @param context
     */
    public BaseSim(Context context) {
        // mContext is assigned before init() so a subclass can already query providers there;
        // init() runs before the subclass's own field initializers, so a value it stored in a
        // subclass field that has an initializer would be reset afterwards.
        mContext = context;
        init();
    }

    @Override
    public ISimInterface detect(boolean deepScan, boolean checkSmsAndCallLog) throws Exception {
        // These are virtual calls, so a subclass's overridden getters decide; all four must be
        // non-null, meaning slots 0 and 1 each need a telephony and an SMS manager.
        if (null == getSimITelephony(0) || null == getSimITelephony(1) || null == getSimSmsManager(0) || null == getSimSmsManager(1)) {
            return null;
        }
        // The || short-circuits: if detectSms returns false the call log is not queried. An
        // exception from either check (no data) propagates to the caller.
        if (checkSmsAndCallLog && (!detectSms(deepScan) || !detectCallLog(deepScan))) {
            return null;
        }
        return this;
    }

    @Override
    public Object getSimITelephony(int i) {
        ITelephony iphone = null;
        try {
            // The slot index is ignored, so both slots get the same "phone" binder; any Throwable
            // during lookup is logged and yields null.
            iphone = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
        } catch (Throwable e) {
            QRomLog.e(TAG, e.toString());
        }
        return iphone;
    }

    @Override
    public Object getSimSmsManager(int i) {
        ISms smsManager = null;
        try {
            // Same single-service lookup as getSimITelephony, against "isms"; the slot index is
            // unused.
            smsManager = ISms.Stub.asInterface(SimUtils.getBinderByServiceName("isms"));
        } catch (Throwable e) {
            QRomLog.e(TAG, e.toString());
        }
        return smsManager;
    }

    @Override
    public Object getSimTelephonyManager(int i) {
        // Returns the standard telephony service for every slot.
        return mContext.getSystemService("phone");
    }

    @Override
    public Uri getSimContactUri(int i) {
        return SimUtils.Contact.CONTENT_URI;
    }

    @Override
    public int getSimNetworkType(int i) {
        ITelephony iphone = null;
        try {
            // Queries the shared binder regardless of slot; 0 is returned when the binder is
            // missing or the remote call throws.
            iphone = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
            if (iphone != null) {
                return iphone.getNetworkType();
            }
        } catch (Throwable e) {
            QRomLog.e(TAG, e.toString());
        }
        return 0;
    }

    @Override
    public int getSimCallState(int i) {
        ITelephony iphone = null;
        try {
            // Same fallback as getSimNetworkType: 0 when the binder is unavailable or the call
            // fails.
            iphone = ITelephony.Stub.asInterface(SimUtils.getBinderByServiceName("phone"));
            if (iphone != null) {
                return iphone.getCallState();
            }
        } catch (Throwable e) {
            QRomLog.e(TAG, e.toString());
        }
        return 0;
    }

    @Override
    public boolean isSimStateReady(int i) {
        // 无法检测
        return SimUtils.isSimStateReady(mContext);
    }

    @Override
    public String getSimImei(int i) {
        return SimUtils.getImei(mContext);
    }

    @Override
    public String getSimImsi(int i) {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Slot 0 or a negative index uses the public no-argument getter; higher slots try a
        // getSubscriberId(int) overload through reflection and return null if it is absent or
        // throws.
        if (i <= 0) {
            return tm.getSubscriberId();
        } else {
            try {
                return (String) SimUtils.invokeMethod(tm, "getSubscriberId", new Class<?>[] { int.class },
                        new Object[] { i });
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return null;
    }

    @Override
    public String getSimPhoneNumber(int i) {
        return SimUtils.getPhoneNumber(mContext);
    }

    @Override
    public int sendMultipartTextMessage(int i, String smsc, String des, ArrayList<String> texts,
            ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
        // Returns 1 for failure and 0 for success; a missing manager, or one that is not an ISms,
        // fails here before the arguments are checked.
        Object smsManager = getSimSmsManager(i);
        if (smsManager == null || !(smsManager instanceof ISms)) {
            return 1;
        }

        // Unlike the failure code, an empty first address or an empty body raises
        // IllegalArgumentException to the caller.
        if (TextUtils.isEmpty(smsc)) {
            throw new IllegalArgumentException("Invalid destinationAddress");
        }

        if (texts == null || texts.size() < 1) {
            throw new IllegalArgumentException("Invalid message body");
        }

        ISms iSmsManager = (ISms) smsManager;
        try {
            // More than one part goes through sendMultipartText with the full intent lists; a
            // single part uses sendText with only the first sent and delivery intents, or null
            // when a list is null or empty.
            if (texts.size() > 1) {
                iSmsManager.sendMultipartText(smsc, des, texts, sentIntents, deliveryIntents);
            } else {
                PendingIntent sentIntent = null;
                PendingIntent deliveryIntent = null;
                if (sentIntents != null && sentIntents.size() > 0) {
                    sentIntent = sentIntents.get(0);
                }
                if (deliveryIntents != null && deliveryIntents.size() > 0) {
                    deliveryIntent = deliveryIntents.get(0);
                }
                iSmsManager.sendText(smsc, des, texts.get(0), sentIntent, deliveryIntent);
            }
        } catch (Exception e) {
            // Any exception from the remote send is logged and reported as 1.
            QRomLog.w(TAG, e.toString());
            return 1;
        }
        return 0;
    }

    @Override
    public int getSimSlotNum() {
        // Two slots are assumed; getAvailableSimIndexList iterates from 0 to getSimSlotNum() - 1.
        return 2;
    }

    @Override
    public ArrayList<Integer> getAvailableSimIndexList() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        int simSlotNum = getSimSlotNum();
        for (int i = 0; i < simSlotNum; i++) {
            // A slot counts if it reports ready or its IMSI passes SimUtils.isValidImsi; e.g. slot
            // 0 ready and slot 1 not ready but with a valid IMSI gives [0, 1]. With the base
            // isSimStateReady, which ignores the slot, a ready device makes both slots available.
            if (isSimStateReady(i) || SimUtils.isValidImsi(getSimImsi(i))) {
                list.add(i);
            }
        }
        return list;
    }

    @Override
    public int getAvailableSimCount() {
        ArrayList<Integer> arrayList = getAvailableSimIndexList();
        // The null check guards overrides of getAvailableSimIndexList; the base version never
        // returns null.
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    /**
     * 各子类必须实现的接口，实际上这个类就是为各双卡手机准备的，而具体的双卡手机只要初始化正确就可以了
     */
    protected abstract void init();

    /**
     * sms检测
     * 
     * @param bDeepDetect
     * @return
     * @throws Exception
     */
    protected boolean detectSms(boolean bDeepDetect) throws Exception {
        // Runs only when the column and both expected values are set; otherwise the check is
        // skipped and reported as passed.
        if (mMsmExtraField != null && mMsmNetwork2 != null && mMsmNetwork1 != null) {
            int nReuslt;
            if (bDeepDetect) {
                // Deep mode calls detectField with the column and both values (network 2 first,
                // then network 1); shallow mode only asks hasField about the column.
                nReuslt = DetectorUtils.detectField(mContext, SimUtils.Sms.CONTENT_URI, mMsmExtraField, mMsmNetwork2,
                        mMsmNetwork1);
            } else {
                nReuslt = DetectorUtils.hasField(mContext, SimUtils.Sms.CONTENT_URI, mMsmExtraField);
            }
            // -1 means the provider returned no data and aborts detection with an exception; 1 is
            // a failed check; any other result passes.
            if (-1 == nReuslt) {
                throw new Exception("detectSms: RESULT_NO_DATA");
            }
            if (1 == nReuslt) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * 从通话全记录来判断
     * 
     * @param bDeepDetect 是否深度检测
     * @return
     * @throws Exception
     */
    protected boolean detectCallLog(boolean bDeepDetect) throws Exception {
        if (mCallLogExtraField != null && mCallNetwork1 != null && mCallNetwork2 != null) {
            int nResult;
            if (bDeepDetect) {
                // Same scheme as detectSms on the call-log provider, but detectField receives
                // network 1 before network 2.
                nResult = DetectorUtils.detectField(mContext, CallLog.Calls.CONTENT_URI, mCallLogExtraField, mCallNetwork1,
                        mCallNetwork2);
            } else {
                nResult = DetectorUtils.hasField(mContext, CallLog.Calls.CONTENT_URI, mCallLogExtraField);
            }
            if (-1 == nResult) {
                throw new Exception("detectCallLog: RESULT_NO_DATA");
            }
            if (1 == nResult) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }
}
