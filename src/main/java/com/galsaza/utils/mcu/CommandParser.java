/*
 * Turns a pass-through reply into a command status and hands it to the menu slide manager; for
 * example "MCU+PAS+light-50&" becomes key "light" and value "50", which reports brightness 50 with
 * power on.
 */
package com.galsaza.utils.mcu;

import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandIDEnum;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;

public class CommandParser {

	public static void parseCommand(String str) {
		if ( str == null || str.length() <= 0 ) {
			return;
		}
		
		str = str.replace("MCU+PAS+", "");
		
		String[] arr = str.split("-");
		
		// Only one dash is allowed, so "light--5" splits into three parts and is dropped.
		if ( arr.length != 2 ) return;
		
		MCUYZHCommandStatus cs = new MCUYZHCommandStatus();
		
		String key = arr[0];
		String value = arr[1].replace("&", "");
		
		if ( key.trim().toUpperCase().equals("LIGHT") ) {
            cs.cmdID = MCUYZHCommandIDEnum.CMD_LIGHT;
			
		    // A non-numeric value makes parseInt throw NumberFormatException out of this method.
		    cs.mseekBarProgress = Integer.parseInt(value);
		    
		    if ( cs.mseekBarProgress > 0 ) {
		    	cs.bPowerOn = true;
		    } else {
		    	cs.bPowerOn = false;
		    }
		}
		
		if ( key.trim().toUpperCase().equals("LIGHTSTYLE") ) {
            cs.cmdID = MCUYZHCommandIDEnum.CMD_LIGHTSTYLE;
            cs.strLCStyle = value;
		}
		
		MenuSlideManager.getInstance().notifyYouzhuanMcu(cs);
	}
}
