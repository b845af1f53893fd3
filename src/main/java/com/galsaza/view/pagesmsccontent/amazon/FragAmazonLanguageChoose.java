/*
 * Lets the user choose the Alexa language for a device. The page loads the supported locales with
 * en-GB moved to the top, shows them in LanguageAdapter, and asks the device for its current
 * locale so it can highlight it. Continue sends the newly picked locale after a confirmation
 * dialog, or proceeds directly when nothing new was picked. After a successful send, the continue
 * flow moves on to the far-field login-success page; otherwise the activity is finished. The
 * "form_setting" argument marks entry from settings and changes the back arrow, the button label
 * and the tips text.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLanguage;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.ConfirmDialog3;
import com.galsaza.view.pagesmsccontent.easylink.FragEasySpeakerBase;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class FragAmazonLanguageChoose extends FragEasySpeakerBase {
    private ListView languageList;
    private TextView hintText;
    private TextView tipsText,deviceNameText;
    private Button continueButton;
    private ImageView backImage, settingImage;
    /**
     * Created in loadLanguages; the fetchCurrentLanguage callback relies on it existing by the
     * time the device replies.
     */
    LanguageAdapter adapter;
    boolean fromSettings;
    /**
     * Both stay empty until the user taps a row; an empty selectedLocale means Continue sends
     * nothing.
     */
    String selectedLocale = "", selectedLanguageName = "";
    /**
     * When nothing was set, initViews builds a default from the application's tempDevice and the
     * link frame id.
     */
    DataInfo dataInfo;
    private boolean continueFlow = false;


    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }


    public void setContinueFlow(boolean continueFlow) {
        this.continueFlow = continueFlow;
    }

    public boolean isContinueFlow() {
        return continueFlow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_amazon_chooselanguage, null);
        }

        // fromSettings is read before initViews, which uses it for the back arrow and button
        // label; it stays false when there are no arguments.
        Bundle b = getArguments();
        if (b != null) {
            fromSettings = b.getBoolean("form_setting");
        }

        // Order matters: initViews assigns the views that bindListeners, setupLayout and
        // loadLanguages dereference.
        initViews();
        bindListeners();
        setupLayout();
        loadLanguages();
        return rootView;
    }

    private void loadLanguages() {
        // The returned list is edited in place: entries are removed and reinserted before it is
        // handed to the adapter.
        List<AlexaLanguage> langs = AlexaDeviceUtils.getAlexaLocales();

        // Move en-GB to the top of the list
        AlexaLanguage enGB = null;
        int size = langs.size();
        // Walks backwards so remove(i) never shifts an index not yet visited. Example: [fr-FR,
        // en-GB, de-DE] becomes [fr-FR, de-DE], then [en-GB, fr-FR, de-DE]. If several entries are
        // en-GB, all are removed and only the lowest-index one is reinserted.
        for (int i = size - 1; i >= 0; i--) {
            AlexaLanguage lang = langs.get(i);
            if ("en-GB".equals(lang.code)) {
                enGB = langs.remove(i);
            }
        }
        if (enGB != null) {
            langs.add(0, enGB);
        }

        adapter = new LanguageAdapter();
        languageList.setAdapter(adapter);
        // The adapter is attached before its list is set; getCount returns 0 while the list is
        // null.
        adapter.setLanguages(langs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the adapter exists when the device's current locale is
        // highlighted.
        fetchCurrentLanguage();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        languageList = (ListView) rootView.findViewById(R.id.vlist_lan);
        hintText = (TextView) rootView.findViewById(R.id.txt_hint);
        deviceNameText = (TextView) rootView.findViewById(R.id.device_name);
        settingImage = (ImageView) rootView.findViewById(R.id.alexa_setting);
        backImage = (ImageView) rootView.findViewById(R.id.alexa_back);
        continueButton = (Button) rootView.findViewById(R.id.vbtn_continue);
        // INVISIBLE rather than GONE, so the header keeps its layout when the arrow is hidden
        // outside settings.
        backImage.setVisibility(fromSettings ? View.VISIBLE : View.INVISIBLE);


        tipsText = (TextView) rootView.findViewById(R.id.vtips);

        hintText.setText(SkinHelper.lookupString("alexa_Choose_a_language_for_Alexa_"));
        continueButton.setText(SkinHelper.lookupString(fromSettings ? "alexa_Done" : "alexa_Continue"));

        // This default is also what fetchCurrentLanguage and applyLanguage send requests to.
        if (dataInfo == null) {
            dataInfo = new DataInfo();
            dataInfo.deviceItem = WAApplication.instance.tempDevice;
            dataInfo.frameId = R.id.vlink_add_frame;
        }
        String deviceName = SkinHelper.lookupString("devicelist_Alexa_language");
        FontManager.setTextWithStyle(deviceNameText, deviceName, Typeface.BOLD);

    }

    public void bindListeners() {
        languageList.setOnItemClickListener((parent, view, position, id) -> {
            Object item = adapter.getItem(position);
            if (item != null && item instanceof AlexaLanguage) {
                AlexaLanguage lang = (AlexaLanguage) item;
                String code = lang.code;
                // Tapping the row that is already selected changes nothing. A new tap records both
                // the code and the display name, which the confirmation dialog shows.
                if (!code.equals(selectedLocale)) {
                    selectedLocale = code;
                    selectedLanguageName = lang.name;
                    adapter.setSelectedCode(selectedLocale);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        continueButton.setOnClickListener(v -> onContinueClicked());
        // From settings the whole activity closes; in the setup flow only this page is popped off
        // the back stack.
        backImage.setOnClickListener(v -> {
            if (getActivity() != null) {
                if (fromSettings) {
                    getActivity().finish();
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
    }

    private void applyLanguage() {
        String locale = selectedLocale;

        // An empty locale sends nothing and shows no loading indicator.
        if (!TextUtils.isEmpty(locale)) {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("adddevice_Setting____"));
            // The loading indicator is hidden on both outcomes, but only success moves on; a
            // failure leaves the user on this page to try again.
            AlexaActions.sendAlexaCommand(dataInfo.deviceItem, locale, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    onLanguageApplied(dataInfo.deviceItem);
                }

                @Override
                public void onFailure(Exception error) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    }

    private void onLanguageApplied(DeviceItem device) {
        // The continue flow requires LinkDeviceAddActivity and replaces this page with the
        // far-field success page; outside that flow the activity is simply finished.
        if (isContinueFlow()) {
            if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                FragAmazonAlexaLoginSuccess_FarField f = new FragAmazonAlexaLoginSuccess_FarField();
                f.setDataInfo(dataInfo);
                f.setEnabled(isContinueFlow());
                ((LinkDeviceAddActivity)getActivity()).replaceFragment(f, false);
            }
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public void setupLayout() {
        applyTheme();

        LinearLayout devNameLayout = (LinearLayout) rootView.findViewById(R.id.ll_devname);
        if(devNameLayout!=null){
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)devNameLayout.getLayoutParams();
            param.addRule(RelativeLayout.CENTER_IN_PARENT);
            devNameLayout.setLayoutParams(param);
        }
    }

    private void applyTheme() {
        Drawable bkg = null;
        if (AppConfig.solidBackground) {
            bkg = new ColorDrawable(ThemeColors.background);
        } else {
            bkg = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }
        if (bkg != null) {
            rootView.setBackground(bkg);
        }

        if(deviceNameText!=null)
            deviceNameText.setTextColor(ThemeColors.textColor);

        if(settingImage!=null)
            settingImage.setVisibility(View.GONE);


        if (hintText != null) {
            hintText.setTextColor(ThemeColors.textColor);
        }

        if (continueButton != null) {
            // The button background comes from a state drawable built from the primary and
            // secondary theme colours.
            continueButton.setBackground(SkinHelper.getStateDrawable("alexa_button1", ThemeColors.primaryColor, ThemeColors.secondaryColor));
        }
        if (tipsText != null) {
            // The tip that the choice can be changed later is hidden when the page was opened from
            // settings.
            tipsText.setVisibility(fromSettings ? View.INVISIBLE : View.VISIBLE);
            tipsText.setText(SkinHelper.lookupString("adddevice_You_can_change_your_choice_later_from_the_speaker_s_settings_menu"));
        }
    }


    private void fetchCurrentLanguage() {
        // These checks run before the loading indicator is shown, so an early return never leaves
        // a spinner on screen.
        if (dataInfo == null) {
            return;
        }
        if (dataInfo.deviceItem == null) {
            return;
        }
        WAApplication.instance.showLoading(getActivity(), true, "");
        AlexaActions.getAlexaDevices(dataInfo.deviceItem, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object data) {
                WAApplication.instance.showLoading(getActivity(), false, null);

                if (data == null) {
                    return;
                }

                HttpResponse resp = (HttpResponse) data;
                if (resp == null) {
                    return;
                }

                // The response body is taken as the locale code. It becomes originalLocale and is
                // highlighted, but selectedLocale is not set, so pressing Continue without a tap
                // takes the already-active path.
                String locale = resp.body;
                if (locale == null) {
                    return;
                }

                originalLocale = locale;
                adapter.setSelectedCode(locale);
            }

            @Override
            public void onFailure(Exception error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * Stays empty until the device reports its locale; onContinueClicked compares the user's
     * selection against it.
     */
    private String originalLocale = "";

    final void onContinueClicked() {
        if (getActivity() == null) {
            return;
        }
        if (dataInfo == null) {
            return;
        }

        final String locale = selectedLocale;
        String langName = selectedLanguageName;

        // The dialog appears only for a non-empty selection that differs from the device's locale.
        // Example: original "de-DE" and selected "fr-FR" opens the dialog; selected "" or "de-DE"
        // goes straight to onLanguageApplied.
        if (!originalLocale.equals(selectedLocale) && !selectedLocale.equals("")) {
            final ConfirmDialog3 dlg = new ConfirmDialog3(getActivity());
            dlg.setMessage(SkinHelper.lookupString("adddevice_Are_you_sure_"));
            dlg.setDetail(langName);
            dlg.setButtons(SkinHelper.lookupString("alexa_Cancel"), SkinHelper.lookupString("adddevice_Yes__change"));

            dlg.setListener(new ConfirmDialog3.ConfirmListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // applyLanguage reads selectedLocale when the user confirms, not the locale
                    // captured when the dialog opened.
                    applyLanguage();
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });

            dlg.show();
        } else {
            // the selected language is already active
            onLanguageApplied(dataInfo.deviceItem);
        }
    }


    /**
     * Highlights the row whose code equals selectedCode; both setters trigger an immediate redraw.
     */
    class LanguageAdapter extends BaseAdapter {
        private List<AlexaLanguage> languages;
        private String selectedCode = "";

        public void setSelectedCode(String code) {
            selectedCode = code;
            notifyDataSetChanged();
        }

        public void setLanguages(List<AlexaLanguage> languages) {
            this.languages = languages;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return languages == null ? 0 : languages.size();
        }

        @Override
        public Object getItem(int i) {
            // Assumes setLanguages has already run; it is called only from row clicks on an
            // adapter that has data.
            return languages.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; selection is tracked by locale code, not by id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The row's TextView is kept in the view's tag. Both branches below set the background
            // and colour, so recycled rows never keep a stale highlight.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_alexa_language, null);
                TextView txt = (TextView) view.findViewById(R.id.txt_lan);
                txt.setGravity(Gravity.START);
                view.setTag(txt);
            }

            TextView topNameText = (TextView)view.getTag();
            AlexaLanguage lang = languages.get(i);
            topNameText.setText(lang.name);

            if (lang.code.equals(selectedCode)) {
                topNameText.setBackground(selectedBackground());
                topNameText.setTextColor(selectedTextColor());
            } else {
                topNameText.setBackground(normalBackground());
                topNameText.setTextColor(normalTextColor());
            }


            return view;
        }

        /**
         * Both background helpers return null, so only the text colour distinguishes the selected
         * row.
         */
        private Drawable normalBackground() {
            return null;
        }

        private Drawable selectedBackground() {
            return null;
        }

        private int normalTextColor() {
            return ThemeColors.textColor;
        }

        private int selectedTextColor() {
            return ThemeColors.selectedTextColor;
        }
    }
}
