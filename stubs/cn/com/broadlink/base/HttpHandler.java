// Stand-in for the BroadLink device/cloud SDK (not served): HTTP request options of the controller.
package cn.com.broadlink.base;

/** Options of an HTTP request made by the controller. */
public class HttpHandler extends RequestConfig {
}
