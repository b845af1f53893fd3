/*
 * Handles an iHeartRadio account through a device's DLNA service: fetching user info, checking
 * login status, and logging in. Each public method looks up the DlnaService by device UUID and
 * reports onError at once if there is none. Otherwise it sends the request and parses the JSON
 * string under "Result" in the reply map into a model object. fetchUserInfo passes its parsed info
 * straight to the callback, unless device.devStatus.iheartradio_new is non-empty, in which case it
 * hands the info and callback to IHeartRadioApi.getLocationConfig. The parsers return null for
 * malformed JSON, and callbacks receive that null.
 */
package com.galsaza.action.iheartradio;

import android.text.TextUtils;

import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.HeartRadioLoginBase;
import com.galsaza.model.newiheartradio.HeartRadioLoginInfo;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * heart radio DLNA调用
 */
public class NIHeartRadioService {
	private static NIHeartRadioService instance = null;
	
	private NIHeartRadioService() {
		
	}
	
	/**
	 * Lazily created singleton with no state.
	 */
	public static NIHeartRadioService getInstance() {
		if (instance == null) {
			instance = new NIHeartRadioService();
		}
		return instance;
	}
	
	/**
	 * 获取用户信息
	 */
	public void fetchUserInfo(final DeviceItem device, String sid, final UserInfoCallback callback) {
		// The device must be non-null, because its UUID is read before any check.
		DlnaService s = DlnaServiceManager.getInstance().getService(device.uuid);
		if (s == null) {
			if (callback != null) {
				callback.onError(new Exception("dlna service is null"));
			}
			return;
		}
		s.requestUserInfo(sid, new ServiceCallback() {

			@Override
			public void onSuccess(Map map) {
				// With a null callback the reply is ignored and not even parsed.
				if (callback == null) {
					return;
				}
				// A reply map without "Result" throws NullPointerException here, inside the
				// service callback, and the caller's callback is not told.
				String result = map.get("Result").toString();
				AppLog.AppLogger.log("APP-UI", "IHEART_NEW Result: " + result);
				// ct is null when the Result is not valid JSON, and that null is still passed on.
				NIHeartRadioGetUserInfoItem ct = parseUserInfo(result);
				if (TextUtils.isEmpty(device.devStatus.iheartradio_new)) {
					callback.onUserInfo(ct);
				} else {
					// In this branch, delivering the result and any error is left to
					// IHeartRadioApi.getLocationConfig.
					IHeartRadioApi.getLocationConfig(ct, callback);
				}

			}

			@Override
			public void onFailure(Throwable error) {
				if (callback == null) {
					return;
				}
				// The underlying error is replaced by a fixed message, so its cause does not reach
				// the caller.
				callback.onError(new Exception("Get User Info Failed."));
			}

		});
	}

