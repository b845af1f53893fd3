/*
 * Controls a networked light's brightness through a circular seek bar and an on/off button,
 * sending commands over a SocketCommThread opened to the selected device. Brightness and the on
 * flag are kept per device uuid in a static map, so they outlive the fragment and are shared by
 * every instance. Drag changes are throttled, release sends the final value, and light status
 * messages from MenuSlideManager move the ring. Screen updates are posted to a Handler, and the
 * socket thread is shut down when the views are rebuilt or the fragment is destroyed.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.content.Intent;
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

import java.util.HashMap;
import java.util.Observable;

public class FragLightLumisound extends FragLightControllerBase {
	
	private Button onOffButton = null, minButton = null, maxButton = null;
	private Button musicButton = null, warmButton = null, nightButton = null, brightButton = null;
	private ImageView bulbBg = null;
	private ImageView bulbBow = null;
	private MapCircleSeekBar ringSeekBar = null;
	
	/**
	 * Keyed by device uuid. An entry is created with brightness 0 and the on flag true the first
	 * time a device is shown, and the helpers below do nothing or return defaults when there is no
	 * entry.
	 */
	private static HashMap<String, LumiState> lumiStates = new HashMap<String, FragLightLumisound.LumiState>();
	
	private Handler handler = new Handler();
	
	/**
	 * Last value sent during a drag; onStopTrackingTouch compares against it to avoid sending the
	 * same value again.
	 */
	private int lastProgress = 0;
	private long lastSeekTime = 0L, currentTime = 0L;
	
	private SocketCommThread socketThread = null;
	
	@Override
	public int getLayoutId() {
		return R.layout.frag_lightctrl_lumisound;
	}
	
	@Override
	public void initViews() {
        TextView title = (TextView) rootView.findViewById(R.id.vtitle);
        if(title != null) {
            String s = SkinHelper.lookupString("devicelist_Light_Control");
            title.setText(s.toUpperCase());
        }
		onOffButton = (Button) rootView.findViewById(R.id.vbulb_btn_onoff);
		minButton = (Button) rootView.findViewById(R.id.vbulb_btn_min);
		musicButton = (Button) rootView.findViewById(R.id.vbulb_btn_music);
		maxButton = (Button) rootView.findViewById(R.id.vbulb_btn_max);
		warmButton = (Button) rootView.findViewById(R.id.vbtn_warm);
		nightButton = (Button) rootView.findViewById(R.id.vbtn_night);
		brightButton = (Button) rootView.findViewById(R.id.vbtn_bright);
		
		bulbBg = (ImageView) rootView.findViewById(R.id.vbulb_bg);
		bulbBow = (ImageView) rootView.findViewById(R.id.vbulb_bow);
		
		warmButton.setText(SkinHelper.lookupString("warm"));
		brightButton.setText(SkinHelper.lookupString("bright"));
		
		ringSeekBar = (MapCircleSeekBar) rootView.findViewById(R.id.vlightctrl_circle);
		ringSeekBar.setLineVisible(false);
		ringSeekBar.setBGRotate(false);
		ringSeekBar.setProgressMapped(0);
		
		DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
		// With no selected device no socket thread is made, so the listeners skip their sends and
		// the ring stays at 0.
		if(selectedDevice != null) {
			if(lumiStates.get(selectedDevice.uuid) == null) {
				lumiStates.put(selectedDevice.uuid, new LumiState(0, true));
			}
			
			// A new socket thread starts on every initViews call; any previous one is shut down
			// first.
			if(socketThread != null) {
				socketThread.shutdown();
			}
			socketThread = new SocketCommThread(selectedDevice.uuid, selectedDevice.IP, selectedDevice.devStatus.uart_pass_port);
			socketThread.start();
			
			// The stored brightness restores the ring and, through refreshProgress, the number
			// label and the button icon.
			int savedProgress = lumiStates.get(selectedDevice.uuid).brightness;
			ringSeekBar.setProgressMapped(savedProgress);
			refreshProgress(savedProgress);
		}	
	}
	
	@Override
	public void bindListeners() {
		super.bindListeners();
		
		Button back = (Button) rootView.findViewById(R.id.vback);
		if(back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    ActivityStack.getInstance().finishActivity(LightCtrlActivity.class);
				}
			});
		}
		
		onOffButton.setOnClickListener(clickListener);
		minButton.setOnClickListener(clickListener);
		musicButton.setOnClickListener(clickListener);
		maxButton.setOnClickListener(clickListener);
		warmButton.setOnClickListener(clickListener);
		nightButton.setOnClickListener(clickListener);
		brightButton.setOnClickListener(clickListener);
		
		// refreshProgress, called from initViews, posts its label update, so once the handler runs
		// the saved brightness replaces this 0.
		musicButton.setText("0");
		ringSeekBar.setOnSeekBarChangeListener(new MapCircleSeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(MapCircleSeekBar msb, int progress) {
				// Release sends only when the final value differs from the last throttled send: a
				// drag whose last send was 35 and that ends on 40 sends 40, while one ending on 35
				// sends nothing more.
				if(lastProgress == progress) {
					return;
				}
				
				if(socketThread != null) {
					socketThread.sendBrightness(progress);
				}
				
				// The release value is stored and shown, but lastProgress is left alone, so it
				// still holds the last throttled value.
				saveProgress(progress);
				updateProgress(progress);
			}
			
			@Override
			public void onProgressChanged(MapCircleSeekBar msb, int progress) {
				currentTime = System.currentTimeMillis();
				if(musicButton != null) {
				}
				
				// 限制发送频率, 每 500ms 最多一次
				if(currentTime - lastSeekTime >= 500) {
					if(socketThread != null) {
						socketThread.sendBrightness(progress);
					}
					saveProgress(progress);
					updateProgress(progress);
					lastProgress = progress;
					lastSeekTime = currentTime;
				}
			}
			
			@Override
			public void onStartTrackingTouch(MapCircleSeekBar msb) {
				
			}
		});
	}
	
	@Override
	public void refreshSkin() {
		super.refreshSkin();
		applySkinDrawables();
	}
	
	public void applySkinDrawables() {
		if(rootView != null) {
			Drawable bulbBgDrawable = null;
			// Each skin drawable is applied only when the lookup finds it, so a missing image
			// leaves the layout's default in place.
			bulbBgDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_lightctrl_bulb_bg");
			if(bulbBgDrawable != null && bulbBg != null) {
				bulbBg.setBackgroundDrawable(bulbBgDrawable);
			}
			
			Drawable bulbBowDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_lightctrl_bulb_fg");
			if(bulbBowDrawable != null) {
				bulbBow.setBackgroundDrawable(bulbBowDrawable);
			}
			
			Drawable ringDrawable = null;
			ringDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_lightctrl_ring_bg");
			if(ringDrawable != null) {
				ringSeekBar.setClockDrawable(ringDrawable);
			}
			
			StateListDrawable drawableId = StateDrawableFactory.getInstance(getActivity()).createStateListDrawable(
					getResources(), ResourceReader.getPackageName(), "icon_lightctrl_btn_on", "icon_lightctrl_btn_on_pressed");
			if(drawableId != null && onOffButton != null) {
				onOffButton.setBackgroundDrawable(drawableId);
			}
		}
	}
	
    /**
     * Posts the change so that it runs on the handler's thread. A positive value clears the on
     * flag and shows the pressed icon, and 0 sets the flag and shows the plain icon; for example,
     * 30 leaves the flag false. The brightness is not stored here, so callers that need it kept
     * call saveProgress too.
     */
    private void updateProgress(final int progress) {
    	if(handler != null) {
    		handler.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				if(ringSeekBar != null) {
    					ringSeekBar.setProgressMapped(progress);
    				}
    				
    				if(progress > 0) {
    					setOn(false);
    					Drawable drawableId = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
						onOffButton.setBackgroundDrawable(drawableId);
					} else {
						setOn(true);
						Drawable drawableId = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_lightctrl_btn_on");
						onOffButton.setBackgroundDrawable(drawableId);
					}
    			}
    		});
    	}
	}
    
    /**
     * Per-device state kept in lumiStates: the last brightness and the on flag read by isOn and by
     * the click handler.
     */
    public class LumiState {
    	public int brightness;
    	public boolean on;
    	
    	LumiState(int brightness, boolean on) {
    		this.brightness = brightness;
    		this.on = on;
    	}
    }
    
    /**
     * Returns true when there is no selected device or no stored state, which the click handler
     * treats as the flag being set.
     */
    private boolean isOn() {
    	DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
    	if(selectedDevice != null && lumiStates.get(selectedDevice.uuid) != null) {
    		return lumiStates.get(selectedDevice.uuid).on;
    	}
    	
    	return true;
    }
    
    private void setOn(boolean on) {
    	DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
    	if(selectedDevice != null && lumiStates.get(selectedDevice.uuid) != null) {
    		lumiStates.get(selectedDevice.uuid).on = on;
    	}
    }
    
    private void saveProgress(int progress) {
    	DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
    	if(selectedDevice != null && lumiStates.get(selectedDevice.uuid) != null) {
    		lumiStates.get(selectedDevice.uuid).brightness = progress;
    	}
    }
    
    private int getSavedProgress() {
    	DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
    	if(selectedDevice != null && lumiStates.get(selectedDevice.uuid) != null) {
    		return lumiStates.get(selectedDevice.uuid).brightness;
    	}
    	
    	return 0;
    }
	
    /**
     * Like updateProgress it posts to the handler, but it only reads the on flag: it writes the
     * value into musicButton's text and shows the plain icon when the flag is true and the pressed
     * icon otherwise.
     */
    private void refreshProgress(final int progress) {
    	if(handler != null) {
    		handler.post(new Runnable() {
    			
    			@Override
    			public void run() {
    				if(ringSeekBar != null) {
    					ringSeekBar.setProgressMapped(progress);
    				}

    				musicButton.setText(progress + "");
    				if(isOn()) {
    	    			Drawable drawableId = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_lightctrl_btn_on");
    	    			onOffButton.setBackgroundDrawable(drawableId);
    				} else {
    					Drawable drawableId = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
    	    			onOffButton.setBackgroundDrawable(drawableId);
    				}
    			}
    		});
    	}
	}
    
	
	@Override
	public void onDestroy() {
		// The socket thread is shut down before the base class removes the MenuSlideManager
		// observer.
		if(socketThread != null) {
			socketThread.shutdown();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void update(Observable observable, Object o) {
		super.update(observable, o);
		// Only a MessageMenuObject whose message is an MCUYZHCommandStatus with cmdID CMD_LIGHT
		// moves the ring. Its mseekBarProgress goes to updateProgress without being saved to
		// lumiStates or sent back to the device.
		if (o != null && o instanceof MessageMenuObject) {
			MessageMenuObject messageMenuObject = (MessageMenuObject) o;
			if (messageMenuObject.getMessage() != null && messageMenuObject.getMessage() instanceof MCUYZHCommandStatus) {
				MCUYZHCommandStatus msgobj = (MCUYZHCommandStatus) messageMenuObject.getMessage();
				if (msgobj.cmdID == MCUYZHCommandIDEnum.CMD_LIGHT) {
					updateProgress(msgobj.mseekBarProgress);
				}
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == null) {
				return;
			}
			
			if(v == nightButton) {
				if(getActivity() != null) {
					// Sends a broadcast, finishes the hosting activity, and sets the exit
					// animation; calling overridePendingTransition right after finish applies that
					// transition to the closing screen.
					getActivity().sendBroadcast(new Intent("expand slide and navigate middle"));
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_down_out);
				}
			} else if(v == onOffButton) {
				// When the flag is set, the saved brightness is sent, the flag is cleared and the
				// pressed icon shows. Otherwise the thread switches the light off, the flag is set
				// and the plain icon shows. The saved brightness stays unchanged either way, so
				// toggling back resends it.
				if(isOn()) {
					int savedProgress = getSavedProgress();
					if(socketThread != null) {
						socketThread.sendBrightness(savedProgress);
					}
					setOn(false);
					
					Drawable drawableId = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
					if(onOffButton != null) {
						onOffButton.setBackgroundDrawable(drawableId);
					}
				} else {
					if(socketThread != null) {
						socketThread.switchLightOff();
					}
					setOn(true);
					
					Drawable drawableId = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_lightctrl_btn_on");
					if(onOffButton != null) {
						onOffButton.setBackgroundDrawable(drawableId);
					}
				}
			}
		}
	};
}
