/*
 * Persists an IoT account's username, access token, refresh token and the time the access token
 * last changed, all in one private SharedPreferences file of the application. All state lives in
 * the companion object, so callers use static-style calls and need no instance. The companion's
 * init block opens the preferences through WAApplication.instance when any member is first used,
 * so that instance must already exist. Setters write with apply(), which updates the in-memory map
 * at once and writes to disk later, so getters see new values straight away.
 */
package com.galsaza.action.iotaccountcontrol

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.galsaza.app.WAApplication
import java.io.Serializable

class IOTLocalPreference : Serializable {

    companion object {

        private lateinit var IOT_LOCAL_ACCOUNT_DATA_SHARED: String
        private lateinit var pref: SharedPreferences
        private lateinit var IOT_ACCOUNT_USERNAME: String
        private lateinit var IOT_ACCOUNT_ACCESS_TOKEN: String
        private lateinit var IOT_ACCOUNT_ID_TOKEN: String
        private lateinit var IOT_ACCOUNT_REFRESH_TOKEN: String
        private lateinit var IOT_ACCOUNT_SAVE_TIME: String
        private lateinit var IOT_REGISTERED: String
        private lateinit var IOT_MQTT_CONNECT: String
        private lateinit var IOT_REGISTERED_DEVICE: String

        /**
         * The file name must be assigned before getSharedPreferences runs, because
         * getLocalAccountDataShared reads that lateinit field and would throw
         * UninitializedPropertyAccessException if it were still unset.
         */
        init {
            IOT_LOCAL_ACCOUNT_DATA_SHARED = "iot_local_account_data_shared"
            pref = WAApplication.instance.getSharedPreferences(
                getLocalAccountDataShared(), Context.MODE_PRIVATE
            )
            IOT_ACCOUNT_USERNAME = "iot_account_username"
            IOT_ACCOUNT_ACCESS_TOKEN = "iot_account_access_token"
            IOT_ACCOUNT_ID_TOKEN = "iot_account_id_token"
            IOT_ACCOUNT_REFRESH_TOKEN = "iot_account_refresh_token"
            IOT_ACCOUNT_SAVE_TIME = "iot_account_save_time"
            IOT_REGISTERED = "iot_registered"
            IOT_MQTT_CONNECT = "iot_mqtt_connect"
            IOT_REGISTERED_DEVICE = "iot_registered_device"
        }

        private fun getLocalAccountDataShared(): String {
            return IOT_LOCAL_ACCOUNT_DATA_SHARED
        }

        private fun getPref(): SharedPreferences {
            return pref
        }

        private fun getUsernameKey(): String {
            return IOT_ACCOUNT_USERNAME
        }

        private fun getAccessTokenKey(): String {
            return IOT_ACCOUNT_ACCESS_TOKEN
        }

        private fun getRefreshTokenKey(): String {
            return IOT_ACCOUNT_REFRESH_TOKEN
        }

        private fun getSaveTimeKey(): String {
            return IOT_ACCOUNT_SAVE_TIME
        }

        fun setUsername(username: String) {
            val editor = getPref().edit()
            editor.putString(getUsernameKey(), username)
            editor.apply()
        }

        fun setAccessToken(newAccessToken: String) {
            // Record the save time only when the token actually changes
            if (!TextUtils.equals(newAccessToken, getAccessToken())) {
                setSaveTime(System.currentTimeMillis())
            }
            val editor = getPref().edit()
            editor.putString(getAccessTokenKey(), newAccessToken)
            editor.apply()
        }

        fun setRefreshToken(refreshToken: String) {
            val editor = getPref().edit()
            editor.putString(getRefreshTokenKey(), refreshToken)
            editor.apply()
        }

        /**
         * Takes milliseconds from the caller as given, with no check on the value.
         */
        fun setSaveTime(l: Long) {
            val editor = getPref().edit()
            editor.putLong(getSaveTimeKey(), l)
            editor.apply()
        }

        /**
         * A missing key yields an empty string, and the elvis operator also turns a null from the
         * platform call into an empty string.
         */
        fun getUsername(): String {
            return getPref().getString(getUsernameKey(), "")?:""
        }

        fun getRefreshToken(): String {
            return getPref().getString(getRefreshTokenKey(), "")?: ""
        }

        fun getAccessToken(): String {
            return getPref().getString(getAccessTokenKey(), "")?: ""
        }

        /**
         * Returns 0L when no save time has ever been written.
         */
        fun getSaveTime():Long{
            return getPref().getLong(getSaveTimeKey(),0L)
        }

    }

}
