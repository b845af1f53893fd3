package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog to name a group of speakers: a title, a name field with a hint line under it, and a
 * cancel and a confirm text button that report to a {@link Listener}.
 */
public class GroupNameDialog extends Dialog {

    /** Told of cancel, or told the name entered. */
    public interface Listener {
        void onCancel();

        void onConfirm(String newName);
    }

    public TextView titleText;
    public EditText nameEdit;
    public TextView hintView;
    public TextView cancelText;
    public TextView confirmText;
    private Listener listener;

    public GroupNameDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        titleText = DialogViews.title(context);
        panel.addView(titleText);
        nameEdit = DialogViews.input(context);
        panel.addView(nameEdit);
        hintView = DialogViews.message(context);
        panel.addView(hintView);
        LinearLayout buttons = DialogViews.buttonRow(context);
        cancelText = DialogViews.button(context, buttons);
        confirmText = DialogViews.button(context, buttons);
        cancelText.setText(android.R.string.cancel);
        confirmText.setText(android.R.string.ok);
        panel.addView(buttons);
        setContentView(panel);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                } else {
                    closeDialog();
                }
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(nameEdit.getText().toString().trim());
                } else {
                    closeDialog();
                }
            }
        });
    }

    public void setDialogTitle(String title) {
        titleText.setText(title);
    }

    public void setCancelText(String text) {
        cancelText.setText(text);
    }

    public void setConfirmText(String text) {
        confirmText.setText(text);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Closes the dialog if it is shown. */
    public void closeDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
