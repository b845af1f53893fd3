package com.galsaza.view.pagesmsccontent.qobuz;

import android.app.Activity;
import android.view.View;

import com.galsaza.view.dlg.ConfirmDialog;

import config.ThemeColors;

/**
 * The one message dialog the Qobuz pages show at a time: a notice with one button, or a question
 * with a cancel and an option button. dismiss closes whichever is showing.
 */
public class QobuzDialogs {

    /**
     * This field is static, so all Qobuz pages share one dialog. Any show closes the previous
     * dialog before opening its own.
     */
    private static ConfirmDialog dialog = null;

    /**
     * A notice with one button; the listener runs when it is pressed.
     */
    public static void show(Activity activity, String title, String message, String buttonText, View.OnClickListener listener) {
        // For a null or finishing activity nothing is shown, and the current dialog is left open.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        dialog = new ConfirmDialog(activity);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelVisible(false);
        dialog.setOptionButton(buttonText, ThemeColors.dialogButtonColor);
        dialog.setOptionClickListener(listener);
        // Back and outside taps do not close it. Only its buttons or dismiss can.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * A question with a cancel and an option button, answered to the listener.
     */
    public static void show(Activity activity, String title, String message, String cancelText, String optionText, ConfirmDialog.ConfirmDialogListener listener) {
        // For a null or finishing activity nothing is shown, and the current dialog is left open.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dismiss();
        dialog = new ConfirmDialog(activity);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setCancelButton(cancelText, ThemeColors.dialogButtonColor);
        dialog.setOptionButton(optionText, ThemeColors.dialogButtonColor);
        dialog.setListener(listener);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The same question dialog as the two-button show.
     */
    public static void showConfirm(Activity activity, String title, String message, String cancelText, String optionText, ConfirmDialog.ConfirmDialogListener listener) {
        show(activity, title, message, cancelText, optionText, listener);
    }

    public static void dismiss() {
        // The dialog is closed only if it is showing, but the reference is cleared either way.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
