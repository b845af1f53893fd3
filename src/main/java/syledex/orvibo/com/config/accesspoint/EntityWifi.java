/*
 * Serializable type that ApWifiManager fills from each cmd-80 reply with Gson and collects into
 * its list.
 */
package syledex.orvibo.com.config.accesspoint;

import java.io.Serializable;

public class EntityWifi implements Serializable {
}
