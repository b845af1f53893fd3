/*
 * Adjusts a light's brightness and colour. A seek bar sends a brightness percentage, and a
 * two-page pager hosts the colour and recommended child fragments. onCreateView builds the views,
 * wires the listeners, then applies the theme. onResume registers for bus events and sends a
 * status query, and onPause unregisters. Status events either move the seek bar or go to the
 * colour fragment. The lightOn field, set by power events, decides whether a brightness event
 * moves the bar or holds it at 0.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.view;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.uart.net.TcpClient;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.PageChangeListenerAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.view.custom_view.viewpager.CustomViewPager;
import com.galsaza.view.custom_view.viewpager.PagerScroller;
import com.galsaza.view.custom_view.viewpager.PagerSlidingTabStrip;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalCommands;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IOT4NormalStatus;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.ThemeColors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragIOT4NormalLightingAdjust extends FragTabBackBase {

    View header;
    TextView titleView;
    Button backButton;
    RadioGroup modeGroup;
    PagerSlidingTabStrip tabs;
    CustomViewPager pager;
    /**
     * Tracks the page index reported by onPageSelected and feeds updateModeDots.
     */
    private int currentPage = 0;
    RadioButton modeButton1;
    RadioButton modeButton2;
    FragIOT4NormalRecommended recommendedFragment;
    FragIOT4NormalColor colorFragment;
    /**
     * The array length fixes the pager at two pages, and getPageTitle returns these entries
     * unchanged.
     */
    private final String[] pageTitles = {"frag_Recommand", "frag_Color"};
    TextView brightnessLabel;
    SeekBar brightnessBar;
    /**
     * Starts true, so brightness events move the bar until a power-off event arrives.
     */
    boolean lightOn = true;
    DeviceItem device = null;
    /**
     * The time of the last brightness command actually sent, used by the 200 ms throttle in
     * sendBrightness.
     */
    private long lastSendTime = 0L;
    private long currentTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_iot4normal_lighting_adjust, null);
        }

        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        syncLightState();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        if (device == null) {
            device = WAApplication.instance.tempDevice;
        }

        header = cview.findViewById(R.id.vheader);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        brightnessBar = (SeekBar) cview.findViewById(R.id.vseek_brightness);
        brightnessLabel = (TextView) cview.findViewById(R.id.tv_brightness);
        modeGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
        modeButton1 = (RadioButton) cview.findViewById(R.id.radio_btn_1);
        modeButton2 = (RadioButton) cview.findViewById(R.id.radio_btn_2);

        String title = SkinHelper.capitalizeWords(SkinHelper.lookupString("iot_Adjustment"));
        titleView.setText(title);
        brightnessLabel.setText(SkinHelper.lookupString("iot_Brightness"));

        tabs = (PagerSlidingTabStrip) cview.findViewById(R.id.tabs);
        pager = (CustomViewPager) cview.findViewById(R.id.pager);
        pager.setOffscreenPageLimit(0);
        pager.setAdapter(new LightingPagerAdapter(FragIOT4NormalLightingAdjust.this.getChildFragmentManager()));
        tabs.setViewPager(pager);

        PagerScroller scroller = new PagerScroller(pager.getContext());
        scroller.attachTo(pager);
        pager.setCurrentItem(0);

        modeGroup.setVisibility(View.GONE);
        pager.setCanScroll(false);
        // Gives modeButton2 the selected dot at start; later page selections repaint the dots
        // through onPageSelected.
        updateModeDots(1);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends one more status query before popping this fragment off the back stack.
                syncLightState();
                FragmentNavigator.popFragment(getActivity());
            }
        });

        tabs.setOnPageChangeListener(new PageChangeListenerAdapter() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
                updateModeDots(currentPage);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });

        // A maximum of 100 makes the progress value the brightness percentage, 0 to 100.
        brightnessBar.setMax(100);
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Brightness is sent only when the finger lifts, not during the drag, and the value
            // still passes the throttle.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int brightness = seekBar.getProgress();
                sendBrightness(brightness);
            }
        });
    }

    @Override
    public void initUtils() {
        refreshTheme();
    }

    private void refreshTheme() {
        applyTheme();
    }

    /**
     * The query goes out only when the device, its DlnaService and its TCP client all exist.
     */
    private void syncLightState() {
        if (device != null) {
            DlnaService dlnaService = DlnaServiceManager.getInstance().getService(device.uuid);
            if (dlnaService != null) {
                TcpClient client = dlnaService.getTcpClient();
                if (client != null) {
                    String query = IOT4NormalCommands.buildGetStatusCommand();
                    client.send(query);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(IOT4NormalStatus event) {
        // Type 2 carries brightness, type 1 carries power state, and any type other than 3 goes to
        // the colour fragment while page 0 is showing. For example, a type 2 event with 60 moves
        // the bar to 60 when the light is on, and to 0 when it is off.
        if (event.getMessageType() == 2) {
            if (lightOn) {
                brightnessBar.setProgress(event.getPercentage());
            } else {
                brightnessBar.setProgress(0);
            }
        } else if (event.getMessageType() == 1) {
            // Power-off zeroes the bar. Power-on does not restore the level; the bar waits for the
            // next type 2 event.
            lightOn = event.getPowerOn();
            if (!lightOn) {
                brightnessBar.setProgress(0);
            }
        } else if (event.getMessageType() != 3 && 0 == pager.getCurrentItem()) {
            if (colorFragment != null) {
                colorFragment.setStatusModel(event);
                colorFragment.setUserVisibleHint(true);
            }
        }
    }

    /**
     * Sends at most one command per 200 ms, and dropped values are not retried. For example, after
     * a send at 1000, a call at 1150 is dropped (gap 150) and a call at 1200 is sent.
     */
    private void sendBrightness(int percentage) {
        this.currentTime = System.currentTimeMillis();
        if (this.currentTime - this.lastSendTime >= 200L) {
            this.lastSendTime = this.currentTime;
            if (device != null) {
                DlnaService dlnaService = DlnaServiceManager.getInstance().getService(device.uuid);
                if (dlnaService != null) {
                    TcpClient client = dlnaService.getTcpClient();
                    if (client != null) {
                        String command = IOT4NormalCommands.buildPercentageCommand(percentage);
                        client.send(command);
                    }
                }
            }
        }
    }

    // Pager adapter for recommended/color tabs
    public class LightingPagerAdapter extends FragmentPagerAdapter {
        public LightingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        public int getCount() {
            return pageTitles.length;
        }

        /**
         * Position 0 is the colour fragment and position 1 the recommended one. Each is made
         * lazily and cached in a field so onEventMessage can reach colorFragment; any other
         * position returns null.
         */
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    if (colorFragment == null) {
                        colorFragment = new FragIOT4NormalColor();
                    }
                    return colorFragment;
                }
                case 1: {
                    if (recommendedFragment == null) {
                        recommendedFragment = new FragIOT4NormalRecommended();
                    }
                    return recommendedFragment;
                }
                default: {
                    return null;
                }
            }
        }
    }

    private void applyTheme() {
        applyThemeViews();
    }

    private void applyThemeViews() {
        if (header != null) {
            header.setBackgroundColor(ThemeColors.headerBackground);
        }
        if (titleView != null) {
            titleView.setTextColor(ThemeColors.headerTextColor);
        }
        if (cview != null) {
            cview.setBackgroundColor(ThemeColors.pageBackground);
        }
        if (brightnessLabel != null) {
            brightnessLabel.setTextColor(ThemeColors.contentTextColor);
        }
        Drawable backIcon = WAApplication.instance.getResources().getDrawable(
                R.drawable.select_icon_menu_back);
        backIcon = SkinHelper.mutateDrawable(backIcon);
        ColorStateList tintList = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.secondaryColor);
        Drawable tintedIcon = SkinHelper.tintDrawableWithList(backIcon, tintList);
        if (tintedIcon != null && backButton != null) {
            backButton.setBackground(tintedIcon);
        }
        applySeekBarStyle();
    }

    /**
     * Replaces the progress drawable with three layers whose ids tell ProgressBar which layer is
     * the background, secondary progress and progress. The progress layer is a ScaleDrawable
     * anchored left that scales only in width, since -1 turns off vertical scaling.
     */
    private void applySeekBarStyle() {
        if (brightnessBar == null) {
            return;
        }
        ColorDrawable bgDrawable = new ColorDrawable(
                WAApplication.appResources.getColor(R.color.gray));
        ColorDrawable secondaryDrawable = new ColorDrawable(
                WAApplication.appResources.getColor(R.color.gray));
        ScaleDrawable progressScale = new ScaleDrawable(
                new ColorDrawable(ThemeColors.progressColor), Gravity.LEFT, 1.0F, -1.0F);

        LayerDrawable layerDrawable = new LayerDrawable(
                new Drawable[]{bgDrawable, secondaryDrawable, progressScale});
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.secondaryProgress);
        layerDrawable.setId(2, android.R.id.progress);
        // The old drawable's bounds are copied to the new one, so the bar draws at the right size
        // before the next layout pass.
        Rect bounds = brightnessBar.getProgressDrawable().getBounds();
        brightnessBar.setProgressDrawable(layerDrawable);
        brightnessBar.getProgressDrawable().setBounds(bounds);

        GradientDrawable thumbDrawable = new GradientDrawable();
        if (thumbDrawable != null) {
            thumbDrawable.setShape(GradientDrawable.OVAL);
            // The same width_12 dimension is used for both sides, so the oval thumb is a circle.
            thumbDrawable.setSize(
                    (int) WAApplication.appResources.getDimension(R.dimen.width_12),
                    (int) WAApplication.appResources.getDimension(R.dimen.width_12));
            thumbDrawable.setColor(ThemeColors.accentColor);
            brightnessBar.setThumb(thumbDrawable);
        }
    }

    /**
     * Both dot drawables are loaded once on the first updateModeDots call and then reused.
     */
    Drawable dotNormal = null;
    Drawable dotSelected = null;

    /**
     * Resets both buttons to the normal dot, then marks the button for the given position. Any
     * position other than 0 or 1, or a missing selected drawable, leaves both buttons normal.
     */
    private void updateModeDots(int position) {
        if (dotNormal == null) {
            dotNormal = SkinHelper.getDrawable("light_adjustment_dot002");
        }
        if (dotSelected == null) {
            dotSelected = SkinHelper.getDrawable("light_adjustment_dot001");
        }
        if (dotNormal != null) {
            modeButton1.setBackground(dotNormal);
            modeButton2.setBackground(dotNormal);
        }
        if (dotSelected != null) {
            if (position == 0) {
                modeButton1.setBackground(dotSelected);
            } else if (1 == position) {
                modeButton2.setBackground(dotSelected);
            }
        }
    }
}
