/*
 * Confirms that Alexa is ready on a device and leads on to the Alexa option page. onCreateView
 * inflates the layout once, then initView fills in the device name and texts and chooses the
 * visual. That visual is a skin animation resource when one exists, else a device-specific
 * drawable from AlexaDeviceUtils, else its static three-image display. Next opens
 * FragAmazonAlexaOption, either by replacing the fragment in LinkDeviceAddActivity or through
 * FragmentNavigator, depending on the link-flow flag. Each onResume shows the third image two
 * seconds later.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.ThemeColors;

import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FragAmazonAlexaLoginSuccess extends FragAmazonBase {

    private View rootView = null;
    private Resources resources = null;

    private ImageView deviceImage = null;
    private Button nextButton = null;
    private Button backButton = null;
    TextView descriptionText;
    private TextView titleText;
    private TextView deviceNameText = null;
    private ImageView settingsIcon = null;

    Animation moveAnim = null;
    Animation bounceAnim = null;
    Animation glowAnim = null;

    private ImageView firstImage = null;
    private ImageView secondImage = null;
    private ImageView thirdImage = null;

    /**
     * A static reference shared by every instance of this class, held weakly so that it does not
     * keep its target alive.
     */
    public static WeakReference<Object> sharedRef = null;
    DataInfo dataInfo = null;

    private boolean fromLinkFlow = false;

    public boolean getFromLinkFlow() {
        return this.fromLinkFlow;
    }

    /**
     * Any message delivered to this handler shows the third image. This is the same effect as the
     * delayed runnable that onResume posts through it.
     */
    private Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (thirdImage != null)
                thirdImage.setVisibility(View.VISIBLE);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Set when this instance inflates its layout and never cleared, so it stays true for any later
     * recreation of the view.
     */
    private boolean viewCreated = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once per instance, but the views are looked up again, the
        // listeners rebound and the styles reapplied on every call.
        if (rootView == null) {
            viewCreated = true;
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_login_success, null);
        }
        initView();
        bindSlots();

        initUtils();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (delayHandler != null) {
            // Each resume posts a new delayed runnable, 2000 ms out. It checks getActivity() when
            // it runs, because the fragment may have been detached during the wait, and it does
            // nothing in that case.
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (thirdImage != null)
                                    thirdImage.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }, 2000);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleText = (TextView)rootView.findViewById(R.id.vtxt1);
        firstImage = (ImageView) rootView.findViewById(R.id.vimg1);
        secondImage = (ImageView) rootView.findViewById(R.id.vimg2);
        thirdImage = (ImageView) rootView.findViewById(R.id.vimg3);
        descriptionText = (TextView)rootView.findViewById(R.id.vtxt2);
        settingsIcon = (ImageView)rootView.findViewById(R.id.alexa_setting);
        deviceImage = (ImageView) rootView.findViewById(R.id.vimg4);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        // The device name falls back to ssidName when Name is blank, as on the login pages.
        if (dataInfo != null && dataInfo.deviceItem != null) {
            String deviceName = dataInfo.deviceItem.Name;
            if (StringUtils.isBlank((deviceName)))
                deviceName = dataInfo.deviceItem.ssidName;
            if (deviceNameText != null) {
                FontManager.setTextWithStyle(deviceNameText, deviceName, 0);
            }
        }
        titleText.setText(SkinHelper.lookupString("alexa_Alexa_is_ready"));
        nextButton = (Button)rootView.findViewById(R.id.vbtn1);

        FontManager.setButtonTextWithStyle(nextButton, SkinHelper.lookupString("alexa_Next"), 0);
        if(descriptionText!=null)
        FontManager.setTextWithStyle(descriptionText,SkinHelper.lookupString("alexa_Please_press_the_Alexa_button_to_start_talking_to_Alexa_"),0);

        initPageView(rootView);

        // Prefer the skin's animations on a fresh view, then a device-specific one, else the static images
        int icon = WAApplication.instance.getResources().getIdentifier("alexa_anim_near", "drawable", WAApplication.instance.getPackageName());
        // getIdentifier returns 0 when the skin has no drawable with that name, which lets the
        // chain fall through to the next candidate.
        if (icon != 0 && viewCreated) {
            showGif(icon);
        } else {
            icon = WAApplication.instance.getResources().getIdentifier("amazon_alexa_001", "drawable", WAApplication.instance.getPackageName());
            if (icon != 0 && viewCreated)
                showGif(icon);
            else {
                // showDeviceIcons passes a null device item on the path where dataInfo is null.
                if (dataInfo != null) {
                    icon = AlexaDeviceUtils.getDeviceDrawableId(dataInfo.deviceItem);
                    if (icon != 0)
                        showGif(icon);
                    else
                        showDeviceIcons();
                } else {
                    showDeviceIcons();
                }
            }
        }
    }

    /**
     * Hides the three static images and plays the given resource in the GifView, so only one of
     * the two displays is visible.
     */
    private void showGif(int id) {
        rootView.findViewById(R.id.vimg1).setVisibility(View.GONE);
        rootView.findViewById(R.id.vimg2).setVisibility(View.GONE);
        rootView.findViewById(R.id.vimg3).setVisibility(View.GONE);

        GifView gifView = (GifView) rootView.findViewById(R.id.gif);
        gifView.setVisibility(View.VISIBLE);
        gifView.setMovieResource(id);
    }

    @Override
    public void bindSlots() {
        // Both branches build the same FragAmazonAlexaOption with the same data and flag. They
        // differ only in how it is shown: the link flow needs the activity to be a
        // LinkDeviceAddActivity, and the other branch uses dataInfo.frameId.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFromLinkFlow()) {
                    FragAmazonAlexaOption field = new FragAmazonAlexaOption();
                    field.setDataInfo(dataInfo);
                    field.setFromEasylink(getFromLinkFlow());
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(field, false);
                } else {
                    FragAmazonAlexaOption field = new FragAmazonAlexaOption();
                    field.setDataInfo(dataInfo);
                    field.setFromEasylink(getFromLinkFlow());
                    FragmentNavigator.navigate(getActivity(), dataInfo.frameId, field, false);
                }
            }
        });

        // Only bound when a back button exists. The link flow closes the activity and asks
        // AlbumInfoObservable to slide to the device list. Otherwise it shows the right page of
        // MusicContentPagersActivity, or finishes any other host activity.
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getFromLinkFlow()) {
                        getActivity().finish();
                        AlbumInfoObservable.getInstance().slideToDeviceList();
                    } else {
                        if (getActivity() instanceof MusicContentPagersActivity) {
                            ((MusicContentPagersActivity) getActivity()).showRightPage(true);
                        } else {
                            getActivity().finish();
                        }
                    }
                }
            });
        }
        if (settingsIcon != null) {
            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The device is handed over through a static setter on AlexaSettingsActivity
                    // before the start, so it must be set before startActivity runs.
                    if (dataInfo == null) return;
                    AlexaSettingsActivity.setDevice(dataInfo.deviceItem);

                    Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void initUtils() {
        applyStyle();
    }

    private void applyButtonStyle() {
        if (descriptionText != null) {
            descriptionText.setTextColor(ThemeColors.textColor);
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.textColor);
        }

        // The drawable is mutated before it is tinted, so the pressed/normal colour list does not
        // change other users of the same resource.
        Drawable d = resources.getDrawable(R.drawable.alexa_button1);
        d = SkinHelper.mutateDrawable(d);
        ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.pressedColor, ThemeColors.normalColor);
        d = SkinHelper.tintDrawableWithList(d, csl);
        nextButton.setBackground(d);

        nextButton.setTextColor(ThemeColors.buttonTextColor);
    }

    private void applyStyle() {
        applyButtonStyle();
    }

    private static HashMap<Integer, Integer> resIdMap = null;

    /**
     * Delegates to AlexaDeviceUtils, which picks the images for the three views based on the
     * device item, or on null when dataInfo is missing.
     */
    private void showDeviceIcons() {
        AlexaDeviceUtils.showSingleSuccessImage(dataInfo != null ? dataInfo.deviceItem : null, firstImage, secondImage, thirdImage);
    }

    private final int animPhaseOne = 1;
    private final int animPhaseTwo = 2;

    /**
     * When attached to an animation, this listener restarts glowAnim on the third image each time
     * that animation ends, which makes the glow repeat without end.
     */
    private Animation.AnimationListener glowEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            thirdImage.startAnimation(glowAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Restarts moveAnim on the second image at the end of the animation it listens to, which loops
     * the move.
     */
    private Animation.AnimationListener moveEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            secondImage.startAnimation(moveAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Restarts bounceAnim on the second image at the end of the animation it listens to, which
     * loops the bounce.
     */
    private Animation.AnimationListener bounceEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            secondImage.startAnimation(bounceAnim);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

}
