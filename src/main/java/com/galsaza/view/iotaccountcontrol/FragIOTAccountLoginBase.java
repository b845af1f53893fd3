/*
 * Base for the account pages, giving them shared header, background and button helpers plus empty
 * hooks for subclasses to override. bindNavigationButtons wires the vback and vmore views to
 * listener objects built from this fragment. The static onBackViewClick and onMoreViewClick route
 * to onBackPressed and onMoreClicked. AccountLoginActivity calls the same hooks for the Back key
 * and for Wi-Fi changes. Every helper looks its view up by id and skips views the page's layout
 * lacks.
 */
package com.galsaza.view.iotaccountcontrol;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.ThemeColors;

public class FragIOTAccountLoginBase extends Fragment
{
    public void setTitle(View page, String title)
    {
        TextView tv = (TextView)page.findViewById(R.id.vtitle);
        if (tv != null)
            tv.setText(title);
    }

    public void bindNavigationButtons(View page)
    {
        View v = page.findViewById(R.id.vback);
        if (v != null) {
            v.setOnClickListener(LoginBaseClickListener.create(this));
        }
        v = page.findViewById(R.id.vmore);
        if (v != null)
            v.setOnClickListener(LoginBaseAltClickListener.create(this));
    }

    static void onBackViewClick(FragIOTAccountLoginBase base, View view) {
        base.onBackPressed();
    }

    static void onMoreViewClick(FragIOTAccountLoginBase base, View view) {
        base.onMoreClicked();
    }

    public void applyHeaderStyle(View page)
    {
        View vheader = page.findViewById(R.id.vheader);
        TextView vtitle = (TextView)page.findViewById(R.id.vtitle);

        if (vheader != null) {
            vheader.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }
        if (vtitle != null) {
            vtitle.setTextColor(ThemeColors.headerTitleColor);
        }

        // Uses a flat theme color when AppConfig.useColorBackground is set, and otherwise the
        // launch image drawable.
        Drawable d = null;
        if (AppConfig.useColorBackground)
            d = new ColorDrawable(ThemeColors.pageBackgroundColor);
        else {
            d = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (d != null)
            page.setBackground(d);
    }

    public void setMoreButtonVisible(View page, boolean bVisible) {
        View v = page.findViewById(R.id.vmore);
        setButtonVisible(v, bVisible);
    }

    public void setBackButtonVisible(View page, boolean bVisible) {
        View v = page.findViewById(R.id.vback);
        setButtonVisible(v, bVisible);
    }

    /**
     * Hidden buttons use INVISIBLE, not GONE, so they keep their space and the header layout does
     * not shift.
     */
    private void setButtonVisible(View frm, boolean bVisible) {
        if (frm != null)
            if (bVisible)
                frm.setVisibility(View.VISIBLE);
            else
                frm.setVisibility(View.INVISIBLE);
    }

    /**
     * Empty hooks: pages override only the events they care about, and a page that overrides none
     * ignores Back, More and Wi-Fi changes.
     */
    public void onWifiConnected()
    {
    }

    public void onWifiDisconnected() {
    }

    public void onBackPressed() {
    }

    public void onMoreClicked() {
    }

    public void hideKeyboard(EditText et)
    {
        if (et != null) {
            // "input_method" is the InputMethodManager service name. The flag 2 is
            // HIDE_NOT_ALWAYS, so a keyboard the user opened explicitly stays up. The call needs
            // the fragment to be attached, since getActivity is used directly.
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService("input_method");

            if ((imm != null) && (imm.isActive()))
                imm.hideSoftInputFromWindow(et.getWindowToken(), 2);
        }
    }
}
