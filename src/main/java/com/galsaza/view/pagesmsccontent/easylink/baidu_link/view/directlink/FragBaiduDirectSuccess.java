/*
 * Shows the final "connected" step of the direct-link flow, with the device's Wi-Fi strength. When
 * the view is built, initViews asks the device for its properties and turns the reported RSSI into
 * a percentage. That percentage goes into the tip text, decides whether the weak-signal warning
 * shows, and picks the seek bar's progress image through updateStrength. Each resume calls the
 * base class deleteWifiConfiguration, and Next leaves the flow through exitToSearchOrFinish.
 * setDeviceItem must be called before the view is created, or no fetch happens and the tip keeps
 * its loading text.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.WifiHelper;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.ThemeColors;

public class FragBaiduDirectSuccess extends FragEasyLinkBackBase {
    /**
     * Inflated only once and then kept, so later onCreateView calls reuse it, though initViews
     * still runs again each time and starts a new property fetch.
     */
    private View contentView = null;
    private SeekBar strengthBar;
    private TextView strengthTip;
    private TextView weakTip;
    private Button nextButton;
    private DeviceItem deviceItem;
    /**
     * Both outcomes log and then hide the application-wide loading indicator, so the indicator is
     * cleared whether the upload worked or not.
     */
    private EmptyResultCallback uploadCallback = new EmptyResultCallback() {
        @Override
        public void onSuccess(Object obj) {
            super.onSuccess(obj);
            AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectSuccess 夏普用户信息上传成功");
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
            AppLogger.log("XIAODUZHIJIA_LINK", " FragBaiduDirectSuccess 夏普用户信息上传失败: " + e.getMessage());
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.contentView == null) {
            this.contentView = inflater.inflate(R.layout.frag_baidu_direct_success, null);
        }
        // initViews must run first: it fills the view fields that setListeners and initStyle then
        // use.
        initViews();
        setListeners();
        initStyle();
        return this.contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just the first one, so returning to this screen repeats the
        // base class Wi-Fi configuration removal.
        deleteWifiConfiguration();
    }

    public void initViews() {
        this.strengthBar = (SeekBar) this.contentView.findViewById(R.id.vseek_strength);
        this.strengthTip = (TextView) this.contentView.findViewById(R.id.wifi_strength_tip);
        this.weakTip = (TextView) this.contentView.findViewById(R.id.wifi_strength_tip_wifiweak);
        // Joins three localized lines with newlines into one warning, which stays hidden until a
        // measured quality of 50% or less is known.
        String weakTxt = SkinHelper.lookupString("adddevice_Wi_Fi_strength_is_too_low_to_guarantee_a_smooth_streaming_experience_Suggest_") + "\n" + SkinHelper.lookupString("adddevice_1_Please_move_the_device_closer_to_the_router") + "\n" + SkinHelper.lookupString("adddevice_2_Change_to_another_Wi_Fi_AP_to_connect");
        FontManager.setTextWithStyle(this.weakTip, weakTxt, -1);
        this.weakTip.setVisibility(View.INVISIBLE);
        this.nextButton = (Button) this.contentView.findViewById(R.id.btn_connect_success_next);
        // The strength template is first filled with the localized loading text and is replaced
        // only if the property fetch succeeds.
        FontManager.setTextWithStyle(this.strengthTip, String.format(SkinHelper.lookupString("adddevice_Current_Wi_Fi_strength_of_device___"), SkinHelper.lookupString("adddevice_Loading____")), 0);
        this.nextButton.setText(SkinHelper.lookupString("adddevice_Next"));
        setTitleShown(this.contentView, true);
        setNextVisible(this.contentView, false);
        setPrevVisible(this.contentView, false);
        setTitleText(this.contentView, SkinHelper.lookupString("adddevice_Connected").toUpperCase());
        DeviceItem deviceItem = getDeviceItem();
        // With no device item, no fetch starts: the tip keeps the loading text and the strength
        // bar is never restyled.
        if (deviceItem != null) {
            DeviceCommands.fetchDeviceProperty(deviceItem, new DeviceCommands.PropertyCallback() {
                @Override
                public void onSuccess(String id, DeviceProperty property) {
                    // The same quality number is shown with a percent sign, tested against the
                    // warning threshold and passed on as the bar's progress.
                    int quality = WifiHelper.rssiToQuality(property.rssi);
                    String strength = quality + "%";
                    FontManager.setTextWithStyle(FragBaiduDirectSuccess.this.strengthTip, String.format(SkinHelper.lookupString("adddevice_Current_Wi_Fi_strength_of_device___"), strength), 0);
                    // The threshold includes 50: a quality of 50 shows the warning and 51 hides
                    // it.
                    if (quality <= 50) {
                        FragBaiduDirectSuccess.this.weakTip.setVisibility(View.VISIBLE);
                    } else {
                        FragBaiduDirectSuccess.this.weakTip.setVisibility(View.INVISIBLE);
                    }
                    FragBaiduDirectSuccess.this.updateStrength(quality);
                }
                @Override
                public void onFailure(Throwable error) {

                }
            });
        }
    }

    private void updateStrength(int quality) {
        // The current bounds are saved here and put back on the new drawable at the end, so the
        // replacement takes up the same area as the old one.
        Rect rb = this.strengthBar.getProgressDrawable().getBounds();
        ColorDrawable colorDrawable = new ColorDrawable(0);
        ColorDrawable colorDrawable2 = new ColorDrawable(0);
        Drawable pDrawable = null;
        // Quality bands: 33 or less, 34 to 66, 67 to 99, and 100 or more. For example, 70 picks
        // the third image and 100 the fourth. Negative values fall into the first band.
        if (quality <= 33) {
            pDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_003_default_an");
        } else if (quality > 33 && quality <= 66) {
            pDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_004_default_an");
        } else if (quality > 66 && quality < 100) {
            pDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_1_default_an");
        } else if (quality >= 100) {
            pDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_005_default_an");
        }
        // A horizontal scale of 1.0 lets the drawn width follow the drawable's level, and -1
        // leaves the height unscaled.
        ScaleDrawable pd = new ScaleDrawable(pDrawable, 3, 1.0f, -1.0f);
        // Two transparent layers sit under the chosen image, so only the image is visible.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{colorDrawable, colorDrawable2, pd});
        // These ids are what the seek bar uses to tell its layers apart; changing them changes
        // which layer it treats as progress.
        layerDrawable.setId(0, 16908288);
        layerDrawable.setId(1, 16908303);
        layerDrawable.setId(2, 16908301);
        this.strengthBar.setVisibility(View.VISIBLE);
        // The bar is made visible and given its progress before the new drawable is attached, and
        // the drawable then takes the saved bounds.
        this.strengthBar.setProgress(quality);
        this.strengthBar.setProgressDrawable(layerDrawable);
        this.strengthBar.getProgressDrawable().setBounds(rb);
    }

    public void setListeners() {
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragBaiduDirectSuccess.this.goNext();
            }
        });
    }

    public void initStyle() {
        applyStyle();
    }

    private void applyStyle() {
        this.strengthTip.setTextColor(ThemeColors.tipTextColor);
        this.weakTip.setTextColor(ThemeColors.tipTextColor);
        setStepBackground(this.contentView, new ColorDrawable(ThemeColors.stepBackgroundColor));
        setTitleColor(this.contentView, ThemeColors.titleTextColor);
        this.nextButton.setTextColor(ThemeColors.buttonTextColor);
        // The shared button background is passed through mutateDrawable before tinting, then
        // tinted with a list that pairs the normal and pressed button colors.
        Drawable btnNormal = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        Drawable drawable = SkinHelper.tintDrawableWithList(btnNormal, SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor));
        this.nextButton.setBackground(drawable);
    }

    @Override
    public void goBack() {
        super.goBack();
    }

    @Override
    public void goNext() {
        super.goNext();
        // The activity check keeps exitToSearchOrFinish from running once the fragment is no
        // longer attached.
        if (getActivity() != null) {
            exitToSearchOrFinish();
        }
    }
}
