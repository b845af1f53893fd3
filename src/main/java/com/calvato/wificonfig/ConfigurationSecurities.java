package com.calvato.wificonfig;

abstract public class ConfigurationSecurities {
	/**
	 * Chooses the legacy variant when SdkInfo.sdkInt is below 8, otherwise the V8 variant.
	 */
	public static ConfigurationSecurities create() {
		return SdkInfo.sdkInt < 8 ? new ConfigurationSecuritiesLegacy()
				: new ConfigurationSecuritiesV8();
	}
}
