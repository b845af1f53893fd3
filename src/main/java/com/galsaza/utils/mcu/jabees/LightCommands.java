/*
 * Builds the light query "MCU+PAS+light-get&" for the controller.
 */
package com.galsaza.utils.mcu.jabees;

public class LightCommands {
	public static String getLightQueryCommand() {
		String prefix = "MCU+PAS+";
		
		return String.format("%s%s-%s&", prefix, "light", "get");
	}
}
