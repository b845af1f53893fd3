package com.galsaza.utils.mcu.jabees;

import java.io.Serializable;

/**
 * The light state of the speaker as its MCU last reported it ("MCU+PAS+light-n&",
 * "MCU+PAS+lightrgb-c&").
 */
public class MCUJabeesCommandStatus implements Serializable {
	/**
	 * Null until a reply sets it.
	 */
	public MCUJabeesCommandIDEnum cmdID = null;
	public int mseekBarProgress = 0; // brightness
	public boolean bPowerOn = false;
	public String strLCColor = null; // rgb colour
}
