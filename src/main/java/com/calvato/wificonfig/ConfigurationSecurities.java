package com.calvato.wificonfig;

abstract public class ConfigurationSecurities {
	/**
	 * Chooses the legacy variant when the SDK level is below 8, otherwise the V8 variant.
	 */
	public static ConfigurationSecurities create() {
		return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO ? new ConfigurationSecuritiesLegacy()
				: new ConfigurationSecuritiesV8();
	}
}
