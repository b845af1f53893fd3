/*
 * Legacy subclass that holds fixed lists of EAP method names and security type names.
 */
package com.calvato.wificonfig;

public class ConfigurationSecuritiesLegacy extends ConfigurationSecurities {
	public static final String eapMethods[] = { "PEAP", "TLS", "TTLS" };

	static final String securityTypes[] = { "WEP", "WPA", "WPA2", "WPA-EAP",
			"IEEE8021X" };
}
