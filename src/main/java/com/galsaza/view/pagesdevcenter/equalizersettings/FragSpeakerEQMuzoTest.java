/*
 * A switchable EQ screen for WAApplication.instance.selectedDevice that talks to the device
 * through DeviceCommands' asynchronous callbacks. bindViews shows defaults of 5 and, when a device
 * is present, shows a loading overlay with a 20-second limit and queries the EQ state.
 * queryCallback parses the JSON reply into bassValue, trebleValue and globalOn and posts them to
 * the widgets. Releasing a seek bar or pressing reset writes values through enableCallback, which
 * reads the state back after success; the global switch writes the enable flag through
 * globalCallback.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;

import config.ThemeColors;

import org.json.JSONException;
import org.json.JSONObject;

public class FragSpeakerEQMuzoTest extends Fragment {
    private View rootView;
    private View header;
    private TextView title;
    private Button backButton;
    private SeekBar trebleSeekBar;
    private SeekBar bassSeekBar;
    private TextView trebleLabel;
    private TextView bassLabel;
    private TextView eqLabel;
    private Button resetButton;
    private Switch globalSwitch;
    private LinearLayout contentLayout;
    private LinearLayout trebleLayout;
    private LinearLayout bassLayout;

    private Handler handler = new Handler();
    private Gson gson = new Gson();

    private DeviceItem device;
    /**
     * The seek bars span 0 to 10; reset writes 0 rather than the default of 5 shown in bindViews.
     */
    private final int maxProgress = 10;
    /**
     * bassValue and trebleValue mirror the bars through onProgressChanged, including progress set
     * in code, and are also overwritten by each parsed query reply.
     */
    private int bassValue;
    private int trebleValue;
    private boolean globalOn;

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Any seek bar other than the treble bar is treated as bass.
            if (seekBar == trebleSeekBar) {
                trebleValue = progress;
            } else {
                bassValue = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (device == null) {
                return;
            }
            // The overlay hides itself after 20000 ms if no callback hides it first.
            WAApplication.instance.showLoadingTimed(getActivity(), 20000L, null);
            if (seekBar == trebleSeekBar) {
                DeviceCommands.setTreble(device, trebleValue, enableCallback);
            } else {
                DeviceCommands.setBass(device, bassValue, enableCallback);
            }
        }
    };

    /**
     * After a successful write, the state is read back so the bars show what the device accepted.
     * After a failure, a toast is shown and no read follows, so the bars keep the position the
     * user chose.
     */
    private EmptyResultCallback enableCallback = new EmptyResultCallback() {
        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            WAApplication.instance.showLoading(getActivity(), false, null);
            DeviceCommands.getEqState(device, queryCallback);
        }

        @Override
        public void onFailure(Exception error) {
            super.onFailure(error);
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Fail"));
        }
    };

    /**
     * After a successful write, the loading overlay is hidden without a query. After a failure,
     * the overlay stays up and a query runs instead; its callback hides the overlay and sets the
     * switch back to the device's value.
     */
    private EmptyResultCallback globalCallback = new EmptyResultCallback() {
        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onFailure(Exception error) {
            super.onFailure(error);
            DeviceCommands.getEqState(device, queryCallback);
        }
    };

    private EmptyResultCallback queryCallback = new EmptyResultCallback() {
        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            WAApplication.instance.showLoading(getActivity(), false, null);
            // By this point the overlay is already hidden, so a null result leaves the widgets as
            // they are.
            if (result == null) {
                return;
            }
            String json = ((HttpResponse) result).body;
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(json);
                // All three keys must be present before Gson is used, because Gson leaves missing
                // int fields at 0, which would move the bars to 0.
                if (jsonObject.has("EQEnable") && jsonObject.has("Treble") && jsonObject.has("Bass")) {
                    EqValues values = gson.fromJson(json, EqValues.class);
                    bassValue = values.getBass();
                    trebleValue = values.getTreble();
                    // Any nonzero EQEnable counts as on.
                    globalOn = values.getEnabled() != 0;
                    applyValuesToUi();
                }
            } catch (org.json.JSONException e) {
                // A body that is not valid JSON is logged, and the widgets keep their current
                // values.
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Exception error) {
            super.onFailure(error);
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("content_Fail"));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_eq_muzo, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // The device is read before bindViews, because bindViews uses it to decide whether to
        // query.
        device = WAApplication.instance.selectedDevice;
        bindViews();
        bindListeners();
        refreshTheme();
        return rootView;
    }

    public void bindViews() {
        header = rootView.findViewById(R.id.vheader);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content);
        trebleLayout = (LinearLayout) rootView.findViewById(R.id.layout_tremble);
        bassLayout = (LinearLayout) rootView.findViewById(R.id.layout_bass);
        resetButton = (Button) rootView.findViewById(R.id.vbtn_reset);
        trebleSeekBar = (SeekBar) rootView.findViewById(R.id.vseekbar_tremble);
        bassSeekBar = (SeekBar) rootView.findViewById(R.id.vseekbar_bass);
        title = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        trebleLabel = (TextView) rootView.findViewById(R.id.vtxt_tremble);
        bassLabel = (TextView) rootView.findViewById(R.id.vtxt_bass);
        eqLabel = (TextView) rootView.findViewById(R.id.vtxt_eq);
        globalSwitch = (Switch) rootView.findViewById(R.id.switch_global);
        trebleSeekBar.setMax(maxProgress);
        bassSeekBar.setMax(maxProgress);
        // These placeholder positions stay until the first query reply, or for good when there is
        // no device.
        trebleSeekBar.setProgress(5);
        bassSeekBar.setProgress(5);
        setTitle();
        if (device != null) {
            WAApplication.instance.showLoadingTimed(getActivity(), 20000L, null);
            DeviceCommands.getEqState(device, queryCallback);
        }
    }

    private void setTitle() {
        title.setText("EQ");
    }

    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        trebleSeekBar.setOnSeekBarChangeListener(seekListener);
        bassSeekBar.setOnSeekBarChangeListener(seekListener);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device == null) {
                    return;
                }
                WAApplication.instance.showLoadingTimed(getActivity(), 20000L, null);
                // Reset writes 0 to treble and then to bass in sequence. Bass is sent whether the
                // treble write succeeds or fails, and the bass result goes to enableCallback, which
                // hides the loading overlay and reads the state back.
                DeviceCommands.setTreble(device, 0, new EmptyResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        DeviceCommands.setBass(device, 0, enableCallback);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        DeviceCommands.setBass(device, 0, enableCallback);
                    }
                });
            }
        });

        globalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (device == null) {
                    return;
                }
                WAApplication.instance.showLoadingTimed(getActivity(), 20000L, null);
                // The switch's new state is sent as-is; the switch is not rolled back here when
                // the write fails.
                DeviceCommands.setEqEnabled(device, isChecked, globalCallback);
            }
        });
    }

    public void refreshTheme() {
        applyTheme();
    }

    private void applyTheme() {
        applyHeaderTheme();

        Drawable base = new ColorDrawable(ThemeColors.buttonBackgroundColor);
        ColorStateList states = SkinHelper.createPressedColorList(ThemeColors.buttonBackgroundColor, ThemeColors.buttonPressedColor);
        if (states != null) {
            base = SkinHelper.tintDrawableWithList(base, states);
        }
        if (base != null && resetButton != null) {
            resetButton.setBackground(base);
            resetButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    private void applyHeaderTheme() {
        if (header != null) {
            header.setBackgroundColor(ThemeColors.headerBackgroundColor);
        }
        if (title != null) {
            title.setTextColor(ThemeColors.headerTextColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.contentBackgroundColor);
        }
        Drawable back = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back));
        ColorStateList backStates = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.headerPressedColor);
        back = SkinHelper.tintDrawableWithList(back, backStates);
        if (back != null && backButton != null) {
            backButton.setBackground(back);
        }
    }

    private void applyValuesToUi() {
        // Callbacks may run on any thread, so the widget updates are posted to this Handler, which
        // is bound to the looper of the thread that constructed the fragment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                bassSeekBar.setProgress(bassValue);
                trebleSeekBar.setProgress(trebleValue);
                globalSwitch.setChecked(globalOn);
            }
        });
    }

    private class EqValues {
        @SerializedName("EQEnable")
        private int enabled;
        @SerializedName("Treble")
        private int treble;
        @SerializedName("Bass")
        private int bass;

        public int getEnabled() {
            return enabled;
        }

        public int getTreble() {
            return treble;
        }

        public int getBass() {
            return bass;
        }
    }
}
