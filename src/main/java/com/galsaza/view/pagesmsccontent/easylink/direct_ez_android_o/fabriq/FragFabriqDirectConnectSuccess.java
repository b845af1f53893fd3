/*
 * Shows the last step of a direct speaker-connection flow, where the user picks or types a name
 * for the new speaker and then continues. onCreateView builds the views, the name suggestion list
 * and the theme. Typing in the name field and tapping a list entry both keep the adapter's
 * highlighted name in step through uiHandler. Continue rejects names already used by other known
 * devices, then sends the rename either to the device itself or through its master, retrying
 * failures on a counter that both paths share. When renaming ends, finishSetup closes the activity
 * or, if Alexa is enabled and the device reports an Alexa version, checks login state and swaps in
 * a follow-up fragment. Each resume also fires a signed background request whose response is only
 * logged.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.alexa.AlexaKeys;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.DeviceNameAdapter;
import com.galsaza.alexa.AlexaCallback;
import com.galsaza.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alexa.AlexaSigningInterceptor;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAlexaSplash;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import config.AppConfig;
import config.ThemeColors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FragFabriqDirectConnectSuccess extends FragEasyLinkBackBase {
    View stepButtonContainer;
    /**
     * Holds lookup keys, not display text; every use passes an entry through
     * SkinHelper.lookupString before showing or comparing it.
     */
    String[] renameSuggestions;
    private View rootView = null;
    private ImageView bgImage = null;
    private ImageView successIcon = null;
    private ImageView dividerLine = null;
    private Resources resources = null;
    private TextView titleText = null;
    private TextView headlineText = null;
    private TextView promptText = null;
    private TextView listHintText = null;
    private EditText nameInput = null;
    private ListView suggestionList = null;
    private Button continueButton = null;
    private DeviceNameAdapter nameAdapter = null;
    /**
     * Last name taken from the list or the input field; the continue button overwrites it with the
     * field's text before validating.
     */
    private String selectedName = null;
    /**
     * Tapping a list entry writes the name into the input and puts the cursor at its end; setText
     * fires the TextWatcher, which posts message 10 so the adapter highlight follows the new text.
     */
    DeviceNameAdapter.SelectionListener nameSelectListener = new DeviceNameAdapter.SelectionListener() {
        @Override
        public void onItemSelected(int position, String name) {
            FragFabriqDirectConnectSuccess.this.selectedName = name;
            FragFabriqDirectConnectSuccess.this.nameInput.setText(FragFabriqDirectConnectSuccess.this.selectedName);
            FragFabriqDirectConnectSuccess.this.nameInput.setSelection(FragFabriqDirectConnectSuccess.this.selectedName.length());
        }
    };
    // Message 10 refreshes the highlighted name in the suggestion list
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The adapter check matters because the TextWatcher can fire before initViews has
            // built the adapter.
            if (msg.what == 10 && FragFabriqDirectConnectSuccess.this.nameAdapter != null) {
                FragFabriqDirectConnectSuccess.this.nameAdapter.setSelectedName(FragFabriqDirectConnectSuccess.this.nameInput.getText().toString());
                FragFabriqDirectConnectSuccess.this.nameAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Shared by pushNameToMaster and renameDevice and only ever incremented in this class, so
     * earlier failures count against later attempts.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations; a reused root is detached from its
        // old parent first, because Android refuses to add a view that still has a parent.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_fabriq_direct_connect_success, null);
        } else {
            if (this.rootView.getParent() != null)
                ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        // These run on every call, so views are looked up again, the suggestion list is rebuilt
        // and the theme is reapplied even when rootView was reused.
        this.initViews();
        this.bindListeners();
        this.applyTheme();
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running this from onResume sends one request each time the fragment returns to the
        // foreground, not only on first display.
        this.requestSetupCount();

    }


    // Sends a signed request to the setup counter service; the result is only logged
    private void requestSetupCount() {
        String url = String.format("https://api.vendor.example/apiv1/muzo/countsetup?appname=%s&ostype=android"
                ,WAApplication.appResources.getString(R.string.app_name));
        // The provider builds fresh credentials from AlexaKeys on each getCredentials call;
        // refresh does nothing because nothing is cached to renew.
        AWSCredentialsProvider provider = new AWSCredentialsProvider() {
            @Override
            public AWSCredentials getCredentials() {
                return new BasicAWSCredentials(AlexaKeys.getAccessKey(), AlexaKeys.getSecurityKey());
            }

            @Override
            public void refresh() {

            }
        };
        // The interceptor is given the provider, a service name and a region, and signs each
        // request the client sends.
        AlexaSigningInterceptor signingInterceptor = new AlexaSigningInterceptor(provider,"execute-api","us-east-1");
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).addInterceptor(signingInterceptor).build();
        Request request = new Request.Builder().url(url).build();
        // enqueue runs the call asynchronously, so onResume never waits on the network; both
        // callbacks only write to AppLog and never touch the views.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (e != null) {
                    AppLog.logger.log("DIRECT-LINK", "alexaSplash onFailure: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response != null) {
                    AppLog.logger.log("DIRECT-LINK", " alexasplash  onResponse: " + (new String(response.body().bytes())));
                }

            }
        });

    }

    public void initViews() {
        this.resources = WAApplication.instance.getResources();
        this.bgImage = (ImageView) rootView.findViewById(R.id.vimg1);
        this.successIcon = (ImageView) rootView.findViewById(R.id.vimg2);
        this.dividerLine = (ImageView) rootView.findViewById(R.id.vline);
        this.headlineText = (TextView) rootView.findViewById(R.id.vtxt1);
        this.promptText = (TextView) rootView.findViewById(R.id.vtxt21);
        this.listHintText = (TextView) rootView.findViewById(R.id.vtxt22);
        this.nameInput = (EditText) rootView.findViewById(R.id.vedit1);
        this.suggestionList = (ListView) rootView.findViewById(R.id.vlist);
        this.continueButton = (Button) rootView.findViewById(R.id.vbtn1);
        this.titleText = (TextView) rootView.findViewById(R.id.vtxt_title);
        this.stepButtonContainer = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
        this.headlineText.setText(SkinHelper.lookupString("CONNECTION\nSUCCESSFUL"));
        this.promptText.setText(SkinHelper.lookupString("Choose a name for your speaker:"));
        this.listHintText.setText(SkinHelper.lookupString("Or choose from the list below:"));
        this.titleText.setText(SkinHelper.formatTitle(SkinHelper.lookupString("adddevice_setup")));
        this.continueButton.setText(SkinHelper.lookupString("adddevice_Continue").toUpperCase());
        // The activity's selected device gives the starting name: its Name, or its ssidName when
        // Name is blank. Example: Name "" and ssidName "Speaker_1A" prefill "Speaker_1A" with the
        // cursor after the final character.
        DeviceItem currentDevice = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
        if (currentDevice != null) {
            String displayName;
            if (StringUtils.isBlank(currentDevice.Name)) {
                displayName = currentDevice.ssidName;
            } else {
                displayName = currentDevice.Name;
            }
            this.nameInput.setText(displayName);
            this.nameInput.setSelection(displayName.length());
            this.selectedName = displayName;
        }
        this.renameSuggestions = SkinHelper.getStringArray("devicemanage_devicerename_list_002");
        this.nameAdapter = new DeviceNameAdapter(this.getActivity());
        // usedNames starts with only the temporary device's name, if there is one. Later it also
        // takes in every suggestion so that all list names get a checked-state entry.
        Set<String> usedNames = new HashSet<>(20);
        Set<String> masterNames = new TreeSet<>();
        if (WAApplication.instance.tempDevice != null) {
            masterNames.add(WAApplication.instance.tempDevice.Name);
            usedNames.add(WAApplication.instance.tempDevice.Name);
        }
        Vector<String> allNames = new Vector<>(20);
        allNames.addAll(usedNames);
        // A null comparator sorts by natural String order.
        Collections.sort(allNames, null);
        List<String> suggestionNames = new ArrayList<>();
        // Suggestions that match a name already in use are dropped. Example: temp name "Kitchen"
        // and suggestions "Kitchen", "Den", "Bedroom" give allNames "Kitchen", "Bedroom", "Den",
        // with the used name first and the rest sorted.
        for (int i = 0; i < this.renameSuggestions.length; ++i) {
            boolean alreadyUsed = false;
            for (String name : usedNames) {
                if (!name.equals(SkinHelper.lookupString(this.renameSuggestions[i]))) continue;
                alreadyUsed = true;
                break;
            }
            if (alreadyUsed) continue;
            suggestionNames.add(SkinHelper.lookupString(this.renameSuggestions[i]));
        }
        // The comparator is plain String.compareTo, so ordering is case-sensitive and uppercase
        // letters sort before lowercase ones.
        Collections.sort(suggestionNames, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return this.compareNames(lhs, rhs);
            }

            public int compareNames(String name1, String name2) {
                return name1.compareTo(name2);
            }
        });
        allNames.addAll(suggestionNames);
        for (int j = 0; j < this.renameSuggestions.length; ++j) {
            usedNames.add(SkinHelper.lookupString(this.renameSuggestions[j]));
        }
        // extraNames holds only the temporary device's name, taken from masterNames, and goes to
        // the adapter apart from the main item list.
        List<String> extraNames = new ArrayList<>();
        // Every name in usedNames, suggestions included, starts unchecked.
        Map<String, Boolean> nameChecked = new HashMap<>();
        extraNames.addAll(masterNames);
        for (String name : usedNames) {
            nameChecked.put(name, false);
        }
        this.nameAdapter.setItems(allNames);
        this.nameAdapter.setCheckedStates(nameChecked);
        this.nameAdapter.setExtraItems(extraNames);
        this.nameAdapter.setSelectedName(this.nameInput.getText().toString());
        this.nameAdapter.setListener(this.nameSelectListener);
        this.suggestionList.setAdapter(this.nameAdapter);

    }

    public void bindListeners() {
        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke posts message 10 rather than updating the adapter directly; the
                // handler then reads the field's current text, so the highlight shows the latest
                // input.
                FragFabriqDirectConnectSuccess.this.uiHandler.sendEmptyMessage(10);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        this.continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragFabriqDirectConnectSuccess.this.selectedName = FragFabriqDirectConnectSuccess.this.nameInput.getText().toString();
                // The check uses the raw field text, so a case-only variant of another device's
                // name, such as "kitchen" against "Kitchen", is rejected with a toast and nothing
                // is sent.
                if (FragFabriqDirectConnectSuccess.this.isNameTaken(FragFabriqDirectConnectSuccess.this.selectedName)) {
                    WAApplication.instance.showToast(FragFabriqDirectConnectSuccess.this.getActivity(), true, SkinHelper.lookupString("Please Refresh,This Name Has Been Used"));
                } else {
                    FragFabriqDirectConnectSuccess.this.applyDeviceName(FragFabriqDirectConnectSuccess.this.selectedName);
                }
            }
        });
    }

    /**
     * An empty name or a null device is ignored. The device record is stored by uuid, then every
     * group member whose Router is the device's uuid gets the new name as its RouterAlias.
     */
    private void saveDeviceName(String newName, DeviceItem targetDevice) {
        if (!newName.equals("") && targetDevice != null) {
            targetDevice.Name = newName;
            DeviceRegistry.itemsByUuid.put(targetDevice.uuid, targetDevice);
            List<DeviceItem> groupMembers = DeviceGroupManager.getInstance().getDevicesByRouter(targetDevice.uuid);
            for (int i = 0; i < groupMembers.size(); ++i) {
                groupMembers.get(i).RouterAlias = newName;
            }
        }
    }

    private void applyDeviceName(String newName) {
        // A blank entry clears the field and sends nothing.
        if (StringUtils.isBlank(newName)) {
            this.nameInput.setText("");
        } else {
            // The rename targets WAApplication.tempDevice, while finishSetup later reads the
            // activity's selected device.
            final DeviceItem dev = WAApplication.instance.tempDevice;
            if (dev != null) {
                // The loading overlay is hidden again after 15000 ms whatever happens. This is the
                // only thing that clears it when no rename path is taken, such as an unknown
                // pendSlave value or a missing master.
                WAApplication.instance.showLoading(this.getActivity(), true, SkinHelper.lookupString("adddevice_Please_wait"));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(FragFabriqDirectConnectSuccess.this.getActivity(), false, null);
                    }
                }, 15000);
                AppLog.logger.log("MUZO-UI", "pendSlave: " + dev.pendSlave);
                // For a slave, the name goes directly to the device when isOnline is false. When
                // isOnline is true, it goes through the master found in DeviceRegistry by the
                // slave's Router, but only if DeviceGroupManager also knows the slave.
                if (dev.pendSlave.equals("slave")) {
                    if (!WAApplication.instance.isOnline) {
                        this.renameDevice(dev, newName);
                    } else if (DeviceGroupManager.getInstance().getDevice(dev.uuid) != null) {
                        DeviceItem master = DeviceRegistry.getInstance().findDevice(dev.Router);
                        if (master != null) {
                            this.pushNameToMaster(master, dev, newName);
                        }
                    }
                } else if (dev.pendSlave.equals("master")) {
                    this.renameDevice(dev, newName);
                }
            }
        }
    }

    // Retries on failure until the retry counter exceeds 3
    private void pushNameToMaster(final DeviceItem master, final DeviceItem slave, final String newName) {
        // Attempts run while the counter is 0 to 3. Example: starting from 0 with every call
        // failing, four requests are sent and the counter reaches 4; the next call hides the
        // loading overlay and finishes setup without renaming.
        if (this.retryCount > 3) {
            WAApplication.instance.showLoading(this.getActivity(), false, null);
            this.finishSetup();
        } else {
            SlaveDeviceActions.setSlaveDeviceName(master, slave, newName, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    // On success, finishSetup runs before saveDeviceName, so the local record is
                    // updated even if the activity has just been finished.
                    WAApplication.instance.showLoading(FragFabriqDirectConnectSuccess.this.getActivity(), false, null);
                    FragFabriqDirectConnectSuccess.this.finishSetup();
                    FragFabriqDirectConnectSuccess.this.saveDeviceName(newName, slave);
                }

                @Override
                public void onFailure(Exception error) {
                    FragFabriqDirectConnectSuccess fragFabriqDirectConnectSuccess = FragFabriqDirectConnectSuccess.this;
                    // The failure path calls this method again from inside the callback, so each
                    // retry starts only after the previous attempt has reported back.
                    ++fragFabriqDirectConnectSuccess.retryCount;
                    FragFabriqDirectConnectSuccess.this.pushNameToMaster(master, slave, newName);
                }
            });
        }
    }

    private void renameDevice(final DeviceItem device, final String newName) {
        // A name equal to the device's current Name or ssidName sends no command and goes straight
        // to finishSetup, so keeping the prefilled name skips the network call.
        if (newName.equals(device.Name) || newName.equals(device.ssidName)) {
            WAApplication.instance.showLoading(this.getActivity(), false, null);
            this.finishSetup();
        } else if (this.retryCount > 3) {
            WAApplication.instance.showLoading(this.getActivity(), false, null);
            this.finishSetup();
        } else {
            SlaveDeviceActions.sendEncodedCommand(device, newName, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    WAApplication.instance.showLoading(FragFabriqDirectConnectSuccess.this.getActivity(), false, null);
                    FragFabriqDirectConnectSuccess.this.finishSetup();
                    // The name is saved locally only after the device accepts it; failures never
                    // change the local record.
                    FragFabriqDirectConnectSuccess.this.saveDeviceName(newName, device);
                }

                @Override
                public void onFailure(Exception error) {
                    FragFabriqDirectConnectSuccess fragFabriqDirectConnectSuccess = FragFabriqDirectConnectSuccess.this;
                    ++fragFabriqDirectConnectSuccess.retryCount;
                    FragFabriqDirectConnectSuccess.this.renameDevice(device, newName);
                }
            });
        }
    }

    private void finishSetup() {
        // getActivity is null once the fragment is detached, such as when a late callback arrives
        // after leaving the screen. In that case, and when the activity has no selected device,
        // nothing happens here.
        if (this.getActivity() != null) {
            DeviceItem dev = ((LinkDeviceAddActivity) this.getActivity()).getSelectedDevice();
            if (dev != null) {
                // The follow-up step needs AppConfig.alexaEnabled and a non-empty alexa_ver in the
                // device status; otherwise the whole add-device activity is closed.
                if (AppConfig.alexaEnabled && !TextUtils.isEmpty(dev.devStatus.alexa_ver)) {
                    this.startAlexaSetup(dev);
                } else {
                    this.getActivity().finish();
                }
            }
        }
    }

    private void startAlexaSetup(final DeviceItem device) {
        String msg = SkinHelper.lookupString("setting_Please_wait");
        WAApplication.instance.showLoading(this.getActivity(), true, msg);
        // Each outcome hides the loading overlay and then posts the fragment swap to uiHandler, so
        // the swap runs on the handler's looper thread rather than the thread the callback arrives
        // on. A login prompt and an error both lead to the ready screen in its not-logged-in
        // state.
        AlexaManager.checkLoginStatus(device, new AlexaCallback() {
            @Override
            public void onLoginRequired() {
                WAApplication.instance.showLoading(FragFabriqDirectConnectSuccess.this.getActivity(), false, null);
                FragFabriqDirectConnectSuccess.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FragFabriqDirectConnectSuccess.this.showAlexaReadyInfo(device, false);
                    }
                });
            }

            @Override
            public void onProfileLoaded(final AlexaProfileInfo profileInfo) {
                WAApplication.instance.showLoading(FragFabriqDirectConnectSuccess.this.getActivity(), false, null);
                FragFabriqDirectConnectSuccess.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FragFabriqDirectConnectSuccess.this.showAlexaSplash(device, profileInfo);
                    }
                });
            }

            @Override
            public void onLoggedIn() {
                WAApplication.instance.showLoading(FragFabriqDirectConnectSuccess.this.getActivity(), false, null);
                FragFabriqDirectConnectSuccess.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FragFabriqDirectConnectSuccess.this.showAlexaReadyInfo(device, true);
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                WAApplication.instance.showLoading(FragFabriqDirectConnectSuccess.this.getActivity(), false, null);
                FragFabriqDirectConnectSuccess.this.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FragFabriqDirectConnectSuccess.this.showAlexaReadyInfo(device, false);
                    }
                });

            }
        });
    }

    private void showAlexaSplash(DeviceItem deviceItem, AlexaProfileInfo alexaProfileInfo) {
        FragAlexaSplash frag = new FragAlexaSplash();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        // frameId tells the next fragment which container in LinkDeviceAddActivity it should use
        // for further swaps.
        dataInfo.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(dataInfo);
        frag.setProfileInfo(alexaProfileInfo);
        // The profile loaded by checkLoginStatus is handed over so the splash screen starts from
        // it.
        frag.setLinkFlowEnabled(true);
        ((LinkDeviceAddActivity) this.getActivity()).replaceFragment(frag, false);
    }

    private void showAlexaReadyInfo(DeviceItem deviceItem, boolean isLogin) {
        FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = deviceItem;
        dataInfo.frameId = R.id.vlink_add_frame;
        frag.setDataInfo(dataInfo);
        // isLogin is true only for onLoggedIn; onLoginRequired and onError both pass false.
        frag.setLoggedIn(isLogin);
        frag.setContinueFlow(true);
        ((LinkDeviceAddActivity) this.getActivity()).replaceFragment(frag, false);
    }

    /**
     * Returns true as soon as another device, matched by differing uuid and compared
     * case-insensitively, has a non-empty name equal to the given one. Registry devices are
     * checked first, then group devices. A null name or a missing selected device returns false.
     */
    public boolean isNameTaken(String name) {
        boolean isTaken = false;
        if (name != null) {
            List<DeviceItem> allDevices = DeviceRegistry.getInstance().getAllDevices();
            DeviceItem[] slaveGroup = DeviceGroupManager.getInstance().getAllDevices().toArray(new DeviceItem[0]);
            DeviceItem currentDevice = ((LinkDeviceAddActivity) this.getActivity()).getSelectedDevice();
            if (currentDevice != null) {
                for (int i = 0; i < allDevices.size(); ++i) {
                    // An exception from one entry, such as a null Name or uuid, is caught and that
                    // entry is skipped, so the scan continues through the rest of the list.
                    try {
                        DeviceItem deviceItem = allDevices.get(i);
                        if (!deviceItem.uuid.equals(currentDevice.uuid) && deviceItem != null && deviceItem.Name.length() > 0 && name.equalsIgnoreCase(deviceItem.Name)) {
                            isTaken = true;
                            return isTaken;
                        }
                    } catch (Exception e) {
                    }
                }
                // Group devices come from a separate source and may include speakers that are
                // absent from DeviceRegistry, so they are checked too.
                for (int i = 0; i < slaveGroup.length; ++i) {
                    try {
                        DeviceItem slaveItem = slaveGroup[i];
                        if (!slaveItem.uuid.equals(currentDevice.uuid) && slaveItem != null && slaveItem.Name.length() > 0 && name.equalsIgnoreCase(slaveItem.Name)) {
                            isTaken = true;
                            return isTaken;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return isTaken;
    }

    public void applyTheme() {
        this.applyDrawables();
    }

    private void applyDrawables() {
        // Each skin image falls back to a transparent background when SkinHelper finds no drawable
        // by that name.
        Drawable imgDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_4of4");
        if (imgDrawable != null) {
            this.bgImage.setBackgroundDrawable(imgDrawable);
        } else {
            this.bgImage.setBackgroundColor(this.resources.getColor(R.color.transparent));
        }
        imgDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_001");
        if (imgDrawable != null) {
            this.successIcon.setImageDrawable(imgDrawable);
        } else {
            this.successIcon.setBackgroundColor(this.resources.getColor(R.color.transparent));
        }
        imgDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_002");
        if (imgDrawable != null) {
            // The divider image is tinted gray; if tinting returns null, the divider keeps
            // whatever background the layout gave it.
            Drawable tintedColorDrawable = SkinHelper.tintDrawable(WAApplication.instance, imgDrawable, R.color.gray);
            if (tintedColorDrawable != null) {
                this.dividerLine.setBackground(tintedColorDrawable);
            }
        } else {
            this.dividerLine.setBackgroundColor(this.resources.getColor(R.color.transparent));
        }
        Drawable drawable = this.resources.getDrawable(R.drawable.alexa_button8);
        // The button background goes through mutateDrawable before tinting. If no color list is
        // built, it keeps the untinted drawable.
        drawable = SkinHelper.mutateDrawable(drawable);
        ColorStateList colorStateList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        if (colorStateList != null) {
            drawable = SkinHelper.tintDrawableWithList(drawable, colorStateList);
        }
        if (drawable != null && this.continueButton != null) {
            this.continueButton.setBackgroundDrawable(drawable);
        }
        // The bottom step bar takes its color from ThemeColors, not from the layout.
        this.stepButtonContainer.setBackgroundColor(ThemeColors.stepBottomBackgroundColor);
    }
}
