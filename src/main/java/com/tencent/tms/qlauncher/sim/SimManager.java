/*
 * Picks a device-specific ISimInterface from the lowercased manufacturer, model and hardware
 * strings once at construction. It then forwards per-slot SIM state, contacts URI, network and
 * call state, IMEI, phone number, SMS sending and dialing to that object. When no implementation
 * was chosen, each operation falls back to SimUtils' single-SIM system calls, but only for slot <=
 * 0; other slots get the failure value. With an implementation, every operation first checks
 * isSimStateReady(slot) and returns its failure value (null, 0, 1 or false) when the slot is not
 * ready.
 */
package com.tencent.tms.qlauncher.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

import com.tencent.tms.qlauncher.sim.models.CoolPadSim;
import com.tencent.tms.qlauncher.sim.models.CoolPadSimV;
import com.tencent.tms.qlauncher.sim.models.CoolPadSimW;
import com.tencent.tms.qlauncher.sim.models.HTCSim;
import com.tencent.tms.qlauncher.sim.models.HisenseSim;
import com.tencent.tms.qlauncher.sim.models.HisenseSimW;
import com.tencent.tms.qlauncher.sim.models.HuaWeiSimW;
import com.tencent.tms.qlauncher.sim.models.HuaWeiSimW2;
import com.tencent.tms.qlauncher.sim.models.KTouchSim;
import com.tencent.tms.qlauncher.sim.models.KTouchSimV2;
import com.tencent.tms.qlauncher.sim.models.LaSim;
import com.tencent.tms.qlauncher.sim.models.LenovoSim;
import com.tencent.tms.qlauncher.sim.models.LenovoSim2;
import com.tencent.tms.qlauncher.sim.models.MSimSim;
import com.tencent.tms.qlauncher.sim.models.MTKSim;
import com.tencent.tms.qlauncher.sim.models.MotoSim;
import com.tencent.tms.qlauncher.sim.models.SamsungSim;
import com.tencent.tms.qlauncher.sim.models.SamsungSim2;
import com.tencent.tms.qlauncher.sim.models.SamsungSimW;
import com.tencent.tms.qlauncher.sim.models.SamsungSimW2;
import com.tencent.tms.qlauncher.sim.models.ZTESim;
import com.tencent.tms.qlauncher.sim.models.ZTESimV2;
import com.tencent.tms.qlauncher.sim.models.ZTESimW2;

import java.util.ArrayList;

import qrom.component.log.QRomLog;

public class SimManager {

    /**
     * This shared instance is replaced by getInstance whenever shouldInit says so; callers holding
     * an older reference keep the old object.
     */
    private static SimManager mSimManager = null;
    private static final String TAG = "SimManager";
    /**
     * It is null when no branch in init matched, when a detect call returned null, or when init
     * threw first. Every public method treats null as the single-SIM fallback.
     */
    private ISimInterface mSimInterface = null;

    /**
     * Records the data flag of the current instance. init reads it and passes it as the second
     * argument to each detect call.
     */
    private static boolean mDetectData = false;// 传给各机型detect的检测标志
    private Context mContext;

    /**
     * Any Throwable from init is swallowed, so construction never fails. mSimInterface then keeps
     * whatever init had assigned, possibly null.
     */
    private SimManager(Context context) {
        mContext = context;
        try {
            init();
        } catch (Throwable t) {
            QRomLog.e(TAG, t.toString());
        }
    }

    /**
     * Passing true means this call also rebuilds an instance that was created with data false.
     */
    public static SimManager getInstance(Context context) {
        return getInstance(true, context);
    }

    /**
     * 
     * @param data 传给各机型detect的检测标志；已有实例未检测过时会重新创建
     * @param context 
     */
    public static SimManager getInstance(boolean data, Context context) {
        // The check runs twice, outside and inside the class lock, so that concurrent first
        // callers build only one instance.
        if (shouldInit(data)) {
            synchronized (SimManager.class) {
                if (shouldInit(data)) {
                    // This must be set before the constructor runs, because init reads
                    // mDetectData.
                    mDetectData = data;
                    mSimManager = new SimManager(context);
                }
            }
        }
        return mSimManager;
    }

