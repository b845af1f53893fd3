package com.galsaza.utils.mcu.jabees;

/**
 * Which light setting a pass-through reply carried: brightness ("light") or colour ("lightrgb").
 */
public enum MCUJabeesCommandIDEnum {
	/**
	 * Stored in MCUJabeesCommandStatus.cmdID to tell which setting a reply carried.
	 */
	CMD_LIGHT,
	CMD_RGB
}
