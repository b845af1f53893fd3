/*
 * Builds a device's state from the JSON status text the device reports, and answers questions
 * about that state. withJsonConvert first pulls DeviceName and GroupName out of the raw text with
 * a regex and blanks them there, then parses the rest with org.json. Each known key is copied into
 * a public field, with a default when the key is absent. The regex names then replace the parsed
 * ones. The internet flag is private: setInternet notifies MenuSlideManager when the selected
 * device's value changes, while the parser and setInternetAccessed write it silently. Static
 * nested classes test model names by prefix.
 */
package com.galsaza.model;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.flags.CapabilityUtil;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.StringUtils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProperty implements Serializable {
	public String ssid="";
	public String hideSSID="";
	public String SSIDStrategy="";
	public String hardware="";
	public String firmware="";
	public String uuid="";
	public String eth2="";
	public String apcli0="";
	public String essid="";
	public String alexaLanguage="";
	public String zipcode = "";
	public int tz = 0;
	public int tz2 = 0;
	public int expired = 0;
	/**
	 * -1 means not yet known; isInternetAccessed reports false for it, just as for 0.
	 */
	private int internet = -1;
	public String security="";
	public int netstat=0;
	public String language = "";
	public String mac = "";
    public String build="";
	public String release = "";
	public String usb = "";
	public String mcu_ver="";
	public String mcu_ver_new="";
	public String time="";
	public String WifiChannel="0";
	public String psk="";
	public String securemode="0";
	public String VersionUpdate="0";
	public String NewVer="0.0.0";
	public String DeviceName="";
	public String GroupName="";
	
	public String project="";
	public int languages = 0;
	/**
	 * -100 stays until withJsonConvert runs; after parsing, a missing "streams" key gives 0 here
	 * and a missing "streams_all" gives -1 in streamAll.
	 */
	public int streams=-100;
	
	public int streamAll = -100;
	public String streamAllStr = "";
	
	public int plm_support=-100;
	/**
	 * capability and cap1 keep -100 when the JSON lacks the key, because the parser has no else
	 * branch for them.
	 */
	public int capability=-100;
	public int cap1=-100;
	public String rssi="";
	public int external=0;
	public int preset_key=0;

	public String upnp_version="0";
	public String upnp_uuid="";
	public Integer uart_pass_port=null;
	public Integer communication_port=null;
	public boolean iscommunication=false;
	private boolean cancelClick = false;
	public String alexa_ver="";
	public String iheartradio_new="";
	public String tvs_ver="";
	public String dueros_ver="";
	
	public String region="";
	public String auth="";
	public String encry="";

	public String date="";
	public String silenceUpgradeTime="";
	public String deviceSN="";
	public String mqtt_support="";
	public int privacy_mode=0;
	public int lbc_support = -1;


	public boolean isCancelClick() {
		return cancelClick;
	}

	public void setCancelClick(boolean cancelClick) {
		this.cancelClick = cancelClick;
	}

	/**
	 * Holds the status JSON text after the two names have been blanked, not the text exactly as
	 * received.
	 */
	public String strDevStatus = "";
	@Override
	public String toString() {
		return "DeviceProperty [ssid=" + ssid + ", hardware=" + hardware
				+ ", firmware=" + firmware + ", uuid=" + uuid + ", eth2="
				+ eth2 + ", apcli0=" + apcli0 + ", essid=" + essid
				+ ", netstat=" + netstat + ", language=" + language + ", build="
				+ build + ",release=" + release + "]";
	}

	/**
	 * Notifies only when this object's uuid equals either the selected device's uuid or its
	 * devStatus uuid, and only when the value actually changed. Setting 1 twice therefore notifies
	 * at most once.
	 */
	public synchronized void setInternet(int internet) {
		int internetOld = this.internet;
		this.internet = internet;
		if (WAApplication.instance.selectedDevice != null) {
			String uuid = this.uuid;
			if (uuid != null && (WAApplication.instance.selectedDevice.uuid.equals(uuid) || WAApplication.instance
					.selectedDevice.devStatus.uuid.equals(uuid))) {
				if (this.internet != internetOld) {
					MenuSlideManager.getInstance().notifyInternetChanged();
				}
			}

		}
	}

	public int getInternet() {
		return this.internet;
	}
	/**
	 * Returns a new object in every case. If parsing throws JSONException, the fields read before
	 * the failure keep their parsed values and all others keep their declared defaults.
	 */
	public static DeviceProperty withJsonConvert(String strObject) {
		String deviceNameRe = "";
		String groupNameRe = "";

		// Take the names out with a regex, then blank them in the raw JSON text
		deviceNameRe = getDeviceName(strObject);
		// The regex needs the name to be followed by "," in the raw text. For
		// {"DeviceName":"Kitchen","uuid":"u1"} it yields Kitchen and leaves
		// {"DeviceName":"","uuid":"u1"}. A name that is the last key is not matched and is left
		// for the JSON parser.
		groupNameRe = getGroupName(strObject);
		strObject = dealWithDeviceName(strObject);
		strObject= dealWithGroupName(strObject);
		DeviceProperty ds = new DeviceProperty();
		JSONObject jo = null;
		ds.strDevStatus = strObject;
		try {
			jo = new JSONObject(strObject);

			// ssid
			if (jo.has("ssid")) {
				ds.ssid = jo.getString("ssid");
			} else {
				ds.ssid = "";
			}

			if (jo.has("hideSSID")) {
                ds.hideSSID = jo.getString("hideSSID");
            } else {
                ds.hideSSID = "";
            }

			if (jo.has("SSIDStrategy")) {
                ds.SSIDStrategy = jo.getString("SSIDStrategy");
            } else {
                ds.SSIDStrategy = "";
            }
					
			// hardware
			if (jo.has("hardware")) {
				ds.hardware = jo.getString("hardware");
			} else {
				ds.hardware = "";
			}

			// firmware
			if (jo.has("firmware")) {
				ds.firmware = jo.getString("firmware");
			} else {
				ds.firmware = "";
			}

			// uuid
			if (jo.has("uuid")) {
				ds.uuid = jo.getString("uuid");
			} else {
				ds.uuid = "";
			}

			// mac
			if (jo.has("MAC")) {
				ds.mac = jo.getString("MAC");
			} else {
				ds.mac = "";
			}

			// eth2
			if (jo.has("eth2")) {
				ds.eth2 = jo.getString("eth2");
			} else {
				ds.eth2 = "";
			}

			// apcli0
			if (jo.has("apcli0")) {
				ds.apcli0 = jo.getString("apcli0");
			} else {
				ds.apcli0 = "";
			}

			// essid
			if (jo.has("essid")) {
				// essid arrives as text that ByteStringUtils.hexToText converts before storing.
				ds.essid = ByteStringUtils.hexToText(jo.getString("essid"));
			} else {
				ds.essid = "";
			}
			// 'expired' data
			if (jo.has("expired")) {
				ds.expired = jo.getInt("expired");
			} else {
				ds.expired = 0;
			}
			// 'internet' data
			if (jo.has("internet")) {
				// Written straight to the field, so parsing never triggers the menu notification
				// in setInternet.
				ds.internet = jo.getInt("internet");
			} else {
				ds.internet = 0;
			}
			// 'netstat' data
			if (jo.has("netstat")) {
				ds.netstat = jo.getInt("netstat");
			} else {
				ds.netstat = 0;
			}
			// 'security' data
			if (jo.has("security")) {
				// security, build, WifiChannel and RSSI have no else branch, so absent keys keep
				// the declared defaults ("" or "0").
				ds.security = jo.getString("security");
			}
			// 'language' data
			if (jo.has("language")) {
				ds.language = jo.getString("language");
			} else {
				ds.language = "";
			}
			// 'languages' data
			if (jo.has("languages")) {
				// The string value goes through CapabilityUtil.parseHexMask and is narrowed to
				// int; the same conversion is used for streams, streams_all, external,
				// plm_support, capability and cap1.
				ds.languages =  (int)CapabilityUtil.parseHexMask(jo.getString("languages"));
			}  else {
				ds.languages = 0;
			}
			// 'release' data
			if (jo.has("Release")) {
				ds.release = jo.getString("Release");
			} else {
				ds.release = "";
			}
			// 'build' data
			if (jo.has("build")) {
				ds.build = jo.getString("build");
			}
			// 'WifiChannel' data
			if (jo.has("WifiChannel")) {
				ds.WifiChannel = jo.getString("WifiChannel");
			}
			// 'rssi' data
			if (jo.has("RSSI")) {
				ds.rssi = jo.getString("RSSI");
			}
			// 'securemode' data
			if (jo.has("securemode")) {
				ds.securemode = jo.getString("securemode");
			} else {
				ds.securemode = "";
			}
			// 'psk' data
			if (ds.securemode.equals("0"))
			{
				ds.psk="";
			}else
			{
				if (jo.has("psk"))
				{
					ds.psk = jo.getString("psk");
				} else {
					ds.psk = "";
				}
			}
			/*
			 * 固件版本更新
			 */
			// 'VersionUpdate' data
			if (jo.has("VersionUpdate")) {
				ds.VersionUpdate = jo.getString("VersionUpdate");
			} else {
				ds.VersionUpdate = "";
			}

			// 'new_version' data
			if (jo.has("new_version")) {
				ds.NewVer = jo.getString("new_version");
			} else {
				ds.NewVer = "";
			}

			// 'NewVer' data
			if (jo.has("NewVer")) {
				ds.NewVer = jo.getString("NewVer");
			} else if (!jo.has("new_version")) {
				ds.NewVer = "";
			}

			// streams
			if (jo.has("streams")) {
				ds.streams =  (int)CapabilityUtil.parseHexMask(jo.getString("streams"));
			} else {
				ds.streams = 0;
			}
			// streams_all
			if (jo.has("streams_all")) {
				ds.streamAll =  (int)CapabilityUtil.parseHexMask(jo.getString("streams_all"));
				// Reversing the binary text puts bit i at index i. For streamAll 10 the text
				// "1010" becomes "0101", so index 1 is '1' and bit 1 is set.
				StringBuffer sb = new StringBuffer(Long.toBinaryString(ds.streamAll)).reverse();
				ds.streamAllStr = sb.toString();
			} else {
				ds.streamAll = -1;
			}
			//external
			if (jo.has("external")) {
				ds.external=(int)CapabilityUtil.parseHexMask(jo.getString("external"));
			}else {
				ds.external = 0;
			}
			//project
			if (jo.has("project")) {
				ds.project=jo.getString("project");
			}else {
				ds.project = "";
			}

			// 'preset_key' data
			if (jo.has("preset_key")) {
				ds.preset_key = jo.getInt("preset_key");
				if(ds.preset_key==0){
					ds.preset_key=6;
				}
			} else {
				ds.preset_key = 6;
			}
			// Runs for every outcome above: a missing key or 0 becomes 6 and then 7, while a
			// device value of 4 becomes 5.
			ds.preset_key += 1;
			//upnp_version
			if (jo.has("upnp_version")) {
				ds.upnp_version=jo.getString("upnp_version");
			}else {
				ds.upnp_version = "0";
			}

			//upnp_uuid
			if (jo.has("upnp_uuid")) {
				ds.upnp_uuid=jo.getString("upnp_uuid");
			}else {
				ds.upnp_uuid = "";
			}

			// plm_support
			if (jo.has("plm_support")) {
				ds.plm_support =  (int)CapabilityUtil.parseHexMask(jo.getString("plm_support"));
			} else {
				ds.plm_support = 0;
			}

			// uart_pass_port
			if (jo.has("uart_pass_port")) {
				// Integer.parseInt throws NumberFormatException on non-numeric text, and that
				// exception is not caught by the JSONException handler below. The same applies to
				// communication_port.
				ds.uart_pass_port = Integer.parseInt(jo.getString("uart_pass_port"));
			} else {
				ds.uart_pass_port = 0;
			}
			
			// 'usb' data
			if (jo.has("usb")) {
				ds.usb = jo.getString("usb");
			} else {
				ds.usb = "";
			}
			
			// communication_port
			if (jo.has("communication_port")) {
				ds.communication_port = Integer.parseInt(jo.getString("communication_port"));
				// iscommunication is true exactly when the communication_port key was present,
				// even if its value is 0.
				ds.iscommunication=true;
			} else {
				ds.communication_port = 0;
				ds.iscommunication=false;
			}
			
			// capability
			if (jo.has("capability")) {
				ds.capability = (int)CapabilityUtil.parseHexMask(jo.getString("capability"));
			}

			if (jo.has("cap1")) {
				ds.cap1 =  (int)CapabilityUtil.parseHexMask(jo.getString("cap1"));
			}
			
			if (jo.has("DeviceName")) {
				ds.DeviceName = jo.getString("DeviceName");
			} else {
				ds.DeviceName = "";
			}
			
			if (jo.has("GroupName")) {
				ds.GroupName = jo.getString("GroupName");
			} else {
				ds.GroupName = "";
			}
			
			if (jo.has("mcu_ver")) {
				ds.mcu_ver = jo.getString("mcu_ver");
			} else {
				ds.mcu_ver = "";
			}
			
			if (jo.has("mcu_ver_new")) {
				ds.mcu_ver_new = jo.getString("mcu_ver_new");
			} else {
				ds.mcu_ver_new = "";
			}
			
			if (jo.has("time")) {
				ds.time = jo.getString("time");
			} else {
				ds.time = "";
			}			
			
			if (jo.has("alexa_ver")) {
				ds.alexa_ver = jo.getString("alexa_ver");
			} else {
				ds.alexa_ver = "";
			}
			
			if (jo.has("iheartradio_new")) {
				ds.iheartradio_new = jo.getString("iheartradio_new");
			} else {
				ds.iheartradio_new = "";
			}
			
			if (jo.has("tvs_ver")) {
				ds.tvs_ver = jo.getString("tvs_ver");
			} else {
				ds.tvs_ver = "";
			}
			
			if (jo.has("dueros_ver")) {
				ds.dueros_ver = jo.getString("dueros_ver");
			} else {
				ds.dueros_ver = "";
			}
			if (jo.has("auth")) {
				ds.auth = jo.getString("auth");
			}
			if (jo.has("encry")) {
				ds.encry = jo.getString("encry");
			}
			
			if (jo.has("region")) {
				ds.region = jo.getString("region");
			}

			// The name pulled out by regex wins over the JSON value
			if(!StringUtils.isBlank(deviceNameRe)){
				ds.DeviceName = deviceNameRe;
			}
			if(!StringUtils.isBlank(groupNameRe)){
				ds.GroupName = groupNameRe;
			}


            if (jo.has("date")) {
                ds.date = jo.getString("date");
            }

			if (jo.has("silenceOTATime")) {
				ds.silenceUpgradeTime = jo.getString("silenceOTATime");
			}

			if (jo.has("DeviceSN")) {
				ds.deviceSN = jo.getString("DeviceSN");
			}
			if (jo.has("tz")) {
				ds.tz = jo.getInt("tz");
			} else {
				ds.tz = 0;
			}
			// tz2 has no else branch and keeps its default of 0 when absent.
			if (jo.has("tz2")) {
				ds.tz2 = jo.getInt("tz2");
			}

			if (jo.has("mqtt_support")) {
				ds.mqtt_support = jo.getString("mqtt_support");
			}

			// privacy_mode隐私模式
			if (jo.has("privacy_mode")) {
				ds.privacy_mode = jo.getInt("privacy_mode");
			}
			// lbc_support
			if (jo.has("lbc_support")) {
				ds.lbc_support = jo.getInt("lbc_support");
			}
			// Each newly parsed object starts with click cancellation cleared.
			ds.cancelClick = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ds;
	}

	private static String dealWithDeviceName(String strObject){
		// Lookbehind and lookahead keep the key and delimiters. The non-greedy body removes only
		// the first name text up to the next "," sequence, and replaceAll applies this to every
		// such occurrence.
		String regEx="(?<=\"DeviceName\":\").*?(?=\",\")";
		return strObject.replaceAll(regEx,"");
	}

	private static String dealWithGroupName(String strObject){
		String regEx="(?<=\"GroupName\":\").*?(?=\",\")";
		return strObject.replaceAll(regEx,"");
	}

	/**
	 * Uses the same pattern as dealWithDeviceName, so it returns exactly the text that method
	 * blanks on its first match, or "" when nothing matches.
	 */
	private static String getDeviceName(String strObject){
		String regEx="(?<=\"DeviceName\":\").*?(?=\",\")";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(strObject);
		if(matcher.find()){
			String str=matcher.group();
			return str;
		}

		return "";
	}
	private static String getGroupName(String strObject){
		String regEx="(?<=\"GroupName\":\").*?(?=\",\")";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(strObject);
		if(matcher.find()){
			return matcher.group();
		}

		return "";
	}

	public boolean hasNewVersion() {
		// Only the exact string "1" counts. The parser's "" default for a missing key gives false.
		return this.VersionUpdate.equals("1");
	}

	public boolean isBuildBackup() {
		// Case-insensitive, so "Backup" or "BACKUP" anywhere in build also match.
		if (this.build != null)
			return build.toLowerCase().contains("backup");

		return false;
	}

	/**
	 * Writes the field without setInternet's change check or notification.
	 */
	public void setInternetAccessed(int internetAccessed) {
		internet = internetAccessed;
	}

	/**
	 * Only 1 and 2 count as online. -1, 0 and any other value give false.
	 */
	public boolean isInternetAccessed() {
		if (internet == -1) {
			return false;
		} else if (internet == 0) {
			return false;
		} else if (internet == 1 || internet == 2) {
			return true;
		} else {
			return  false;
		}
	}

	/**
	 * The model checks below are case-sensitive prefix tests, and a blank or null argument always
	 * gives false.
	 */
	public static class TiboModelChecks {

		public static boolean isTibo31322(String modelNameOrModelTag) {
			return !StringUtils.isBlank(modelNameOrModelTag) && modelNameOrModelTag.startsWith("TIBO_31322");
		}

		public static boolean isTibo31323(String modelNameOrModelTag) {
			return !StringUtils.isBlank(modelNameOrModelTag) && modelNameOrModelTag.startsWith("TIBO_31323");
		}
	}

	public static class BushModelCheck {

		public static boolean isBush31326(String modelNameOrModelTag) {
			return !StringUtils.isBlank(modelNameOrModelTag) && modelNameOrModelTag.startsWith("BUSH_31326");
		}
	}

	public static class ModelNameChecks {

		public static boolean isCaw18057(String modelNameOrModelTag) {
			return !StringUtils.isBlank(modelNameOrModelTag) && modelNameOrModelTag.startsWith("CAW-18057");
		}

		public static boolean isModelSb3728(String modelNameOrModelTag) {
			return !StringUtils.isBlank(modelNameOrModelTag) && modelNameOrModelTag.startsWith("SB3728");
		}

		public static boolean isSylvania(String modelNameOrModelTag) {
			return !StringUtils.isBlank(modelNameOrModelTag) && modelNameOrModelTag.startsWith("SYLVANIA");
		}
	}

	public boolean isPureProject(){
		// TextUtils.isEmpty also covers null, so startsWith is never called on null here.
		if(TextUtils.isEmpty(project)){
			return false;
		}

		if(project.startsWith("Pure_DiscovR")){
			return true;
		}

		return false;
	}
}
