/*
 * Immutable reply for enabling a skill without a token: top-level code and message, plus a nested
 * Result with an account link, message, status and integer result code.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

data class EnableSkillNoTokenCallBack(
    val code: String,
    val message: String,
    val result: Result,
) {
    data class Result(
        val accountLink: String,
        val message: String,
        val resultCode: Int,
        val status: String,
    )
}
