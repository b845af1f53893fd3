/*
 * Shows a landing page that leads the user into the Spotify app. It hides the footer, then skins a
 * background, a logo and a button from named drawables. Tapping the button launches Spotify when
 * it has a launch intent. Otherwise a confirm dialog is shown; confirming checks that the store
 * app is among the installed app-market handlers, and then posts an intent that opens Spotify's
 * market listing in that app.
 */
package com.galsaza.view.pagesmsccontent.spotify;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.ConfirmDialog2;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.List;
import java.util.Observer;

/**
 * 
 * 需要打开、并激活Spotify app
 *
 */

public class FragSpotifyOpenIndexPage extends FragTabBackBase implements Observer
{

    private ImageView backgroundView = null;
    private ImageView logoView = null;
    private TextView openTextView = null;
    /**
     * Taken from the application instance when the field is initialised, so it does not depend on
     * the fragment being attached.
     */
    private Resources resources = WAApplication.instance.getResources();
    /**
     * A no-argument Handler is tied to the looper of the thread that constructs the fragment; it
     * is used only to post the store launch.
     */
    Handler handler = new Handler();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the footer when the activity is created; nothing in this class shows it again.
        FragMenuContentCT.setFooterHidden(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview belongs to the base class. Inflating only when it is null keeps the views and
        // listeners across view recreation.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_spotify_open_index_page, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initView() {
        backgroundView = (ImageView) cview.findViewById(R.id.iv_bg);
        logoView = (ImageView) cview.findViewById(R.id.iv_logo);
        openTextView = (TextView) cview.findViewById(R.id.tv_open);

        // Each skinned drawable is applied only when the lookup finds it; otherwise the layout's
        // default stays.
        Drawable drawable0 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_spotify_008_an");
        if (drawable0 != null) {
            backgroundView.setBackgroundDrawable(drawable0);
        }

        Drawable drawable1 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_spotify_010_an");
        if (drawable1 != null) {
            logoView.setBackgroundDrawable(drawable1);
        }

        // The text view may be absent from the layout, so both its setup and its click listener
        // are guarded.
        if (openTextView != null) {
            openTextView.setText(SkinHelper.lookupString("setting_Help").toUpperCase());

            Drawable drawable2 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_spotify_009_an");
            if (drawable2 != null) {
                openTextView.setBackgroundDrawable(drawable2);
            }
        }
    }

    @Override
    public void bindSlots() {

        if (openTextView != null) {
            openTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openSpotify();
                }
            });
        }
    }

    @Override
    public void initUtils() {
    }

    private void openSpotify() {
        PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();
        Intent intent = new Intent();
        // The fresh Intent is replaced at once by the lookup result, which is null when Spotify
        // has no launch entry.
        intent = pm.getLaunchIntentForPackage("com.spotify.music");
        if (intent == null) {
            ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
            dialog.setMessage(SkinHelper.lookupString("spotify_Find_no_Spotify__would_like_to_download_"));
            dialog.setButtonColor(resources.getColor(R.color.blue_txt_normal));
            dialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    // The dialog is closed first, then the store check runs.
                    dialog.dismiss();
                    // When the store package is not among the market handlers, confirming only
                    // closes the dialog.
                    if (isPackageInMarket(WAApplication.instance.getBaseContext(), "com.android.vending")) {
                        if (handler != null) {
                            // The store launch is posted to run later on the handler's thread, not
                            // inside the dialog callback.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    Uri uri = Uri.parse("market://details?id=com.spotify.music");
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    if (goToMarket != null) {
                                        goToMarket.setPackage("com.android.vending");
                                        // NEW_TASK lets the store activity start in its own task.
                                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(goToMarket);
                                    }
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            startActivity(intent);
        }
    }

    /**
     * Answers whether marketPkg is one of the apps that handle the main action with the app-market
     * category. For example, if the handlers come from packages a and com.android.vending, asking
     * for com.android.vending skips past a and returns true on the second entry.
     */
    public boolean isPackageInMarket(Context context, String marketPkg) {
        if (context == null) {
            return false;
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);

        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        // A null context, a null list or an empty list all give false.
        if (apps == null) {
            return false;
        }
        if (apps.size() == 0) {
            return false;
        }
        int size = apps.size();
        String pkgName = "";
        for (int i = 0; i < size; i++) {
            ResolveInfo info = apps.get(i);
            try {
                // If reading a handler's package name throws, for example because activityInfo is
                // null, the name is treated as empty and that entry is skipped.
                pkgName = info.activityInfo.packageName;

            } catch (Exception e) {
                pkgName = "";
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }

            // The first match returns true at once; if the loop finds no match, the result is
            // false.
            if (pkgName.equals(marketPkg)) {
                return true;
            }
        }
        return false;
    }
}
