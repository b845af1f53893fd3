/*
 * Builds and parses the text commands, each prefixed "LP0.1:", that pass between the phone and a
 * speaker during Bluetooth Wi-Fi setup. buildNetCommand carries the SSID as hex and the password
 * encrypted with AesCipher. buildInfoCommand carries a language tag, the phone's Wi-Fi IP and a
 * country code taken from the app locale. parseResponse turns a speaker reply into a
 * BleLinkResult, while parseName and toHex read raw advertisement bytes.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.util;

import android.net.wifi.WifiInfo;

import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.model.BleLinkResult;

import java.util.Arrays;
import java.util.Locale;

public class BleProtocol {

    /**
     * Walks the advertisement as records made of a length byte, a type byte and length-1 data
     * bytes. It returns the data of the first 0xFF record as a string, or "" if none appears
     * before a zero length or zero type. Example: 02 01 06 03 FF 41 42 skips the type-1 record and
     * returns the bytes 41 42 as text.
     */
    public static String parseName(byte[] advData) {

        String brandName = "";

        for (int index = 0; index < advData.length; ) {
            int length = advData[index++];
            if (length == 0) {
                break;
            }

            int type = ByteUtil.toUnsigned(advData[index++]);
            if (type == 0) {
                break;
            }

            // copyOfRange pads with zeros if a record claims more bytes than remain.
            byte[] data = Arrays.copyOfRange(advData, index, index + length - 1);

            AppLog.AppLogger.log("MUZO-UI", "BRANDNAME-index: " + (index - 1) + " type: " + type + " length: " + length);

            if (type == 0xFF) {
                brandName = new String(data);
                break;
            }
            index += (length - 1);
        }

        return brandName;
    }


    /**
     * Writes two lowercase hex digits per byte, so -1 gives "ff" and 10 gives "0a"; null or empty
     * input gives null.
     */
    public static String toHex(final byte[] buffer) {
        StringBuilder sb = new StringBuilder("");

        if (buffer != null && buffer.length > 0) {
            for (int i = 0; i < buffer.length; ++i) {
                int value = buffer[i];

                String hexString = Integer.toHexString((value & 255));
                if (hexString.length() < 2) {
                    sb.append(0);
                }

                sb.append(hexString);
            }
            return sb.toString();
        } else {
            return null;
        }
    }

    public static BleLinkResult parseResponse(String message) {

        BleLinkResult result = new BleLinkResult();

        if (message.startsWith("LP0.1:NETRES:DHCPOK:IP")) {

            int begin = message.indexOf("IP:");
            String ip = message.substring(begin + "IP:".length(), message.indexOf("UUID:") - 1);

            begin = message.indexOf("UUID:");
            String uuid = message.substring(begin + "UUID:".length());

            result.setIp(ip);
            result.setUuid(uuid);

        } else if (message.startsWith("LP0.1:NETRES:ERR:CODE:")) {

            int begin = message.indexOf("CODE:");
            // A non-numeric code throws NumberFormatException to the caller.
            int code = Integer.parseInt(message.substring(begin + "CODE:".length()));

            result.setMessage(message);
            result.setCode(code);

        }

        return result;
    }

    public static String buildNetCommand(String ssid, String psk) {

        String encrypt = null;

        try {
            encrypt = AesCipher.getInstance().encrypt(psk, "ascii", "YOUR_16_BYTE_KEY", "0000000000000000");
            // The SSID is sent as hex of its default-charset bytes. Newlines from the Base64
            // output are removed so the command stays on one line, and null is returned if
            // encryption throws.
            final String command = String.format("LP0.1:NET:SSID:%s:PASS:%s", HexUtil.toHexString(ssid.getBytes()), encrypt).replace("\n", "");
            return command;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String buildInfoCommand() {

        String ip = getHostIp();
        String lang = getLanguageTag();
        String regin = getCountryCode();

        try {
            final String command = String.format("LP0.1:INFO:LANG:%s:HOSTIP:%s:CCD:%s", lang, ip, regin);
            return command;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**********************
     * 获取控制ip
     * @return ip
     ***********************/
    private static String getHostIp() {
        // getIpAddress packs the address with the first octet in the low byte, so 0x0501A8C0
        // yields 192.168.1.5.
        WifiInfo info = WifiHelper.getConnectionInfo2();
        int ep = info.getIpAddress();
        int one = ep & 0xFF;
        int two = ep >> 8 & 0xFF;
        int three = ep >> 16 & 0xFF;
        int four = ep >> 24 & 0xFF;

        return one + "." + two + "." + three + "." + four;
    }


    /**********************
     * 获取语言
     * @return language
     ***********************/
    private static String getLanguageTag() {
        // Gives "Ger_de" when the language contains "de" and "en_uk" for English with a UK or GB
        // region. Everything else gives "en_us", including a blank language.
        Locale locale = WAApplication.instance.getResources().getConfiguration().locale;
        String region = locale.getCountry();
        String language = locale.getLanguage();
        if(StringUtils.isBlank(language)) {
            language = "en_us";
        } else {
            language = language.toLowerCase();
            if (language.contains("de")) {
                language = "Ger_de";
            } else if(region.toLowerCase().contains("uk") || region.toLowerCase().contains("gb")){
                if(language.toLowerCase().contains("en")) {
                    language = "en_uk";
                } else {
                    language = "en_us";
                }
            } else {
                language = "en_us";
            }
        }
        return language;

    }

    private static String getCountryCode() {
        // Maps the locale country onto US, DE, GB, JP, KR, IN, NZ or CA by substring, checked in
        // that order. It falls back to US, which also covers a blank country.
        String locale = WAApplication.instance.getResources().getConfiguration().locale.getCountry();
        if(StringUtils.isBlank(locale)) {
            locale = "US";
        } else {
            if (locale.toLowerCase().contains("us") || locale.toLowerCase().contains("um")) {
                locale = "US";
            } else if (locale.toLowerCase().contains("de")) {
                locale = "DE";
            } else if (locale.toLowerCase().contains("gb")) {
                locale = "GB";
            } else if (locale.toLowerCase().contains("jp")) {
                locale = "JP";
            } else if (locale.toLowerCase().contains("kr")) {
                locale = "KR";
            } else if (locale.toLowerCase().contains("in")) {
                locale = "IN";
            } else if (locale.toLowerCase().contains("nz")) {
                locale = "NZ";
            } else if(locale.toLowerCase().contains("ca")){
                locale = "CA";
            } else {
                locale = "US";
            }
        }
        return locale;
    }

}
