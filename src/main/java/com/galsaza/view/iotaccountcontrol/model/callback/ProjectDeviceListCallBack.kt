/*
 * Holds a project's device list as an outer envelope with code, message and request id, and one
 * nested Result entry per device.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

/**
 *
 * Description 产品项目下的设备model
 *
 */
data class ProjectDeviceListCallBack(
    val code: String,
    val message: String,
    val requestId: String,
    val result: List<Result>
) {
    /**
     * Each entry keeps a device's model, type and project, URL lists for several picture states,
     * and the flags isAlexa, isIoT and isSkill as strings rather than Booleans.
     */
    data class Result(
        val appId: String,
        val attributeList: List<String>,
        val deviceModel: String,
        val devicePicUrl: List<String>,
        val deviceType: String,
        val isAlexa: String,
        val isIoT: String,
        val isSkill: String,
        val powerPicUrl: List<String>,
        val projectId: String,
        val projectName: String,
        val skillCode: String,
        val updatetimestamp: String,
        val waitingPicUrl: List<String>
    )
}
