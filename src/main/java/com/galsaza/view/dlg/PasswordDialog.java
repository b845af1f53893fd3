/*
 * Shows a modal, title-less dialog that asks for a Wi-Fi password, with a checkbox that switches
 * the field between masked and plain text, and Confirm and Cancel buttons. The three-argument
 * constructor builds the content view. For a dialog made with only a Context, setCallback builds
 * it later. Button taps go to two independent receivers. PasswordDialogListener gets the raw text
 * and the checkbox state. PasswordCallback gets submit, clear or dismiss along with the dialog
 * itself, so it can close it, because the buttons never dismiss the dialog on their own.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.utils.ViewUtils;

public class PasswordDialog extends Dialog {

    /**
     * Needed by buildContentView to inflate the layout. It is set by the three-argument
     * constructor or by setCallback, and is null before either runs.
     */
    private Context context;

    private String title;

    /**
     * Put into the input field only when it is not null.
     */
    private String initialPassword;

    /**
     * Stays null until buildContentView runs, which is how setCallback tells whether the view
     * still has to be built.
     */
    TextView titleView;
    EditText passwordInput;

    PasswordDialogListener listener;

    /**
     * Read only when a button is tapped, so it can be set or replaced at any time before that.
     */
    PasswordCallback callback;


    public PasswordDialog(Context context) {
        super(context);
    }

    public PasswordDialog(Context context, String initialPassword, String title) {
        this(context);
        this.initialPassword = initialPassword;
        this.context = context;
        this.title = title;

        // requestFeature has to come before setContentView, because Android rejects window
        // features once content has been added. The transparent background leaves only the
        // inflated layout visible.
        final Window window = getWindow();
        window.getAttributes().gravity = Gravity.CENTER;
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        setCanceledOnTouchOutside(false);
        setCancelable(false); // removes ability to cancel dialog by tapping outside of popup or pressing back

        setContentView(buildContentView());

    }

    private View buildContentView() {
        View contentView;

        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_repeat_password, null);
        ViewUtils.applyStyle((ViewGroup)contentView);

        titleView = contentView.findViewById(R.id.vtitle);

        passwordInput = contentView.findViewById(R.id.upnp_psd_inputer);
        CheckBox checkBox =  contentView.findViewById(R.id.upnp_pwd_hide);
        Button confirmBtn =  contentView.findViewById(R.id.upnp_confirm);
        Button cancelBtn =  contentView.findViewById(R.id.upnp_cancel);

        cancelBtn.setText(SkinHelper.lookupString("devicelist_Cancel"));
        confirmBtn.setText(SkinHelper.lookupString("devicelist_Confirm"));
        passwordInput.setHint(SkinHelper.lookupString("adddevice_Please_enter_Wi_Fi_password"));
        checkBox.setText(SkinHelper.lookupString("pwd_hide"));
        // If the lookup returns "Wi-Fi Settings", the title reads "Wi-Fi Settings:" followed by
        // two line breaks. setMessage can later replace this whole text.
        titleView.setText(SkinHelper.lookupString("adddevice_Wi_Fi_Settings") + ":" + "\n\n");

        if (initialPassword != null) {
            passwordInput.setText(initialPassword);
        }

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the checkbox state, which is true while the password is
                    // shown in plain text, and the text exactly as typed, even when it is empty.
                    listener.onConfirm(checkBox.isChecked(), passwordInput.getText().toString());
                }
                // An empty password asks the callback to clear the password.
                if (callback != null) {
                    String password = passwordInput.getText().toString();
                    if (password.isEmpty()) {
                        callback.onClear(PasswordDialog.this);
                    } else {
                        callback.onSubmit(PasswordDialog.this, password);
                    }
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                if (callback != null) {
                    callback.onDismiss(PasswordDialog.this);
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means visible: the plain-text password variation is set. Unchecked puts
                // back the masked text class.
                if (isChecked){
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can move the cursor, so focus is requested and the
                // cursor is placed after the last character, at index 8 for an 8-character
                // password.
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });

        return contentView;
    }

    /**
     * Valid only after construction through the three-argument constructor or after setCallback;
     * before that, with the single-argument one, titleView is still null.
     */
    public void setMessage(String msg) {
        titleView.setText(msg);
    }

    public void setListener(PasswordDialogListener listener) {
        this.listener = listener;
    }

    public interface PasswordDialogListener {
        void onConfirm(boolean isShown, String pass);
        void onCancel();
    }

    /**
     * Builds the view first when the single-argument constructor left the dialog empty.
     */
    public void setCallback(PasswordCallback callback) {
        // A null titleView means buildContentView has not run yet. The context comes from the
        // Dialog itself because the one-argument constructor left the field null.
        this.callback = callback;
        if (titleView == null) {
            context = getContext();
            setContentView(buildContentView());
        }
    }

    /**
     * Confirm with empty text calls onClear, Confirm with non-empty text calls onSubmit, and
     * Cancel calls onDismiss.
     */
    public interface PasswordCallback {
        void onSubmit(Dialog dialog, String password);
        void onClear(Dialog dialog);
        void onDismiss(Dialog dialog);
    }


}
