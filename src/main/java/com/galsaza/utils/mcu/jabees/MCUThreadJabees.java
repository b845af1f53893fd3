/*
 * Specializes the dispatch thread for the light controller: on start it queues a light query. Each
 * decoded reply first goes through the base USB and MMC handling. It is then parsed as
 * "key-value&" into one shared status object that is passed to the menu slide manager.
 */
package com.galsaza.utils.mcu.jabees;

import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.utils.mcu.MCUUartDispatchThread;

public class MCUThreadJabees extends MCUUartDispatchThread {
	/**
	 * Every reply updates this single instance, so listeners always receive the same object.
	 */
	MCUJabeesCommandStatus status = new MCUJabeesCommandStatus();
		
	public MCUThreadJabees(String deviceId, String host, int port) {
		super(deviceId, host, port);
	}
	
	public MCUJabeesCommandStatus getStatus() {
		return status;
	}
	
	public void queryLightStatus() {
		String cmdStr = LightCommands.getLightQueryCommand();
		sendCommand(cmdStr);
	}
	
	/**
	 *  Also queries the light status on start.
	 */
	@Override
	public void onStart() {
		super.onStart();
		
		queryLightStatus();
	}

	/**
	 *  Parses light replies and passes the status to the menu slide manager.
	 */
	@Override
	public void handleMessage(String cmd) {
		super.handleMessage(cmd);
		
		if ( cmd == null || cmd.length() <= 0 ) {
			return;
		}
		
		cmd = cmd.replace("MCU+PAS+", "");
		
		String[] arr = cmd.split("-");
		
		// Replies that don't split into exactly two parts stop here, after the base handling.
		if ( arr.length != 2 ) return;
		
		MCUJabeesCommandStatus cs = getStatus();
		
		String key = arr[0];
		String value = arr[1].replace("&", "");
		
		if ( key.trim().toUpperCase().equals("light".toUpperCase()) ) {
            cs.cmdID = MCUJabeesCommandIDEnum.CMD_LIGHT;
			
		    // A non-numeric value throws NumberFormatException, and "light-0&" gives power off.
		    cs.mseekBarProgress = Integer.parseInt(value);
		    
		    if ( cs.mseekBarProgress > 0 ) {
		    	cs.bPowerOn = true;
		    } else {
		    	cs.bPowerOn = false;
		    }
		}
		
		if ( key.trim().toUpperCase().equals("lightrgb".toUpperCase()) ) {
            cs.cmdID = MCUJabeesCommandIDEnum.CMD_RGB;
            cs.strLCColor = value;
		}
		
		// Also notifies for keys other than light and lightrgb, with the status keeping its
		// earlier values.
		MenuSlideManager.getInstance().notifyJabeesMcu(cs);
	}
}
