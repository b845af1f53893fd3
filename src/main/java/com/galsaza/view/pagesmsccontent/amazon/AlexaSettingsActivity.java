/*
 * Shows a list of Alexa settings for one device and keeps each row in step with what the device
 * reports. The device comes from a static field: setDevice must be called before launch, and
 * onDestroy clears it. onCreate builds the views and seeds the rows, then starts two async reads:
 * the current language and the request-sound state. Every callback changes entries of settingItems
 * in place and then sends message 0 to handler, which hands the list back to the adapter. Switch
 * toggles and the language dialog send commands to the device, and each result updates the
 * matching row.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.AlexaSettingAdapter;
import com.galsaza.app.WAApplication;
import config.AppConfig;
import config.ThemeColors;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaLanguage;
import com.galsaza.model.alexa.AlexaSettingItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.LanguageDialog;
import com.galsaza.view.dlg.LanguageSelectListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaSettingsActivity extends Activity {

    /**
     * Static and shared by every instance. While it is null, each method that talks to the device
     * returns at once, so the screen shows only its seeded rows.
     */
    private static DeviceItem device;

    LinearLayout contentLayout;
    View headerView;
    private Button backButton;
    private TextView titleView;
    private Button moreButton;


    /**
     * The rows on screen. The update helpers below look rows up here by id and change them in
     * place, so a new row only gets its async updates if it is added to this list.
     */
    List<AlexaSettingItem> settingItems = new ArrayList<>();

    RecyclerView recyclerView;
    AlexaSettingAdapter adapter = null;

    /**
     * Matches the 0 that the update helpers pass to sendEmptyMessage. Any other message code is
     * ignored by handler.
     */
    private final int initialValue = 0;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. Adapter
     * refreshes therefore run on that thread, whichever thread the network callbacks call the
     * update helpers from.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == initialValue) {
                if (adapter != null) {
                    adapter.setItems(settingItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public AlexaSettingsActivity() {
    }

    /**
     * Must run before the activity starts. Otherwise refreshLanguage, loadRequestSound and the set
     * methods all return early.
     */
    public static void setDevice(DeviceItem d) {
        device = d;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alexa_settings_layout);
        initViews();
        bindListeners();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared device so a later launch without setDevice cannot act on a stale
        // device.
        if (device != null) {
            device = null;
        }
    }

    /**
     * The order matters. titleView must be found before initPageView colours it, and the adapter
     * must exist before onCreate calls bindListeners. The two device reads start last, so their
     * callbacks find the seeded rows in settingItems.
     */
    public void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content);
        headerView = findViewById(R.id.vheader);
        backButton = (Button)findViewById(R.id.vback);
        titleView = (TextView)findViewById(R.id.vtitle);
        moreButton = (Button)findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        FontManager.setTextWithStyle(titleView,SkinHelper.lookupString("devicelist_AMAZON_ALEXA_SETTINGS"), 0);

        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        // contentLayout is passed as the parent, so the white background that initPageView sets
        // first is replaced by ThemeColors.contentColor.
        initPageView(contentLayout);

        adapter = new AlexaSettingAdapter(this);
        adapter.setItems(buildSettingItems());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        refreshLanguage();
        loadRequestSound();
    }

    /**
     * Appends to the existing list and does not check for duplicates, so calling it twice would
     * show each row twice. The language row starts disabled with an empty description until the
     * device reports a language. The request-sound row starts hidden and unchecked until
     * parseRequestSoundState decides.
     */
    private List<AlexaSettingItem> buildSettingItems() {
        if (settingItems == null) {
            settingItems = new ArrayList<>();
        }

        AlexaSettingItem itemLanguage = new AlexaSettingItem();
        itemLanguage.setTitle(SkinHelper.lookupString("alexa_Choose_Alexa_Language"));
        itemLanguage.setDesc("");
        itemLanguage.setInEnable(false);
        itemLanguage.setbVisible(true);
        itemLanguage.setId(AlexaSettingItem.SETTINGITEM_ID.ID_LAN);
        itemLanguage.setType(1);
        settingItems.add(itemLanguage);

        AlexaSettingItem itemRequestSound = new AlexaSettingItem();
        itemRequestSound.setTitle(SkinHelper.lookupString("alexa_Request_Sounds"));
        itemRequestSound.setDesc(SkinHelper.lookupString("alexa_Play_a_sound_when_you_say_something_to_Alexa"));
        itemRequestSound.setInEnable(false);
        itemRequestSound.setInChecked(false);
        itemRequestSound.setbVisible(false);
        itemRequestSound.setId(AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
        itemRequestSound.setType(2);
        settingItems.add(itemRequestSound);

        return settingItems;
    }

    /**
     * Enables the first ID_LAN row and sets its description. A refresh is still posted when no row
     * matches, but on an empty list it returns without posting.
     */
    private void updateLanguageItem(boolean selectable, String desc) {
        if (settingItems == null || settingItems.size() == 0) return;
        int size = settingItems.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item = settingItems.get(i);
            if (item.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_LAN)) {
                item.setInEnable(selectable);
                item.setDesc(desc);
                break;
            }
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Only the first row with the given id changes.
     */
    private void setItemVisible(boolean visible, AlexaSettingItem.SETTINGITEM_ID id) {
        if (settingItems == null || settingItems.size() == 0) return;
        int size = settingItems.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item = settingItems.get(i);
            if (item.getId() == id) {
                item.setbVisible(visible);
                break;
            }
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Changes only the checked flag. The device is not contacted here; setRequestSound does that.
     */
    private void setRequestSoundChecked(boolean checked) {
        if (settingItems == null || settingItems.size() == 0) return;
        int size = settingItems.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item = settingItems.get(i);
            if (item.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND)) {
                item.setInChecked(checked);
                break;
            }
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * Skips rows until it reaches ID_VOICE_CONTROL. It sets the checked flag and picks the
     * description label from the same flag: checked gives "Always ON", unchecked gives "ON only
     * soundbar is ON".
     */
    private void updateVoiceControl(boolean checked){
        if (settingItems == null || settingItems.size() == 0) return;
        int size = settingItems.size();
        for (int i = 0; i < size; i++) {
            AlexaSettingItem item = settingItems.get(i);
            if (!item.getId().equals(AlexaSettingItem.SETTINGITEM_ID.ID_VOICE_CONTROL)) {
                continue;
            }
            item.setInChecked(checked);
            if(checked) {
                item.setDesc(SkinHelper.lookupString("Always ON"));
            } else {
                item.setDesc(SkinHelper.lookupString("ON only soundbar is ON"));
            }
            break;
        }
        handler.sendEmptyMessage(0);
    }

    /**
     * The back icon combines a normal and a highlighted drawable, both tinted from ThemeColors. It
     * replaces the button's background.
     */
    public void initPageView(View parent) {
        parent.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.white));
        titleView.setTextColor(ThemeColors.titleColor);
        if(headerView != null) {
            headerView.setBackgroundColor(ThemeColors.headerColor);
        }
        if(contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentColor);
        }

        Drawable btnSkin = SkinHelper.getCombinedDrawable(WAApplication.instance, "global_back_default_an", ThemeColors.titleColor,
                "global_back_highlighted_an", ThemeColors.backHighlightedColor);
        if(btnSkin != null && backButton != null) {
            // setCompoundDrawables uses the drawable's existing bounds, so without this step the
            // icon would have zero size and not appear.
            btnSkin.setBounds(0, 0, btnSkin.getMinimumWidth(), btnSkin.getMinimumHeight());
            backButton.setCompoundDrawables(btnSkin,null,null,null);
            backButton.setBackground(null);
        }
    }

    public void bindListeners() {
        backButton.setOnClickListener(v -> finish());

        // The adapter reports every switch change. Only the request-sound and voice-control rows
        // act on it; any other id is ignored.
        adapter.setSwitchListener(new AlexaSettingAdapter.SwitchChangeListener() {
            @Override
            public void onSwitchChanged(int pos, AlexaSettingItem item) {
                if (item.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND) {
                    // toggle between 0 and 1
                    setRequestSound((requestSoundState + 1) % 2);
                    // Shows the switch position at once. The setRequestSound callback later sets
                    // it to the result the device confirms.
                    setRequestSoundChecked(item.isInChecked());
                } else if (item.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_VOICE_CONTROL) {
                    setVoiceControl(item.isInChecked());
                    updateVoiceControl(item.isInChecked());
                }
            }
        });

        adapter.setItemClickListener(new AlexaSettingAdapter.SettingClickListener() {
            @Override
            public void onItemClick(int pos, AlexaSettingItem item) {
                // Only the language row opens anything. Clicks on other rows do nothing.
                if (item.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_LAN) {
                    showLanguageDialog();
                } else if (item.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND) {
                } else if (item.getId() == AlexaSettingItem.SETTINGITEM_ID.ID_VOICE_CONTROL) {

                }
            }
        });
    }

    private void showLanguageDialog() {
        LanguageDialog dialog = new LanguageDialog(this, new LanguageSelectListener() {
            @Override
            public void onLanguageSelected(AlexaLanguage language) {
                // Sends the code of the chosen language, not its label.
                setLanguage(language.code);
            }
        });
        dialog.show();
    }

    /**
     * Ignores a missing device or an empty code. After success and after failure alike, it reads
     * the language back from the device, so the row shows the device's real value rather than the
     * one just chosen.
     */
    private void setLanguage(String language) {
        if (device == null) return;
        if (TextUtils.isEmpty(language)) return;
        WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("adddevice_Setting____"));
        AlexaActions.sendAlexaCommand(device, language, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                WAApplication.instance.showToast(AlexaSettingsActivity.this, true, SkinHelper.lookupString("adddevice_Successfully_Set"));
                refreshLanguage();
                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showToast(AlexaSettingsActivity.this, true, SkinHelper.lookupString("adddevice_Set_fail"));
                refreshLanguage();
                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
            }
        });
    }

    /**
     * Reads the language through getAlexaDevices and turns the response body into a display label.
     * Example: the body "unknown command" becomes "", which disables the row with an empty
     * description. Any other body goes through AlexaLanguage.getLanguageLabel, and a null or empty
     * label also disables the row. A null result or a request failure disables the row too.
     */
    private void refreshLanguage() {
        if (device == null) return;
        AlexaActions.getAlexaDevices(device, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    updateLanguageItem(false, "");
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        updateLanguageItem(false, "");
                    } else {
                        String strLanguage = response.body;
                        if (strLanguage.equals("unknown command")) {
                            strLanguage = "";
                        } else {
                            strLanguage = AlexaLanguage.getLanguageLabel(strLanguage);
                        }

                        if (strLanguage == null || strLanguage.length() == 0) {
                            updateLanguageItem(false, "");
                        } else {
                            updateLanguageItem(true, strLanguage);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                updateLanguageItem(false, "");
            }
        });
    }

    /**
     * On success it stores value as requestSoundState and checks the row only when value is 1. On
     * failure the check is set to the opposite of the requested value, which undoes the switch: a
     * failed request for 1 leaves the row unchecked. Values other than 0 and 1 leave the check as
     * it is.
     */
    private void setRequestSound(final int value) {
        if (device == null) return;
        WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("alexa_Successfully_Set"));
        AlexaActions.sendAlexaAction(device, value, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                requestSoundState = value;
                if(value == 0) {
                    setRequestSoundChecked(false);
                } else if(value == 1) {
                    setRequestSoundChecked(true);
                }

                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
            }

            @Override
            public void onFailure(Exception e) {
                WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
                if(value == 0) {
                    setRequestSoundChecked(true);
                } else if(value == 1) {
                    setRequestSoundChecked(false);
                }
            }
        });
    }


    /**
     * Requires the static device but sends to WAApplication.instance.tempDevice. The payload is
     * the JSON pair "voice control" with "1" for on and "0" for off. The outcome is only logged
     * and the loading indicator hidden; the row itself is updated by updateVoiceControl in the
     * switch listener.
     */
    private void setVoiceControl(boolean on){
        if (device == null) return;
        WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("alexa_Successfully_Set"));
        DeviceItem deviceItem = WAApplication.instance.tempDevice;
        if (deviceItem != null) {
            String pair = com.galsaza.action.command.DeviceCommands.toJsonPair("voice control", on?"1":"0");
            DeviceCommands.sendIStringRequest(deviceItem, pair, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
                    if (result == null) {
                        // A null result is routed to the failure path. Since e is null there,
                        // nothing is logged and only the loading indicator is hidden.
                        onFailure(null);
                    } else {
                        HttpResponse response = (HttpResponse) result;
                        if (response == null) {
                            onFailure(null);
                        } else {
                            AppLog.log("AMAZON-ALEXA", "setYamahaData onSuccess:" + response.body);
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    if (e != null) {
                        AppLog.log("AMAZON-ALEXA", "setYamahaData failed:" + e.getMessage());
                    }
                    WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
                }
            });
        }
    }

    /**
     * -1 means not yet known. It becomes the device's have_prompt value once read, or the value
     * last set with success. 1 means the sound is on.
     */
    int requestSoundState = -1;

    /**
     * A failure or a null result hides the request-sound row. Otherwise the body is passed to
     * parseRequestSoundState as JSON.
     */
    private void loadRequestSound() {
        if (device == null) return;
        AlexaActions.getAlexaLanguage(device, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                if (result == null) {
                    onFailure(null);
                } else {
                    HttpResponse response = (HttpResponse) result;
                    if (response == null) {
                        onFailure(null);
                    } else {
                        String body = response.body;
                        AppLog.log("AMAZON-ALEXA", "getDeviceAlexaSound onSuccess:" + body);
                        parseRequestSoundState(body);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
            }
        });
    }

    /**
     * requestSoundState takes have_prompt whenever that key is present, even if the row stays
     * hidden. With AppConfig.promptSupported, the row shows only when have_prompt is present.
     * Without it, hands_free must also be present and equal to 1. Example without prompt support:
     * {"hands_free":1,"have_prompt":1} shows the row checked, while {"have_prompt":1} hides it.
     * Malformed JSON or a non-integer value throws JSONException and hides the row.
     */
    private void parseRequestSoundState(String state) {
        try {
            JSONObject object = new JSONObject(state);
            boolean hasHandsFree = object.has("hands_free");
            int handsFree = -1;
            if(hasHandsFree) {
                handsFree = object.getInt("hands_free");
            }

            boolean havePrompt = object.has("have_prompt");
            if(havePrompt) {
                requestSoundState = object.getInt("have_prompt");
            }
            if (AppConfig.promptSupported) {
                if (havePrompt) {
                    setItemVisible(true, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                    setRequestSoundChecked(requestSoundState == 1);
                } else {
                    setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                }
            } else {
                if(hasHandsFree && handsFree == 1){
                    if (havePrompt) {
                        setItemVisible(true, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                        setRequestSoundChecked(requestSoundState == 1);
                    } else {
                        setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                    }
                } else {
                    setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            setItemVisible(false, AlexaSettingItem.SETTINGITEM_ID.ID_REQUEST_SOUND);
        }
    }


    public void loadData() {
    }

}
