/*
 * Shows a screen where the user picks one of two speaker models. Each button sets the inherited
 * linkMode, 2 for the chorus button and 1 for the riff button. It then moves the host
 * LinkDeviceAddActivity to either the devices-added step or the first add step. A broadcast
 * receiver is registered in onCreate and removed in onDestroyView, and it returns the flow to the
 * search step when a disconnect action arrives. onCreateView must run initViews before
 * setClickListeners and applyStyles, because both use the views that initViews looks up.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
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
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.ThemeColors;

public class FragFabriqSelectDevMode extends FragEasyLinkBackBase {

    /* views */
    private View rootView = null;
    private ImageView imageView = null;
    private Button chorusButton = null;
    private Button riffButton = null;
    private TextView titleText, subtitleText, hintText;
    /**
     * Taken from the application instance, so it can be read at construction before the fragment
     * is attached; loadImages uses it for the fallback color.
     */
    private Resources resources = WAApplication.instance.getResources();

    /* fields */
    private boolean receiverRegistered = false;

    /* lifecycle */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWifiReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept when the view is created again, but views are looked up again
        // and listeners re-attached on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_select_devmode, null);
        }
        initViews();
        setClickListeners();
        applyStyles();
        return rootView;
    }

    /* init views/listeners */
    public void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt2);
        hintText = (TextView) rootView.findViewById(R.id.vtxt3);

        imageView = (ImageView) rootView.findViewById(R.id.vimg1);
        chorusButton = (Button) rootView.findViewById(R.id.vbtn1);
        riffButton = (Button) rootView.findViewById(R.id.vbtn2);

        titleText.setText(SkinHelper.lookupString("WELCOME!"));
        chorusButton.setText(SkinHelper.lookupString("CHORUS"));
        riffButton.setText(SkinHelper.lookupString("RIFF"));
        // The placeholder is filled with an empty string, so no speaker word appears in that
        // sentence.
        subtitleText.setText(String.format(SkinHelper.lookupString("Let's setup your %s speaker."), ""));
        hintText.setText(String.format(SkinHelper.lookupString("Please choose the model of %s speaker you would like to setup."), SkinHelper.lookupString("app_title")));

        // Resets the mode on every view creation, so a choice made earlier does not carry over
        // until a button is pressed again.
        linkMode = 0;
    }

    public void setClickListeners() {
        chorusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkMode = 2;
                proceedToNextStep();
            }
        });

        riffButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                linkMode = 1;
                proceedToNextStep();
            }
        });
    }

    /**
     * The next step depends on the static deviceAdded flag, not on the chosen mode; the mode
     * travels only through linkMode, and both branches pass true.
     */
    private void proceedToNextStep() {
        if (LinkDeviceAddActivity.deviceAdded) {
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADDED, true);
        } else {
            ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP1, true);
        }
    }

    private void registerWifiReceiver() {
        if(!receiverRegistered) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("wifi  connected");
            iFilter.addAction("wifi disconnected");
            // Registered on the host activity; wifiReceiver acts only on the disconnect action.
            this.getActivity().registerReceiver(wifiReceiver, iFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        if(receiverRegistered) {
            this.getActivity().unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }
    }

    /* overrides */
    @Override
    public void onBack() {
        // getActivity() is null once the fragment is detached, so a back press then does nothing.
        if (getActivity() != null) {
            int count = DeviceRegistry.getInstance().getDeviceCount();
            // With zero devices in DeviceRegistry the flow returns to the search step, passing
            // false; with one or more devices the whole activity closes.
            if (count <= 0) {
                ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
            } else {
                getActivity().finish();
            }
        }
    }

    public void applyStyles() {
        loadImages();
    }

    private void loadImages() {
        // Checks the application bitmap cache first; on a miss it decodes the drawable of the same
        // name and caches it. A null bitmap leaves a transparent background instead of an image.
        Bitmap bmp = WAApplication.instance.getBitmap("deviceaddflow_selectdevice_001");
        if(bmp == null){
            bmp = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(),ResourceHelper.getDrawableId("deviceaddflow_selectdevice_001"));
            WAApplication.instance.cacheBitmap("deviceaddflow_selectdevice_001",bmp);
        }
        if(bmp != null)
            imageView.setImageBitmap(bmp);
        else
            imageView.setBackgroundColor(resources.getColor(R.color.transparent));
        // Each button gets its own StateListDrawable from the same two resources, because one
        // Drawable instance holds a single set of bounds and state and cannot serve two views.
        StateListDrawable pbg = StateDrawableFactory.getInstance(getActivity()).createStateListDrawable(getResources(), ResourceReader.getPackageName(), "global_launchflow_fabriq_002_default", "global_launchflow_fabriq_002_highlighted");
        chorusButton.setBackgroundDrawable(pbg);

        StateListDrawable pbg1 = StateDrawableFactory.getInstance(getActivity()).createStateListDrawable(getResources(), ResourceReader.getPackageName(), "global_launchflow_fabriq_002_default", "global_launchflow_fabriq_002_highlighted");
        riffButton.setBackgroundDrawable(pbg1);

        titleText.setTextColor(ThemeColors.titleColor);
    }

    /* event handler classes */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the disconnect action sends the flow back to the search step, passing true;
            // other actions are ignored.
            if (action.equals("wifi disconnected")) {
                ((LinkDeviceAddActivity) getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
            }
        }
    };
}
