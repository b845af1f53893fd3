/*
 * Helpers for BLE provisioning: parsing advertising scan records, building the text payloads sent
 * to a device, and hex formatting. Scan records are read as a chain of length-type-data records
 * that stops at a zero length. buildInfoString fills a fixed LP0.1 template from the phone's Wi-Fi
 * IP and locale. buildWifiPayload fills another from the SSID and an AES-encrypted password.
 */
package com.zentalia.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.zentalia.uart.util.ByteUtils;

import java.util.Arrays;
import java.util.Locale;

public class BleUtils {

    private static byte[] copyBytes(byte[] data, int start, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, start, copy, 0, length);
        return copy;
    }

    // Collects the manufacturer specific (type 0xFF) advertising records, keyed by company id.
    public static SparseArray<byte[]> parseManufacturerData(byte[] scanRecord) {
        // A null record returns null rather than an empty array.
        SparseArray<byte[]> manufacturerData = null;
        if (scanRecord == null) {
            return manufacturerData;
        }

        manufacturerData = new SparseArray<>();
        try {
            int index = 0;
            while (index < scanRecord.length) {
                // The length counts the type byte plus the data, so the data after the type spans
                // length - 1 bytes, which the jump at the end of the loop skips.
                int length = scanRecord[index++] & 0xFF;
                if (length == 0) {
                    break;
                }
                int type = scanRecord[index++] & 0xFF;
                switch (type) {
                    case 0xFF:
                        // The company id is little-endian: bytes 0x34, 0x12 give 0x1234. The
                        // copied data excludes the type byte and the two id bytes, hence length -
                        // 3.
                        int manufacturerId = ((scanRecord[index + 1] & 0xFF) << 8) + (scanRecord[index] & 0xFF);
                        byte[] manufacturerDataBytes = copyBytes(scanRecord, index + 2, length - 3);
                        manufacturerData.put(manufacturerId, manufacturerDataBytes);
                        break;
                }
                index += length - 1;
            }
        } catch (Exception e) {
            Log.e("LPBLEServiceManager", "unable to parse scan record: " + Arrays.toString(scanRecord));
        }
        return manufacturerData;

    }

    /**
     * Returns the data of the first record whose type byte is 0xff, as a string in the default
     * charset. If no such record appears before a zero length or zero type, it returns an empty
     * string.
     */
    public static String parseDeviceName(byte[] scanRecord) {
        String deviceName = "";

        int index = 0;
        while (index < scanRecord.length) {
            // Unlike the parser above, index is left on the type byte, so the data runs from index
            // + 1 to index + length, and index += length lands on the next length byte.
            int length = scanRecord[index++];
            //Zero value indicates that we are done with the record now
            if (length == 0)
                break;

            int type = toUnsignedInt(scanRecord[index]);
            if (type == 0) {
                break;
            }

            byte[] bytes = Arrays.copyOfRange(scanRecord, index + 1, index + length);
            //if the type is 0xff, then this is the device name
            if (type == 0xff) {
                deviceName = new String(bytes);
                break;
            }
            index += length;
        }

        return deviceName;
    }

    public static int toUnsignedInt(byte value) {
        return value & 0xff;
    }

    public static String buildInfoString(Context context) {
        String infoPayload = null;
        String lpString = "LP0.1:INFO:LANG:%s:HOSTIP:%s:CCD:%s";

        String hostIp = getHostIp(context);
        String lang = getLanguageCode(context);
        String ccd = getCountryCode(context);

        try {
            infoPayload = String.format(lpString, lang, hostIp, ccd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return infoPayload;
    }

    private static String getHostIp(Context context) {
        WifiInfo wifiInfo = getWifiInfo(context);

        int ipAddress = wifiInfo.getIpAddress();
        String ip = (ipAddress & 0xFF) + "." +
                ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." +
                (ipAddress >> 24 & 0xFF);
        return ip;
    }

    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }

    /**
     * German wins over any country. English in a country containing "uk" or "gb" gives "en_uk",
     * while fr_FR and en_AU both fall back to "en_us".
     */
    private static String getLanguageCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        String lang = locale.getLanguage();

        if (!TextUtils.isEmpty(lang)) {

            if (lang.toLowerCase().contains(Locale.GERMAN.getLanguage())) {
                return "Ger_de";
            }

            if (country.toLowerCase().contains("uk")
                    || country.toLowerCase().contains("gb")) {

                if (lang.toLowerCase().contains(Locale.ENGLISH.getLanguage())) {
                    return "en_uk";
                }
            }
        }

        return "en_us";
    }

    private static String getCountryCode(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();

        // The checks run in order and the first substring match wins. An empty or unmatched
        // country, such as "FR", gives "US".
        if (!TextUtils.isEmpty(country)) {
            if (country.toLowerCase().contains("us") || country.toLowerCase().contains("um")) {
                return "US";
            }

            if (country.toLowerCase().contains("de")) {
                return "DE";
            }

            if (country.toLowerCase().contains("gb")) {
                return "GB";
            }

            if (country.toLowerCase().contains("jp")) {
                return "JP";
            }

            if (country.toLowerCase().contains("kr")) {
                return "KR";
            }

            if (country.toLowerCase().contains("in")) {
                return "IN";
            }

            if (country.toLowerCase().contains("nz")) {
                return "NZ";
            }

            if (country.toLowerCase().contains("ca")) {
                return "CA";
            }
        }

        return "US";
    }

    public static String buildWifiPayload(String ssid, String wifiPassword) {
        String payload = null;
        String lpString = "LP0.1:NET:SSID:%s:PASS:%s";
        try {
            String encodePassword = AesCipher.getInstance().encrypt(wifiPassword, "ascii"
                    , "AES_KEY_16_BYTES", "0000000000000000");
            payload = String.format(
                    lpString,
                    ByteUtils.encode(ssid.getBytes()),
                    encodePassword
            );

            // Base64.DEFAULT output contains line breaks, which would split the payload.
            payload = payload.replace("\n", "");

        } catch (Exception e) {
            // Any failure, such as a null SSID or password, leaves the result null.
            e.printStackTrace();
        }
        return payload;
    }

    public static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return null;
        }
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads single-digit values with a leading 0, so each byte becomes two lowercase hex
            // digits; {0x0A, (byte) 0xFF} gives "0aff".
            if (hv.length() < 2) {
                builder.append(0);
            }
            builder.append(hv);
        }
        return builder.toString();

    }

}
