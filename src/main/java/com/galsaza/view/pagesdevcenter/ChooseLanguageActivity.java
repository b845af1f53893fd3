/*
 * Lists the languages a device supports and switches the device to the one the user taps. The
 * static currentDevice supplies a bitmask of supported languages and the current language code;
 * loadLanguages turns the mask into display names and picks the entry to highlight. A single map,
 * filled by buildLanguageMap, translates device codes to display names and back. A tap on a
 * different entry sends that entry's code through DeviceCommands for the device in
 * WAApplication.instance.tempDevice. On success, the highlight and currentDevice.language are
 * updated.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.adapter.LanguageAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.flags.Capability;
import com.galsaza.model.flags.CapabilityUtil;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseLanguageActivity extends Activity {
    /**
     * Never assigned in this class; it is read during onCreate, and its language field is updated
     * after a successful change.
     */
    public static DeviceProperty currentDevice;
    Handler handler = new Handler();
    LanguageAdapter languageAdapter;
    private Button backButton = null;
    private RelativeLayout contentLayout = null;
    private ListView listView = null;
    private ArrayList<String> languageNames;
    private HashMap<String, String> nameToCode;
    private Resources resources = null;
    private TextView titleView = null;
    private String currentLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dev_content);
        this.resources = WAApplication.instance.getResources();
        initViews();
        setListeners();
        setupView();
    }

    public void initViews() {
        this.backButton = (Button) findViewById(R.id.vback);
        this.titleView = (TextView) findViewById(R.id.vtitle);
        this.listView = (ListView) findViewById(R.id.vlist);
        this.contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
        this.titleView.setText(SkinHelper.lookupString("devicelist_Change_the_device_language").toUpperCase());
        // The map must be built before loadLanguages, which uses it through getLanguageName to
        // find the current entry.
        buildLanguageMap();
        loadLanguages();
        this.languageAdapter = new LanguageAdapter(this);
        this.languageAdapter.setItems(this.languageNames);
        this.languageAdapter.setSelectedItem(this.currentLanguage);
        this.listView.setAdapter(this.languageAdapter);
    }

    private void loadLanguages() {
        // With no device or a zero mask, both languageNames and currentLanguage stay null, and the
        // adapter is given null items.
        if (!(currentDevice == null || currentDevice.languages == 0)) {
            Capability cap = new Capability(currentDevice.languages);
            this.languageNames = new ArrayList<>();
            // Feature indexes 1, 2, 3, 5, 6, 7 and 8 are checked in this order, so the list order
            // is fixed whatever the mask; index 4 is not checked.
            if (CapabilityUtil.hasModeFeature(cap, 1)) {
                this.languageNames.add(SkinHelper.lookupString("content_Chinese"));
            }
            if (CapabilityUtil.hasModeFeature(cap, 2)) {
                this.languageNames.add(SkinHelper.lookupString("content_English"));
            }
            if (CapabilityUtil.hasModeFeature(cap, 3)) {
                this.languageNames.add(SkinHelper.lookupString("content_German"));
            }
            if (CapabilityUtil.hasModeFeature(cap, 5)) {
                this.languageNames.add(SkinHelper.lookupString("content_Spanish"));
            }
            if (CapabilityUtil.hasModeFeature(cap, 6)) {
                this.languageNames.add(SkinHelper.lookupString("content_French"));
            }
            if (CapabilityUtil.hasModeFeature(cap, 7)) {
                this.languageNames.add(SkinHelper.lookupString("content_Portuguese"));
            }
            if (CapabilityUtil.hasModeFeature(cap, 8)) {
                this.languageNames.add(SkinHelper.lookupString("content_Italian"));
            }
            // With at most one language bit, the highlight comes from the mask itself. Otherwise
            // the device's language code is turned into a display name through the map, e.g. en_us
            // gives the string for content_English.
            if (isSingleBit(currentDevice.languages)) {
                this.currentLanguage = languageDisplayName(currentDevice);
            } else {
                this.currentLanguage = getLanguageName(currentDevice.language);
            }
        }
    }

    public void setListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseLanguageActivity.this.finish();
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                ArrayList<String> items = ChooseLanguageActivity.this.languageAdapter.getItems();
                String curLang = ChooseLanguageActivity.this.languageAdapter.getSelectedItem();
                // Nothing is sent when the list is empty, when the adapter reports no highlighted
                // entry, or when the tapped entry is the highlighted one.
                if (items != null && items.size() != 0 && !StringUtils.isBlank(curLang)) {
                    String lang = items.get(pos);
                    if (!curLang.equals(lang)) {
                        // The tapped display name is turned back into its device code through the
                        // reverse entries of the map, e.g. the English name gives en_us.
                        ChooseLanguageActivity.this.setDeviceLanguage(ChooseLanguageActivity.this.nameToCode.get(lang), lang);
                    }
                }
            }
        });
    }

    private void setDeviceLanguage(final String lang, final String language) {
        if (WAApplication.instance.tempDevice != null) {
            // The delayed task below also hides the loading indicator after five seconds, so it is
            // removed even if neither callback runs.
            WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("content_Settings") + "...");
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(ChooseLanguageActivity.this, false, null);
                }
            }, 5000);
            // The request goes to tempDevice, while currentDevice is the object whose language
            // field is updated on success.
            DeviceCommands.sendGStringRequest(WAApplication.instance.tempDevice, lang, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    super.onSuccess(obj);
                    ChooseLanguageActivity.this.languageAdapter.setSelectedItem(language);
                    ChooseLanguageActivity.this.languageAdapter.notifyDataSetChanged();
                    // Stores the code, not the display name, which is the form getLanguageName
                    // expects.
                    ChooseLanguageActivity.currentDevice.language = lang;
                    WAApplication.instance.showLoading(ChooseLanguageActivity.this, false, null);
                    WAApplication.instance.showToast(ChooseLanguageActivity.this, true, SkinHelper.lookupString("devicelist_Successfully_Set"));
                }

                @Override
                public void onFailure(Exception excetion) {
                    super.onFailure(excetion);
                    WAApplication.instance.showLoading(ChooseLanguageActivity.this, false, null);
                    WAApplication.instance.showToast(ChooseLanguageActivity.this, true, SkinHelper.lookupString("devicelist_Set_fail"));
                }
            });
        }
    }

    public void setupView() {
        applyTheme();
    }

    private void applyTheme() {
        this.contentLayout.setBackgroundResource(R.drawable.global_backgound);
        // Dividers use the app's color_3f3f3f at a height of 2 pixels, read from the application
        // Resources saved in onCreate.
        this.listView.setDivider(new ColorDrawable(this.resources.getColor(R.color.color_3f3f3f)));
        this.listView.setDividerHeight(2);
    }

    /** True when the mask is zero or has exactly one of the low 15 bits set. */
    private boolean isSingleBit(int val) {
        if (val == 0) {
            return true;
        }
        for (int i = 0; i < 15; i++) {
            // For example, 4 matches at i = 2 and returns true, while 6 matches no single shift
            // and returns false; bits 15 and above never match.
            if (val == (1 << i)) {
                return true;
            }
        }
        return false;
    }

    private String languageDisplayName(DeviceProperty deviceProperty) {
        if (deviceProperty == null) {
            return null;
        }
        String lang = deviceProperty.language;
        // Several bits mean several languages, so the mask cannot name the current one and the raw
        // code string is returned.
        if (!isSingleBit(deviceProperty.languages)) {
            return lang;
        }
        // Returns the name of the first feature index found, in the same order as loadLanguages,
        // and falls back to the raw language string when none is found, including for a zero mask.
        Capability cap = new Capability(deviceProperty.languages);
        if (CapabilityUtil.hasModeFeature(cap, 1)) {
            return SkinHelper.lookupString("content_Chinese");
        }
        if (CapabilityUtil.hasModeFeature(cap, 2)) {
            return SkinHelper.lookupString("content_English");
        }
        if (CapabilityUtil.hasModeFeature(cap, 3)) {
            return SkinHelper.lookupString("content_German");
        }
        if (CapabilityUtil.hasModeFeature(cap, 5)) {
            return SkinHelper.lookupString("content_Spanish");
        }
        if (CapabilityUtil.hasModeFeature(cap, 6)) {
            return SkinHelper.lookupString("content_French");
        }
        if (CapabilityUtil.hasModeFeature(cap, 7)) {
            return SkinHelper.lookupString("content_Portuguese");
        }
        return CapabilityUtil.hasModeFeature(cap, 8) ? SkinHelper.lookupString("content_Italian") : lang;
    }

    private String getLanguageName(String code) {
        if (code == null || code.length() == 0) {
            return null;
        }
        // Used with a device code as the key; a code not in the map gives null.
        return this.nameToCode.get(code);
    }

    // maps both directions: device code -> display name and display name -> device code
    private void buildLanguageMap() {
        // Lookups in both directions rely on no display name being equal to any of the seven
        // codes, since both kinds of key share this one map.
        this.nameToCode = new HashMap<>();
        this.nameToCode.put("zh_cn", SkinHelper.lookupString("content_Chinese"));
        this.nameToCode.put("en_us", SkinHelper.lookupString("content_English"));
        this.nameToCode.put("Ger_de", SkinHelper.lookupString("content_German"));
        this.nameToCode.put("spanish", SkinHelper.lookupString("content_Spanish"));
        this.nameToCode.put("french", SkinHelper.lookupString("content_French"));
        this.nameToCode.put("portuguese", SkinHelper.lookupString("content_Portuguese"));
        this.nameToCode.put("italian", SkinHelper.lookupString("content_Italian"));
        this.nameToCode.put(SkinHelper.lookupString("content_Chinese"), "zh_cn");
        this.nameToCode.put(SkinHelper.lookupString("content_English"), "en_us");
        this.nameToCode.put(SkinHelper.lookupString("content_German"), "Ger_de");
        this.nameToCode.put(SkinHelper.lookupString("content_Spanish"), "spanish");
        this.nameToCode.put(SkinHelper.lookupString("content_French"), "french");
        this.nameToCode.put(SkinHelper.lookupString("content_Portuguese"), "portuguese");
        this.nameToCode.put(SkinHelper.lookupString("content_Italian"), "italian");
    }
}
