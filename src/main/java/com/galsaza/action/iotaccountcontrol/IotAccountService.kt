/*
 * Builds JSON account and device requests for an IoT cloud service and posts them through
 * HttpClient2, using a lazily created singleton. The client id, host and public key live in
 * companion state: setIOTConfig fills it when the singleton is first built and can be called again
 * to switch servers. Every request method reads that state to form the URL as host plus path and
 * to set the clientId header. Passwords are encrypted with the public key before Gson serialises
 * the upload models. logout and registerDevice go through sendWithToken, which uses the stored
 * access token if it is fresh and otherwise refreshes it first, after which RefreshTokenCallback
 * replays the original request.
 */
package com.galsaza.action.iotaccountcontrol

import android.text.TextUtils
import com.google.gson.Gson
import com.galsaza.action.log.AppLogger
import com.galsaza.utils.StringUtils
import com.galsaza.utils.async.HttpClient
import com.galsaza.utils.async.HttpClient2
import com.galsaza.utils.async.HttpResponse
import com.galsaza.view.iotaccountcontrol.util.EncryptUtil
import com.galsaza.view.iotaccountcontrol.util.GsonUtil
import com.galsaza.view.iotaccountcontrol.model.callback.GetPDADeviceInfoCallBack
import com.galsaza.view.iotaccountcontrol.model.callback.LoginCallBack
import com.galsaza.view.iotaccountcontrol.model.upload.AddDeviceUpload
import com.galsaza.view.iotaccountcontrol.model.upload.ForgetPasswordUpload
import com.galsaza.view.iotaccountcontrol.model.upload.ForgetPasswordVerificationUpload
import com.galsaza.view.iotaccountcontrol.model.upload.LookUpMemberEmailUpload
import com.galsaza.view.iotaccountcontrol.model.upload.LookUpMemberUsernameUpload
import com.galsaza.view.iotaccountcontrol.model.upload.RefreshTokenUpload
import com.galsaza.view.iotaccountcontrol.model.upload.ResendConfirmCodeUpload
import com.galsaza.view.iotaccountcontrol.model.upload.SignInUpload
import com.galsaza.view.iotaccountcontrol.model.upload.SignUpUpload
import com.galsaza.view.iotaccountcontrol.model.upload.VerificationUpload
import config.AppConfig

/*iot 账号服务*/
class IotAccountService private constructor() {

    init {
        // mGson is declared in the companion but assigned here, so it is ready once the first
        // instance has been built through service. The private constructor means that getter is
        // the only path that builds it.
        mGson = Gson()
    }

