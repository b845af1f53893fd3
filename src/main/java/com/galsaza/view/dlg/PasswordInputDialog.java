/*
 * A no-title dialog with a title, a password field with a show/hide toggle beside it, and cancel
 * and confirm buttons. Both buttons hand control to the PasswordInputCallback when one is set and
 * close the dialog themselves only when none is, so a callback has to do the dismissing. The three
 * buttons are public fields that callers can restyle.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog asking for a password: a title, a hidden-text field, a button that shows or hides
 * the text, and a cancel and a confirm button reporting to a {@link PasswordInputCallback}.
 */
public class PasswordInputDialog extends Dialog {

    /** Told the password on confirm, or told of cancel. */
    public interface PasswordInputCallback {
        void onCancel();

        void onSubmit(String password);
    }

    public Button confirmButton;
    public Button cancelButton;
    /** Shows or hides the typed password. */
    public Button moreButton;
    private final TextView titleView;
    private final EditText inputEdit;
    private PasswordInputCallback callback;
    /**
     * False while the text is masked; each tap on moreButton flips it.
     */
    private boolean passwordShown;

    public PasswordInputDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        titleView = DialogViews.title(context);
        panel.addView(titleView);
        LinearLayout inputRow = DialogViews.buttonRow(context);
        inputEdit = DialogViews.input(context);
        // The text class with the password variation masks the typed characters from the start.
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Width 0 with weight 1 gives the field all the row's width left beside moreButton.
        inputRow.addView(inputEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        moreButton = new Button(context);
        moreButton.setText("\u25cf");
        inputRow.addView(moreButton);
        panel.addView(inputRow);
        LinearLayout buttons = DialogViews.buttonRow(context);
        cancelButton = DialogViews.button(context, buttons);
        confirmButton = DialogViews.button(context, buttons);
        cancelButton.setText(android.R.string.cancel);
        confirmButton.setText(android.R.string.ok);
        panel.addView(buttons);
        setContentView(panel);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordShown = !passwordShown;
                // Both states keep TYPE_CLASS_TEXT and swap only the variation: the first tap sets
                // VISIBLE_PASSWORD, and the next one sets PASSWORD again.
                inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | (passwordShown
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Puts the cursor back after the last character once the input type has changed.
                inputEdit.setSelection(inputEdit.getText().length());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel likewise leaves closing to the callback.
                if (callback != null) {
                    callback.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The text is passed as typed, an empty string included; the dialog stays open
                    // unless the callback closes it.
                    callback.onSubmit(inputEdit.getText().toString());
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setTitleText(String text) {
        titleView.setText(text);
        DialogViews.setShown(titleView, !TextUtils.isEmpty(text));
    }

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setCallback(PasswordInputCallback callback) {
        this.callback = callback;
    }
}
