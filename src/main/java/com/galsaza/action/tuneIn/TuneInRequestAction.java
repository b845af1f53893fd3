/*
 * Asks the DLNA service of a device for stored user info and sorts the reply into three outcomes
 * on TuneInTokenCallback: a parsed DeviceTokenBean, no token, or a failure with a numeric code.
 * Code -300 means no service is registered for the device uuid, and -301 means the service call
 * failed. A null device returns without any callback.
 */
package com.galsaza.action.tuneIn;

import android.annotation.SuppressLint;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.galsaza.action.log.AppLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.dlg.ConfirmDialog;

import java.util.Map;

public class TuneInRequestAction {

	public static String TAG = "TuneInRequestAction";
	@SuppressLint("StaticFieldLeak")
	private static ConfirmDialog loadingDialog = null;

	public static interface TuneInTokenCallback {
		void onSuccess(Object result);
		void onNoToken();
		void onFailure(int errorCode, Exception ex);
	}
	
	public static void requestUserToken(DeviceItem device, String token, final TuneInTokenCallback callback) {
		if (null == device) {
			return;
		}

		DlnaService service = DlnaServiceManager.getInstance().getService(device.uuid);
		if (null == service) {
			if (null != callback) {
    			Exception e = new Exception("dlna service is null");
    			callback.onFailure(-300, e);
    		}
			return;
		}
		service.getUserInfo(token, new ServiceCallback() {

			@Override
			public void onSuccess(Map map) {
				AppLog.AppLogger.log(TAG, "getUserInfo  datamap received");
				if (null != callback) {
					// The Result value may arrive in map-string form. Removing the prefix and the
					// last character leaves the inner JSON, e.g. {Result={"token":"x"}} becomes
					// {"token":"x"}.
					String json = map.get("Result").toString();
					if (json.contains("{Result=")) {
						json = json.replace("{Result=", "");
						json = json.substring(0, json.length() - 1);
					}
					
					AppLog.AppLogger.log(TAG, "getUserInfo  onSuccess");
					// A plain substring test picks the token case. JSON that Gson cannot parse is
					// reported as no token, not as a failure.
					if (json.contains("token")) {
						try {
							DeviceTokenBean bean = new Gson().fromJson(json, DeviceTokenBean.class);
							callback.onSuccess(bean);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							callback.onNoToken();
						}
					} else {
						callback.onNoToken();
					}
				}
			}

			@Override
			public void onFailure(Throwable arg0) {
				AppLog.AppLogger.log(TAG, "getUserInfo  onFailure: " + arg0.getLocalizedMessage());
				if (null != callback) {
					Exception e = new Exception("Get User Info Failed.");
					callback.onFailure(-301, e);
				}
			}
		});
	}
}
