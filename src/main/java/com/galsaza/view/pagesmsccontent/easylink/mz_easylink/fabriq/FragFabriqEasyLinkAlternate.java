/*
 * A fallback setup step that asks the user to join the device's own Wi-Fi from the phone settings
 * and return, then checks for the device once per resume. onResume shows a loading dialog and
 * posts a 5000 ms check on handler; onPause cancels it and hides the dialog. If the check finds
 * the phone connected to a device and the registry lists at least one master device, the first one
 * is stored in WAApplication.instance.tempDevice and passed to LinkDeviceAddActivity, and Continue
 * is shown. Continue then replaces this screen with FragFabriqEasyLinkConnWiFi. onCreateView runs
 * initViews, setListeners and setupStyle in order, and setupStyle reads the text initViews set.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.storage.PasswordStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

import java.util.List;

public class FragFabriqEasyLinkAlternate extends FragEasyLinkBackBase implements View.OnClickListener {

    private View rootView = null;
    private TextView titleView = null;
    private TextView instructionText = null;
    private TextView returnText = null;
    private ImageView helpImage1 = null;
    private ImageView directImage = null;
    private ImageView helpImage2 = null;
    private PasswordStore helper;
    private Button prevButton = null;
    private Button continueButton = null;
    private RelativeLayout contentLayout = null;
    private Resources resources = null;
    View bottomBar;

    /**
     * A Handler built with no arguments binds to the Looper of the thread creating the fragment,
     * so the posted check runs on that thread; onPause drops every pending callback.
     */
    Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_alternate, null); // 通过layout文件 找到对应的View
        }


        initViews();
        setListeners();
        setupStyle();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Runs on every resume, so coming back from the system Wi-Fi settings starts a fresh
        // check.
        waitForDevice();

    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes all callbacks and messages, so the delayed check cannot touch the
        // views or getActivity after the fragment leaves the foreground.
        handler.removeCallbacksAndMessages(null);
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    private void waitForDevice()
    {
        // The dialog stays up until the posted check runs or onPause hides it.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
        // After 5000 ms the loading dialog is hidden and the connection is checked; the callback
        // is removed in onPause.
        handler.postDelayed(new Runnable() {
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false,null);
                // Only the not-connected branch hides Continue; when connected with no master
                // device, its visibility stays as it was.
                if(WifiHelper.isConnectedToDevice())
                {
                    // Only index 0 is used; when several masters are listed, the rest are ignored.
                    List<DeviceItem> masters = DeviceRegistry.getInstance().getMasterDevices();
                    if(!masters.isEmpty())
                    {

                        WAApplication.instance.tempDevice = masters.get(0); // 保存设备信息


                        ((LinkDeviceAddActivity) getActivity()).setSelectedDevice(WAApplication.instance.tempDevice);
                        continueButton.setVisibility(View.VISIBLE);
                    }

                }
                else {
                    continueButton.setVisibility(View.GONE);

                }
            }
        }, 5000);
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        bottomBar = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
        prevButton = rootView.findViewById(R.id.veasy_link_prev);
        titleView = rootView.findViewById(R.id.vtxt_title);
        titleView.setText(SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_setup")));
        // The previous button is hidden and its listener is empty, so leaving this step goes
        // through onBack.
        prevButton.setVisibility(View.INVISIBLE);

        contentLayout = rootView.findViewById(R.id.vlayout1);

        helpImage1 = rootView.findViewById(R.id.vimg1);
        instructionText = rootView.findViewById(R.id.vtxt11);
        directImage = rootView.findViewById(R.id.vimg2);
        helpImage2 = rootView.findViewById(R.id.vimg3);
        returnText = rootView.findViewById(R.id.vtxt12);
        // The template's format argument is the Device_name_header string; setupStyle later
        // searches this resolved text for that string and for the Wi-Fi Settings phrase.
        instructionText.setText(String.format(SkinHelper.lookupString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), SkinHelper.lookupString("Device_name_header")));
        returnText.setText(SkinHelper.lookupString("Return to this App to continue."));
        continueButton = rootView.findViewById(R.id.vbtn1);
        continueButton.setText(SkinHelper.lookupString("adddevice_Continue").toUpperCase());
        helper = new PasswordStore(getActivity());

        contentLayout.setVisibility(View.VISIBLE);
    }

    public void setListeners() {
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Builds a fresh FragFabriqEasyLinkConnWiFi and passes it to replaceFragment with true;
        // the cast needs LinkDeviceAddActivity as host.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入下一个fragment
                FragFabriqEasyLinkConnWiFi f = new FragFabriqEasyLinkConnWiFi();
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(f, true);
            }
        });
    }

    public void setupStyle() {
        if (bottomBar != null)
            bottomBar.setBackgroundColor(ThemeColors.footerBackgroundColor);
        {
            // Works on the text set in initViews, so it must run after initViews.
            String s = instructionText.getText().toString();
            SpannableStringBuilder style  = new SpannableStringBuilder(s);
            int color = ThemeColors.highlightTextColor;
            // indexOf finds only the first occurrence, so only that one is styled. Example: a
            // 13-character phrase starting at index 10 gives the span 10 to 23.
            int start = s.indexOf(SkinHelper.lookupString("adddevice_Wi_Fi_Settings"));
            int end   = start+SkinHelper.lookupString("adddevice_Wi_Fi_Settings").length();
            int start1 = s.indexOf(SkinHelper.lookupString("Device_name_header"));
            int end1   = start1+SkinHelper.lookupString("Device_name_header").length();

            ForegroundColorSpan spanToStyle = new ForegroundColorSpan(color);

            // end can be non-negative even when indexOf returned -1, so the start test is what
            // skips a phrase that is not found.
            if (start >= 0 && end >= 0)
                style.setSpan(spanToStyle, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A separate span object is needed because setSpan with an object already attached
            // moves it instead of adding a second copy.
            ForegroundColorSpan spanToStyle1 = new ForegroundColorSpan(color);

            if (start1 >= 0 && end1 >= 0)
                style.setSpan(spanToStyle1, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The clickable span covers the same range as the first color span and gets this
            // fragment as listener, but its own onClick opens the settings directly.
            if (start >= 0 && end >= 0)
                style.setSpan(new WifiSettingsSpan(this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // LinkMovementMethod passes touches on to ClickableSpan; without it, tapping the
            // phrase does nothing.
            instructionText.setMovementMethod(LinkMovementMethod.getInstance());
            instructionText.setText(style);
        }

        applyStyle();
    }

    public void applyStyle() {
        {
            Drawable d = SkinHelper.getDrawableByName(WAApplication.instance, 0, "launchflow_help_fabriq_001");
            if (d != null)
                helpImage1.setImageDrawable(d);
            else
                helpImage1.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        {
            // Looked up in the application bitmap cache first; on a miss, the drawable is decoded
            // and stored under the same key for later calls.
            Bitmap bm = WAApplication.instance.getBitmap("deviceaddflow_directlyconnecttips_001_fabriq");
            if (bm == null) {
                bm = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("deviceaddflow_directlyconnecttips_001_fabriq"));
                WAApplication.instance.cacheBitmap("deviceaddflow_directlyconnecttips_001_fabriq", bm);
            }

            if (bm != null)
                directImage.setImageBitmap(bm);
            else
                directImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        {
            Drawable d = SkinHelper.getDrawableByName(WAApplication.instance, 0, "launchflow_help_fabriq_002");
            if (d != null)
                helpImage2.setImageDrawable(d);
            else
                helpImage2.setBackgroundColor(resources.getColor(R.color.transparent));
        }
        {
            // 背景
            Drawable bmp = resources.getDrawable(R.drawable.alexa_button8);
            bmp =  SkinHelper.mutateDrawable(bmp);
            ColorStateList t_list = SkinHelper.createPressedColorList(config.ThemeColors.buttonNormalColor, config.ThemeColors.buttonPressedColor);
            if(t_list!=null) bmp =  SkinHelper.tintDrawableWithList(bmp,t_list);

            if ((bmp != null) && (prevButton != null))
                continueButton.setBackgroundDrawable(bmp);
        }
    }

    /**
     * Both pops are queued under one null check; popBackStack is asynchronous, so both take effect
     * afterwards.
     */
    @Override
    public void onBack() {
        if(getActivity() != null) {
            // leaves this step and the one before it
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * An inner class, so onClick can call the fragment's startActivity; updateDrawState draws the
     * range as a link in the highlight color with an underline.
     */
    class WifiSettingsSpan extends ClickableSpan implements View.OnClickListener {
        private View.OnClickListener listener;

        public WifiSettingsSpan(View.OnClickListener clicklistener) {
            listener = clicklistener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(ThemeColors.highlightTextColor);
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget) {
            // Opens the system Wi-Fi settings; returning from there resumes this fragment and
            // starts another check.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
