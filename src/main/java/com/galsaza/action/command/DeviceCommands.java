/*
 * Converts a DeviceItem into the two values that the builders in DeviceCommands2 take, and returns
 * whatever string that builder produces. Every build method creates a fresh DeviceInfoParam,
 * copies only the device IP and devStatus.security into it, and passes it on together with the
 * call's other arguments, unchanged and in the same order. No state is kept between calls.
 * getStatusExUrl and getDebugInfoUrl build their URL directly from an IP and a security flag
 * instead of delegating. toJsonPair serializes a single key/value pair as a JSON object string.
 */
package com.galsaza.action.command;

import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds device command URLs from a device's IP address and security setting.
 */
public class DeviceCommands {

	/**
	 * Builds a command that carries a boolean. The returned string comes entirely from
	 * DeviceCommands2.buildBoolCommand; nothing is added or checked in this method.
	 */
	public static String buildBoolCommand(DeviceItem device, boolean value) {
		// A new parameter object is made on each call, so concurrent callers never share or
		// overwrite each other's IP and security values.
		DeviceInfoParam infoItem = new DeviceInfoParam();
		// Both device and device.devStatus must be non-null. If either is null, a
		// NullPointerException is thrown here, before DeviceCommands2 is reached.
		infoItem.IP = device.IP;
		// security is read from the device status at call time, so a status change takes effect in
		// the next command built.
		infoItem.security = device.devStatus.security;
		// Only IP and security are set. Every other field of DeviceInfoParam keeps its default
		// value when it reaches the delegate.
		return DeviceCommands2.buildBoolCommand(infoItem,value);
	}

