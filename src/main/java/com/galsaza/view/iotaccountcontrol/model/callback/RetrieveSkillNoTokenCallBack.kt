/*
 * Holds an envelope whose single Result gives account-link status, an authorization URL and an
 * integer result code beside its own message.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

data class RetrieveSkillNoTokenCallBack(
    val code: String,
    val message: String,
    val result: Result
) {
    data class Result(
        val accountLink: String,
        val authUrl: String,
        val message: String,
        val resultCode: Int,
        val status: String
    )
}
