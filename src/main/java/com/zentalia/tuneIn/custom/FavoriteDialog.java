/*
 * Builds a new AlertDialog around a single-line EditText on each show. OK hands the trimmed text
 * to the listener, and Cancel only closes the dialog. setDetail must come before show, because the
 * prefill is read there. The listener is read when OK is tapped, so setting it after show still
 * takes effect.
 */
package com.zentalia.tuneIn.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.zentalia.tuneIn.model.Programs;

/**
 * Asks for the name under which a program is saved as a favourite, prefilled with its name.
 */
public class FavoriteDialog {

    /**
     * Receives the name typed in when OK is pressed.
     */
    public interface OnConfirmListener {
        void onConfirm(String customName);
    }

    private final Context context;
    private Programs.Program.Detail detail;
    private OnConfirmListener listener;
    /**
     * The dialog from the latest show; dismiss acts only on that one.
     */
    private AlertDialog dialog;

    public FavoriteDialog(Context context) {
        this.context = context;
    }

    public void setDetail(Programs.Program.Detail detail) {
        this.detail = detail;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        // With no detail or a null name, the field starts empty.
        if (detail != null && detail.getName() != null) {
            input.setText(detail.getName());
            // Puts the cursor after the prefilled name.
            input.setSelection(input.getText().length());
        }
        dialog = new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            // Trimmed, so "  Jazz  " arrives as "Jazz"; an empty or all-blank
                            // entry arrives as "".
                            listener.onConfirm(input.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }

    /**
     * Does nothing when show was never called or the dialog is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
