package com.galsaza.utils.mcu.youzhuan;

/**
 * Which light setting a pass-through reply carried: brightness ("LIGHT") or style ("LIGHTSTYLE").
 */
public enum MCUYZHCommandIDEnum {
	/**
	 * Stored in MCUYZHCommandStatus.cmdID to tell which setting a reply carried.
	 */
	CMD_LIGHT,
	CMD_LIGHTSTYLE
}
