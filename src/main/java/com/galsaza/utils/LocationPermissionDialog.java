/*
 * Shows a single non-cancelable dialog, held in a static field, that tells the user location
 * permission was refused and offers to open system Settings. Cancel sets a static flag that makes
 * every later showLocationDialog call return at once for the life of the process. Choosing
 * Settings does not set that flag, so the dialog can appear again.
 */
package com.galsaza.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.dlg.ConfirmDialog;

import config.ThemeColors;

public class LocationPermissionDialog {
    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

    }

    private static ConfirmDialog dialog = null;

    private static boolean dialogShown = false;

    public static void showLocationDialog(final Context context) {
        if(dialogShown){
            return;
        }
        // Dismisses any dialog still on screen so only one exists at a time.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
        }
        dialog = new ConfirmDialog(context, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText("");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // "Acme Radio" is replaced before "Acme" so the two-word name is swapped whole rather than
        // leaving " Radio" behind.
        dialog
                .setMessageText(SkinHelper
                        .lookupString(
                                "adddevice_You_have_refused_to_obtain_your_location_permission_from_MUZO_Player_APP__There_will_be_other_unknow")
                        .replaceAll("Acme Radio", context.getResources().getString(R.string.app_name))
                        .replaceAll("Acme", context.getResources().getString(R.string.app_name)));
        dialog.setCancelButton(SkinHelper.lookupString("adddevice_Cancel"), ThemeColors.primaryColor);
        dialog.setOptionButton(SkinHelper.lookupString("adddevice_Settings"), ThemeColors.primaryColor);
        dialog.setButtonsVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDialogListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void clickOption() {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                // Clears the static reference after dismissing so dismissDialog and the next show
                // see no dialog.
                dialog.dismiss();
                dialog = null;
            }

            @Override
            public void clickCancel() {
                dialogShown = true;
                dialog.dismiss();
                dialog = null;
            }

        });

    }
}