    companion object {
        /**
         * This shared configuration is written only by setIOTConfig and read by every request
         * builder and header builder below.
         */
        private var publicKey: String? = null
        private var clientId: String? = null
        private var currentHost: String? = null
        private var instance: IotAccountService? = null

        private const val DEVICE_UPDATE_PATH = "/device/update"
        private const val DEVICE_LIST_PATH = "/device/list"
        private const val DEVICE_DELETE_PATH = "/device/delete"
        private const val DEVICE_LIST_ENDPOINT_PATH = "/device/listEndpoint"
        private const val MESSAGE_LOG_ADD_PATH = "/message/log/add"
        private const val OAUTH_LOGIN_PATH = "/security/oauth/login"
        private const val OAUTH_VERIFIED_CODE_PATH = "/security/oauth/verifiedCode"
        private const val GET_VERIFIED_CODE_PATH = "/member/getVerifiedCode"
        private const val PROJECT_DEVICE_LIST_PATH = "/device/projectDeviceList"
        private const val ALEXA_SAVE_PATH = "/device/alexa/save"
        private const val SKILL_RETRIEVE_NO_TOKEN_PATH = "/skill/auth/retrieveNoToken"
        private const val SKILL_ENABLE_NO_TOKEN_PATH = "/skill/auth/enableNoToken"


        private const val APP_KEY = "YOUR_APP_KEY"

        /**
         * These are the built-in client ids: altClientId is chosen when AppConfig.useReleaseServer
         * is set, and defaultClientId otherwise.
         */
        private var defaultClientId: String? = "YOUR_IOT_CLIENT_ID"
        private var altClientId: String? = "YOUR_IOT_RELEASE_CLIENT_ID"

        /**
         * This is the encryption key used whenever setIOTConfig receives a blank _publicKey.
         */
        var defaultPublicKey: String? = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIwLMNbnyNCcQwn3RSxXL4Q4MRGVpscTG3qhzeV+6ni2ys7U0LhCDrn/oF0AyiY5PAWjIFVGvhnCSt+LjUQMsjyngd1/dnNHjIm3cH6rjLtJ9rkqcMGzwZqvzsIecPIoG0ignp17x2g7Y1iuzk8SztLXcHwl00Op3ZEbC8aTkuUQIDAQAB"
            private set

        /**
         * The system property is read once, when the companion is initialised, so later changes to
         * the property are not picked up; the second argument is the fallback when the property is
         * absent.
         */
        var cloudTestHost: String? = System.getProperty("iot.cloud.test.host", "https://cloudtest.iot-vendor.example")
            private set
        private var cloudHost: String? = System.getProperty("iot.cloud.host", "https://cloud.iot-vendor.example")

        /**
         * Each path has a public getter and a private setter and is appended directly to
         * currentHost, so it must begin with a slash.
         */
        var SIGN_UP_PATH: String? = "/security/signup"
            private set
        var LOGIN_PATH: String? = "/security/login"
            private set
        var CONFIRM_PATH: String? = "/security/confirm"
            private set
        var FORGET_PASSWORD_PATH: String? = "/security/forgetPassword"
            private set
        var CONFIRM_FORGOT_PASSWORD_PATH: String? = "/security/confirmForgotPassword"
            private set
        var RESEND_CONFIRM_CODE_PATH: String? = "/security/resendConfirmCode"
            private set
        var REFRESH_TOKEN_PATH: String? = "/security/refreshToken"
            private set
        var LOGOUT_PATH: String? = "/security/logout"
            private set
        var DEVICE_REGISTER_PATH: String? = "/device/register"
            private set
        var LOOKUP_MEMBER_PATH: String? = "/security/lookupMember"
            private set

        private lateinit var mGson: Gson


        /**
         * IoT 单例
         */
        val service: IotAccountService
            @Synchronized get() {
                if (instance == null) {
                    synchronized(IotAccountService::class.java) {
                        if (instance == null) {
                            instance = IotAccountService()
                            // Passing all nulls selects the built-in client id, host and public
                            // key according to AppConfig.useReleaseServer.
                            instance!!.setIOTConfig(null, null, null)
                        }
                    }
                }
                return instance!!
            }
    }

    /**
     * 设置IOT配置信息
     * @param _clientId 当前的配置ID
     * @param _currentHost 当前的服务器名，即接口URL的域名
     * @param _publicKey 当前的加密公钥
     */
    fun setIOTConfig(_clientId: String?, _currentHost: String?, _publicKey: String?) {
        // When _clientId is blank, the result is altClientId if AppConfig.useReleaseServer is set
        // and defaultClientId otherwise; a non-blank value is used as given.
        if (StringUtils.isBlank(_clientId)) {
            // 未单独配置时使用内置的 clientId
            val id = "iotclientid_unconfiged"
            clientId = if (!TextUtils.equals(id, "iotclientid_unconfiged")) {
                id
            } else {
                if (AppConfig.useReleaseServer)
                    altClientId
                else
                    defaultClientId
            }

        } else {
            clientId = _clientId
        }
        // 未单独配置时按传入值或内置服务器选择
        val sever = "iotserver_unconfiged"
        // For the host, a non-blank _currentHost wins. A blank one becomes cloudHost on the
        // release server and cloudTestHost otherwise; for example, setIOTConfig(null, "", null)
        // with useReleaseServer false yields cloudTestHost.
        currentHost = if(!TextUtils.equals(sever, "iotserver_unconfiged")){
            sever
        }else{
            if (StringUtils.isBlank(_currentHost)) {
                if (AppConfig.useReleaseServer)
                    cloudHost
                else
                    cloudTestHost
            } else {
                _currentHost
            }
        }

        if (StringUtils.isBlank(_publicKey)) {
            publicKey = defaultPublicKey
        } else {
            publicKey = _publicKey
        }

        // The log records the host and client id that were chosen, but not the public key.
        AppLogger.info("IOT_SERVICE","setIOTConfig  currentHost:$currentHost currentClientID:$clientId")
    }

