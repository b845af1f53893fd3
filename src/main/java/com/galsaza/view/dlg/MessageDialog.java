/*
 * Keeps at most one message dialog open through the static current field: show closes any earlier
 * one, builds a fresh Dialog from the MessageDlgItem and shows it. Cancel just closes the dialog.
 * Confirm passes the click to the caller's listener, which then decides whether to close; with no
 * listener, confirm closes the dialog itself.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.view.dlg.msgdlg.MessageDlgItem;

/**
 * The app's one message dialog at a time: a title, a message, an optional cancel button that
 * closes it and a confirm button that calls the given listener.
 */
public class MessageDialog {

    /**
     * Only show and dismiss change this field; a dialog closed by its own buttons stays referenced
     * here until the next call to either.
     */
    private static Dialog current;

    private static Dialog create(MessageDlgItem item, final View.OnClickListener confirmListener) {
        // A dlgStyle of -1 becomes theme 0, the context's default dialog theme.
        final Dialog dialog = new Dialog(item.activity, item.dlgStyle == -1 ? 0 : item.dlgStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(dialog.getContext());
        TextView title = DialogViews.title(dialog.getContext());
        DialogViews.setText(title, item.title);
        panel.addView(title);
        TextView message = DialogViews.message(dialog.getContext());
        message.setText(item.message);
        panel.addView(message);
        LinearLayout buttons = DialogViews.buttonRow(dialog.getContext());
        Button cancel = DialogViews.button(dialog.getContext(), buttons);
        Button confirm = DialogViews.button(dialog.getContext(), buttons);
        panel.addView(buttons);
        dialog.setContentView(panel);

        cancel.setText(item.btnCancelText);
        cancel.setTextColor(item.btnCancelColor);
        // DialogViews.setShown gets false when the cancel text is empty, so an item without cancel
        // text offers only the confirm button.
        DialogViews.setShown(cancel, !TextUtils.isEmpty(item.btnCancelText));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setText(item.btnConfimText);
        confirm.setTextColor(item.btnConfimColor);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open unless the listener closes it, for example
                // by calling MessageDialog.dismiss.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /** Shows the item's message, closing the one shown before. */
    public static void show(MessageDlgItem item, View.OnClickListener confirmListener) {
        // Returns silently when there is no item or activity, or the activity is finishing, so no
        // window is attached to an activity that is going away.
        if (item == null || item.activity == null || item.activity.isFinishing()) {
            return;
        }
        dismiss();
        current = create(item, confirmListener);
        current.show();
    }

    /** Closes the message shown now. */
    public static void dismiss() {
        if (current != null) {
            if (current.isShowing()) {
                current.dismiss();
            }
            current = null;
        }
    }
}
