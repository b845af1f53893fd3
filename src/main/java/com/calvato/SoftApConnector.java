/*
 * Moves the phone from its current Wi-Fi onto a device hotspot, sends the phone's previous SSID, a
 * tag and connection parameters to the device over HTTP, then re-enables a saved network. After a
 * successful send it also searches for the device. connect checks its inputs and fills a
 * ConnectSession, connectToSpeaker joins the hotspot and waits for a 10.10 address, and a
 * background thread sends the EasyLink stop and connect commands. Every path after the hotspot
 * join is accepted ends in rollbackConnection, which polls until the saved network is back and
 * reports through the ConnectListener from setCallback, directly or through SoftApSearcher. All
 * waits use Thread.sleep and block whichever thread runs that step.
 */
package com.calvato;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.calvato.searchdevice.SearchHandler;
import com.calvato.wificonfig.WifiConfigHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 连接到音箱热点，下发路由器信息后回连路由器并搜索设备
 */
public class SoftApConnector {

	/**
	 * When set through setScanResult, this is used as the target hotspot instead of a prefix
	 * search in connect.
	 */
	private ScanResult scanResult;// 扫描到的热点
	private WifiManager wifiManager;

	/**
	 * Prefix given to WifiUtils.findScanResultByPrefix when no scan result was set.
	 */
	private String ssid = "";// 客户端指定的热点前缀
	private volatile boolean connecting = false;
	/**
	 * Passed to SoftApSearcher; rollbackConnection also checks it before it starts a search.
	 */
	private volatile AtomicBoolean cancelFlag = new AtomicBoolean(false);

	/**
	 * Created anew by each connect call that passes its checks. It holds the phone's current
	 * access point and IP, the target hotspot, and the saved configuration that rollbackConnection
	 * re-enables later.
	 */
	private ConnectSession connectSession;
	private ConnectListener callback;

	SearchHandler deviceSearcher = null;
	private Context context;

