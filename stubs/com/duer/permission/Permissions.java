// Stand-in for the DuerOS permission library (not served): checks and requests runtime permissions over
// the support library. A request asks the system through the given Activity; its answer goes to
// that Activity, so the listener hears the state at the time of the request: all granted, or the
// permissions still denied.
package com.duer.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Permissions {

    private Permissions() {
    }

    public static boolean hasPermissions(Context context, List<String> permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return hasPermissions(context, Arrays.asList(permissions));
    }

    public static Request request(Context context) {
        return new Request(context);
    }

    /** A dialog that sends the user to the app's system settings page. */
    public static SettingDialog settingDialog(Context context, int themeRes, int positiveTextRes, int negativeTextRes) {
        return new SettingDialog(context, themeRes, positiveTextRes, negativeTextRes);
    }

    public static final class Request {
        private final Context context;
        private int requestCode;
        private String[] permissions = new String[0];
        private PermissionListener callback;

        Request(Context context) {
            this.context = context;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request callback(PermissionListener callback) {
            this.callback = callback;
            return this;
        }

        public void start() {
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                if (callback != null) {
                    callback.onSucceed(requestCode, granted);
                }
                return;
            }
            if (context instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) context, denied.toArray(new String[0]), requestCode);
            }
            if (callback != null) {
                callback.onFailed(requestCode, denied);
            }
        }
    }

    public static final class SettingDialog {
        private final Context context;
        private final AlertDialog.Builder builder;

        SettingDialog(final Context context, int themeRes, int positiveTextRes, int negativeTextRes) {
            this.context = context;
            this.builder = new AlertDialog.Builder(new ContextThemeWrapper(context, themeRes))
                    .setPositiveButton(positiveTextRes, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    })
                    .setNegativeButton(negativeTextRes, null);
        }

        public SettingDialog title(int titleRes) {
            builder.setTitle(titleRes);
            return this;
        }

        public SettingDialog message(int messageRes) {
            builder.setMessage(messageRes);
            return this;
        }

        public void show() {
            builder.show();
        }
    }
}
