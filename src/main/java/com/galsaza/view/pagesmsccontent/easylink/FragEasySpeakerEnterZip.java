/*
 * Zip-code step of speaker setup, working on the device held in WAApplication.tempDevice. After
 * the views exist it asks the device for its stored zip and prefills the field. Complete sends the
 * typed zip; on an "ok" status, or on Skip, it may open the Alexa-ready page for the device inside
 * the music content activity and finish this activity. A "zipcode" intent extra switches the
 * screen to edit mode: Prev is shown and finishes the activity, Skip is hidden, and that
 * navigation is suppressed. onCreateView must assign deviceItem and intent before initViews reads
 * them.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FragEasySpeakerEnterZip extends FragEasySpeakerBase {
    private EditText zipEdit;
    private Button completeButton;
    private Button skipButton;
    private Button prevButton;
    private DeviceItem deviceItem;
    private Intent intent;
    private String zipCode;
    private JSONObject jsonResponse;
    /**
     * JSON key read from the getZipCode reply.
     */
    private final String zipCodeKey = "zipcode";
    /**
     * JSON key read from the setZipCode reply; only the value "ok" counts as success.
     */
    private final String statusKey = "status";
    /**
     * Reply body the device returns for a command it does not support.
     */
    private final String unknownCommandMsg = "unknown command";
    TextView labelView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused if the fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_speaker_enterzip, null);
        }

        // May be null; fetchZipCode and goToDeviceIfReady both check for that.
        deviceItem = WAApplication.instance.tempDevice;
        intent = getActivity().getIntent();

        initViews();
        bindListeners();
        initData();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so zipEdit exists when the reply callback writes into it.
        fetchZipCode();
    }

    private void fetchZipCode() {
        if (deviceItem != null) {
            DeviceCommands.getZipCode(deviceItem, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object respObj) {
                    super.onSuccess(respObj);
                    HttpResponse response;
                    if (respObj == null) {
                        onFailure(new Exception("error"));
                    } else {
                        response = (HttpResponse) respObj;
                        if (response == null) {
                            onFailure(new Exception("error"));
                        } else {
                            // An unsupported-command reply leaves the field as it is; otherwise a
                            // null (bad JSON or missing key) or blank zip also leaves it
                            // untouched.
                            if (!response.body.equals(unknownCommandMsg)) {
                                String zip = parseJsonField(response.body, zipCodeKey);
                                if (zip != null && !zip.trim().equals("")) {
                                    // Setting text fires the TextWatcher, which enables the
                                    // Complete button.
                                    zipEdit.setText(zip);
                                }
                            }
                        }
                    }
                }
                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }
            });
        }
    }

    public void initViews() {
        zipEdit = (EditText) rootView.findViewById(R.id.enterzip_edit);
        completeButton = (Button) rootView.findViewById(R.id.enterzip_btn);
        skipButton = (Button) rootView.findViewById(R.id.skip_btn);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        labelView = (TextView) rootView.findViewById(R.id.vtxt_label1);
        if (labelView != null) {
            labelView.setText(SkinHelper.lookupString("ENTER ZIP FOR WEATHER UPDATES"));
        }

        completeButton.setText(SkinHelper.lookupString("COMPLETE SETUP"));
        skipButton.setText(SkinHelper.lookupString("SKIP"));

        // Edit mode: the user came with an existing zip, so back navigation replaces skipping.
        if (intent.hasExtra("zipcode")) {
            prevButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
        }

        // Initial button state: an empty field disables Complete until text is typed.
        zipCode = zipEdit.getText().toString();
        if (zipCode.equals("") || zipCode == null) {
            completeButton.setEnabled(false);
        } else {
            completeButton.setEnabled(true);
        }
    }

    public void bindListeners() {
        zipEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-checked on every edit: an empty field disables Complete, any text such as "9"
                // enables it.
                zipCode = zipEdit.getText().toString();
                if (zipCode.equals("") && zipCode != null) {
                    completeButton.setEnabled(false);
                } else {
                    completeButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipCode = zipEdit.getText().toString();
                // Guards against a click that arrives with an empty field.
                if (zipCode == null || zipCode.equals("")) {
                    return;
                }
                DeviceCommands.setZipCode(deviceItem, zipCode, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object respObj) {
                        super.onSuccess(respObj);
                        HttpResponse response;
                        if (respObj == null) {
                            onFailure(new Exception("error"));
                        } else {
                            response = (HttpResponse) respObj;
                            if (response == null) {
                                onFailure(new Exception("error"));
                            } else {
                                // Unsupported command means failure; otherwise a body like
                                // {"status":"ok"} gives success and any other status, or a null
                                // from parsing, gives failure.
                                if (response.body.equals(unknownCommandMsg)) {
                                    showSetupResult(true);
                                } else {
                                    String result = parseJsonField(response.body, statusKey);
                                    if ("ok".equals(result)) {
                                        showSetupResult(false);
                                    } else {
                                        showSetupResult(true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                    }
                });
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigates only when goToDeviceIfReady's conditions hold; otherwise the click
                // does nothing.
                goToDeviceIfReady(deviceItem);
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    public void initData() {

    }

    /**
     * Returns the named field as a string, or null when the text is not valid JSON or lacks the
     * field; the parsed object overwrites jsonResponse on every call.
     */
    private String parseJsonField(String jsonStr, String field) {
        String result = null;
        try {
            jsonResponse = new JSONObject(jsonStr);
            result = jsonResponse.getString(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Acts only when the item is non-null, its devStatus reports a non-blank alexa_ver and no
     * "zipcode" extra is present; then it shows the device page and finishes this activity,
     * otherwise it is a no-op.
     */
    private void goToDeviceIfReady(DeviceItem item) {
        if(item != null) {
            if (!StringUtils.isBlank(item.devStatus.alexa_ver)) {
                if (!intent.hasExtra("zipcode")) {
                    showDeviceContent(item);
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Both outcomes clear the field, which through the TextWatcher disables Complete again; only
     * success goes on to navigation.
     */
    private void showSetupResult(boolean error) {
        if (error) {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Set_fail"));
            zipEdit.setText("");
        } else {
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("adddevice_Successfully_Set"));
            zipEdit.setText("");
            goToDeviceIfReady(deviceItem);
        }
    }

    /**
     * Requires the music content activity on the activity stack and a DlnaService registered for
     * the device uuid; if either is missing nothing changes. It makes the device the current
     * player and selected device, clears the activity back stack, places FragAmazonAlexaReadyInfo
     * in R.id.vfrag with the selected device, shows the center page and hides the content menu.
     */
    private void showDeviceContent(DeviceItem deviceItem) {
        MusicContentPagersActivity parent = ActivityStack.getInstance().getMusicContentActivity();
        if (parent != null) {
            DlnaService dlnaService = DlnaServiceManager.getInstance().getService(deviceItem.uuid);
            if (dlnaService != null) {
                WAApplication.instance.setPlayer(dlnaService);
                WAApplication.instance.selectedDevice = deviceItem;
                WAApplication.instance.lastDeviceId = deviceItem.uuid;
                MenuSlideManager.getInstance().updateUuid(deviceItem.uuid);
                // Clears the flag that refreshPlaybackState checks, right after the uuid update.
                MenuSlideManager.getInstance().setUuidChanged(false);
                FragMenuContentCT.setFooterHidden(true);
                parent.clearBackStack();
                FragAmazonAlexaReadyInfo alexaReady = new FragAmazonAlexaReadyInfo();
                DataInfo myDataInfo = new DataInfo();
                myDataInfo.deviceItem = WAApplication.instance.selectedDevice;
                myDataInfo.frameId = R.id.vfrag;
                alexaReady.setDataInfo(myDataInfo);
                FragmentNavigator.showFragment(parent, R.id.vfrag, alexaReady, false);
                parent.showCenterPage(true);
                parent.showCtMenu(false);
                refreshPlaybackState(deviceItem);
            }
        }
    }

    /**
     * Starts a lowered-priority worker thread that only schedules work on the fragment's handler,
     * so the broadcasts and refresh run on the handler's looper thread: after 10 ms the three
     * update broadcasts, after 180 ms the right-fragment refresh.
     */
    private void refreshPlaybackState(DeviceItem deviceItem) {
        final MusicContentPagersActivity activity = ActivityStack.getInstance().getMusicContentActivity();
        Runnable updateRunnble = new Runnable() {
            @Override
            public void run() {
                android.os.Process.setThreadPriority(10);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent bPlayStatus = new Intent("play status update");
                        activity.sendBroadcast(bPlayStatus);
                        Intent bAlbumInfo = new Intent("album info update ");
                        activity.sendBroadcast(bAlbumInfo);
                        Intent bCover = new Intent("album cover update ");
                        activity.sendBroadcast(bCover);
                    }
                }, 10);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RightFragObservable.getInstance().notifyRefresh();

                    }
                }, 180);
                // Checked on the worker thread when it runs, not in the delayed runnables.
                if (MenuSlideManager.getInstance().isUuidChanged()) {
                    MenuSlideManager.getInstance().sendPlaceholderUpdate();
                }
            }
        };
        new Thread(updateRunnble).start();
    }

}
