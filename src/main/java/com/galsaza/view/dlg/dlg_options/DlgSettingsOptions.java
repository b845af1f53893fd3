/*
 * Builds the device settings menu from a skin string array and shows it as a full-width popup at
 * the top of the anchor's window, headed by the current device's name. Each entry string becomes a
 * DlgPopupOptionsItemBase. Taps reach OptionClickBridge, which calls back into this class to open
 * a local setting page or the alias screen, or to start an internet check. That check leads to the
 * Alexa login check or to the Spotify status request. The popup lives in a static field that each
 * new instance replaces, and follow-up work is posted on this object's Handler.
 */
package com.galsaza.view.dlg.dlg_options;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.spotify.SpotifyCommands;
import com.galsaza.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesdevcenter.local.LocalSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;

public class DlgSettingsOptions {
    /**
     * Static flags shared by every instance. OptionClickBridge starts the matching network check
     * only while its flag is true, and a 5000 ms Timer sets a flag back to true.
     */
    static boolean alexaCooldown = true;
    static boolean discoveryCooldown = true;

    Context context = null;
    private List<DlgPopupOptionsItemBase> options = new ArrayList<>();
    private DeviceItem deviceItem;
    /**
     * Static, so a new instance overwrites any earlier popup, and show always uses the one created
     * last.
     */
    public static SettingsPopupWindow settingsPopup = null;
    /**
     * Made with the no-argument constructor, so it posts to the looper of the thread that built
     * this object.
     */
    Handler handler = new Handler();

    /**
     * Set to true only by openAliasSetting when AppConfig.aliasFromOption holds, and never reset
     * in this class.
     */
    public boolean fromOption = false;

    public DlgSettingsOptions(Context context, DeviceItem deviceItem) {
        this.context = context;
        this.deviceItem = deviceItem;
        // Options have to be loaded before the popup is created, because the popup's adapter is
        // built from this same list.
        loadOptions();
        settingsPopup = new SettingsPopupWindow(context, options);
    }

    private void loadOptions() {
        String[] pureItems = SkinHelper.getStringArray("devicemanage_devicehome_setting_pure");
        // A missing or empty array leaves options empty, so the popup shows only its header row.
        if (pureItems == null || pureItems.length == 0) {
            return;
        }
        for (String pureItem : pureItems) {
            DlgPopupOptionsItemBase item = parseOption(pureItem);
            if (item != null) {
                options.add(item);
            }
        }
    }

    /**
     * Splits an entry on colons into icon, looked-up name, numeric status and type. For example,
     * "ic_a:key_b:1:rename" gives icon "ic_a", the string for "key_b", status 1 and type "rename".
     * Fields after the fourth are ignored, and missing trailing fields keep their defaults. When
     * StringUtils.isBlank accepts the entry, null is returned and loadOptions skips it.
     */
    private DlgPopupOptionsItemBase parseOption(String old) {
        DlgPopupOptionsItemBase item = null;
        if (!StringUtils.isBlank(old)) {
            String[] args = old.split(":");
            // split drops trailing empty strings, so an entry made only of colons, such as "::",
            // gives zero parts and returns null.
            if (args.length == 0) {
                return item;
            }
            item = new DlgPopupOptionsItemBase();
            for (int i = 0, iLen = args.length; i < iLen; i++) {
                String val = args[i];

                if (0 == i) {
                    item.icon = val;
                } else if (1 == i) {
                    item.name = SkinHelper.lookupString(val);
                } else if (2 == i) {
                    // A non-numeric third field throws NumberFormatException, which goes up
                    // through loadOptions and out of the constructor.
                    item.status = Integer.parseInt(val);
                } else if (3 == i) {
                    item.type = val;
                }
            }
        }
        return item;
    }

    public void onFirstToggle(boolean isOpen, boolean animated) {
    }

    public void onSecondToggle(boolean isOpen, boolean animated) {
    }

    public void onThirdToggle(boolean isOpen, boolean animated) {
    }

    public void onFourthToggle(boolean isOpen, boolean animated) {
    }

    public void show(View anchor) {
        showPopup(anchor);
    }