    private static boolean shouldInit(boolean data) {
        // Truth table: with no instance, the result is true. If the current instance was built
        // with false and the caller asks for true, the result is true. Asking with false never
        // replaces an existing instance, and an instance built with true is never replaced. A
        // rebuild uses the context from the current call.
        return mSimManager == null || (!mDetectData && data);
    }

    private void init() throws Exception {
        // getManufacturer returns "UNKNOWN" instead of null, so toLowerCase is safe here, and
        // every comparison below uses lowercase literals.
        String manufacturer = SimUtils.getManufacturer().toLowerCase();
        String model = SimUtils.getModel().toLowerCase();
        QRomLog.i(TAG, "manufaturer=" + manufacturer + ", model=" + model);
        // Branch order matters. The model-only tests further down (la-, the listed lenovo models,
        // st21i, lg-p700) are reached only when no manufacturer branch above them matched.
        if ("samsung".equals(manufacturer)) {
            // equals needs the whole model string to match, while indexOf matches a substring, so
            // "gt-s6102" also matches longer model names that contain it.
            if (model.equals("gt-s6352") || model.indexOf("gt-s6102") > -1) {
                mSimInterface = new SamsungSimW2(mContext).detect(false,
                        mDetectData);
            } else if (model.equals("gt-i9082")) {
                mSimInterface = new SamsungSim2(mContext).detect(false,
                        mDetectData);
            } else if (model.indexOf("s7562") > -1
                    || model.indexOf("s7572") > -1) {
                mSimInterface = new SamsungSimW(mContext).detect(false,
                        mDetectData);
            } else {
                mSimInterface = new SamsungSim(mContext).detect(false,
                        mDetectData);
            }
        } else if ("zte".equals(manufacturer)) {
            // For this model mSimInterface stays null, so every call uses the SimUtils single-SIM
            // fallback.
            if (model.indexOf("zte-t u880") > -1) {
                // 不做处理
            } else if (model.indexOf("v970") > -1
                    || model.indexOf("v889s") > -1
                    || model.indexOf("v889m") > -1
                    || model.indexOf("v987") > -1) {
                mSimInterface = new MTKSim(mContext).detect(false, mDetectData);
            } else if (model.indexOf("n855d") > -1
                    || model.indexOf("v788d") > -1
                    || model.indexOf("v889d") > -1
                    || model.indexOf("v955") > -1
                    || model.indexOf("n880g") > -1) {
                // If detect yields null, the next candidate class is tried. If that also yields
                // null, the fallback is used.
                mSimInterface = new ZTESimV2(mContext).detect(false, mDetectData);
                if (mSimInterface == null) {
                    mSimInterface = new ZTESimW2(mContext).detect(false,
                            mDetectData);
                }
            } else {
                mSimInterface = new ZTESim(mContext).detect(false, mDetectData);
            }
        } else if ("huawei".equals(manufacturer)) {
            if (model.indexOf("u8812d") > -1) {
                mSimInterface = new MTKSim(mContext).detect(false, mDetectData);
            } else {
                mSimInterface = new HuaWeiSimW(mContext).detect(false,
                        mDetectData);
                if (mSimInterface == null) {
                    mSimInterface = new HuaWeiSimW2(mContext).detect(false,
                            mDetectData);
                }
            }
        } else if ("yulong".equals(manufacturer)
                || "coolpad".equals(manufacturer)) {
            if (model.indexOf("7260") > -1 || model.indexOf("5910") > -1
                    || model.indexOf("5832") > -1 || model.indexOf("5830") > -1
                    || model.indexOf("7230") > -1 || model.indexOf("7266") > -1
                    || model.indexOf("5855") > -1 || model.indexOf("d539") > -1
                    || model.indexOf("5870") > -1) {
                mSimInterface = new CoolPadSim(mContext).detect(false,
                        mDetectData);
            } else if (model.indexOf("7019") > -1) {
                mSimInterface = new CoolPadSimV(mContext).detect(false,
                        mDetectData);
            } else if (model.indexOf("7728") > -1) {
                mSimInterface = new CoolPadSimW(mContext).detect(false,
                        mDetectData);
            } else if (model.indexOf("7290") > -1 || model.indexOf("7295") > -1) {
                mSimInterface = new MTKSim(mContext).detect(false, mDetectData);
            } else {
                mSimInterface = new CoolPadSim(mContext).detect(false,
                        mDetectData);
            }
        } else if ("motorola".equals(manufacturer)) {
            if (model.indexOf("xt390") > -1) {
                // The motorola and hisense branches, and the la-, lenovo and st21i/lg-p700
                // branches below, assign a freshly built object without calling detect, so it is
                // used as-is.
                mSimInterface = new MTKSim(mContext);
            } else if (model.indexOf("xt532") > -1) {
                mSimInterface = new KTouchSim(mContext);
            } else {
                mSimInterface = new MotoSim(mContext);
            }
        } else if ("hisense".equals(manufacturer)) {
            // Hisense models that match neither substring leave mSimInterface null.
            if (model.indexOf("hs-u8") > -1) {
                mSimInterface = new HisenseSim(mContext);
            } else if (model.indexOf("hs-eg906") > -1) {
                mSimInterface = new HisenseSimW(mContext);
            }
        } else if ("k-touch".equals(manufacturer)
                || model.indexOf("k-touch") > -1) {
            mSimInterface = new KTouchSimV2(mContext).detect(false, mDetectData);
            if (mSimInterface == null) {
                mSimInterface = new KTouchSim(mContext).detect(false,
                        mDetectData);
            }
        } else if ("htc".equals(manufacturer)) {
            mSimInterface = new HTCSim(mContext).detect(false, mDetectData);
        } else if (model.indexOf("la-") > -1) {
            mSimInterface = new LaSim(mContext);
        } else if ("lenovo a278t".equals(model)) {
            // This comparison and the next branch's comparisons need the whole lowercased model to
            // match exactly.
            mSimInterface = new LenovoSim(mContext);
        } else if ("lenovo s680".equals(model)
                || "lenovo s850e".equals(model)
                || "lenovo a600e".equals(model)
                || "lenovo a765e".equals(model)) {
            mSimInterface = new LenovoSim2(mContext);
        } else if (model.indexOf("st21i") > -1
                || model.indexOf("lg-p700") > -1) {
            mSimInterface = new MSimSim(mContext);
        } else {
            // This bbk result can be overwritten by the hardware check that follows.
            if ("bbk".equals(manufacturer)) {
                mSimInterface = new MTKSim(mContext);
            }
            // 按硬件平台判断，可能覆盖上面的结果
            String hardware = SimUtils.getHardware().toLowerCase();
            // getHardware returns "UNKNOWN" on failure, which lowercases to "unknown" and matches
            // neither test. contains("mt") matches any hardware name holding that substring, while
            // "qcom" must match exactly. Example: with manufacturer bbk and hardware "mt6589", the
            // undetected MTKSim is replaced by the result of MTKSim.detect, which may be null.
            if ("lenovo".equals(manufacturer) || "alps".equals(manufacturer)
                    || "oppo".equals(manufacturer)
                    || "gionee".equals(manufacturer)
                    || hardware.contains("mt") || "qcom".equals(hardware)) {
                mSimInterface = new MTKSim(mContext).detect(false, mDetectData);
            }
        }
    }

