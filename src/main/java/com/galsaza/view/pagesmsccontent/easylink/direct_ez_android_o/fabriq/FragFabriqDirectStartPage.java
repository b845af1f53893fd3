/*
 * Shows the start page of the direct link flow with localized title, description and prompt texts,
 * an image and a styled help button. "Get started" replaces it with the first setup step, passing
 * true to replaceFragment, while "help" opens the help page, passing false. Hiding this page sends
 * the host activity back to the device search step with the back stack, and the back action is a
 * no-op here, so leaving goes through those paths.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.ResourceReader;
import com.zalsabex.SkinHelper;
import com.zalsabex.StateDrawableFactory;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

public class FragFabriqDirectStartPage extends FragDirectLinkBase {
    private View rootView = null;
    private ImageView imageView = null;
    private Button getStartedButton = null, helpButton = null;

    TextView titleText, descText, line3Text, alreadySetupText;

    private Resources resources = null;

    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once per instance, while the text, listener and image setup run on
        // each onCreateView.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_start_page, null);
        initViews();
        setListeners();
        initContent();
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleText = rootView.findViewById(R.id.vtxt1);
        descText = rootView.findViewById(R.id.vtxt2);
        line3Text = rootView.findViewById(R.id.vtxt3);
        alreadySetupText = rootView.findViewById(R.id.vtxt4);
        imageView = rootView.findViewById(R.id.vimg1);
        getStartedButton = rootView.findViewById(R.id.vbtn1);
        helpButton = rootView.findViewById(R.id.vbtn2);

        titleText.setText(SkinHelper.lookupString("CONGRATULATIONS!"));
        // The looked-up template is filled in by String.format with addDeviceTitle, so the
        // translated string must keep a matching format specifier.
        String desc = String.format(SkinHelper.lookupString("fabriq_txt_004"), addDeviceTitle);
        descText.setText(desc);
        line3Text.setText(SkinHelper.lookupString("In order to setup your speaker, we need to connect your speaker to a Wi-Fi network."));
        getStartedButton.setText(SkinHelper.lookupString("GET STARTED"));
        alreadySetupText.setText(SkinHelper.lookupString("Already set up your speaker?"));
        helpButton.setText(SkinHelper.lookupString("HELP"));
    }

    public void setListeners() {
        getStartedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragFabriqDirectStep1 fragment = new FragFabriqDirectStep1();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragFabriqDirectHelp fragment = new FragFabriqDirectHelp();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, false);
            }
        });
    }

    /**
     * Left empty, so a back action does nothing on this page; leaving it goes through onHide.
     */
    @Override
    public void goBack() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
        ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
    }

    public void initContent() {
        loadBackground();
    }

    private void loadBackground() {
        if (rootView != null) {
            // The bitmap is looked up in the application cache by the searchFailHint key. On a
            // miss it is decoded from the drawable with that name and cached under the same key,
            // so later pages reuse it.
            Bitmap bitmap = WAApplication.instance.getBitmap(searchFailHint);
            if (bitmap == null) {
                int resId = ResourceHelper.getDrawableId(searchFailHint);
                bitmap = com.galsaza.utils.BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), resId);
                WAApplication.instance.cacheBitmap(searchFailHint, bitmap);
            }
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // When no bitmap could be had, only a transparent background is set and the image
                // keeps whatever the layout gave it.
                imageView.setBackgroundColor(resources.getColor(R.color.transparent));
            }

            // The help button's pressed and normal looks come from a state-list drawable built
            // from two named images; if the factory returns null, the layout's background stays.
            StateListDrawable btnDrawable = StateDrawableFactory.getInstance(getActivity()).createStateListDrawable(getResources(), ResourceReader.getPackageName(), "launchflow_devicesearchfail_fabriq_003_default", "launchflow_devicesearchfail_fabriq_003_highlighted");
            if (helpButton != null && btnDrawable != null) {
                helpButton.setBackgroundDrawable(btnDrawable);
            }

        }
    }

}
