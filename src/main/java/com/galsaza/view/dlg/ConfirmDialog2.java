/*
 * Builds its view tree in code: a title (hidden until given text), a message, and a row with
 * cancel then confirm buttons labelled with the platform's cancel and OK strings. A single
 * listener receives both clicks together with the dialog. Without a listener, either button closes
 * the dialog. With one, closing is left to the listener. Most setters delegate to a few base ones.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message, a cancel button and a confirm button; both report to a
 * {@link ConfirmDialogListener} (or close it when none is set).
 */
public class ConfirmDialog2 extends Dialog {

    /** Told that the confirm or the cancel button was pressed. */
    public interface ConfirmDialogListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    /**
     * Public, so callers can change it directly; setTitleText is what ties its visibility to its
     * text.
     */
    public TextView titleView;
    private final TextView messageView;
    private final Button cancelButton;
    private final Button confirmButton;
    private ConfirmDialogListener listener;

    public ConfirmDialog2(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        titleView = DialogViews.title(context);
        titleView.setVisibility(View.GONE);
        panel.addView(titleView);
        messageView = DialogViews.message(context);
        panel.addView(messageView);
        LinearLayout buttons = DialogViews.buttonRow(context);
        cancelButton = DialogViews.button(context, buttons);
        confirmButton = DialogViews.button(context, buttons);
        // Platform labels are used until setButtonTexts or setConfirmText replaces them.
        cancelButton.setText(android.R.string.cancel);
        confirmButton.setText(android.R.string.ok);
        panel.addView(buttons);
        setContentView(panel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open unless the listener closes it.
                if (listener != null) {
                    listener.onCancel(ConfirmDialog2.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ConfirmDialog2.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setTitleText(String text) {
        titleView.setText(text);
        // Null or empty text passes false to setShown.
        DialogViews.setShown(titleView, !TextUtils.isEmpty(text));
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    public void setMessageText(String text) {
        setMessage(text);
    }

    /**
     * Delegates to setMessage, as does setMessageText.
     */
    public void setContentText(String text) {
        setMessage(text);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    /** Colour of the title and the message. */
    public void setTextColor(int color) {
        // Sets the title and message colour together; setMessageColor changes only the message.
        titleView.setTextColor(color);
        messageView.setTextColor(color);
    }

    public void setButtonTexts(String cancel, String confirm) {
        cancelButton.setText(cancel);
        confirmButton.setText(confirm);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /**
     * A single colour replaces any state list set by setButtonColors, so the disabled colour is
     * lost.
     */
    public void setButtonColor(int color) {
        cancelButton.setTextColor(color);
        confirmButton.setTextColor(color);
    }

    /** Button text colours when enabled and when disabled. */
    public void setButtonColors(int enabledColor, int disabledColor) {
        // The first matching state set wins. {-state_enabled} matches a disabled button, and the
        // empty set matches everything, so it must come last. For example, with disabled grey and
        // enabled blue, a disabled button is grey; with the order swapped, every button would be
        // blue.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{disabledColor, enabledColor});
        cancelButton.setTextColor(colors);
        confirmButton.setTextColor(colors);
    }

    public void setConfirmEnabled(boolean enabled) {
        // A disabled confirm button ignores clicks; it shows the disabled colour only if
        // setButtonColors was used.
        confirmButton.setEnabled(enabled);
    }

    public void setCancelVisible(boolean visible) {
        DialogViews.setShown(cancelButton, visible);
    }

    /**
     * Delegates to setCancelVisible; showConfirmButton likewise delegates to setConfirmVisible.
     */
    public void showCancelButton(boolean visible) {
        setCancelVisible(visible);
    }

    public void setConfirmVisible(boolean visible) {
        DialogViews.setShown(confirmButton, visible);
    }

    public void showConfirmButton(boolean visible) {
        setConfirmVisible(visible);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates to setListener.
     */
    public void setDialogListener(ConfirmDialogListener listener) {
        setListener(listener);
    }
}
