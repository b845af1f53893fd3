// Stand-in for the BroadLink device/cloud SDK (not served): HTTP request options.
package cn.com.broadlink.base;

/** Options of an HTTP request. */
public class RequestConfig {
}
