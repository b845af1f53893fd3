// Stand-in for the BroadLink device/cloud SDK (not served): BLDownloadScriptResult, what the SDK code calls on it.
package cn.com.broadlink.sdk.result.controller;

public class BLDownloadScriptResult extends cn.com.broadlink.base.BLBaseResult {

}
