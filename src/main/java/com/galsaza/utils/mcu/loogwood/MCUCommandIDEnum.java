package com.galsaza.utils.mcu.loogwood;

/**
 * Which setting a pass-through reply of the speaker's MCU carried.
 */
public enum MCUCommandIDEnum {
	/**
	 * The only value, so every reply carries the same ID.
	 */
	CMD_UNKNOWN
}