    private void showPopup(View anchor) {
        settingsPopup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        // The item listener is set after showing. This rebinds the shared popup to this instance,
        // so taps act on the DlgSettingsOptions that last called show.
        settingsPopup.setItemListener(OptionClickBridge.create(this));
    }

    final void onClosed() {
    }

    /**
     * The type Setting pop up window.
     */
    public static class SettingsPopupWindow extends PopupWindow {


        private Context context = null;
        private View contentView = null;
        private RecyclerView recyclerView = null;
        private View headerView = null;
        private TextView nameLabel;
        private List<DlgPopupOptionsItemBase> options;
        private DlgDevSettingOption_2_Adapter adapter;

        OnOptionClickListener itemListener = null;

        public interface OnOptionClickListener {
            void onOptionSelected(int position, DlgPopupOptionsItemBase item);
        }

        /**
         * setContentView must come before initViews, which looks up views inside contentView.
         * initViews must come before bindListeners, which needs the adapter that initViews
         * creates.
         */
        public SettingsPopupWindow(Context context, List<DlgPopupOptionsItemBase> options) {
            super(context);
            this.context = context;
            this.options = options;
            contentView = LayoutInflater.from(context).inflate(R.layout.layout_dlg_settings, null);
            setContentView(contentView);
            initViews();
            bindListeners();

            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setOutsideTouchable(false);
            this.setFocusable(true);
            this.setBackgroundDrawable(new ColorDrawable(0xFF000000));
            this.setAnimationStyle(R.style.dlg_favorite_anim_style);
        }

        private void initViews() {
            recyclerView = (RecyclerView) contentView.findViewById(R.id.vlist);

            // The header row holds the device name and a back button. Added as the adapter's
            // header, it sits above all option rows.
            headerView = LayoutInflater.from(context).inflate(R.layout.item_devicename_layout, null);
            nameLabel = headerView.findViewById(R.id.vname);
            headerView.findViewById(R.id.vprev).setOnClickListener(OptionClickListener.create(this));

            refreshName();

            adapter = new DlgDevSettingOption_2_Adapter(options);
            adapter.addHeaderView(headerView);


            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
        }

        public void refreshName() {
            // Reads the app-wide temp device, not the DeviceItem given to DlgSettingsOptions, and
            // shows an empty name when there is none.
            DeviceItem deviceItem = WAApplication.instance.tempDevice;
            if (nameLabel != null) {
                if (deviceItem != null) {
                    FontManager.setTextWithStyle(nameLabel, deviceItem.Name, Typeface.BOLD);
                } else {
                    nameLabel.setText("");
                }
            }
        }

        private void bindListeners() {
            adapter.setOnItemClickListener(OptionItemClickListener.create(this));
        }

        public void setItemListener(OnOptionClickListener onOptionClickListener) {
            itemListener = onOptionClickListener;
        }

        /** A tapped option row goes to the item listener that the dialog set. */
        static void onItemSelected(SettingsPopupWindow window, BaseQuickAdapter adapter, View view, int position) {
            // Positions outside the options list are dropped, so a tap never reads past the end of
            // the list.
            if (window.itemListener != null && position >= 0 && position < window.options.size()) {
                window.itemListener.onOptionSelected(position, window.options.get(position));
            }
        }

        /** The header's back button closes the popup. */
        static void onOptionClick(SettingsPopupWindow window, View view) {
            window.dismiss();
        }
    }

