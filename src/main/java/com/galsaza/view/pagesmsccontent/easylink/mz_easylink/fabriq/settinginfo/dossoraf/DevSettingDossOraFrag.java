/*
 * Shows a settings dashboard for the speaker held in WAApplication.instance.tempDevice, with
 * rename, Alexa sign-in or sign-out, and factory reset. onCreateView inflates the layout, caches
 * the views, wires clicks and fills in the name and icons. Each onResume asks the device for its
 * Alexa login state, and the shared handler turns the answer into label text and the loggedIn flag
 * that onClick reads to choose sign-in or sign-out. Network callbacks and the reset poller's timer
 * thread hand their UI work to the same handler. A confirmed factory reset sends a request, then a
 * poller searches for the device by uuid before finishing the host activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo.dossoraf;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.alexa.AlexaRequests;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.ListDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaLogin;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.SelectionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles every click on the screen itself through onClick, switching on the view id.
 */
public class DevSettingDossOraFrag extends FragEasyLinkBackBase implements View.OnClickListener {

    /**
     * rootView is set in onCreateView, and every findViewById in initViews depends on it.
     */
    private View rootView = null, headerView;
    private Button backButton;
    private TextView titleText, nameText, contentText, signOutText, resetText;
    private RelativeLayout settingLayout;
    private ImageView settingImage, writeNameImage;
    /**
     * Copied from tempDevice once in initViews; updateDeviceInfo dereferences it without a null
     * check, while the reset path reads tempDevice again at confirm time.
     */
    private DeviceItem device;
    /**
     * Starts false, so the sign-out label acts as a sign-in button until checkAlexaLogin reports
     * otherwise; only the user-info callbacks set it.
     */
    private boolean loggedIn = false;
    /**
     * Taken from the application rather than the fragment, so it is available at field
     * initialization, before the fragment is attached.
     */
    private Resources resources = WAApplication.instance.getResources();
    // what == 0: not logged in to Alexa, what == 1: logged in
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    signOutText.setText(SkinHelper.lookupString("fabriq_txt_053"));
                    contentText.setText(SkinHelper.lookupString("doss_dev_setting_content_002"));
                    break;
                case 1:
                    signOutText.setText(SkinHelper.lookupString("alexa_Sign_Out").toUpperCase());
                    // The localized string is formatted with an empty argument, so its placeholder
                    // is filled with nothing.
                    contentText.setText(String.format(SkinHelper.getLocalizedString(WAApplication.instance, 0, "doss_dev_setting_content_001"), ""));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dev_setting_dossora_frag, container, false);
        // Order matters: views are looked up first, then listeners are bound and data filled,
        // since the later two read the cached fields.
        initViews();
        bindClickListeners();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the Alexa login page, so the labels and
        // loggedIn follow the device's current state.
        checkAlexaLogin();
    }

    public void initViews() {
        device = WAApplication.instance.tempDevice;
        headerView = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.dev_setting_layoutB);
        nameText = (TextView) rootView.findViewById(R.id.txt_dev_setting_dossora_name);
        writeNameImage = (ImageView) rootView.findViewById(R.id.img_write_name);
        settingImage = (ImageView) rootView.findViewById(R.id.img_setting);
        contentText = (TextView) rootView.findViewById(R.id.txt_dev_setting_dossora_content);
        signOutText = (TextView) rootView.findViewById(R.id.vtxt_signOut);
        resetText = (TextView) rootView.findViewById(R.id.vtxt_reset);

        // Placeholder texts shown until updateDeviceInfo and the login check overwrite them.
        nameText.setText(SkinHelper.lookupString("adddevice_UH_OH_"));
        resetText.setText(SkinHelper.lookupString("FACTORY RESET"));
        signOutText.setText(SkinHelper.lookupString("LOG IN"));
    }

    public void bindClickListeners() {
        backButton.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        signOutText.setOnClickListener(this);
        resetText.setOnClickListener(this);
    }

    public void initData() {
        updateDeviceInfo();
    }

    /**
     * Shows a loader and queries the device's Alexa user info with the "ALEXA" key; both outcomes
     * end in a handler message.
     */
    private void checkAlexaLogin() {
        String loading = SkinHelper.lookupString("content_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loading);
        if (handler != null) {

            // hide the loading indicator after 20 seconds at the latest
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);

            // Both callbacks hide the loader and post a message instead of touching views, so
            // label updates run on the handler's thread.
            AlexaActions.getUserInfo(device, "ALEXA", new AlexaActions.AlexaCallback() {

                @Override
                public void onSuccess2(AlexaLoginResult result) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        // Message.obtain returns a message whose what is 0, so a reply other than
                        // "login" or "not login" still shows the not-logged-in labels but leaves
                        // loggedIn unchanged.
                        Message msg = Message.obtain();

                        if (result.msg.equals("login")) {
                            msg.what = 1;
                            loggedIn = true;
                        } else if (result.msg.equals("not login")) {
                            msg.what = 0;
                            loggedIn = false;
                        }
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onError(int anErrorCode, Exception e) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    // Any error counts as not logged in, so the next tap on the label starts
                    // sign-in.
                    loggedIn = false;
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            });

        }
    }

    /**
     * Called once, from initData; fills the header title, the device name and two skin icons.
     */
    public void updateDeviceInfo() {
        titleText.setText(SkinHelper.lookupString("DASHBOARD"));
        // Falls back to ssidName when StringUtils.isBlank reports the stored name blank.
        String name = device.Name;
        if (StringUtils.isBlank(device.Name)) {
            name = device.ssidName;
        }
        nameText.setText(name);
        Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0,
                "deviceaddflow_connectprocess_fabriq_005");
        settingImage.setImageDrawable(drawable);
        writeNameImage.setImageDrawable(SkinHelper.getDrawableByName(WAApplication.instance, 0,
                "devicemanage_devicelist_fabriq_024_default"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vback:
                if (getActivity() != null)
                    getActivity().finish();
                break;

            case R.id.dev_setting_layoutB:
                showRenameDialog();
                break;

            case R.id.vtxt_signOut:
                // The same label signs in or out depending on loggedIn from the last check.
                if (loggedIn)
                    alexaLogOut(device);
                else
                    startAlexaLogin(device);
                break;

            case R.id.vtxt_reset:
                showResetDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then sends DeviceCommands.sendGRequest and hands the wait over to
     * LoginPoller.
     */
    private void showResetDialog() {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setButtons(SkinHelper.lookupString("adddevice_Cancel").toUpperCase(), SkinHelper.lookupString("devicelist_Done").toUpperCase());
        confirmDialog.setMessage(SkinHelper.lookupString("Are you sure you want to restore this speaker to factory settings?"));
        int drawableId = ResourceHelper.getDrawableId("devicemanage_devicelist_fabriq_026");
        confirmDialog.setIcon(drawableId);
        confirmDialog.setListener(new ConfirmDialog.OnConfirmListener() {

            @Override
            public void onConfirm(Dialog dialog) {
                confirmDialog.dismiss();
                // Reads tempDevice again at confirm time instead of the cached field; if it is
                // null, the dialog just closes and nothing is sent.
                final DeviceItem device = WAApplication.instance.tempDevice;
                if (device != null) {
                    // The uuid is captured before the request so the poller can search for the
                    // device after the reset.
                    final String uuid = device.uuid;
                    WAApplication.instance.showLoading(getActivity(), true,
                            SkinHelper.lookupString("adddevice_Please_wait"));
                    DeviceCommands.sendGRequest(device, new EmptyResultCallback() {
                        @Override
                        public void onSuccess(Object body) {
                            super.onSuccess(body);
                            // The loader stays visible on success; the poller hides it when it
                            // finishes the activity.
                            new LoginPoller(uuid).start();
                        }

                        @Override
                        public void onFailure(Exception anException) {
                            super.onFailure(anException);
                            WAApplication.instance.showLoading(getActivity(), false, null);
                        }
                    });
                }
            }

            @Override
            public void onCancel(Dialog dialog) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Builds the rename choices from the skin's preset name array, with the current name first and
     * preselected.
     */
    private void showRenameDialog() {
        if (device != null) {
            String curName = device.Name;
            // Unlike updateDeviceInfo, this fallback uses TextUtils.isEmpty, so only a null or
            // empty Name switches to ssidName.
            if (TextUtils.isEmpty(curName)) {
                curName = device.ssidName;
            }
            String[] names = SkinHelper.getStringArray("devicemanage_devicerename_list_002");
            List<String> originList = new ArrayList<String>();
            // Keeps each preset whose resolved text differs from the current name, so the current
            // name is not listed twice; duplicates within the array are kept.
            for (int i = 0; i < names.length; i++) {
                if (!SkinHelper.lookupString(names[i]).equals(curName)) {
                    originList.add(SkinHelper.lookupString(names[i]));
                }
            }
            // String.compareTo is case-sensitive and orders by character code, so "Zone" sorts
            // before "bedroom".
            Collections.sort(originList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return compareValues(lhs, rhs);
                }

                public int compareValues(String arg1, String arg2) {
                    return arg1.compareTo(arg2);
                }
            });

            // the current name is always the first, preselected entry
            originList.add(0, curName);

            List<SelectionItem> renameList = new ArrayList<SelectionItem>();
            // Example: presets resolving to "Office", "Kitchen" and "Bedroom" with current name
            // "Office" give ["Office", "Bedroom", "Kitchen"], and only the first item is built as
            // selected.
            for (int i = 0; i < originList.size(); i++) {
                if (i == 0)
                    renameList.add(new SelectionItem(originList.get(i), true));
                else
                    renameList.add(new SelectionItem(originList.get(i), false));
            }

            final ListDialog listDialog = new ListDialog(getActivity(), renameList);
            listDialog.setCurrentName(curName);
            listDialog.setTitle(SkinHelper.lookupString("Name_your_speaker"));
            listDialog.setConfirmText(SkinHelper.lookupString("content_Confirm"));
            listDialog.setAccentColor(resources.getColor(R.color.gray));
            listDialog.setOnItemSelectedListener(new ListDialog.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final String name) {
                    // The chosen name is written to the header title, not to nameText, 2000 ms
                    // after selection.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleText.setText(name);
                        }
                    }, 2000);
                }
            });
            listDialog.show();
        }
    }

    /**
     * Fetches the device's Alexa profile, which the login page is given along with the device and
     * frame id.
     */
    private void startAlexaLogin(final DeviceItem deviceItem) {
        AlexaActions.getAlexaProfile(deviceItem, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Proceeds only for an AlexaProfileInfo result; a null or other result does
                // nothing and shows no toast.
                if (result != null && result instanceof AlexaProfileInfo) {
                    AlexaProfileInfo info = (AlexaProfileInfo) result;
                    if (info != null) {
                        // All four profile fields must be non-empty to open the login page; a
                        // partial profile shows the retry toast instead.
                        if (!TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.client_id)
                                && !TextUtils.isEmpty(info.client_secert) && !TextUtils.isEmpty(info.url)) {
                            FragAmazonAlexaLogin f = new FragAmazonAlexaLogin();
                            com.galsaza.view.pagesmsccontent.amazon.DataInfo dataInfo = new DataInfo();
                            dataInfo.deviceItem = deviceItem;
                            dataInfo.frameId = R.id.vframe;
                            f.setDeviceData(dataInfo);
                            f.setFrameMode(true);
                            f.setProfileInfo(info);
                            // Swaps the content of vframe for the login page, configured in frame
                            // mode.
                            FragmentNavigator.replaceFragment(getActivity(), R.id.vframe, f, false);
                        } else {
                            Toast.makeText(getActivity(), SkinHelper.lookupString("alexa_Time_out__please_retry"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception error) {
                // The toast is skipped when the fragment is detached, since getActivity then
                // returns null.
                if (getActivity() != null && resources != null) {
                    Toast.makeText(getActivity(), SkinHelper.lookupString("alexa_Time_out__please_retry"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows a loader, asks the device to log out of Alexa and, on success, moves to the Alexa
     * ready-info page.
     */
    private void alexaLogOut(final DeviceItem deviceItem) {
        String loading = SkinHelper.lookupString("content_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loading);
        if (handler != null) {

            // hide the loading indicator after 20 seconds at the latest
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);

            // The log-out request is built for this device and sent through the device's own HTTP
            // client.
            HttpClient.getClient(deviceItem).get(AlexaRequests.logOutRequest(deviceItem), new EmptyResultCallback() {

                @Override
                public void onSuccess(Object result) {
                    AppLogger.log("AMAZON-ALEXA", "alexaLogOut success");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                FragAmazonAlexaReadyInfo f = new FragAmazonAlexaReadyInfo();
                                final com.galsaza.view.pagesmsccontent.amazon.DataInfo dataInfo = new com.galsaza.view.pagesmsccontent.amazon.DataInfo();
                                dataInfo.deviceItem = deviceItem;
                                dataInfo.frameId = R.id.vframe;
                                f.setDataInfo(dataInfo);
                                FragmentNavigator.addFragment(getActivity(), dataInfo.frameId, f, false);

                                ((MusicContentPagersActivity) getActivity()).clearBackStack();

                            }
                        });
                }

                @Override
                public void onFailure(Exception error) {
                    AppLogger.log("AMAZON-ALEXA", "alexaLogOut onFailure ");
                    // On failure, only a toast is shown and the loader hidden; loggedIn stays
                    // true, so the next tap tries log-out again.
                    WAApplication.instance.showToast(getActivity(), true, "Code = -1002");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });

        }

    }

    /**
     * After a factory reset, tries to reconnect to the device every 3 seconds
     * and closes the screen after the third tick.
     */
    private final class LoginPoller extends Timer {

        /**
         * Atomic because the timer's own thread increments it.
         */
        AtomicInteger tickCount = new AtomicInteger(0);

        final int maxTicks = 3;

        String uuid;

        public LoginPoller(String uuid) {
            this.uuid = uuid;
        }

        public void start() {
            // Ticks run at 0, 3000 and 6000 ms: counts 1 and 2 call searchDevice with the uuid,
            // and count 3 cancels and posts the finish, so two searches run before the screen
            // closes.
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (tickCount.addAndGet(1) >= maxTicks) {
                        // Inside the TimerTask, cancel() resolves to TimerTask.cancel, which stops
                        // further runs of this task.
                        cancel();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Finishing is skipped if the fragment has been detached by the
                                // time the runnable runs.
                                if (getActivity() != null) {
                                    WAApplication.instance.showLoading(getActivity(), false, null);
                                    getActivity().finish();
                                }
                            }
                        });
                    } else
                        WAApplication.serviceManager.searchDevice(uuid);
                }
            }, 0, 3000);
        }
    }

}
