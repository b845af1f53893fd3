// Part of the replacement of the soft-AP setup library of the speaker maker (not served): the
// Wi-Fi security helper for Android 2.2 (API 8) and later.
package com.calvato.wificonfig;

public class ConfigurationSecuritiesV8 extends ConfigurationSecurities {
}
