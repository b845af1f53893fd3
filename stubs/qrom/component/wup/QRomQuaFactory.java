// Stand-in for the Tencent QRom WUP component (not served): the app's identity strings that requests
// carry. Channel, licence code and publish type are distribution settings that this build has none
// of, so they are empty.
package qrom.component.wup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class QRomQuaFactory {

    private QRomQuaFactory() {
    }

    /** The app's versionName, or "" if the package is not found. */
    public static String getAppVersionNo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppSnPublishType(Context context) {
        return "";
    }

    public static String getLC(Context context) {
        return "";
    }

    public static String getOriginalChannel(Context context) {
        return "";
    }

    /** "package_version&model&sdk-level". */
    public static String buildQua(Context context) {
        return context.getPackageName() + "_" + getAppVersionNo(context) + "&" + Build.MODEL + "&" + Build.VERSION.SDK_INT;
    }
}
