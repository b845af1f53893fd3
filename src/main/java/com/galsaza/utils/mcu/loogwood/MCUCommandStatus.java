/*
 * Serializable holder of parsed controller settings, with helpers that read the three-digit flags
 * and the hex color.
 */
package com.galsaza.utils.mcu.loogwood;

import android.graphics.Color;

import java.io.Serializable;

public class MCUCommandStatus implements Serializable {
	public MCUCommandIDEnum cmdID = MCUCommandIDEnum.CMD_UNKNOWN;
	public String ltg = null; // light setting
	public String mst = null; // mono or stereo
	public String key = null;
	public String ch1 = null;
	public String ch2 = null;
	public String ch3 = null;
	public String rgb = null; // rgb color
    
	/**
	 * Only the exact string "001" counts as set.
	 */
	public boolean hasSettingLight() {
		return ( ltg != null ) && (ltg.equals("001"));
	}
	
	/**
	 * A missing value counts as mono, the same as "000".
	 */
	public boolean isStereo2Mono() {
		return ( mst == null ) || (mst.equals("000"));
	}
	
	public int getLightRGBColor() {
		int value = -1;
		
		if (rgb == null) {
			value = -1;
		} else {
			// An rgb of "FF0000" gives opaque red, and an unparseable string makes parseColor
			// throw IllegalArgumentException.
			value = Color.parseColor("#" + rgb);
		}
		
		return value;
	}
}
