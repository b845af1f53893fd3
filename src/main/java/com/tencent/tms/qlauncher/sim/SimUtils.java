/*
 * Static helpers for default single-SIM telephony: device identity strings from Build,
 * TelephonyManager queries, sending through SmsManager, dialing with ACTION_CALL, SDK level
 * checks, and reflection helpers for hidden classes and members. Query helpers return 0, null or
 * false when the telephony service is unavailable. Send and dial helpers catch exceptions and
 * report 1 or false.
 */
package com.tencent.tms.qlauncher.sim;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import qrom.component.log.QRomLog;

/**
 * 
 * sim工具类
 * 
 */
public final class SimUtils {

    private static final String TAG = "SimUtils";

    /**
     * 短信
     */
    public static final class Sms {

        public static final Uri CONTENT_URI = Uri.parse("content://sms");
    }

    /**
     * 通讯录
     */
    public static final class Contact {

        /**
         * SimManager returns this URI as the contacts URI for the first SIM when no
         * device-specific implementation exists.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://icc/adn");
    }

    public static String getManufacturer() {
        String temp = Build.MANUFACTURER;
        // "UNKNOWN" replaces null so that callers can lowercase the result without a null check.
        return temp == null ? "UNKNOWN" : temp;
    }

    public static String getModel() {
        String temp = Build.MODEL;
        return temp == null ? "UNKNOWN" : temp;
    }

    /**
     * 通过反射读取Build.HARDWARE
     */
    public static String getHardware() {
        // The reflective path runs only on API levels above FROYO (8). HARDWARE is a public static
        // field, so field.get ignores its "UNKNOWN" argument. Any reflection failure falls through
        // to "UNKNOWN".
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
            try {
                Class<?> clzBuild;
                clzBuild = Class.forName("android.os.Build");
                Object buildObj = clzBuild.newInstance();
                Class<?> cls = buildObj.getClass();
                Field field = cls.getField("HARDWARE");
                String val = (String) field.get("UNKNOWN");
                return val;
            } catch (Exception e) {
                QRomLog.e(TAG, e.toString());
            }
        }
        return "UNKNOWN";
    }

    /**
     * @return SDK版本号
     */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获取手机网络类型
     */
    public static int getNetworkType(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // The fallback 0 equals TelephonyManager.NETWORK_TYPE_UNKNOWN.
            return manager.getNetworkType();
        }
        return 0;
    }

    /**
     * 获取电话呼叫状态
     */
    public static int getCallState(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // The fallback 0 equals TelephonyManager.CALL_STATE_IDLE.
            return manager.getCallState();
        }
        return 0;
    }

    public static boolean isSimStateReady(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
        }
        return false;
    }

    /**
     * 仅获取正在使用的SIM卡的IMEI信息
     */
    public static String getImei(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            // getDeviceId identifies the phone rather than a SIM, so the result does not depend on
            // which card is in use.
            return manager.getDeviceId();
        }
        return null;
    }

    /**
     * 仅获取正在使用的sim卡的phone number
     */
    public static String getPhoneNumber(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            return manager.getLine1Number();
        }
        return null;
    }

    /**
     * 发送短信
     * 
     * @return 0表示成功,1表示失败
     */
    public static int sendTextMessage(String destinationAddress,
            String scAddress, String text, PendingIntent sentIntent,
            PendingIntent deliveryIntent) {
        int rt = 1;
        try {
            SmsManager.getDefault().sendTextMessage(destinationAddress,
                    scAddress, text, sentIntent, deliveryIntent);
            // Reached only if SmsManager returned without throwing, so 0 means the message was
            // handed to the framework, not that it was delivered.
            rt = 0;
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        }

        return rt;
    }

    /**
     * 发送长短信（分段）
     * 
     * @return 0表示成功,1表示失败
     */
    public static int sendMultipartTextMessage(String destinationAddress,
            String scAddress, ArrayList<String> parts,
            ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        int rt = 1;
        try {
            // parts, sentIntents and deliveryIntents are matched by index, one intent per part.
            SmsManager.getDefault().sendMultipartTextMessage(
                    destinationAddress, scAddress, parts, sentIntents,
                    deliveryIntents);
            rt = 0;
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        }

        return rt;
    }

    /**
     * 拨打电话
     */
    public static boolean directCall(Context context, String number) {
        boolean rt = false;
        try {
            // 直接拨打给定号码
            Intent intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + number));
            // 以新任务启动
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity. A
            // SecurityException, for example without call permission, is caught and returns false.
            context.startActivity(intent);
            rt = true;
        } catch (Exception e) {
            QRomLog.e(TAG, e.toString());
        }

        return rt;
    }

    // ---------------- SDK version check ----------------

    /**
     * @return true if API level is above 8
     */
    public static boolean isSDKVersionMore2_2() {
        // Above 8 means API 9 and later.
        return getSDKVersion() > 8;
    }

    /**
     * @return true if sdk version >= 14
     */
    public static boolean isSDKVersionMoreOrEqual4_0() {
        return getSDKVersion() >= 14;
    }

    /**
     * @return true if sdk version >= 16
     */
    public static boolean isSDKVersionMoreOrEqual4_1() {
        return getSDKVersion() >= 16;
    }

    /**
     * 根据服务名通过ServiceManager获取binder
     */
    public static IBinder getBinderByServiceName(String service)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // ServiceManager is not public SDK API, so it is reached through reflection. getService is
        // static and is therefore invoked with a null receiver. Reflection failures propagate to
        // the caller.
        Class<?> c = Class.forName("android.os.ServiceManager");
        Method m = c.getMethod("getService", String.class);
        return (IBinder) m.invoke(null, service);
    }

    /**
     * 反射调用静态方法
     */
    public static Object invokeStaticMethod(String className,
            String methodName, Class<?>[] pars, Object[] pValues)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> c = Class.forName(className);
        // getDeclaredMethod finds only methods declared on that class, including private ones,
        // which setAccessible opens. The receiver c passed to invoke is ignored because the method
        // is static.
        Method m = c.getDeclaredMethod(methodName, pars);
        m.setAccessible(true);
        return m.invoke(c, pValues);
    }

    /**
     * 反射调用对象自身类中声明的非静态方法
     */
    public static Object invokeMethod(Object calledObj, String methodName,
            Class<?>[] pars, Object[] pValues) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        Class<?> cls = calledObj.getClass();
        // The method is looked up only on the runtime class of calledObj, so a method declared in
        // a superclass throws NoSuchMethodException.
        Method method = cls.getDeclaredMethod(methodName, pars);
        method.setAccessible(true);
        return method.invoke(calledObj, pValues);
    }

    /**
     * 反射获取静态属性
     */
    public static Object getStaticProperty(String className, String fieldName)
            throws ClassNotFoundException, IllegalAccessException,
            NoSuchFieldException {
        Class<?> klass = Class.forName(className);
        // get(null) works only for a static field. An instance field here would make get throw.
        Field dataField = klass.getDeclaredField(fieldName);
        dataField.setAccessible(true);
        return dataField.get(null);
    }

    /**
     * IMSI须为15位且首位大于'1'
     */
    public static boolean isValidImsi(String imsi) {
        // Example: "460001234567890" has 15 characters and its first character '4' is above '1',
        // so it is valid. Null, empty, or a string starting with '0' or '1' is invalid.
        if (!TextUtils.isEmpty(imsi) && imsi.length() == 15
                && (imsi.charAt(0) > '1')) {
            return true;
        }
        return false;
    }
}
