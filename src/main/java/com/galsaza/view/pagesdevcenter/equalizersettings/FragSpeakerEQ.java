/*
 * A screen for reading and adjusting the bass and treble of the device in
 * WAApplication.instance.tempDevice, each on a 0 to 10 scale. onCreateView reuses one inflated
 * root, then binds views, wires listeners and applies theme colours, in that order. Step buttons,
 * reset and seek-bar release all go through sendEq, which sends a set command and then a get
 * command over the device's TcpClient and records when that channel was last changed locally.
 * Replies arrive as EqualizerItem events only while the fragment is resumed. onEQStatusChanged
 * drops a reply for a channel changed less than updateGuardMs ago, so a late reply does not pull
 * the bar back.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.view.pagesdevcenter.equalizersettings.a.EqualizerItem;
import com.galsaza.view.pagesdevcenter.equalizersettings.b.EqualizerCommands;
import com.zentalia.uart.net.TcpClient;

import config.ThemeColors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragSpeakerEQ extends FragSpeakerBase {
    private View header;
    private TextView title = null;
    private Button bassDownButton = null;
    private Button bassUpButton = null;
    private Button trebleDownButton = null;
    private Button trebleUpButton = null;
    private Button resetButton = null;
    private Button moreButton;
    private Button backButton = null;
    private SeekBar bassSeekBar = null;
    private SeekBar trebleSeekBar = null;
    private TextView bassLabel = null;
    private TextView trebleLabel = null;
    private RelativeLayout content;

    /**
     * Read from tempDevice in bindViews; while it is null, sendEq, onResume's query and
     * onEQStatusChanged all do nothing.
     */
    private DeviceItem device = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root is inflated once and kept in the field; when the fragment view is recreated,
        // the old root is detached from its previous parent first, because a View can have only
        // one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_eq,
                    null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        // The order matters: bindListeners and refreshTheme dereference the view fields that
        // bindViews has just assigned.
        bindViews();
        bindListeners();
        refreshTheme();

        return rootView;
    }

    public void bindViews() {
        // All views are looked up whether or not a device is present; only the values taken from
        // the device depend on it.
        device = WAApplication.instance.tempDevice;

        content = (RelativeLayout) rootView.findViewById(R.id.vcontent);
        header = rootView.findViewById(R.id.vheader);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);

        title = (TextView) rootView.findViewById(R.id.vtitle);
        bassDownButton = (Button) rootView.findViewById(R.id.vbtn1);
        bassUpButton = (Button) rootView.findViewById(R.id.vbtn2);
        trebleDownButton = (Button) rootView.findViewById(R.id.vbtn3);
        trebleUpButton = (Button) rootView.findViewById(R.id.vbtn4);
        resetButton = (Button) rootView.findViewById(R.id.vbtn5);
        bassLabel = (TextView) rootView.findViewById(R.id.vtxt2);
        trebleLabel = (TextView) rootView.findViewById(R.id.vtxt3);
        bassSeekBar = (SeekBar) rootView.findViewById(R.id.vseekbar1);
        trebleSeekBar = (SeekBar) rootView.findViewById(R.id.vseekbar2);

        if (device != null) {
            // 0 to 10 matches the clamping in the step methods, and 5, the midpoint, is what
            // resetEq restores; setProgress clamps a stored device value outside that range to the
            // nearest end.
            bassSeekBar.setMax(10);
            trebleSeekBar.setMax(10);
            bassSeekBar.setProgress(device.bassValue);
            trebleSeekBar.setProgress(device.trebleVlue);

            // Labels and the title are only filled in when a device is present; otherwise they
            // keep the layout's text.
            setLabels();
        }

    }

    private void setLabels() {
        FontManager.setTextWithStyle(title, SkinHelper.lookupString("EQ"), Typeface.BOLD);
        FontManager.setTextWithStyle(bassLabel, SkinHelper.lookupString("Bass"), Typeface.BOLD);
        FontManager.setTextWithStyle(trebleLabel, SkinHelper.lookupString("Treble"), Typeface.BOLD);
        FontManager.setTextWithStyle(resetButton, SkinHelper.lookupString("Reset"), Typeface.BOLD);
    }

    public void bindListeners() {
        bassDownButton.setOnClickListener(buttonClickListener);
        bassUpButton.setOnClickListener(buttonClickListener);
        trebleDownButton.setOnClickListener(buttonClickListener);
        trebleUpButton.setOnClickListener(buttonClickListener);
        resetButton.setOnClickListener(buttonClickListener);

        bassSeekBar.setOnSeekBarChangeListener(seekBarListener);
        trebleSeekBar.setOnSeekBarChangeListener(seekBarListener);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    public void refreshTheme() {
        applyTheme();
    }

    private void applyTheme() {
        applyHeaderTheme();

        // The reset button gets a flat theme colour, tinted with a normal/pressed colour list when
        // SkinHelper returns one; if no list comes back, the colour is used untinted.
        Drawable base = new ColorDrawable(config.ThemeColors.buttonBackgroundColor);
        ColorStateList states = SkinHelper.createPressedColorList(config.ThemeColors.buttonBackgroundColor, ThemeColors.buttonPressedColor);
        if (states != null) {
            base = SkinHelper.tintDrawableWithList(base, states);
        }
        if (base != null && resetButton != null) {
            resetButton.setBackground(base);
            resetButton.setTextColor(ThemeColors.buttonTextColor);
        }

        // Style seek bars to use theme color
        styleSeekBar(bassSeekBar);
        styleSeekBar(trebleSeekBar);

        // A single drawable instance is shared by both down buttons, and another by both up
        // buttons; a missing skin drawable leaves the layout's background in place.
        Drawable leftStateDrawable = SkinHelper.getDrawable("devicemanage_eq_001");
        if (leftStateDrawable != null) {
            bassDownButton.setBackground(leftStateDrawable);
            trebleDownButton.setBackground(leftStateDrawable);
        }
        Drawable rightStateDrawable = SkinHelper.getDrawable("devicemanage_eq_003");
        if (rightStateDrawable != null) {
            bassUpButton.setBackground(rightStateDrawable);
            trebleUpButton.setBackground(rightStateDrawable);
        }
    }

    /**
     * Replaces the seek bar's progress drawable with three layers: a gray background, a gray
     * secondary track and the theme-coloured progress. The progress layer is wrapped in a
     * ScaleDrawable with gravity 3 (Gravity.LEFT), a width scale of 1.0 and a height scale of -1
     * (no vertical scaling), so the level that ProgressBar sets makes it grow from the left. The
     * layer ids let ProgressBar find each layer.
     */
    private void styleSeekBar(SeekBar seekBar) {
        if (seekBar != null) {
            Drawable bg = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
            Drawable sec = new ColorDrawable(WAApplication.appResources.getColor(R.color.gray));
            ColorDrawable progressColor = new ColorDrawable(ThemeColors.progressColor);
            ScaleDrawable pro = new ScaleDrawable(progressColor, 3, 1.0f, -1);
            LayerDrawable layer = new LayerDrawable(new Drawable[]{bg, sec, pro});
            layer.setId(0, android.R.id.background);
            layer.setId(1, android.R.id.secondaryProgress);
            layer.setId(2, android.R.id.progress);
            // The old bounds are copied onto the new drawable so that it has a size straight away
            // instead of waiting for the next layout pass.
            Rect rect = seekBar.getProgressDrawable().getBounds();
            seekBar.setProgressDrawable(layer);
            seekBar.getProgressDrawable().setBounds(rect);
            Drawable thumb = SkinHelper.getDrawable("devicemanage_eq_002");
            if (thumb != null) {
                seekBar.setThumb(thumb);
            }
            seekBar.setPadding((int) WAApplication.appResources.getDimension(R.dimen.width_15), 0, (int) WAApplication.appResources.getDimension(R.dimen.width_15), 0);
        }
    }

    private void applyHeaderTheme() {
        if (header != null) header.setBackgroundColor(ThemeColors.headerBackgroundColor);
        if (title != null) title.setTextColor(ThemeColors.headerTextColor);
        if (content != null) content.setBackgroundColor(ThemeColors.contentBackgroundColor);
        Drawable back = SkinHelper.mutateDrawable(WAApplication.appResources.getDrawable(R.drawable.select_icon_menu_back));
        ColorStateList backStates = SkinHelper.createPressedColorList(config.ThemeColors.headerTextColor, ThemeColors.headerPressedColor);
        back = SkinHelper.tintDrawableWithList(back, backStates);
        if (back != null && backButton != null) backButton.setBackground(back);
    }

    /**
     * A type of 0 means bass and 1 means treble; any other type sends nothing. The following get
     * command makes the device report its state, and the timestamp taken between the two sends is
     * what lets onEQStatusChanged drop that echo for one second. For example, a tap at t=0
     * followed by a reply at 300 ms is ignored, while a reply at 1200 ms is applied.
     */
    private void sendEq(int type, int value) {
        // Looks the device up by uuid each time; assumes the device is still known to the service
        // manager.
        if (device == null) return;
        // The service lookup's result is dereferenced directly; only a null client is checked.
        TcpClient client = DlnaServiceManager.getInstance().getService(device.uuid).getTcpClient();
        if (client != null) {
            if (type == 0) {
                client.send(EqualizerCommands.buildBassCommand(value));
                lastBassUpdate = System.currentTimeMillis();
                client.send(EqualizerCommands.buildGetCommand());
            } else if (type == 1) {
                client.send(EqualizerCommands.buildTrebleCommand(value));
                lastTrebleUpdate = System.currentTimeMillis();
                client.send(EqualizerCommands.buildGetCommand());
            }
        }
    }

    /**
     * One listener serves all five buttons, and onButtonClick tells them apart by identity.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A value is sent only when the finger lifts, so a drag produces one command rather
            // than one per step; onProgressChanged is left empty.
            int proValue = seekBar.getProgress();
            if (seekBar == bassSeekBar) {
                sendEq(0, proValue);
            } else if (seekBar == trebleSeekBar) {
                sendEq(1, proValue);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    private void onButtonClick(View v) {
        if (v == bassDownButton) {
            decreaseBass();
        } else if (v == bassUpButton) {
            increaseBass();
        } else if (v == trebleDownButton) {
            decreaseTreble();
        } else if (v == trebleUpButton) {
            increaseTreble();
        } else if (v == resetButton) {
            resetEq();
        }
    }

    /**
     * Each step method reads the bar, moves it by one, clamps the value to 0 to 10, shows it and
     * sends it. At 0, pressing down still sends 0.
     */
    private void decreaseBass() {
        int value = bassSeekBar.getProgress() - 1;
        if (value < 0) {
            value = 0;
        }
        bassSeekBar.setProgress(value);
        sendEq(0, value);
    }

    private void increaseBass() {
        int value = bassSeekBar.getProgress() + 1;
        if (value >= 10) {
            value = 10;
        }
        bassSeekBar.setProgress(value);
        sendEq(0, value);
    }

    private void decreaseTreble() {
        int value = trebleSeekBar.getProgress() - 1;
        if (value < 0) {
            value = 0;
        }
        trebleSeekBar.setProgress(value);
        sendEq(1, value);
    }

    private void increaseTreble() {
        int value = trebleSeekBar.getProgress() + 1;
        if (value >= 10) {
            value = 10;
        }
        trebleSeekBar.setProgress(value);
        sendEq(1, value);
    }

    /**
     * Both channels go back to the midpoint 5; each sendEq call sends its own set/get pair and
     * starts its own guard window.
     */
    private void resetEq() {
        bassSeekBar.setProgress(5);
        trebleSeekBar.setProgress(5);
        sendEq(0, 5);
        sendEq(1, 5);
    }

    // 本地更新守护，避免快速连击时服务端延迟回包覆盖
    private long lastBassUpdate = 0L;
    private long lastTrebleUpdate = 0L;
    /**
     * The length, in milliseconds, of the window after a local change during which replies for
     * that channel are ignored.
     */
    private long updateGuardMs = 1000L;

    @Override
    public void onResume() {
        super.onResume();
        // The EventBus registration is paired with the unregister in onPause, so events posted
        // while this screen is not resumed are never delivered to it.
        EventBus.getDefault().register(this);
        // 默认拉取一次当前 EQ
        if (device == null) return;
        // Each resume asks the device for its current EQ so the bars catch up with changes made
        // elsewhere.
        TcpClient client = DlnaServiceManager.getInstance().getService(device.uuid).getTcpClient();
        if (client != null) {
            client.send(EqualizerCommands.buildGetCommand());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the seek bars can be changed directly. Setting progress in
     * code does not fire onStopTrackingTouch, so applying a reply never sends a command back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(EqualizerItem item) {
        // A null activity means the fragment is detached, and the event is dropped.
        if (getActivity() == null) return;
        // 仅响应当前设备
        if (device == null || !device.uuid.equals(item.getLabel())) return;
        // Only the exact bass and treble names are handled; any other name is ignored.
        if (item.getName().equals("MCU+PAS+EQ:bass:")) {
            // 若刚刚手动设置过 Bass，则在短时间内忽略服务端回包
            if (System.currentTimeMillis() - lastBassUpdate < updateGuardMs) {
                return;
            }
            int proValue = item.getValue();
            bassSeekBar.setProgress(proValue);
        } else if (item.getName().equals("MCU+PAS+EQ:treble:")) {
            if (System.currentTimeMillis() - lastTrebleUpdate < updateGuardMs) {
                return;
            }
            int proValue = item.getValue();
            trebleSeekBar.setProgress(proValue);
        }
    }


}