    /**
     * context must be an Activity, because it is cast for showLoading. The loading indicator is
     * shown and a URL from the skin strings is fetched. Success goes on to the Alexa login check,
     * which leaves the indicator up until PopupOptionsCallbacks hides it. Failure hides the
     * indicator here and opens LinkDeviceAddActivity with the wifi_nointernet and form_setting
     * extras.
     */
    void checkNetworkForAlexa(DlgPopupOptionsItemBase item) {
        String url = SkinHelper.lookupString("http_check_wifi_internet");
        WAApplication.instance.showLoading((Activity) context, true, null);
        HttpClient2.getInstance().get(url, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.d("HAVNETWORK", "有网络");
                startAlexaFlow(item, DlgSettingsOptions.this);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("HAVNETWORK", "无网络");
                WAApplication.instance.showLoading((Activity) context, false, null);
                Intent it = new Intent(context, LinkDeviceAddActivity.class);
                it.putExtra("wifi_nointernet", false);
                it.putExtra("form_setting", true);
                context.startActivity(it);
            }
        });
    }

    /**
     * Same probe as checkNetworkForAlexa, but success asks the device for its Spotify status
     * instead, and SpotifyStatusCallback then hides the indicator.
     */
    void checkNetworkForDiscovery(DlgPopupOptionsItemBase item) {
        WAApplication.instance.showLoading((Activity) context, true, null);
        String url = SkinHelper.lookupString("http_check_wifi_internet");
        HttpClient2.getInstance().get(url, new HttpClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.d("HAVNETWORK", "有网络");
                startDiscovery(item, DlgSettingsOptions.this);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("HAVNETWORK", "无网络");
                WAApplication.instance.showLoading((Activity) context, false, null);
                Intent it = new Intent(context, LinkDeviceAddActivity.class);
                it.putExtra("wifi_nointernet", false);
                it.putExtra("form_setting", true);
                context.startActivity(it);
            }
        });
    }

    /**
     * This and the next two launchers all open LinkDeviceAddActivity with form_setting set to
     * true. They differ only in which flag extra, set to false, is added.
     */
    final void openAlexaSetup() {
        Intent it = new Intent(context, LinkDeviceAddActivity.class);
        it.putExtra("ALEXA_SETUP", false);
        it.putExtra("form_setting", true);
        context.startActivity(it);
    }

    void openAlexaSetupWithProfile(AlexaProfileInfo alexaProfileInfo) {
        Intent it = new Intent(context, LinkDeviceAddActivity.class);
        it.putExtra("ALEXA_SPLASH", false);
        it.putExtra("form_setting", true);
        // The profile is passed as a JSON string made by GsonUtil.
        it.putExtra("ALEXA_PROFILEINFO", GsonUtil.toJson(alexaProfileInfo));
        context.startActivity(it);
    }

    final void openSpotifySetup() {
        Intent it = new Intent(context, LinkDeviceAddActivity.class);
        it.putExtra("spotify_login", false);
        it.putExtra("form_setting", true);
        context.startActivity(it);
    }

    /**
     * Opens LocalSettingActivity with the option's name as the title and the fragment class as a
     * Serializable extra. The current temp device is wrapped in a DataInfo only when one exists.
     */
    void openLocalSetting(DlgPopupOptionsItemBase item, Class<? extends Fragment> clazz) {
        Intent it = new Intent(context, LocalSettingActivity.class);
        it.putExtra("form_setting", true);
        DeviceItem deviceItem = WAApplication.instance.tempDevice;
        if (deviceItem != null) {
            DataInfo dataInfo = new DataInfo();
            dataInfo.deviceItem = deviceItem;
            it.putExtra("data_info", dataInfo);
        }
        it.putExtra("setting_title", item.name);
        it.putExtra("setting_fragment", clazz);
        context.startActivity(it);
    }

    /**
     * Both callback roles are filled by this instance: settings supplies the handler, the context
     * and the launchers, and target receives the delayed onClosed.
     */
    private void startDiscovery(DlgPopupOptionsItemBase item, DlgSettingsOptions target) {
        SpotifyCommands.requestSpotifyStatus(WAApplication.instance.tempDevice, new SpotifyStatusCallback(this, target, item));
    }

    private void startAlexaFlow(DlgPopupOptionsItemBase item, DlgSettingsOptions target) {
        AlexaManager.checkLoginStatus(WAApplication.instance.tempDevice, new PopupOptionsCallbacks(this, target, item));
    }

    final void openAliasSetting() {
        Intent it;
        if (AppConfig.aliasFromOption) {
            fromOption = true;
            it = new Intent(context, AliasSettingActivity.class);
            it.putExtra("fromOption", fromOption);
            context.startActivity(it);
        } else {
            it = new Intent(context, AliasSettingActivity.class);
            context.startActivity(it);
        }
    }

}