    /**
     * SIM卡是否可用，且是支持slot对应的那一张 默认插入第一张
     */
    public boolean isSimStateReady(int slot) {
        if (mSimInterface == null) {
            // Slot 0 or any negative slot is treated as the first SIM.
            return (slot <= 0) ? SimUtils.isSimStateReady(mContext) : false;
        }
        return mSimInterface.isSimStateReady(slot);
    }

    /**
     * 默认第一张 取slot对应的contentUri @todo 默认第slot个，注意slot从0还是从1开始
     */
    public Uri getSimContactUri(int slot) {
        if (mSimInterface == null) {
            return (slot <= 0) ? SimUtils.Contact.CONTENT_URI : null;
        } else {
            // A slot that is not ready returns null here, the same result as a missing slot in the
            // fallback path.
            if (mSimInterface.isSimStateReady(slot)) {
                return mSimInterface.getSimContactUri(slot);
            }
        }
        return null;
    }

    public int getSimNetworkType(int slot) {
        if (mSimInterface == null) {
            // The same pattern is used for call state, IMEI and phone number: fallback only for
            // slot <= 0, otherwise the result of the ready check decides, and the failure value is
            // 0 or null.
            return (slot <= 0) ? SimUtils.getNetworkType(mContext) : 0;
        } else {
            if (mSimInterface.isSimStateReady(slot)) {
                return mSimInterface.getSimNetworkType(slot);
            }
        }
        return 0;
    }

