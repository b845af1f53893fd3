/*
 * Builds its view tree in code: a title (visible at first), a message, a detail line hidden until
 * setDetail gets text, and a row with cancel then confirm buttons labelled with the platform's
 * cancel and OK strings. One listener receives both clicks together with the dialog; without it,
 * either button closes the dialog. The several setup methods all come down to hiding the title and
 * showing both buttons. The visibility-changing setters write the same views, so the last call
 * wins.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A message dialog with an optional title, message and detail line, and a cancel and a confirm
 * button that both report to a {@link ConfirmListener} (or close the dialog when none is set).
 */
public class ConfirmDialog3 extends Dialog {

    /** Told which button was pressed. */
    public interface ConfirmListener {
        void onConfirm(Dialog dialog);

        void onCancel(Dialog dialog);
    }

    /**
     * Kept in a field so setFrameBackground can restyle the whole panel after construction.
     */
    private final LinearLayout frame;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView detailView;
    private final Button cancelButton;
    private final Button confirmButton;
    private ConfirmListener listener;

    public ConfirmDialog3(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        frame = DialogViews.panel(context);
        titleView = DialogViews.title(context);
        frame.addView(titleView);
        messageView = DialogViews.message(context);
        frame.addView(messageView);
        detailView = DialogViews.message(context);
        // Stays hidden until setDetail is given non-empty text.
        detailView.setVisibility(View.GONE);
        frame.addView(detailView);
        LinearLayout buttons = DialogViews.buttonRow(context);
        cancelButton = DialogViews.button(context, buttons);
        confirmButton = DialogViews.button(context, buttons);
        cancelButton.setText(android.R.string.cancel);
        confirmButton.setText(android.R.string.ok);
        frame.addView(buttons);
        setContentView(frame);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open unless the listener closes it; the
                // confirm handler below works the same way.
                if (listener != null) {
                    listener.onCancel(ConfirmDialog3.this);
                } else {
                    dismiss();
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ConfirmDialog3.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /** The plain look: no title, both buttons. */
    public void applyDefaultStyle() {
        titleView.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to applyDefaultStyle, as do initView and setupDialog.
     */
    public void initLayout() {
        applyDefaultStyle();
    }

    public void initView() {
        applyDefaultStyle();
    }

    public void setupDialog() {
        applyDefaultStyle();
    }

    public void setupTitle() {
        // Same effect as hideTitle.
        titleView.setVisibility(View.GONE);
    }

    public void setupButtons() {
        // Shows both buttons, undoing setSingleButton or a hiding setButtonTexts.
        cancelButton.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    public void hideTitle() {
        titleView.setVisibility(View.GONE);
    }

    /** Only the confirm button. */
    public void setSingleButton() {
        // Hides the cancel button and makes sure the confirm button is shown.
        cancelButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    public void setContent(String title, String message) {
        titleView.setText(title);
        // A null or empty title passes false to setShown; the message is set as given, even when
        // empty.
        DialogViews.setShown(titleView, !TextUtils.isEmpty(title));
        messageView.setText(message);
    }

    public void setMessage(String text) {
        messageView.setText(text);
    }

    public void setMessageText(String text) {
        setMessage(text);
    }

    /** A second line under the message. */
    public void setDetail(String text) {
        detailView.setText(text);
        // Null or empty text passes false to setShown for the detail line.
        DialogViews.setShown(detailView, !TextUtils.isEmpty(text));
    }

    public void setFrameBackground(int drawableId) {
        // Replaces the background the panel had when it was built.
        frame.setBackgroundResource(drawableId);
    }

    /** Sets the cancel and the confirm button texts; an empty text hides its button. */
    public void setButtonTexts(String cancel, String confirm) {
        cancelButton.setText(cancel);
        confirmButton.setText(confirm);
        // For example, setButtonTexts("", "OK") leaves only the confirm button shown; a null text
        // counts as empty too.
        DialogViews.setShown(cancelButton, !TextUtils.isEmpty(cancel));
        DialogViews.setShown(confirmButton, !TextUtils.isEmpty(confirm));
    }

    /** Sets the cancel and the confirm button texts. */
    public void setButtons(String cancel, String confirm) {
        // Unlike setButtons in ConfirmDialog, an empty text here also hides its button, because
        // this delegates to setButtonTexts.
        setButtonTexts(cancel, confirm);
    }

    public void setConfirmText(String text) {
        // Changes only the text; a confirm button hidden by an empty text stays hidden.
        confirmButton.setText(text);
    }

    public void setCancelVisible(boolean visible) {
        DialogViews.setShown(cancelButton, visible);
    }

    public void setConfirmVisible(boolean visible) {
        DialogViews.setShown(confirmButton, visible);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Delegates to setListener, as does setOnButtonClickListener.
     */
    public void setConfirmListener(ConfirmListener listener) {
        setListener(listener);
    }

    public void setOnButtonClickListener(ConfirmListener listener) {
        setListener(listener);
    }
}