	public SoftApConnector(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	private boolean isCancelled() {
		return cancelFlag.get();
	}

	public synchronized void setScanResult(ScanResult sr) {
		this.scanResult = sr;
	}

	public void setCallback(ConnectListener callback) {
		this.callback = callback;
	}

	private ScanResult findScanResult(String ssid) {
		ScanResult scanResult = WifiUtils.findScanResultBySsid(ssid, context);
		return scanResult;
	}

	/**
	 * Any failed check reports through notifyFailure and stops before Wi-Fi is changed: no current
	 * access point, no target hotspot, no current IP, or no saved configuration for ssid.
	 * Otherwise the flow runs on the calling thread up to the HTTP step and can block it for about
	 * 43 seconds.
	 */
	public void connect(String ssid, final String tag) {
		final String SPEAKER_SSID = ssid;

		WifiInfo wifiInfo = WifiUtils.getConnectionInfo3(this.context);
		String currentSsidIp = WifiUtils.getIpAndSsid(this.context);
		final AccessPoint phoneCurrentAp = AccessPoint
				.fromWifiInfo(wifiInfo);
		if (phoneCurrentAp == null) {
			logStatus("");
			notifyFailure("");
		} else {
			String targetSsidPrefix = this.ssid;

			ScanResult targetSsidResult = null;
			// A scan result set earlier takes precedence over searching by the prefix from
			// setSsid.
			if (this.scanResult != null) {
				targetSsidResult = this.scanResult;
			} else {
				targetSsidResult = WifiUtils.findScanResultByPrefix(
						this.context, targetSsidPrefix);
			}
			if (targetSsidResult == null) {
				logStatus("2\u3001\u5f53\u524d  wifi \u8fde\u63a5\u4e0d\u5b58\u5728");
				notifyFailure("2\u3001\u5f53\u524d  wifi \u8fde\u63a5\u4e0d\u5b58\u5728");
			} else if (null == currentSsidIp) {
				logStatus("2\u3001\u5f53\u524d  wifi \u8fde\u63a5 IP \u4e0d\u5b58\u5728");
				notifyFailure("2\u3001\u5f53\u524d  wifi \u8fde\u63a5 IP \u4e0d\u5b58\u5728");
			} else {
				WifiConfiguration targetNetworkConfig = WifiUtils
						.findConfiguredNetwork(context, SPEAKER_SSID);
				if (targetNetworkConfig == null) {
					logStatus("2\u3001\u5f53\u524d  wifi \u8fde\u63a5  WifiConfiguration \u4e0d\u5b58\u5728");
					notifyFailure("2\u3001\u5f53\u524d  wifi \u8fde\u63a5 WifiConfiguration \u4e0d\u5b58\u5728");
				} else {
					connectSession = new ConnectSession();
					connectSession.setSourceAp(phoneCurrentAp);
					AccessPoint targetAp = AccessPoint
							.fromScanResult(targetSsidResult);
					connectSession.setTargetAp(targetAp);
					// The tag is stored on the source access point and later sent to the device
					// together with its SSID.
					phoneCurrentAp.setTag(tag);
					connectSession.setNetworkConfig(targetNetworkConfig);
					connectSession.setSourceIp(currentSsidIp);
					connectToSpeaker();
				}
			}
		}
	}

	private void connectToSpeaker() {
		writeLog("\u5f00\u59cb\u8fde\u63a5\u97f3\u7bb1\u8bbe\u5907...");
		logStatus("connectToSpeaker...");
		ScanResult ap1 = findScanResult(connectSession.getTargetAp().getSsid());
		logStatus("------wifi---connect ok ---" + (ap1 == null));
		if (ap1 == null) {
			logStatus("3\u3001\u5f53\u524d  wifi \u5bf9\u5e94\u7684 scanResult \u8fde\u63a5\u4e0d\u5b58\u5728");
			notifyFailure("3\u3001\u5f53\u524d  wifi scanResult \u8fde\u63a5\u4e0d\u5b58\u5728");
		} else {
			int networkId = WifiConfigHelper.connectToNetwork(context, ap1.SSID);
			Log.i("", "networkId: " + networkId);
			if (networkId == -1)// failure
			{
				logStatus("");
				notifyFailure("");
			} else {

				int hasStartHttp = 0;
				try {
					// Waits 2 seconds, then polls once a second, up to 41 times, for an address
					// starting with 10.10. That address is taken as proof that the phone has
					// joined the hotspot network.
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				for (int i = 0; i <= 40; i++) {
					String ipAndSsid = WifiUtils.getIpAndSsid(context);
					String sourceIp = null;
					if (ipAndSsid != null && ipAndSsid.startsWith("10.10")) {
						writeLog("" + ipAndSsid);
						AccessPoint sourceAP = connectSession.getSourceAp();
						final String ssid = WifiUtils.stripQuotes(sourceAP
								.getSsid());
						final String tag = sourceAP.getTag();
						String targetGatewayIpAddress = WifiUtils
								.getGatewayIp(context);
						// The gateway of the hotspot network is used as the device address for
						// both HTTP requests.
						sourceIp = targetGatewayIpAddress;
						final String params = this.connectSession.getConnectParams();
						final String gatewayIp = sourceIp;
						// The HTTP exchange runs on a new thread, so connectToSpeaker returns
						// right after starting it. Both outcomes end in rollbackConnection on that
						// thread, with hasMSearch true only after a successful reply.
						new Thread() {
							@Override
							public void run() {
								EasyLinkStopper.stopEasyLink(gatewayIp);
								writeLog("\u53d1\u9001 HTTP-GET connect ap \u6307\u4ee4...");
								sendHttpConnectAp(gatewayIp, ssid, tag, params,
										new ConnectListener() {
											@Override
											public void onSuccess(int code,
													String successText) {
												logStatus("4\u3001------send http get connect ap success ---"
														+ successText);
												Log.i("M_SEARCH", "SOFTAPCONNECTOR-sendHttpConnectAp-success...");
												writeLog("");
												WifiUtils.prepareWifi(context,
														networkId);
												rollbackConnection("http ok",
														true);
											}

											@Override
											public void onFailure(
													String failureText) {
												logStatus("4\u3001------send http get connect ap  failure ---"
														+ failureText);
												writeLog("");
												rollbackConnection(
														"http failure", false);
											}
										});

							};
						}.start();

						// The flag and the break make sure only one thread starts and that the
						// no-address failure below is skipped.
						hasStartHttp = 1;
						break;
					} else {
						try {
							Thread.sleep(1 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// Reached when none of the 41 polls gave a 10.10 address. Failure is reported and
				// rollbackConnection still runs to return to the saved network.
				if (0 == hasStartHttp) {
					logStatus("\u83b7\u53d6\u4e0d\u5230\u97f3\u7bb1Wifi\u7f51\u7edcIP\u5730\u5740");
					notifyFailure("\u83b7\u53d6\u4e0d\u5230\u97f3\u7bb1Wifi\u7f51\u7edcIP\u5730\u5740");
					writeLog("\u8fde\u63a5\u97f3\u7bb1\u8bbe\u5907\u5931\u8d25\uff0c\u539f\u56e0\uff1a\u83b7\u53d6\u4e0d\u5230\u97f3\u7bb1Wifi\u7f51\u7edcIP\u5730\u5740");
					rollbackConnection("http failure", false);
				}
			}
		}
	}

	private BufferedWriter logWriter = null; // 日志

	private void writeLog(String log) {
		try {
			if (logWriter == null) {
				File file = new File(Environment.getExternalStorageDirectory()
						.getPath() + File.separator + "speaker-test.txt");
				logWriter = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file, true)));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		StringBuffer s = new StringBuffer(); 
		s.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
				+ " ");
		s.append(log + "\r\n");
	}

	/**
	 * Re-enables the saved configuration and polls up to 31 times. With no IP, or an IP starting
	 * with 0, it waits 2 seconds. On another SSID it re-enables the configuration again and waits
	 * 5 seconds. On the saved SSID it stops polling.
	 */
	private void rollbackConnection(String msg, boolean hasMSearch) {
		Log.e("CCC", "doRollbackConnection...");
		WifiConfiguration networkConfig = this.connectSession.getNetworkConfig();

		WifiConfiguration targetNetConfig = WifiUtils.findConfiguredNetwork(
				this.context, networkConfig.SSID);
		logStatus("--------------------" + networkConfig.SSID + ","
				+ networkConfig.networkId + " , " + targetNetConfig.SSID + ","
				+ targetNetConfig.networkId + ",--------------------");

		logStatus("7\u3001------wifi---connect ap fail,\u4f46\u662f\u5c1d\u8bd5\u901a\u8fc7WifiConfiguration\u91cd\u8fde"
				+ msg);
		WifiUtils.enableConfiguredNetwork(this.context, networkConfig);
		for (int i = 0; i <= 30; i++) {
			String ipAndSSID = WifiUtils.getIpAndSsid(this.context);

			Log.i("GET_WIFI_IP", "" + ipAndSSID + " MAC: "
					+ connectSession.getTargetAp().getBssid());
			// An address starting with 0 counts as not yet having an address.
			if (ipAndSSID == null || ipAndSSID.startsWith("0")) {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				WifiInfo wifiInfo = WifiUtils.getConnectionInfo3(this.context);
				// The SSIDs are compared exactly as WifiInfo and WifiConfiguration return them.
				if (!wifiInfo.getSSID().equals(networkConfig.SSID)) {
					Log.i("GET_WIFI_IP", "\u5f53\u524d\u6ca1\u6709\u8fde\u56de\u5230\u8def\u7531\u5668");
					WifiUtils.enableConfiguredNetwork(this.context,
							networkConfig);
					try {
						Thread.sleep(5 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					wifiInfo = WifiUtils.getConnectionInfo3(this.context);
					Log.i("doRollbackConnection", "\u5f53\u524d\u8fde\u63a5\u7684WIFI\uff1a"
							+ "  SSID: " + wifiInfo.getSSID() + " BSSID: "
							+ wifiInfo.getBSSID());
					writeLog("\u5f53\u524d\u8fde\u63a5\u7684WIFI\uff1a"
							+ "  SSID: " + wifiInfo.getSSID() + " BSSID: "
							+ wifiInfo.getBSSID()+" hasMSearch: "+hasMSearch);

					// With hasMSearch it waits 3 more seconds and starts a search for the target
					// access point. Without it, success is reported at once with code 2.
					if (hasMSearch) {
						try {
							Thread.sleep(3 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						logStatus("6\u3001------wifi---connect ap ok --- delayed 5 seconds to m-search");
						// When the shared cancel flag is set, no search starts and no callback is
						// made.
						if (!isCancelled()) {
							SoftApSearcher sas = new SoftApSearcher(
									cancelFlag, connectSession.getTargetAp(), this.context);
							sas.setConnectListener(new ConnectListener() {
								@Override
								public void onSuccess(int code, String sourceJson) {
									logStatus("7\u3001------wifi---connect finished--- device connected to ap");
									Log.i("M_SEARCH", "SOFTAPCONNECTOR SUCCESS...");
									notifySuccess(code, sourceJson);
								}

								@Override
								public void onFailure(String failureReason) {
									logStatus("7\u3001------wifi---connect finished--- device disconnected to ap");
									writeLog("\u641c\u7d22\u8bbe\u5907\u8d85\u65f6");
									notifyFailure(ErrorSoftApCode.ERROR5_SEARCH_DEVICE_TIMEOUT_FAILURE
											.toString() + " ,"
											+ failureReason);
								}
							});
							sas.startSearch();
						}
					} else {
						notifySuccess(2,
								ErrorSoftApCode.MSG_ROLLBACK_SUCCESS.toString());
					}

					return;
				}
			}
		}

		// Reached only after all 31 polls ended without the phone rejoining the saved network.
		logStatus("\u83b7\u53d6\u4e0d\u5230\u8def\u7531\u5668\u7f51\u7edcIP\u5730\u5740");
		notifyFailure("\u83b7\u53d6\u4e0d\u5230\u8def\u7531\u5668\u7f51\u7edcIP\u5730\u5740");
	}

	/**
	 * Reports are dropped without notice when no listener was set; notifySuccess below does the
	 * same.
	 */
	private void notifyFailure(String failureReason) {
		if (callback != null) {
			callback.onFailure(failureReason);

		}
	}

	private void notifySuccess(int code, String sourceJson) {
		if (callback != null) {
			callback.onSuccess(code, sourceJson);
		}
	}

	private static void logStatus(String msg) {
		SdkLog.log(msg);
	}

	/**
	 * Builds the wlanConnectHideApEx command from SSID and tag as hex of their default-charset
	 * bytes, followed by params unchanged, and hands the result to l on the calling thread.
	 */
	private void sendHttpConnectAp(final String gatewayIp, final String ssid,
			final String tag, String params, ConnectListener l) {
		final String command = "wlanConnectHideApEx:" + WifiUtils.bytesToHex(ssid.getBytes()) + ":"
				+ WifiUtils.bytesToHex(tag.getBytes()) + ":" + params;
		final String url = "http://" + gatewayIp + "/httpapi.asp?command="
				+ command;
		// 不记录包含密码的完整命令
		logStatus("wlanConnectHideAp:" + "http://" + gatewayIp + "/httpapi.asp");
		 int retry = 0;
		 String response= null;
		 // retry runs from 1 through 6, so at most six requests are made, with a 1.5 second pause
		 // after each one that fails.
		 while (retry<=5){
			 retry++;
	          response = httpGet(url);
	          if (response!=null) 
	        	  break;
	 		try {
				Thread.sleep(1500) ;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		 }

		logStatus("----sendHttpConnectAp  over ----" + (response == null));
		writeLog("----sendHttpConnectAp  over ---- response is null: "+(response == null));
		// On success the listener gets code 1; no reply body is passed on.
		if (l != null) {
			if (response == null) {
				l.onFailure(" send http wlan connect ap failure");
			} else {
				l.onSuccess(1, " send http wlan connect ap success");
			}
		}
	}

	/**
	 * Returns an empty string for HTTP 200 and null for any other code or exception, so callers
	 * only test for null. Connect and read timeouts are 30 seconds each, so one attempt can take
	 * about a minute and six attempts about six minutes.
	 */
	private String httpGet(String url) {
		HttpURLConnection connection = null;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection) u.openConnection();
			connection.setConnectTimeout(30*1000);
			connection.setReadTimeout(30*1000);
			connection.setRequestMethod("GET");
			connection.connect();
			int code = connection.getResponseCode();
			logStatus("CODE: "+code);
			Log.i("RESPONSE_CODE", "CODE: "+code);

			if (code == 200) {
				String result = "";
				return result;
			}
		} catch (Exception ex) {
			writeLog("sendHttpConnectAp \u53d1\u751f\u5f02\u5e38\uff0c\u539f\u56e0\uff1a"+ex.getMessage());
			ex.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception ex) {

				}
			}
		}
		return null;
	}
}
