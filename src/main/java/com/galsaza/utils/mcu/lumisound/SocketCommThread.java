package com.galsaza.utils.mcu.lumisound;

import com.galsaza.utils.mcu.CommandParser;
import com.galsaza.utils.mcu.MCUUartDispatchThread;

/**
 * The light pages' MCU pass-through to the speaker's uart_pass_port, framed as every pass-through
 * command ("MCU+PAS+key-value&"). Replies ("MCU+PAS+LIGHT-n&", "MCU+PAS+LIGHTSTYLE-s&") go to
 * CommandParser, which reports them as MCUYZHCommandStatus. No source here gives the light
 * commands' bytes; they are derived: the keys from MCUYZHCommandIDEnum, "get" from the jabees
 * light query, the other values from the callers (the brightness, the preset code, and "on",
 * "off", "min", "max" after the method names).
 */
public class SocketCommThread extends MCUUartDispatchThread {

	public SocketCommThread(String deviceId, String host, int port) {
		super(deviceId, host, port);
	}

	private void sendLightCommand(String key, String value) {
		// For example, sendBrightness(40) sends "MCU+PAS+LIGHT-40&".
		sendCommand(String.format("MCU+PAS+%s-%s&", key, value));
	}

	public void requestStatus() {
		sendLightCommand("LIGHT", "get");
	}

	public void sendBrightness(int progress) {
		// The value is sent as given; no range is enforced here.
		sendLightCommand("LIGHT", String.valueOf(progress));
	}

	public void switchLightOn() {
		sendLightCommand("LIGHT", "on");
	}

	public void switchLightOff() {
		sendLightCommand("LIGHT", "off");
	}

	public void sendMin() {
		sendLightCommand("LIGHT", "min");
	}

	public void sendMax() {
		sendLightCommand("LIGHT", "max");
	}

	/**
	 * A preset code ("000", "001", ...) sets the light style.
	 */
	public void sendPreset(String style) {
		// For example, "001" sends "MCU+PAS+LIGHTSTYLE-001&".
		sendLightCommand("LIGHTSTYLE", style);
	}

	@Override
	public void handleMessage(String cmd) {
		// The base handling of USB and MMC replies runs first.
		super.handleMessage(cmd);

		// Runs for every message, after the base handling.
		CommandParser.parseCommand(cmd);
	}
}
