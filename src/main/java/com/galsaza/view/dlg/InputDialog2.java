package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog asking for a name (of a new playlist and the like): a title, a message, a text field,
 * and a cancel and an OK button. Both buttons report to a {@link CreatePlaylistListener}; each
 * change of the text is reported with the OK button, so the caller can enable it.
 */
public class InputDialog2 extends Dialog {

    /** Told the entered text on OK, or told of cancel. */
    public interface CreatePlaylistListener {
        void onConfirm(String text);

        void onCancel();
    }

    /** Told each change of the text, with the OK button. */
    public interface InputChangeListener {
        void onTextChanged(CharSequence text, Button okButton);
    }

    public EditText editText;
    public EditText inputEdit;
    private final TextView titleView;
    private final TextView messageView;
    private final Button cancelButton;
    private final Button okButton;
    private CreatePlaylistListener listener;
    private InputChangeListener changeListener;
    /** Whether the text field is emptied each time the dialog is shown. */
    private boolean clearText = true;

    public InputDialog2(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        titleView = DialogViews.title(context);
        titleView.setVisibility(View.GONE);
        panel.addView(titleView);
        messageView = DialogViews.message(context);
        messageView.setVisibility(View.GONE);
        panel.addView(messageView);
        editText = DialogViews.input(context);
        inputEdit = editText;
        panel.addView(editText);
        LinearLayout buttons = DialogViews.buttonRow(context);
        cancelButton = DialogViews.button(context, buttons);
        okButton = DialogViews.button(context, buttons);
        cancelButton.setText(android.R.string.cancel);
        okButton.setText(android.R.string.ok);
        panel.addView(buttons);
        setContentView(panel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(editText.getText().toString());
                } else {
                    dismiss();
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (changeListener != null) {
                    changeListener.onTextChanged(s, okButton);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void show() {
        if (clearText) {
            editText.setText("");
        }
        super.show();
    }

    public void setTitleText(String text) {
        titleView.setText(text);
        DialogViews.setShown(titleView, !TextUtils.isEmpty(text));
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title == null ? null : title.toString());
    }

    public void setHeaderText(String text) {
        setTitleText(text);
    }

    public void setMessage(String text) {
        DialogViews.setText(messageView, text);
    }

    public void setMessageText(String text) {
        setMessage(text);
    }

    public void setTipVisible(boolean visible) {
        DialogViews.setShown(messageView, visible);
    }

    /** Sets the text and keeps it when the dialog is shown. */
    public void setInputText(String text) {
        clearText = false;
        editText.setText(text);
        if (text != null) {
            editText.setSelection(text.length());
        }
    }

    public void setDefaultText(String text) {
        setInputText(text);
    }

    public void setClearText(boolean clearText) {
        this.clearText = clearText;
    }

    public void setInputHint(String hint) {
        editText.setHint(hint);
    }

    public void setHintText(String hint) {
        setInputHint(hint);
    }

    public void setEditable(boolean editable) {
        editText.setEnabled(editable);
    }

    public void setEditVisible(boolean visible) {
        DialogViews.setShown(editText, visible);
    }

    public void setCancelButton(String text, int color) {
        cancelButton.setText(text);
        cancelButton.setTextColor(color);
    }

    public void setNegativeButton(String text, int color) {
        setCancelButton(text, color);
    }

    public void setConfirmButton(String text, int color) {
        okButton.setText(text);
        okButton.setTextColor(color);
    }

    public void setOkButton(String text, int color) {
        setConfirmButton(text, color);
    }

    public void setPositiveButton(String text, int color) {
        setConfirmButton(text, color);
    }

    public void setButtonVisible(boolean visible) {
        DialogViews.setShown(cancelButton, visible);
        DialogViews.setShown(okButton, visible);
    }

    public void setConfirmEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    public void setOptionEnabled(boolean enabled) {
        setConfirmEnabled(enabled);
    }

    public void setCreatePlaylistListener(CreatePlaylistListener listener) {
        this.listener = listener;
    }

    public void setOnCreateListener(CreatePlaylistListener listener) {
        setCreatePlaylistListener(listener);
    }

    public void setOnInputListener(CreatePlaylistListener listener) {
        setCreatePlaylistListener(listener);
    }

    public void setOnActionListener(CreatePlaylistListener listener) {
        setCreatePlaylistListener(listener);
    }

    public void setOnButtonListener(CreatePlaylistListener listener) {
        setCreatePlaylistListener(listener);
    }

    public void setInputChangeListener(InputChangeListener listener) {
        this.changeListener = listener;
    }

    public void setOnInputChangeListener(InputChangeListener listener) {
        setInputChangeListener(listener);
    }

    public void setOnTextChangeListener(InputChangeListener listener) {
        setInputChangeListener(listener);
    }
}
