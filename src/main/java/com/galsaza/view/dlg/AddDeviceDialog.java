package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinHelper;

/**
 * The help on grouping speakers, opened from the hint row under the speaker list: how to switch
 * between solo and multi-room mode, with a button that closes it.
 */
public class AddDeviceDialog extends Dialog {

    public AddDeviceDialog(Context context) {
        super(context);
        // Must come before setContentView, which the window requires for feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        TextView title = DialogViews.title(context);
        title.setText(SkinHelper.lookupString("devicelist_How_to_switch_between_solo_and_multi_mode_"));
        panel.addView(title);
        LinearLayout buttons = DialogViews.buttonRow(context);
        Button close = DialogViews.button(context, buttons);
        close.setText(android.R.string.ok);
        panel.addView(buttons);
        setContentView(panel);
        // The button only closes the dialog.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