    /**
     * 构造网络访问头信息
     * @param isSign  是否需要增加Authorization访问头
     */
    private fun buildHeaders(isSign:Boolean): MutableList<HttpClient.Param> {
        val headers = mutableListOf<HttpClient.Param>()
        headers.add(HttpClient.Param("Content-Type", "application/json"))
        headers.add(HttpClient.Param("clientId", clientId))
       // The Authorization header is added only when signing is requested and the stored access
       // token is non-blank; otherwise the request carries just the content type and clientId.
       if(isSign){
           if(!StringUtils.isBlank(IOTLocalPreference.Companion.getAccessToken())){
               headers.add(HttpClient.Param("Authorization", IOTLocalPreference.Companion.getAccessToken()))
           }
       }
        return headers
    }

    /**
     *  通过用户名查找
     */
    fun lookupByUsername(username:String,callback: HttpClient.ResultCallback<*>) {
        // Username and email lookups share LOOKUP_MEMBER_PATH and differ only in which field of
        // the upload body is filled.
        val url = "${currentHost!!}$LOOKUP_MEMBER_PATH"
        var body = mGson.toJson(LookUpMemberUsernameUpload().apply {
            this.username = username
        })
        HttpClient2.instance.postBody(url, callback, buildHeaders(false),body)
    }

    /**
     * 通过邮箱查找
     */
    fun lookupByEmail(email:String,callback: HttpClient.ResultCallback<*>) {
        val url = "${currentHost!!}$LOOKUP_MEMBER_PATH"
        val body = mGson.toJson(LookUpMemberEmailUpload().apply {
            this.email = email
        })
        HttpClient2.instance.postBody(url, callback, buildHeaders(false),body)
    }

