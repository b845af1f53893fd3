/*
 * Immutable reply with code, message and request id, whose nested Result holds a second code
 * string.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

data class EnableVerifiedCodeCallBack(
    val code: String,
    val message: String,
    val requestId: String,
    val result: Result,
) {
    data class Result(
        val code: String,
    )
}
