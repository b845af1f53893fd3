package com.galsaza.utils.mcu.youzhuan;

import java.io.Serializable;

/**
 * A light reply of the speaker's MCU ("MCU+PAS+LIGHT-n&" or "MCU+PAS+LIGHTSTYLE-s&").
 */
public class MCUYZHCommandStatus implements Serializable {
	/**
	 * Null until a reply sets it.
	 */
	public MCUYZHCommandIDEnum cmdID = null;
	public int mseekBarProgress = 0; // brightness
	public boolean bPowerOn = false;
	public String strLCStyle = null; // light style
}