    /**
     * 注册
     * @param username 用户名
     * @param password 密码
     * @param email 邮箱
     */
    fun signUp(username: String, password: String, email: String, callback: HttpClient.ResultCallback<*>){
        val url = "${currentHost!!}$SIGN_UP_PATH"
        var enPwd = ""
        // If encryption throws, the stack trace is printed and enPwd stays empty, so the request
        // is still sent with an empty password field. signIn and resetPassword handle it the same
        // way.
        try {
            enPwd = EncryptUtil.encrypt(publicKey, password)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val body = mGson.toJson(SignUpUpload().apply {
            // The two AppConfig flags can swap the fields. With both set, username "ann" and email
            // "a@x" are sent as username "a@x" and email "ann".
            this.username = if(AppConfig.useEmailAsUsername)email else username
            this.password = enPwd
            this.email = if(AppConfig.useUsernameAsEmail) username else email
        })
        AppLogger.info("IOT_SERVICE","iotSignUpAccount request")
        HttpClient2.instance.postBody(url, callback, buildHeaders(false),body)
    }

    /**
     * 登陆
     * @param usernameOrEmail 用户名或邮箱
     * @param password 密码
     */
    fun signIn(usernameOrEmail: String, password: String,callback: HttpClient.ResultCallback<*>){
        val url = "${currentHost!!}$LOGIN_PATH"
        var enPwd = ""
        try {
            enPwd = EncryptUtil.encrypt(publicKey, password)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        AppLogger.info("IOT_SERVICE","iotSignInAccount currentHost:$currentHost currentClientID:$clientId")
        val body = mGson.toJson(SignInUpload().apply {
            // The server receives the same value whether it is a username or an email, in the
            // username field.
            this.username = usernameOrEmail
            this.password = enPwd
        })
        HttpClient2.instance.postBody(url, callback, buildHeaders(false),body)
    }

    /**
     * 验证
     * @param username 用户名
     * @param code 验证码
     */
    fun verify(username:String,code:String,callback: HttpClient.ResultCallback<*>){
        val url = "${currentHost!!}$CONFIRM_PATH"
        val body = mGson.toJson(VerificationUpload().apply {
            this.username = username
            this.code = code
        })
        HttpClient2.instance.postBody(url, callback, buildHeaders(false),body)
    }

    /**
     * 忘记密码
     * @param username 用户名
     */
    fun forgetPassword(username:String,callback: HttpClient.ResultCallback<*>){
        val url = "${currentHost!!}$FORGET_PASSWORD_PATH"
        val body = mGson.toJson(ForgetPasswordUpload().apply {
            this.username = username
        })
        HttpClient2.instance.postBody(url, callback, buildHeaders(false),body)

    }

    /**
     * 重设密码
     * @param username 用户名
     * @param newPassword 新密码
     * @param code 验证码
     */
    fun  resetPassword(username:String,newPassword:String,code:String,callback: HttpClient.ResultCallback<*>){
        val url = "${currentHost!!}$CONFIRM_FORGOT_PASSWORD_PATH"
        var enPwd = ""
        try {
            enPwd = EncryptUtil.encrypt(publicKey, newPassword)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val body = mGson.toJson(ForgetPasswordVerificationUpload().apply {
            this.code = code
            this.newPassword = enPwd
            this.username = username
        })
        HttpClient2.instance.postBody(url, callback, buildHeaders(false),body)
    }

    /**
     * 再发一次验证码
     * @param username 用户名
     */
    fun resendCode(username:String,callback: HttpClient.ResultCallback<*>?){
        val url = "${currentHost!!}$RESEND_CONFIRM_CODE_PATH"
        val body = mGson.toJson(ResendConfirmCodeUpload().apply {
            this.username = username
        })
        HttpClient2.instance.postBody(url, callback, buildHeaders(false),body)
    }

    /**
     * 刷新Token
     * @param username 用户名
     * @param refreshToken 刷新的Token
     */
    fun refreshToken(username:String,refreshToken:String,callback: HttpClient.ResultCallback<*>){
        // This request is unsigned because buildHeaders(false) is used. sendWithToken calls it to
        // obtain a fresh access token before replaying a pending request.
        val url = "${currentHost!!}$REFRESH_TOKEN_PATH"
        val body = mGson.toJson(RefreshTokenUpload().apply {
            this.refreshToken = refreshToken
            this.username = username
        })
        HttpClient2.instance.postBody(url, callback, buildHeaders(false),body)
    }

    /**
     * 退出登陆
     */
    fun logout(callback: HttpClient.ResultCallback<*>){
        val url = "${currentHost!!}$LOGOUT_PATH"
        // logout sends an empty body, so only the headers, including Authorization, carry the
        // session.
        sendWithToken(url, "",callback)
    }

    /**
     * 注册设备
     */
    fun registerDevice(deviceName: String, deviceGroupName: String, deviceUid: String, activationCode: String, macAddress: String, deviceTypeId: String, deviceVersion: String, deviceEndpoint: GetPDADeviceInfoCallBack, list: List<AddDeviceUpload.ChildDevicesBean>?,callback: HttpClient.ResultCallback<*>){
        val url = "${currentHost!!}$DEVICE_REGISTER_PATH"
        val body = mGson.toJson(AddDeviceUpload().apply {
            this.activationCode = activationCode
            // The child device list may be null and is passed to Gson as is.
            this.childDevices = list
            this.deviceEndpoint = deviceEndpoint
            this.deviceGroupName = deviceGroupName
            this.deviceName = deviceName
            this.deviceTypeId = deviceTypeId
            this.macAddress = macAddress
            this.deviceUid = deviceUid
            this.deviceVersion = deviceVersion
        })
        sendWithToken(url, body,callback)
    }


    /**
     * 包含token的网络访问
     */
    private fun sendWithToken(url: String, body: String,callback: HttpClient.ResultCallback<*>? )  {
        // A new header list is built for each call, so the Authorization header that
        // RefreshTokenCallback adds later never piles up across requests.
        val headers = ArrayList<HttpClient.Param>()
        headers.add(HttpClient.Param("Content-Type", "application/json"))
        headers.add(HttpClient.Param("clientId", clientId))
        val saveTime = IOTLocalPreference.Companion.getSaveTime()
        // The token's age is computed in whole minutes using integer division. A token saved 59.9
        // minutes ago counts as 59 and is reused, while one saved 75 minutes ago forces a refresh.
        val saveInterval = (System.currentTimeMillis() - saveTime) / 60000
        // 保存未满60分钟的token直接使用
        if (saveInterval < 60) {
            val token = IOTLocalPreference.Companion.getAccessToken()
            // An empty stored token falls through to the refresh path even when it is younger than
            // 60 minutes.
            if (token.isNotEmpty()) {
                headers.add(HttpClient.Param("Authorization", token))
                HttpClient2.instance.postBody(url, callback, headers, body)
                return
            }
        }
        // token会过期, 旧的refreshToken登陆会获取到新的token
        val username = IOTLocalPreference.Companion.getUsername()
        val refreshToken = IOTLocalPreference.Companion.getRefreshToken()

        // The original url, body, headers and callback are handed to the refresh callback, so the
        // caller's callback only hears back after the refresh finishes.
        this.refreshToken(username, refreshToken, RefreshTokenCallback(headers,url,callback,body))
    }

    /**
     * 自动刷新Token的回调
     */
    private class RefreshTokenCallback(val headers:ArrayList<HttpClient.Param>,val url:String,val callback: HttpClient.ResultCallback<*>?,val body:String) : HttpClient.ResultCallback<Any>() {
        /**
         * The pending request is replayed only when the response parses, its code is exactly "0"
         * and the new accessToken is non-empty. In every other case the caller's callback receives
         * onFailure.
         */
        override fun onSuccess(o: Any?) {
            if (o != null) {
                // The success payload is cast to HttpResponse, and its body is parsed as a
                // LoginCallBack.
                val h = o as HttpResponse
                AppLogger.info("IOT_SERVICE","iotRefreshToken onSuccess")
                val refreshCallback: LoginCallBack? = GsonUtil.fromJson(h.body,LoginCallBack::class.java)
                if (refreshCallback != null && !StringUtils.isBlank(refreshCallback.code) && refreshCallback.code == "0") {
                    val result = refreshCallback.result
                    val newToken = result.accessToken
                    // The new token is stored before it is checked, so an empty accessToken
                    // overwrites the saved one and the pending request then fails.
                    IOTLocalPreference.Companion.setAccessToken(newToken)
                    if (newToken.isNotEmpty()) {
                        headers.add(HttpClient.Param("Authorization", newToken))
                        // The replay reuses the headers from sendWithToken, which already carry
                        // the content type and clientId.
                        HttpClient2.instance.postBody(url, callback, headers, body)
                        return
                    }
                }
            }
            callback?.onFailure(Exception("iotRefreshToken failed"))
        }

        /**
         * A refresh failure is logged and forwarded to the pending request's callback.
         */
        override fun onFailure(e: Exception?) {
            AppLogger.error("IOT_SERVICE","iotRefreshToken onFailure: " + e?.message)
            callback?.onFailure(e)
        }
    }

}
