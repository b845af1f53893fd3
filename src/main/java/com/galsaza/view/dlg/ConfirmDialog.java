/*
 * Builds its view tree in code: a close button and an icon (both hidden at first), then a title, a
 * message, and a row holding the cancel and option buttons. Most setters are aliases that delegate
 * to a few base methods, so each behaviour has one implementation. The option button consults, in
 * order, the plain click listener, the ConfirmDialogListener and the OnConfirmListener, and closes
 * the dialog only when none is set. The cancel button skips the click listener. A
 * ConfirmDialogListener is given no dialog reference, so the dialog stays open unless its
 * implementation closes it.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message, an optional icon and two buttons: cancel on the left and the
 * option (confirm) button on the right. In single-button mode only the option button is shown.
 * The buttons report to a {@link ConfirmDialogListener}, an {@link OnConfirmListener} or a plain
 * click listener; with none set a button just closes the dialog.
 */
public class ConfirmDialog extends Dialog {

    /** Told which button was pressed. */
    public interface ConfirmDialogListener {
        void clickCancel();

        void clickOption();
    }

    /** Told that the option (confirm) or the cancel button was pressed; by default cancel dismisses. */
    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);

        /**
         * The default closes the dialog; an override must call dismiss itself if cancel should
         * still close it.
         */
        default void onCancel(Dialog dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Public, so callers can style these views directly, which bypasses the visibility handling in
     * setTitleText.
     */
    public TextView titleView;
    public TextView messageView;
    private final ImageView iconView;
    private final Button closeButton;
    private final Button cancelButton;
    private final Button optionButton;

    /**
     * The three listener fields are independent: setting one never clears another. The click
     * handlers below decide which one wins.
     */
    private ConfirmDialogListener listener;
    private OnConfirmListener confirmListener;
    private View.OnClickListener optionClickListener;

    public ConfirmDialog(Context context) {
        this(context, 0);
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);

        closeButton = new Button(context);
        // A multiplication-sign glyph used as the close mark.
        closeButton.setText("\u00d7");
        closeButton.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.gravity = android.view.Gravity.END;
        panel.addView(closeButton, closeParams);
        // Stays hidden until setCloseButtonVisible(true).
        closeButton.setVisibility(View.GONE);

        iconView = new ImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        panel.addView(iconView, iconParams);
        // Stays hidden until setIcon is given a non-zero resource id.
        iconView.setVisibility(View.GONE);

        titleView = DialogViews.title(context);
        panel.addView(titleView);
        messageView = DialogViews.message(context);
        panel.addView(messageView);

        LinearLayout buttons = DialogViews.buttonRow(context);
        // Creation order sets the on-screen order: cancel is added to the row first, so it sits on
        // the left.
        cancelButton = DialogViews.button(context, buttons);
        optionButton = DialogViews.button(context, buttons);
        panel.addView(buttons);
        setContentView(panel);

        // The close button only closes the dialog; no listener is told.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel priority: a ConfirmDialogListener wins over an OnConfirmListener; the
                // option click listener is never used here.
                if (listener != null) {
                    listener.clickCancel();
                } else if (confirmListener != null) {
                    confirmListener.onCancel(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Option priority: the plain click listener, then the ConfirmDialogListener, then
                // the OnConfirmListener, and only then dismiss.
                if (optionClickListener != null) {
                    optionClickListener.onClick(v);
                } else if (listener != null) {
                    listener.clickOption();
                } else if (confirmListener != null) {
                    confirmListener.onConfirm(ConfirmDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    // Texts

    public void setTitleText(String text) {
        titleView.setText(text);
        // Null or empty text passes false to setShown for the title. A later non-empty title
        // passes true again, even after setDialogType(1).
        DialogViews.setShown(titleView, !TextUtils.isEmpty(text));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Routes Dialog.setTitle to this dialog's own title view, since the window's title feature
        // is removed in the constructor. A null title becomes null text and is treated as empty.
        setTitleText(title == null ? null : title.toString());
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    public void setMessageText(String text) {
        setMessage(text);
    }

    public void setMessageColor(int color) {
        messageView.setTextColor(color);
    }

    public void setIcon(int drawableId) {
        // Id 0 leaves the current image unchanged and only passes false to setShown.
        if (drawableId != 0) {
            iconView.setImageResource(drawableId);
        }
        DialogViews.setShown(iconView, drawableId != 0);
    }

    /** Type 1 is a message-only dialog, without a title. */
    public void setDialogType(int type) {
        // Any type other than 1 changes nothing, and nothing here makes a hidden title visible
        // again.
        if (type == 1) {
            titleView.setVisibility(View.GONE);
        }
    }

    // Cancel button

    public void setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * Delegates to setCancelText.
     */
    public void setNegativeText(String text) {
        setCancelText(text);
    }

    public void setCancelButton(String text, int color) {
        cancelButton.setText(text);
        cancelButton.setTextColor(color);
    }

    public void setNegativeButton(String text, int color) {
        setCancelButton(text, color);
    }

    public void setCancelVisible(boolean visible) {
        DialogViews.setShown(cancelButton, visible);
    }

    public void setCancelButtonVisible(boolean visible) {
        setCancelVisible(visible);
    }

    // Option (confirm) button

    public void setOptionText(String text) {
        optionButton.setText(text);
    }

    /**
     * Delegates to setOptionText, as do setConfirmText, setPositiveText and the one-argument
     * setConfirmButton.
     */
    public void setOkText(String text) {
        setOptionText(text);
    }

    public void setConfirmText(String text) {
        setOptionText(text);
    }

    public void setPositiveText(String text) {
        setOptionText(text);
    }

    public void setConfirmButton(String text) {
        setOptionText(text);
    }

    public void setConfirmButton(String text, int color) {
        setOptionButton(text, color);
    }

    public void setOptionButton(String text, int color) {
        optionButton.setText(text);
        optionButton.setTextColor(color);
    }

    /** Sets the option button's text, colour and text size (a dimension resource). */
    public void setOptionButton(String text, int color, int textSizeResId) {
        setOptionButton(text, color);
        // getDimension already returns pixels, so the size is applied in the pixel unit to avoid
        // scaling it twice.
        optionButton.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(textSizeResId));
    }

    /**
     * Delegates to setOptionButton, as do setPositiveButton and the two-argument setConfirmButton.
     */
    public void setOkButton(String text, int color) {
        setOptionButton(text, color);
    }

    public void setPositiveButton(String text, int color) {
        setOptionButton(text, color);
    }

    public void setOptionVisible(boolean visible) {
        DialogViews.setShown(optionButton, visible);
    }

    /**
     * Delegates to setOptionVisible, as does showOptionButton.
     */
    public void setShowOption(boolean visible) {
        setOptionVisible(visible);
    }

    public void showOptionButton(boolean visible) {
        setOptionVisible(visible);
    }

    // Both buttons

    /** Sets the cancel and the option button texts. */
    public void setButtonTexts(String cancel, String option) {
        cancelButton.setText(cancel);
        optionButton.setText(option);
    }

    /**
     * Delegates to setButtonTexts.
     */
    public void setButtons(String cancel, String option) {
        setButtonTexts(cancel, option);
    }

    /** Two buttons, or only the option button. */
    public void setTwoButtons(boolean twoButtons) {
        // The option button is always made visible here, even if setOptionVisible(false) or
        // setButtonsVisible(false) hid it earlier.
        DialogViews.setShown(cancelButton, twoButtons);
        optionButton.setVisibility(View.VISIBLE);
    }

    public void setTwoButtonMode(boolean twoButtons) {
        setTwoButtons(twoButtons);
    }

    public void setButtonsVisible(boolean visible) {
        // Affects only the two buttons; the row that holds them is left as it is.
        DialogViews.setShown(cancelButton, visible);
        DialogViews.setShown(optionButton, visible);
    }

    /**
     * Delegates to setButtonsVisible.
     */
    public void setButtonVisible(boolean visible) {
        setButtonsVisible(visible);
    }

    public void setButtonsEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
        optionButton.setEnabled(enabled);
    }

    public void setCloseButtonVisible(boolean visible) {
        DialogViews.setShown(closeButton, visible);
    }

    // Single button

    /** Shows only the option button, with this text and colour. */
    public void setSingleButton(String text, int color) {
        // Switches to single-button mode first, then sets the remaining button's text and colour.
        setTwoButtons(false);
        setOptionButton(text, color);
    }

    public void setSingleButtonText(String text, int color) {
        setSingleButton(text, color);
    }

    /**
     * Delegates to setSingleButton, as does setSingleButtonText, so the cancel button is turned
     * off too.
     */
    public void setButton(String text, int color) {
        setSingleButton(text, color);
    }

    /**
     * Changes only the option button's text; unlike setButton, it leaves the cancel button's
     * visibility alone.
     */
    public void setButtonText(String text) {
        setOptionText(text);
    }

    // Listeners

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Each of the next five setters also delegates to setListener(ConfirmDialogListener).
     */
    public void setDialogListener(ConfirmDialogListener listener) {
        setListener(listener);
    }

    public void setButtonListener(ConfirmDialogListener listener) {
        setListener(listener);
    }

    public void setConfirmDialogListener(ConfirmDialogListener listener) {
        setListener(listener);
    }

    public void setOnOptionClickListener(ConfirmDialogListener listener) {
        setListener(listener);
    }

    public void setConfirmListener(ConfirmDialogListener listener) {
        setListener(listener);
    }

    public void setListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Delegates to the OnConfirmListener overload of setListener.
     */
    public void setOnButtonClickListener(OnConfirmListener listener) {
        setListener(listener);
    }

    /** A click listener for the option (confirm) button, called instead of the others. */
    public void setOptionClickListener(View.OnClickListener listener) {
        // Passing null falls back to the ConfirmDialogListener and OnConfirmListener, in that
        // order.
        this.optionClickListener = listener;
    }

    /**
     * This and the following setters all delegate to setOptionClickListener, so only the most
     * recent call takes effect.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        setOptionClickListener(listener);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        setOptionClickListener(listener);
    }

    public void setOnConfirmListener(View.OnClickListener listener) {
        setOptionClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setOptionClickListener(listener);
    }

    public void setOkListener(View.OnClickListener listener) {
        setOptionClickListener(listener);
    }

    public void setOnButtonClick(View.OnClickListener listener) {
        setOptionClickListener(listener);
    }

    public void setSingleButtonListener(View.OnClickListener listener) {
        setOptionClickListener(listener);
    }
}
