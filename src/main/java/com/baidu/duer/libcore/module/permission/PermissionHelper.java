/*
 * Checks and requests Android runtime permissions through the Permissions library and reports the
 * outcome through a two-method Listener. Each request sets up a callback that ignores results
 * whose request code is not its own. On a grant the callback checks the permissions again and
 * reports onSucceed only if they really are held. Otherwise, and on any denial, it reports
 * onFailed and opens a dialog that offers the app settings, with a message naming the needed
 * permission. The location and camera requests repeat this flow inline, while requestPermission is
 * the same flow for any permission set and message.
 */
package com.baidu.duer.libcore.module.permission;

import android.Manifest;
import android.content.Context;

import com.baidu.duer.libcore.R;
import com.duer.permission.PermissionListener;
import com.duer.permission.Permissions;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    /**
     * The request codes tell the callbacks apart. A callback acts only when the code it receives
     * matches the one its request was started with.
     */
    private static final int REQUEST_CODE_LOCATION = 100;
    private static final int REQUEST_CAMERA_AND_SD = 101;
    private static final int REQUEST_READ_PHONE_STATE = 102;

    public interface Listener {
        void onSucceed();

        void onFailed();
    }

    /**
     * True only when both coarse and fine location are held.
     */
    public static boolean hasLocationPermission(Context context) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return Permissions.hasPermissions(context, permissions);
    }

    public static void requestLocationPermission(final Context context, final Listener listener) {
        PermissionListener callback = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                // A success callback can still leave one of the two location permissions missing,
                // so it checks again before reporting success. Only this failure dialog also sets
                // a title.
                if (requestCode == REQUEST_CODE_LOCATION) {
                    if (PermissionHelper.hasLocationPermission(context)) {
                        listener.onSucceed();
                    } else {
                        listener.onFailed();
                        Permissions.settingDialog(context, R.style.Theme_Transparent_Background_Dialog, R.string.permission_setting, R.string.permission_cancel)
                                .title(R.string.permission_title_permission_failed)
                                .message(R.string.request_location_permission)
                                .show();
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // Denial reports failure first, then shows the settings dialog without a title.
                if (requestCode == REQUEST_CODE_LOCATION) {
                    listener.onFailed();
                    Permissions.settingDialog(context, R.style.Theme_Transparent_Background_Dialog, R.string.permission_setting, R.string.permission_cancel)
                            .message(R.string.request_location_permission)
                            .show();
                }
            }
        };

        Permissions.request(context)
                .requestCode(REQUEST_CODE_LOCATION)
                .permissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .callback(callback)
                .start();
    }

    /**
     * Camera plus external storage read; both must be held.
     */
    public static boolean hasCameraAndSdPermission(Context context) {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Permissions.hasPermissions(context, permissions);
    }

    public static void requestCameraAndSdPermission(final Context context, final Listener listener) {
        PermissionListener callback = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                // Checks both permissions again after the success callback so a partial grant
                // counts as failure.
                if (requestCode == REQUEST_CAMERA_AND_SD) {
                    if (PermissionHelper.hasCameraAndSdPermission(context)) {
                        listener.onSucceed();
                    } else {
                        listener.onFailed();
                        Permissions.settingDialog(context, R.style.Theme_Transparent_Background_Dialog, R.string.permission_setting, R.string.permission_cancel)
                                .message(R.string.request_camera_permission)
                                .show();
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // Reports denial to the listener, then offers the settings dialog with the camera
                // message.
                if (requestCode == REQUEST_CAMERA_AND_SD) {
                    listener.onFailed();
                    Permissions.settingDialog(context, R.style.Theme_Transparent_Background_Dialog, R.string.permission_setting, R.string.permission_cancel)
                            .message(R.string.request_camera_permission)
                            .show();
                }
            }
        };

        Permissions.request(context)
                .requestCode(REQUEST_CAMERA_AND_SD)
                .permissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(callback)
                .start();
    }

    public static boolean hasReadPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Delegates to the generic flow with its own request code and the mobile state message.
     */
    public static void requestReadPhoneStatePermission(final Context context, final Listener listener) {
        requestPermission(context, REQUEST_READ_PHONE_STATE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, R.string.request_mobile_state_permission, listener);
    }

    /**
     * Starts a request whose callback reacts only to reqCode. Success is reported only if every
     * entry in permissions is held when the callback runs, and resId is the message in the
     * settings dialog shown on failure. Callers should pick a reqCode no other pending request
     * uses, or both callbacks would act on the same result.
     */
    public static void requestPermission(final Context context, final int reqCode, String[] permissions,
                                         final int resId, final Listener listener) {
        PermissionListener callback = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                if (requestCode == reqCode) {
                    if (PermissionHelper.hasPermission(context, permissions)) {
                        listener.onSucceed();
                    } else {
                        listener.onFailed();
                        Permissions.settingDialog(context, R.style.Theme_Transparent_Background_Dialog, R.string.permission_setting, R.string.permission_cancel)
                                .message(resId)
                                .show();
                    }
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                if (requestCode == reqCode) {
                    listener.onFailed();
                    Permissions.settingDialog(context, R.style.Theme_Transparent_Background_Dialog, R.string.permission_setting, R.string.permission_cancel)
                            .message(resId)
                            .show();
                }
            }
        };

        Permissions.request(context)
                .requestCode(reqCode)
                .permissions(permissions)
                .callback(callback)
                .start();
    }

    /**
     * Varargs form, so one permission or an array can be checked in a single call.
     */
    public static boolean hasPermission(Context context, String... permissions) {
        return Permissions.hasPermissions(context, permissions);
    }
}