    public int getSimCallState(int slot) {
        if (mSimInterface == null) {
            return (slot <= 0) ? SimUtils.getCallState(mContext) : 0;
        } else {
            if (mSimInterface.isSimStateReady(slot)) {
                return mSimInterface.getSimCallState(slot);
            }
        }
        return 0;
    }

    public String getSimImei(int slot) {
        if (mSimInterface == null) {
            return (slot <= 0) ? SimUtils.getImei(mContext) : null;
        } else {
            if (mSimInterface.isSimStateReady(slot)) {
                return mSimInterface.getSimImei(slot);
            }
        }
        return null;
    }

    public String getSimPhoneNumber(int slot) {
        if (mSimInterface == null) {
            return (slot <= 0) ? SimUtils.getPhoneNumber(mContext) : null;
        } else {
            if (mSimInterface.isSimStateReady(slot)) {
                return mSimInterface.getSimPhoneNumber(slot);
            }
        }
        return null;
    }

    /**
     * @return 0表示成功,1表示失败
     */
    public int sendTextMessage(int slot, String destinationAddress,
            String scAddress, String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent) {
        if (mSimInterface == null) {
            /*
             * 默认调用第一个sim卡
             */
            return (slot <= 0) ? SimUtils.sendTextMessage(destinationAddress,
                    scAddress, text, sentIntent, deliveryIntent)
                    : 1;
        } else {
            if (mSimInterface.isSimStateReady(slot)) {
                // The single text and its two intents are wrapped in one-element lists that line
                // up by index. The device implementation therefore only needs its multipart send.
                ArrayList<String> multiText = new ArrayList<String>();
                multiText.add(text);
                ArrayList<PendingIntent> multiSentIntent = new ArrayList<PendingIntent>();
                multiSentIntent.add(sentIntent);
                ArrayList<PendingIntent> multiDeliveryIntent = new ArrayList<PendingIntent>();
                multiDeliveryIntent.add(deliveryIntent);
                return mSimInterface.sendMultipartTextMessage(slot,
                        destinationAddress, scAddress, multiText,
                        multiSentIntent, multiDeliveryIntent);

            }
        }
        // Reached when an implementation exists but the slot is not ready.
        return 1;
    }

    /**
     * @return 0表示成功,1表示失败
     */
    public int sendMultipartTextMessage(int slot, String destinationAddress,
            String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        if (mSimInterface == null) {
            return (slot <= 0) ? SimUtils.sendMultipartTextMessage(
                    destinationAddress, scAddress, parts, sentIntents,
                    deliveryIntents) : 1;
        } else {
            if (mSimInterface.isSimStateReady(slot)) {
                return mSimInterface.sendMultipartTextMessage(slot,
                        destinationAddress, scAddress, parts, sentIntents,
                        deliveryIntents);
            }
        }
        return 1;
    }

    public boolean directCall(int slot, String number) {
        if (mSimInterface == null) {
            return (slot <= 0) ? SimUtils.directCall(mContext, number) : false;
        } else {
            // A slot that is not ready returns false without dialing.
            if (mSimInterface.isSimStateReady(slot)) {
                return mSimInterface.directCall(slot, number);
            }
        }
        return false;
    }
}