	/**
	 * 登录状态
	 */
	public void checkLogin(final DeviceItem device, String sid, final LoginCallback callback) {
		DlnaService s = DlnaServiceManager.getInstance().getService(device.uuid);
		if (s == null) {
			if (callback != null) {
				callback.onError(new Exception("dlna service is null"));
			}
			return;
		}
		s.requestLoginStatus(sid, new ServiceCallback() {
			@Override
			public void onSuccess(Map map) {
				if (callback == null) {
					return;
				}
				String result = map.get("Result").toString();
				// base is null when the Result is not valid JSON.
				HeartRadioLoginBase base = parseLoginStatus(result);
				callback.onLoginResult(base);
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback == null) {
					return;
				}
				callback.onError(new Exception("User Login Failed."));
			}
		});
	}

	/**
	 * 解析登录提交
	 * </br>return : HeartRadioLoginBase
	 */
	private HeartRadioLoginBase parseLoginStatus(String result) {
		// Only "msg" is read, and it defaults to empty. The object is a plain HeartRadioLoginBase,
		// so it must not be passed to NIHeartRadioManager.saveLoginInfo, whose save casts to
		// HeartRadioLoginInfo.
		HeartRadioLoginBase loginBase = new HeartRadioLoginBase();
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("msg")) {
				loginBase.msg = json.getString("msg");
			} else {
				loginBase.msg = "";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return loginBase;
	}

	/**
	 * 用户登陆
	 */
	public void login(final DeviceItem device, String sid, String userName, String password,
			String countryCode, final LoginCallback callback) {
		DlnaService s = DlnaServiceManager.getInstance().getService(device.uuid);
		if (s == null) {
			if (callback != null) {
				callback.onError(new Exception("dlna service is null"));
			}
			return;
		}
		s.login(sid, userName, password, countryCode, new ServiceCallback() {
			@Override
			public void onSuccess(Map map) {
				if (callback == null) {
					return;
				}
				String result = map.get("Result").toString();
				AppLog.AppLogger.log("APP-UI", "IHEART_NEW Login Result: " + result);
				// br is a HeartRadioLoginInfo, or null on malformed JSON.
				HeartRadioLoginBase br = parseLoginResult(result);
				callback.onLoginResult(br);
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback == null) {
					return;
				}
				callback.onError(new Exception("User Login Failed."));
			}

		});
	}
	
	/**
	 * A missing "msg" becomes "Auto_Define". When msg is "not login" or "action timeout", no other
	 * field is read. For example, {"msg":"not login","name":"x"} leaves name unset. Otherwise each
	 * missing field becomes an empty string.
	 */
	private NIHeartRadioGetUserInfoItem parseUserInfo(String userInfo) {
		NIHeartRadioGetUserInfoItem userItem = new NIHeartRadioGetUserInfoItem();
		JSONObject json = null;
		try {
			json = new JSONObject(userInfo);
			if (json.has("msg")) {
				userItem.msg = json.getString("msg");
			} else {
                userItem.msg = "Auto_Define";
			}
			if (userItem.msg != null &&
					(userItem.msg.equals("not login") || userItem.msg.equals("action timeout"))) {
				
			} else {
				if (json.has("name")) {
					String name = json.getString("name");
					userItem.name = name;
				} else {
					userItem.name = "";
				}
				if (json.has("sessionId")) {
					String sessionID = json.getString("sessionId");
					try {
						// The session ID is URL-decoded as UTF-8; for example, "a%2Bb" becomes
						// "a+b", and a literal "+" becomes a space.
						String decode = URLDecoder.decode(sessionID, "utf-8");
						userItem.sessionId = decode;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					userItem.sessionId = "";
				}

				if (json.has("profileId")) {
					String profileID = json.getString("profileId");
					userItem.profileId = profileID;
				} else {
					userItem.profileId = "";
				}

				// The key is literally "custom.radio", dot included, and its value is stored in
				// customRadio.
				if (json.has("custom.radio")) {
					String searchUrl = json.getString("custom.radio");
					userItem.customRadio = searchUrl;
				} else {
					userItem.customRadio = "";
				}

				if (json.has("countryCode")) {
					String countryCode = json.getString("countryCode");
					userItem.countryCode = countryCode;
				} else {
					userItem.countryCode = "";
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return userItem;
	}

	/**
	 * 解析Login的返回
	 * </br>return ： HeartRadioLoginBase
	 */
	private HeartRadioLoginBase parseLoginResult(String result) {
		// Every key read below defaults to an empty string when absent, so only invalid JSON makes
		// this return null.
		HeartRadioLoginInfo loginInfo = new HeartRadioLoginInfo();
		try {
			JSONObject jsObj = new JSONObject(result);
			if (jsObj.has("userId")) {
				loginInfo.userId = jsObj.getString("userId");
			} else {
				loginInfo.userId = "";
			}

			if (jsObj.has("sessionId")) {
				loginInfo.sessionId = jsObj.getString("sessionId");
			} else {
				loginInfo.sessionId = "";
			}

			if (jsObj.has("countryCode")) {
				loginInfo.countryCode = jsObj.getString("countryCode");
			} else {
				loginInfo.countryCode = "";
			}

			if (jsObj.has("status")) {
				loginInfo.status = jsObj.getString("status");
			} else {
				loginInfo.status = "";
			}

			if (jsObj.has("subStatus")) {
				loginInfo.subStatus = jsObj.getString("subStatus");
			} else {
				loginInfo.subStatus = "";
			}

			if (jsObj.has("userMessage")) {
				loginInfo.userMessage = jsObj.getString("userMessage");
			} else {
				loginInfo.userMessage = "";
			}
			
			if (jsObj.has("msg")) {
				loginInfo.msg = jsObj.getString("msg");
			} else {
				loginInfo.msg = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return loginInfo;
	}
	
/*----------------------------------------Interfaces------------------------------------------*/
	
	public interface UserInfoCallback {
		/**
		 * This receives null when the Result is not valid JSON.
		 */
		public void onUserInfo(NIHeartRadioGetUserInfoItem userInfo);
		public void onError(Throwable error);
	}

	/**
	 * 用户登陆回调
	 */
	public interface LoginCallback {
		/**
		 * This receives a HeartRadioLoginInfo from login, a plain HeartRadioLoginBase from
		 * checkLogin, or null when either reply is not valid JSON.
		 */
		public void onLoginResult(HeartRadioLoginBase loginInfo);
		public void onError(Throwable error);
	}
}
