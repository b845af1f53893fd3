/*
 * Builds a bottom sheet of option buttons on a plain Dialog through chained calls. init creates
 * the dialog, header, option column and cancel button and zeroes the option counter; every other
 * method uses those fields, so init must come first. Each addOption appends a button whose index
 * is fixed when it is added; a tap closes the sheet, then reports that index. reset and builder
 * just call init again, discarding earlier options.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of options at the bottom of the screen: a header, one button per option and a cancel
 * button. Choosing an option closes the sheet and reports the option's index to its listener.
 * Set up in a chain: {@code new OptionDialog(context).init().cancelable(true)...}.
 */
public class OptionDialog {

    /** Told the index of the option chosen. */
    public interface OnChoiceListener {
        void onChoice(int which);
    }

    /** Told that the sheet was closed. */
    public interface DismissListener {
        void onDismiss();
    }

    private final Context context;
    private Dialog dialog;
    private LinearLayout optionsLayout;
    private TextView headerView;
    private Button cancelButton;
    /**
     * Next index to hand out; init sets it back to 0.
     */
    private int optionCount;

    public OptionDialog(Context context) {
        this.context = context;
    }

    /** Builds the sheet; the other calls need it first. */
    public OptionDialog init() {
        // A new Dialog each time, so a second init drops the header text, options and listeners
        // set on the old one.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        headerView = DialogViews.title(context);
        headerView.setVisibility(View.GONE);
        panel.addView(headerView);
        optionsLayout = new LinearLayout(context);
        optionsLayout.setOrientation(LinearLayout.VERTICAL);
        panel.addView(optionsLayout);
        cancelButton = new Button(context);
        cancelButton.setAllCaps(false);
        cancelButton.setText(android.R.string.cancel);
        panel.addView(cancelButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(panel);
        // getWindow may return null, hence the check. Bottom gravity with full width and content
        // height makes the sheet sit along the bottom edge.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        optionCount = 0;
        return this;
    }

    public OptionDialog reset() {
        // Same as init: a fresh sheet with no options.
        return init();
    }

    public OptionDialog builder() {
        return init();
    }

    public OptionDialog cancelable(boolean cancelable) {
        // With false, the back key no longer closes the sheet.
        dialog.setCancelable(cancelable);
        return this;
    }

    public OptionDialog setCancelable(boolean cancelable) {
        return cancelable(cancelable);
    }

    public OptionDialog canceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public OptionDialog setCanceledOnTouchOutside(boolean cancel) {
        return canceledOnTouchOutside(cancel);
    }

    public OptionDialog setTouchOutsideCancel(boolean cancel) {
        return canceledOnTouchOutside(cancel);
    }

    public OptionDialog setHeader(String header) {
        headerView.setText(header);
        DialogViews.setShown(headerView, !TextUtils.isEmpty(header));
        return this;
    }

    public OptionDialog setTitle(String title) {
        return setHeader(title);
    }

    public OptionDialog setHeaderColor(int color) {
        headerView.setTextColor(color);
        return this;
    }

    public OptionDialog setTitleColor(int color) {
        return setHeaderColor(color);
    }

    public OptionDialog setCancelText(String text) {
        cancelButton.setText(text);
        return this;
    }

    /** Adds an option; its index is the number of options added before it. */
    public OptionDialog addOption(String text, int color, final OnChoiceListener listener) {
        // Post-increment: the first option gets 0 and the second gets 1, and after reset the
        // numbering starts again at 0.
        final int index = optionCount++;
        Button option = new Button(context);
        option.setAllCaps(false);
        option.setText(text);
        option.setTextColor(color);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet closes first; with a null listener the option only closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onChoice(index);
                }
            }
        });
        optionsLayout.addView(option, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public OptionDialog addItem(String text, int color, OnChoiceListener listener) {
        return addOption(text, color, listener);
    }

    public void setOnDismissListener(final DismissListener listener) {
        // Replaces any dismiss listener set before and fires on every close: cancel, an option,
        // the back key or a touch outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void showDialog() {
        show();
    }
}
