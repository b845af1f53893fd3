/*
 * Light-control screen for the selected device. initViews opens a SocketCommThread to the device's
 * IP and UART pass-through port, and the screen sends brightness, min, max, power and preset
 * commands through it; device replies arrive in update(). Brightness, the power flag and the
 * brightness kept across a power-off live in a static map keyed by device uuid, so they outlast
 * the fragment. Every state accessor reads WAApplication.instance.selectedDevice and does nothing
 * if there is no device or no entry for it. UI changes are posted through a Handler. initViews
 * must run before bindListeners, because the listeners use the views it looks up, and onDestroy
 * shuts the socket thread.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.youzhuan;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceReader;
import com.zalsabex.SkinHelper;
import com.zalsabex.StateDrawableFactory;
import com.views.view.seekbar.MapCircleSeekBar;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.utils.mcu.lumisound.SocketCommThread;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandIDEnum;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;
import com.galsaza.view.pagesmsccontent.lightctrl.FragLightControllerBase;
import com.galsaza.view.pagesmsccontent.lightctrl.LightCtrlActivity;

import java.util.HashMap;
import java.util.Observable;

public class FragLightYouZhuan extends FragLightControllerBase
{
    /**
     * the views
     */
    private Button onOffButton = null;
    
    private Button minButton = null;
    
    private Button maxButton = null;
    
    private Button musicButton = null;
    
    private Button warmButton = null;
    
    private Button nightButton = null;
    
    private Button brightButton = null;
    
    private ImageView bulbBgView = null;
    
    private ImageView bulbFgView = null;
    
    private MapCircleSeekBar circleSeekBar = null;
    
    /**
     * Created when the fragment is constructed; both UI helpers post their Runnables here, so they
     * run on the thread that created the fragment.
     */
    private Handler handler = new Handler();
    
    /**
     * Holds the last brightness that onProgressChanged sent. onStopTrackingTouch uses it to skip a
     * repeat send.
     */
    private int lastProgress = 0;
    
    /**
     * Time in milliseconds of the last brightness send that got through the throttle. Because it
     * starts at 0, the first drag event always sends.
     */
    private long lastSeekTime = 0;
    
    private long currentSeekTime = 0;
    
    /**
     * The open connection to the selected device; null until initViews finds a device.
     */
    private SocketCommThread socketThread = null;
    
    @Override
    public int getLayoutId()
    {
        return R.layout.frag_yz_lightctrl;
    }
    
    @Override
    public void initViews()
    {
        TextView tv = (TextView) rootView.findViewById(R.id.vtitle);
        if (tv != null)
        {
            tv.setText(SkinHelper.lookupString("devicelist_Light_Control")
                .toUpperCase());
        }
        onOffButton = (Button) rootView.findViewById(R.id.vbulb_btn_onoff);// on/off
        minButton = (Button) rootView.findViewById(R.id.vbulb_btn_min);// minus
        musicButton = (Button) rootView.findViewById(R.id.vbulb_btn_music);// music
        maxButton = (Button) rootView.findViewById(R.id.vbulb_btn_max);// max
        warmButton = (Button) rootView.findViewById(R.id.vbtn_warm);
        nightButton = (Button) rootView.findViewById(R.id.vbtn_night);
        brightButton = (Button) rootView.findViewById(R.id.vbtn_bright);
        bulbBgView = (ImageView) rootView.findViewById(R.id.vbulb_bg);// bulb
        // background
        bulbFgView = (ImageView) rootView.findViewById(R.id.vbulb_bow);// bulb
        // foreground
        warmButton.setText(SkinHelper.lookupString("warm"));
        nightButton.setText(SkinHelper.lookupString("night"));
        brightButton.setText(SkinHelper.lookupString("bright"));
        
        circleSeekBar = (MapCircleSeekBar) rootView
            .findViewById(R.id.vlightctrl_circle);
        circleSeekBar.setLineVisible(false);
        circleSeekBar.setBGRotate(false);
        circleSeekBar.setProgressMapped(0);
        // 初始化数据
        DeviceItem device = WAApplication.instance.selectedDevice;
        // Without a selected device, no socket is opened and no state entry is made, so every
        // click handler returns early.
        if (device != null)
        {
            // A new device starts with progress 0 and the flag set to true. In this class a true
            // flag goes with zero brightness (see setProgressUi).
            if (stateCache.get(device.uuid) == null)
            {
                stateCache.put(device.uuid, new LightState(0, true));
            }
            // A thread left over from an earlier initViews is shut down first, so two connections
            // to the device are never open at once.
            if (socketThread != null)
            {
                socketThread.shutdown();
            }
            socketThread = new SocketCommThread(device.uuid,
                device.IP,
                device.devStatus.uart_pass_port);
            socketThread.start();
            // Asks the device for its current state. The reply comes back through update() and
            // overwrites the cached progress.
            socketThread.requestStatus();
            // Until that reply arrives, the ring and bulb show the cached progress, which is 0 for
            // a device seen for the first time.
            int progress = stateCache.get(device.uuid).progress;
            circleSeekBar.setProgressMapped(progress);
            updateBulbUi(progress);
        }
    }
    
    @Override
    public void bindListeners()
    {
        super.bindListeners();
        Button backBtn = (Button) rootView.findViewById(R.id.vback);
        if (backBtn != null)
        {
            backBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Going back closes the whole LightCtrlActivity, not just this fragment.
                    ActivityStack.getInstance().finishActivity(LightCtrlActivity.class);
                }
            });
        }
        // 设置按钮的点击监听
        onOffButton.setOnClickListener(clickListener);
        minButton.setOnClickListener(clickListener);
        musicButton.setOnClickListener(clickListener);
        maxButton.setOnClickListener(clickListener);
        warmButton.setOnClickListener(clickListener);
        nightButton.setOnClickListener(clickListener);
        brightButton.setOnClickListener(clickListener);
        circleSeekBar.setOnSeekBarChangeListener(new MapCircleSeekBar.OnSeekBarChangeListener()
        {
            
            /**
             * 当滑动结束的时候，发送命令更改进度，进度未改变时不响应
             */
            @Override
            public void onStopTrackingTouch(MapCircleSeekBar seekArc, int progress)
            {
                // lastProgress holds the last value sent while dragging. If the finger lifts on
                // that same value nothing is sent; otherwise the final position is sent, even if
                // the throttle skipped it.
                if (lastProgress == progress)
                {
                    return;
                }
                if (socketThread != null)
                {
                    socketThread.sendBrightness(progress);
                }
                setSavedProgress(progress);
                setProgressUi(progress);
            }
            
            @Override
            public void onStartTrackingTouch(MapCircleSeekBar seekArc)
            {
                
            }
            
            @Override
            public void onProgressChanged(MapCircleSeekBar seekArc, int progress)
            {
                // Throttle: sends within 500 ms of the last one are dropped. For example, changes
                // at 0 ms, 300 ms and 600 ms send only at 0 and 600. A dropped change updates
                // neither lastProgress nor lastSeekTime.
                currentSeekTime = System.currentTimeMillis();
                if (currentSeekTime - lastSeekTime < 500)
                {
                    return;
                }
                if (socketThread != null)
                {
                    socketThread.sendBrightness(progress);
                }
                setSavedProgress(progress);
                setProgressUi(progress);
                lastProgress = progress;
                lastSeekTime = currentSeekTime;
            }
        });
    }
    
    /**
     * 响应按钮的点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            if (socketThread == null)
            {
                return;
            }
            // The flag is true when brightness is 0 (setProgressUi sets it that way), so the first
            // branch turns the light on and the second turns it off.
            if (v == onOffButton)
            {// on/off
                if (isPowerOn())
                {
                    // Turning on puts back the brightness kept at power-off. For example, with
                    // progress 70 switched off, savedProgress becomes 70 and progress 0; switching
                    // on brings progress back to 70.
                    socketThread.switchLightOn();
                    restorePowerState();
                    setPowerOn(false);
                    updateBulbUi(getSavedProgress());
                }
                else
                {
                    // Turning off first copies the current progress into savedProgress, then
                    // zeroes progress. The order matters: zeroing first would save 0.
                    socketThread.switchLightOff();
                    savePowerState();
                    setPowerOn(true);
                    setSavedProgress(0);
                    setProgressUi(getSavedProgress());
                }
            }
            else if (v == minButton)
            {// min
                // Min and max only send commands and leave the cache as it is; any new level
                // reaches the UI only through a status reply in update().
                socketThread.sendMin();
            }
            else if (v == maxButton)
            {// max
                socketThread.sendMax();
            }
            else
            {// other buttons
                // Any other view, including the music button, is passed to onPresetClick, which
                // ignores views that are not presets.
                onPresetClick(v);
            }
        }
    };
    
    /**
     * 预设按钮的点击事件
     */
    private void onPresetClick(final View v)
    {
        if (socketThread == null)
        {
            return;
        }
        if (v == warmButton)
        {
            // Each preset button sends a fixed code string to sendPreset without changing local
            // state.
            socketThread.sendPreset("000");
        }
        else if (v == nightButton)
        {
            socketThread.sendPreset("001");
        }
        else if (v == brightButton)
        {
            socketThread.sendPreset("002");
        }
    }
    
    /**
     * 应用皮肤的刷新
     */
    @Override
    public void refreshSkin()
    {
        super.refreshSkin();
        applySkinDrawables();
    }
    
    /**
     * 为按钮应用相应的皮肤资源
     */
    public void applySkinDrawables()
    {
        // Before onCreateView there are no views to style, so nothing is applied.
        if (rootView == null)
        {
            return;
        }
        // bulbBgView
        Drawable bgItem = SkinHelper.getDrawableByName(
            WAApplication.instance,
            0,
            "icon_lightctrl_bulb_bg");
        if (bgItem != null)
        {
            if (bulbBgView != null)
            {
                bulbBgView.setBackgroundDrawable(bgItem);
            }
        }
        // bulb foreground
        Drawable fgItem = SkinHelper.getDrawableByName(
            WAApplication.instance,
            0,
            "icon_lightctrl_bulb_fg");
        if (fgItem != null)
        {
            bulbFgView.setBackgroundDrawable(fgItem);
        }
        // circle
        Drawable circleItem = SkinHelper.getDrawableByName(
            WAApplication.instance,
            0,
            "icon_lightctrl_ring_bg");
        if (circleItem != null)
        {
            circleSeekBar.setClockDrawable(circleItem);
        }
        // btn on
        StateListDrawable stateOn = StateDrawableFactory.getInstance(
            getActivity()).createStateListDrawable(
            getResources(),
            ResourceReader.getPackageName(),
            "icon_lightctrl_btn_on",
            "icon_lightctrl_btn_on_pressed");
        if (stateOn != null)
        {
            if (onOffButton != null)
            {
                onOffButton.setBackgroundDrawable(stateOn);
            }
        }
    }
    
    /**
     * 显示进度到UI层
     */
    private void setProgressUi(final int progress)
    {
        if (handler != null)
        {
            // The UI and flag updates run later on the Handler's thread, after the caller returns.
            // progress is final so the Runnable can capture it.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (circleSeekBar != null)
                    {
                        circleSeekBar.setProgressMapped(progress);
                    }
                    // Brightness above 0 clears the flag and shows the pressed on/off image;
                    // exactly 0 sets the flag and shows the normal image.
                    if (progress > 0)
                    {
                        setPowerOn(false);
                        Drawable itemOff = SkinHelper.getDrawableByName(
                            WAApplication.instance,
                            0,
                            "icon_lightctrl_btn_on_pressed");
                        onOffButton.setBackgroundDrawable(itemOff);
                    }
                    else
                    {
                        setPowerOn(true);
                        Drawable itemOn = SkinHelper.getDrawableByName(
                            WAApplication.instance,
                            0,
                            "icon_lightctrl_btn_on");
                        onOffButton.setBackgroundDrawable(itemOn);
                    }
                }
            });
        }
    }
    
    /**
     * 获取灯泡的电源状态
     * 
     * @return boolean 是否接通电源
     */
    private boolean isPowerOn()
    {
        // Returns true when there is no device or no entry, matching the initial state of a new
        // entry.
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null)
        {
            if (stateCache.get(device.uuid) != null)
            {
                return stateCache.get(device.uuid).powerOn;
            }
        }
        return true;
    }
    
    /**
     * 保存灯泡电源状态
     */
    private void setPowerOn(final boolean powerOn)
    {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null)
        {
            if (stateCache.get(device.uuid) != null)
            {
                stateCache.get(device.uuid).powerOn = powerOn;
            }
        }
    }
    
    /**
     * 保存进度
     */
    private void setSavedProgress(final int progress)
    {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null)
        {
            if (stateCache.get(device.uuid) != null)
            {
                stateCache.get(device.uuid).progress = progress;
            }
        }
    }
    
    /**
     * 保存电源状态 当关闭电源时保存之前的进度
     */
    private void savePowerState()
    {
        // Keeps the current brightness in savedProgress so restorePowerState can put it back at
        // the next power-on.
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null)
        {
            if (stateCache.get(device.uuid) != null)
            {
                stateCache.get(device.uuid).savedProgress =
                    stateCache.get(device.uuid).progress;
            }
        }
    }
    
    /**
     * 恢复电源状态 当打开电源时恢复之前的进度
     */
    private void restorePowerState()
    {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null)
        {
            if (stateCache.get(device.uuid) != null)
            {
                stateCache.get(device.uuid).progress =
                    stateCache.get(device.uuid).savedProgress;
            }
        }
    }
    
    /**
     * 获取保存的进度
     */
    private int getSavedProgress()
    {
        // Reads the current progress field, not savedProgress, and gives 0 when there is no device
        // or no entry.
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null)
        {
            if (stateCache.get(device.uuid) != null)
            {
                return stateCache.get(device.uuid).progress;
            }
        }
        return 0;
    }
    
    /**
     * 更新灯泡UI进度显示
     */
    private void updateBulbUi(final int progress)
    {
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (circleSeekBar != null)
                    {
                        circleSeekBar.setProgressMapped(progress);
                    }
                    // The music button's label shows the brightness number.
                    musicButton.setText("" + progress);
                    // Unlike setProgressUi, this picks the image from the cached flag instead of
                    // the progress value.
                    if (isPowerOn())
                    {
                        Drawable itemOn = SkinHelper
                            .getDrawableByName(WAApplication.instance,
                                0,
                                "icon_lightctrl_btn_on");
                        onOffButton.setBackgroundDrawable(itemOn);
                    }
                    else
                    {
                        Drawable itemOff = SkinHelper.getDrawableByName(
                            WAApplication.instance,
                            0,
                            "icon_lightctrl_btn_on_pressed");
                        onOffButton.setBackgroundDrawable(itemOff);
                    }
                }
            });
        }
    }
    
    @Override
    public void onDestroy()
    {
        // 释放socketThread资源
        if (socketThread != null)
        {
            // The connection is closed before the base teardown, so no thread is left running
            // against the device after this fragment goes away.
            socketThread.shutdown();
        }
        super.onDestroy();
    }
    
    @Override
    public void update(final Observable observable, final Object data)
    {
        super.update(observable, data);
        // Only light-command status messages count; any other notification is handled by the base
        // class alone.
        if (data != null && data instanceof MessageMenuObject)
        {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getMessage() != null
                && obj.getMessage() instanceof MCUYZHCommandStatus)
            {
                MCUYZHCommandStatus cmdRes =
                    (MCUYZHCommandStatus) obj.getMessage();
                if (cmdRes.cmdID == MCUYZHCommandIDEnum.CMD_LIGHT)
                {
                    // The device-reported brightness goes to the UI and the cache, replacing what
                    // the user last set.
                    setProgressUi(cmdRes.mseekBarProgress);
                    setSavedProgress(cmdRes.mseekBarProgress);
                }
            }
        }
    }
    
    /**
     * <p>Description: 缓存灯泡进度及电源开关</p>
     */
    public class LightState
    {
        /**
         * Current brightness as last set by the slider, the power button or a device reply.
         */
        public int progress;
        
        /**
         * True when brightness is 0 or the light was turned off from this screen.
         */
        public boolean powerOn;
        
        /**
         * Brightness kept at power-off; restored at the next power-on.
         */
        public int savedProgress = 0;
        
        LightState(final int progress, final boolean powerOn)
        {
            this.progress = progress;
            this.powerOn = powerOn;
        }
    }
    
    /**
     * the static field [stateCache] is for saving the state of powerOn and
     * progress value<br>
     */
    private static HashMap<String, LightState> stateCache =
        new HashMap<String, LightState>();
}
