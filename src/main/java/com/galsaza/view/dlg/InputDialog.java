package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog asking for one line of text: a title, a text field, and a cancel and a confirm button.
 * The confirm button hands the text to the callback; cancel closes the dialog (and tells an
 * {@link InputDialogCallback}).
 */
public class InputDialog extends Dialog {

    /** Told the text when confirm is pressed; closing the dialog is up to it. */
    public interface InputCallback {
        void onConfirm(Dialog dialog, String text);
    }

    /** Told the text when confirm is pressed, and told of cancel; the dialog closes itself. */
    public interface InputDialogCallback {
        void onConfirm(String input);

        void onCancel();
    }

    private final TextView titleView;
    private final EditText inputEdit;
    private final Button cancelButton;
    private final Button confirmButton;
    private InputCallback inputCallback;
    private InputDialogCallback dialogCallback;

    public InputDialog(Context context) {
        this(context, 0);
    }

    public InputDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        titleView = DialogViews.title(context);
        titleView.setVisibility(View.GONE);
        panel.addView(titleView);
        inputEdit = DialogViews.input(context);
        panel.addView(inputEdit);
        LinearLayout buttons = DialogViews.buttonRow(context);
        cancelButton = DialogViews.button(context, buttons);
        confirmButton = DialogViews.button(context, buttons);
        cancelButton.setText(android.R.string.cancel);
        confirmButton.setText(android.R.string.ok);
        panel.addView(buttons);
        setContentView(panel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogCallback != null) {
                    dialogCallback.onCancel();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputEdit.getText().toString();
                if (inputCallback != null) {
                    inputCallback.onConfirm(InputDialog.this, text);
                }
                if (dialogCallback != null) {
                    dismiss();
                    dialogCallback.onConfirm(text);
                }
            }
        });
    }

    public void setTitleText(String text) {
        titleView.setText(text);
        DialogViews.setShown(titleView, !TextUtils.isEmpty(text));
    }

    public void setDialogTitle(String text) {
        setTitleText(text);
    }

    public void setInputText(String text) {
        inputEdit.setText(text);
        if (text != null) {
            inputEdit.setSelection(text.length());
        }
    }

    public void setInputTextColor(int color) {
        inputEdit.setTextColor(color);
    }

    public void setHint(String hint) {
        inputEdit.setHint(hint);
    }

    public void setHintText(String hint) {
        setHint(hint);
    }

    /** Empties the text field. */
    public void reset() {
        inputEdit.setText("");
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setCancelTextColor(int color) {
        cancelButton.setTextColor(color);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setConfirmTextColor(int color) {
        confirmButton.setTextColor(color);
    }

    public void setCallback(InputCallback callback) {
        this.inputCallback = callback;
    }

    public void setInputCallback(InputCallback callback) {
        setCallback(callback);
    }

    public void setCallback(InputDialogCallback callback) {
        this.dialogCallback = callback;
    }
}
