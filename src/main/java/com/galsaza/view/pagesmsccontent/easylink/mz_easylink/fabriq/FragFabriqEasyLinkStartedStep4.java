/*
 * Shows the last screen of the sequence and, on Continue, either finishes the add-device activity
 * or checks Amazon Alexa sign-in for the selected device. Setup follows the Step2 and Step3
 * pattern: the layout is inflated once, then initViews, setListeners and setupContent run on each
 * onCreateView. The Continue handler reads the host's selected device; loginAlexa shows a loading
 * dialog, queries AlexaActions and, through the handler, swaps in FragAmazonAlexaReadyInfo with
 * the logged-in state. onDestroy evicts the background bitmaps that the three screens cache and
 * requests a garbage collection.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.utils.BitmapUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.AppConfig;

public class FragFabriqEasyLinkStartedStep4 extends FragEasyLinkBackBase {

    /**
     * These are static, so they are shared by all instances of this class and kept after any one
     * fragment is destroyed.
     */
    public static boolean wasLinked = false;
    public static DeviceItem linkedDevice = null;
    public static boolean wasConnected = false;

    private View rootView = null;

    private ImageView backgroundImage = null;
    private ImageView linkButton3 = null;
    private ImageView imageView4 = null;
    private ImageView imageView5 = null;
    private ImageView imageView6 = null;
    private ImageView imageView7 = null;
    private TextView titleText = null;
    private TextView descriptionText = null;
    private Button continueButton = null;
    private Resources resources = null;

    /**
     * Created with the fragment, so it posts to the looper of the constructing thread; the
     * debounce and the Alexa callbacks use it to run UI work there.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_fabriq_link_started4, null);
        initViews();
        setListeners();
        setupContent();

        return rootView;
    }

    @Override public void onResume()
    {
        super.onResume();
    }

    public void initViews()
    {
        resources = WAApplication.instance.getResources();
        backgroundImage = (ImageView) rootView.findViewById(R.id.vimg1);
        // vimg2 is bound to linkButton3 and, on tap, opens LINK_ALEXA_3.
        linkButton3 = (ImageView) rootView.findViewById(R.id.vimg2);
        imageView4 = (ImageView) rootView.findViewById(R.id.vimg4);
        imageView5 = (ImageView) rootView.findViewById(R.id.vimg5);
        imageView6 = (ImageView) rootView.findViewById(R.id.vimg6);
        imageView7 = (ImageView) rootView.findViewById(R.id.vimg7);
        titleText = (TextView) rootView.findViewById(R.id.vtxt1);
        descriptionText = (TextView) rootView.findViewById(R.id.vtxt2);
        continueButton = (Button) rootView.findViewById(R.id.vbtn1);

        titleText.setText(SkinHelper.lookupString("MUSIC ANYWHERE"));
        descriptionText.setText(SkinHelper.lookupString("Dual pairing settings mean you'll never be without your music. Wifi for at home. Bluetooth for on the go."));
        // The Continue label is the skinned adddevice_Continue text in upper case.
        continueButton.setText(SkinHelper.lookupString("adddevice_Continue").toUpperCase());

        // Set visible explicitly, as in Step2.
        imageView6.setVisibility(View.VISIBLE);
    }

    public void setListeners()
    {
        linkButton3.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v)
            {
                ((LinkDeviceAddActivity)getActivity()).showStepWithBackStack(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_3, true);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The button is disabled for 500 ms so a quick second tap cannot start a second
                // login or finish; the posted runnable turns it back on.
                continueButton.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        continueButton.setEnabled(true);
                    }
                }, 500);

                LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
                // With no selected device, the tap does nothing beyond the debounce.
                final DeviceItem deviceItem = activity.getSelectedDevice();
                if (deviceItem != null)
                {
                    // The log reads devStatus.release, so devStatus must be non-null here.
                    AppLogger.log("EZLINK", "devitem.project: "+deviceItem.project+" devitem.devStatus.release: "+deviceItem.devStatus.release);
                    // Both branches of this check run the same test: a non-blank alexa_ver
                    // together with AppConfig.alexaEnabled leads to loginAlexa, and anything else
                    // finishes the activity. For example, an empty alexa_ver finishes at once even
                    // when Alexa is enabled.
                    if (deviceItem.project != null && !TextUtils.isEmpty(deviceItem.devStatus.release))
                    {
                        if (!StringUtils.isBlank(deviceItem.devStatus.alexa_ver) && AppConfig.alexaEnabled)
                            loginAlexa(deviceItem);
                        else
                            getActivity().finish();
                    }
                    else
                    {
                        if (!StringUtils.isBlank(deviceItem.devStatus.alexa_ver) && AppConfig.alexaEnabled)
                            loginAlexa(deviceItem);
                        else
                            getActivity().finish();
                    }
                }
            }
        });
    }

    private void loginAlexa(final DeviceItem deviceItem)
    {
        // The loading dialog stays up until a callback hides it; onSuccess2 hides it at once,
        // while onError hides it only inside its posted runnable.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
        AlexaActions.getUserInfo(deviceItem, "ALEXA", new AlexaActions.AlexaCallback() {
            @Override
            public void onSuccess2(final AlexaLoginResult result)
            {
                // Hidden before msg is checked, so the dialog closes even when msg is neither
                // login nor not login.
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (handler != null)
                {
                    handler.post(new Runnable() {
                        @Override public void run()
                        {
                            // Exactly "login" gives the logged-in screen and "not login" the
                            // signed-out one; any other msg, including a different case, leaves
                            // this screen as it is. A null msg would throw here.
                            if (result.msg.equals("login"))
                                showAlexaReady(deviceItem, true);
                            else if (result.msg.equals("not login"))
                                showAlexaReady(deviceItem, false);
                        }
                    });
                }
            }
            @Override
            public void onError(int i, Exception e)
            {
                handler.post(new Runnable() {
                    @Override public void run() {
                        // A failed lookup is shown as signed out, together with a fail toast,
                        // rather than leaving the user on this screen.
                        showAlexaReady(deviceItem, false);
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Fail"));
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }
        });
    }

    private void showAlexaReady(DeviceItem deviceItem, boolean state)
    {
        // DataInfo carries the device and the container id vlink_add_frame for the new fragment;
        // setContinueFlow(true) is passed along with the sign-in state before the host replaces
        // this fragment with it.
        final FragAmazonAlexaReadyInfo alexaInfo = new FragAmazonAlexaReadyInfo();
        DataInfo info = new DataInfo();
        info.deviceItem = deviceItem;
        info.frameId = R.id.vlink_add_frame;
        alexaInfo.setDataInfo(info);
        alexaInfo.setLoggedIn(state);
        alexaInfo.setContinueFlow(true);
        ((LinkDeviceAddActivity)getActivity()).replaceFragment(alexaInfo, false);
    }

    public void setupContent()
    {
        loadImages();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void loadImages()
    {
        // Uses the same cache-then-decode pattern as the earlier screens, under the key alexa_008.
        if (rootView != null)
        {
            Bitmap backgroundBmp = WAApplication.instance.getBitmap("sourcemanage_alexa_008");
            if (backgroundBmp == null) {
                backgroundBmp = BitmapUtils.decodeRawBitmap(WAApplication.instance.getResources(), ResourceHelper.getDrawableId("sourcemanage_alexa_008"));
                WAApplication.instance.cacheBitmap("sourcemanage_alexa_008", backgroundBmp);
            }
            BitmapUtils.scaleImageView(backgroundImage, backgroundBmp, 0.5f);
            if (backgroundBmp != null) backgroundImage.setImageBitmap(backgroundBmp);
            else backgroundImage.setBackgroundColor(resources.getColor(R.color.transparent));


            // This screen's only tappable image uses alexa_button11, with bounds set to the
            // drawable's minimum size.
            Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button11);
            if (drawable != null)
            {
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                linkButton3.setBackgroundDrawable(drawable);
            }

            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (drawable  != null) imageView4.setBackgroundDrawable(drawable);
            else imageView4.setBackgroundColor(resources.getColor(R.color.transparent));

            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (drawable  != null) imageView5.setBackgroundDrawable(drawable);
            else imageView5.setBackgroundColor(resources.getColor(R.color.transparent));

            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_003_default");
            if (drawable != null) imageView6.setBackgroundDrawable(drawable);
            else imageView6.setBackgroundColor(resources.getColor(R.color.transparent));

            // imageView7 alone gets alexa_002, one place later than in Step3; any missing skin
            // drawable falls back to transparent.
            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_alexa_002");
            if (drawable != null) imageView7.setBackgroundDrawable(drawable);
            else imageView7.setBackgroundColor(resources.getColor(R.color.transparent));

            // Builds a state list from the alexa_009 default and highlighted drawables in the
            // package that ResourceReader names; on null, the button keeps its layout background.
            StateListDrawable stateDrawable = StateDrawableFactory.getInstance(getActivity()).createStateListDrawable(getResources(), ResourceReader.getPackageName(), "sourcemanage_alexa_009_default", "sourcemanage_alexa_009_highlighted");
            if (stateDrawable != null)
            {
                stateDrawable.setBounds(0, 0, stateDrawable.getMinimumWidth(), stateDrawable.getMinimumHeight());
                continueButton.setBackgroundDrawable(stateDrawable);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Evicts the cached backgrounds of Step2 (006), Step3 (007) and this screen (008), plus
        // alexa_001r, so those screens decode again if shown later; System.gc() only requests a
        // collection.
        WAApplication.instance.removeBitmap("sourcemanage_alexa_001r");
        WAApplication.instance.removeBitmap("sourcemanage_alexa_006");
        WAApplication.instance.removeBitmap("sourcemanage_alexa_007");
        WAApplication.instance.removeBitmap("sourcemanage_alexa_008");
        System.gc();
    }
}