	/**
	 * Takes no extra argument, so the result depends only on the device's IP and security.
	 */
	public static String buildBasicCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildBasicCommand(infoItem);
	}

	/**
	 * The int goes through without any range check. Any limit must be enforced by the caller or by
	 * DeviceCommands2.
	 */
	public static String buildIntCommand(DeviceItem device, int value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildIntCommand(infoItem,value);
	}

	/**
	 * index is forwarded unchanged. It is not checked for negative values or an upper bound.
	 */
	public static String buildIndexCommand(DeviceItem device, int index) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildIndexCommand(infoItem,index);
	}

	/**
	 * The float is passed at full value. Any rounding or formatting of it happens in
	 * DeviceCommands2.
	 */
	public static String buildFloatCommand(DeviceItem device, float value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildFloatCommand(infoItem,value);
	}

	/**
	 * Uses the same int pass-through as buildIntCommand but sends it to a different builder.
	 */
	public static String buildLevelCommand(DeviceItem device, int value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildLevelCommand(infoItem,value);
	}

	/**
	 * name comes before value in both this signature and the delegated call, so swapping the two
	 * arguments changes the command that is built.
	 */
	public static String buildNamedIntCommand(DeviceItem device, String name, int value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildNamedIntCommand(infoItem,name,value);
	}

	/**
	 * Takes no arguments, like buildBasicCommand; the copied IP and security are its only inputs.
	 */
	public static String buildQueryCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildQueryCommand(infoItem);
	}

	/**
	 * value is handed over exactly as given. Any escaping for use inside a URL is left to
	 * DeviceCommands2.
	 */
	public static String buildStringCommand(DeviceItem device,String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildStringCommand(infoItem,value);
	}

	public static String buildStatusCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildStatusCommand(infoItem);
	}

	/**
	 * name can be null here, because nothing in this method checks it before delegating.
	 */
	public static String buildNamedCommand(DeviceItem device,String name) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildNamedCommand(infoItem,name);
	}

	public static String buildValueCommand(DeviceItem device,String name) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildValueCommand(infoItem,name);
	}

	public static String buildTextCommand(DeviceItem device,String name) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildTextCommand(infoItem,name);
	}

	public static String buildInfoCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildInfoCommand(infoItem);
	}

	/**
	 * value is not validated in this class; every int is accepted.
	 */
	public static String buildModeCommand(DeviceItem device,int value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildModeCommand(infoItem,value);
	}

	public static String buildNameCommand(DeviceItem device,String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildNameCommand(infoItem,value);
	}

	/**
	 * Applies the same unchecked int pass-through as buildModeCommand.
	 */
	public static String buildSlotCommand(DeviceItem device,int value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildSlotCommand(infoItem,value);
	}

	public static String buildListCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildListCommand(infoItem);
	}
	
	/**
	 * The path string is forwarded verbatim, including any separators or spaces it contains.
	 */
	public static String buildPathCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildPathCommand(infoItem,value);
	}

	/**
	 * index comes before name in the delegated call, matching this method's own parameter order.
	 */
	public static String buildIndexedStringCommand(DeviceItem device,int index, String name) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildIndexedStringCommand(infoItem, index, name);
	}	

	/**
	 * value is not checked for a scheme or a host. It reaches the delegate exactly as passed.
	 */
	public static String buildUrlCommand(DeviceItem device,String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildUrlCommand(infoItem,value);
	}

	public static String buildSourceCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildSourceCommand(infoItem);
	}

	public static String buildSettingsCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildSettingsCommand(infoItem);
	}

	public static String buildDetailCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildDetailCommand(infoItem);
	}

	/**
	 * Takes a value, unlike buildDetailCommand; both copy the same two device fields before
	 * delegating.
	 */
	public static String buildDetailValueCommand(DeviceItem device,String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildDetailValueCommand(infoItem,value);
	}

	public static String buildVersionCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildVersionCommand(infoItem);
	}

	/**
	 * The value-taking counterpart of buildVersionCommand, built from the same IP and security.
	 */
	public static String buildVersionValueCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildVersionValueCommand(infoItem,value);
	}

	/**
	 * Build the getStatusEx URL, over https when sec is set
	 */
	public static String getStatusExUrl(String IP, boolean sec) {
		String command = (sec ? "https://" : "http://") + IP + "/httpapi.asp?command=";
	    command += "getStatusEx";
		return command;
	}

	/**
	 * Build the getDebugInfo URL, over https when sec is set
	 */
	public static String getDebugInfoUrl(String IP, boolean sec) {
		// Chooses the scheme the same way as getStatusExUrl; only the command name appended after
		// command= is different.
		String command = (sec ? "https://" : "http://") + IP + "/httpapi.asp?command=";
	    command += "getDebugInfo";
		return command;
	}

	/**
	 * value stays a String from end to end here. Any conversion of it is done by DeviceCommands2.
	 */
	public static String buildPresetCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildPresetCommand(infoItem,value);
	}

	public static String buildTimerCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildTimerCommand(infoItem,value);
	}

	public static String buildPlayerCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildPlayerCommand(infoItem);
	}

	public static String buildProfileCommand(DeviceItem device,String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildProfileCommand(infoItem, value);
	}

	/**
	 * mainip is passed through untouched alongside name. This method neither compares it with
	 * device.IP nor validates it.
	 */
	public static String buildPairCommand(DeviceItem device, String name, String mainip) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildPairCommand(infoItem,name,mainip);
	}

	public static String buildAccountCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildAccountCommand(infoItem,value);
	}

	public static String buildGroupCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildGroupCommand(infoItem,value);
	}

	public static String buildRouteCommand(DeviceItem device, String name) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildRouteCommand(infoItem,name);
	}

	public static String buildTimerStatusCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildTimerStatusCommand(infoItem);
	}

	public static String buildProfileStatusCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildProfileStatusCommand(infoItem);
	}

	/**
	 * Forwards name and value in the same order as buildNamedIntCommand, but to a different
	 * builder.
	 */
	public static String buildNamedIndexCommand(DeviceItem device, String name, int value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildNamedIndexCommand(infoItem,name,value);
	}

	/**
	 * Has the same shape as buildNamedIndexCommand; the int is not range-checked before
	 * delegating.
	 */
	public static String buildNamedLevelCommand(DeviceItem device, String name, int value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildNamedLevelCommand(infoItem,name,value);
	}

	public static String buildChannelCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildChannelCommand(infoItem,value);
	}

	public static String buildFilterCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildFilterCommand(infoItem,value);
	}

	public static String buildMarkerCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildMarkerCommand(infoItem,value);
	}

	public static String buildAccountStatusCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildAccountStatusCommand(infoItem);
	}

	/**
	 * Both strings are forwarded in name, value order. A null in either one is not caught here.
	 */
	public static String buildNamedPairCommand(DeviceItem device, String name, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildNamedPairCommand(infoItem,name,value);
	}

	public static String buildGroupStatusCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildGroupStatusCommand(infoItem);
	}

	public static String buildRouteStatusCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildRouteStatusCommand(infoItem);
	}

	public static String buildChannelStatusCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildChannelStatusCommand(infoItem);
	}

	public static String buildFilterStatusCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildFilterStatusCommand(infoItem);
	}

	public static String buildMarkerStatusCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildMarkerStatusCommand(infoItem);
	}

	/**
	 * value goes to the delegate unexamined; no session state is kept in this class.
	 */
	public static String buildSessionCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildSessionCommand(infoItem,value);
	}

	public static String buildSessionStatusCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildSessionStatusCommand(infoItem);
	}

	public static String buildTokenCommand(DeviceItem device, String name) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildTokenCommand(infoItem,name);
	}

	/**
	 * key is forwarded without inspection.
	 */
	public static String buildKeyCommand(DeviceItem device, String key) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildKeyCommand(infoItem,key);
	}

	/**
	 * Serializes one pair through org.json, whose toString escapes quotes and control characters.
	 * Example: toJsonPair("name", "kitchen") returns {"name":"kitchen"}.
	 */
	public static String toJsonPair(String key, String value){
		JSONObject commandObj = new JSONObject();
		try {
			// A JSONException from put is caught below, so this method never throws it.
			commandObj.put(key,value);
		} catch (JSONException e) {
			// After the exception is caught the object is still empty, so the caller receives {}
			// instead of an error.
			e.printStackTrace();
		}
		// Returns a compact JSON string with no line breaks, built from whatever the object holds
		// at this point.
		return commandObj.toString();
	}

	public static String buildTokenStatusCommand(DeviceItem device){
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildTokenStatusCommand(infoItem);
	}

	/**
	 * name is forwarded without inspection, like the key in buildKeyCommand.
	 */
	public static String buildSecretCommand(DeviceItem device, String name) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildSecretCommand(infoItem,name);
	}

	public static String buildKeyStatusCommand(DeviceItem device){
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildKeyStatusCommand(infoItem);
	}

	/**
	 * host is a separate argument from device.IP. Both reach the delegate, which decides how they
	 * are combined.
	 */
	public static String buildVersionCommandWithHost(DeviceItem device, String host) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildVersionCommandWithHost(infoItem,host);
	}

	public static String buildBatteryCommand(DeviceItem device) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildBatteryCommand(infoItem);
	}

	/**
	 * Like the other wrappers, this copies only IP and security before delegating.
	 */
	public static String buildOptionCommand(DeviceItem device, String value) {
		DeviceInfoParam infoItem = new DeviceInfoParam();
		infoItem.IP = device.IP;
		infoItem.security = device.devStatus.security;
		return DeviceCommands2.buildOptionCommand(infoItem,value);
	}
}
