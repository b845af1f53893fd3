/*
 * Turns a device's JSON firmware-update status reply into a FirmwareStatus, whose public fields
 * describe a download and flash in progress. parse fills only the fields whose keys are present,
 * so any missing key leaves an int at 0 and a string at null.
 */
package com.galsaza.action.firmware;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备版本升级状态
 */
public class FirmwareStatus {
    public int status; // 升级状态
    public int count; // 需要下载的文件数。

    public int downloadCount; // 已下载文件数

    public int totalSize; // 当前正在下载文件的大小。
    public int downloadedSize; // 当前下载的文件大小。

    public int checkSize; // 校验长度。
    public int progress; // 进度。

    public String name; // 要下载的文件名
    public String version; // 当前的版本
    public String newVersion; // 升级后的版本

    public int writeSize; // 写入大小。

    /**
     * The short reply keys map onto fields: "dcount" goes to downloadCount, "tsize" to totalSize
     * and "new_ver" to newVersion. For example, {"status":3,"progress":40} gives status 3,
     * progress 40, and every other field at its default.
     */
    public static FirmwareStatus parse(String response) {
        FirmwareStatus fs = new FirmwareStatus();
        try {
            JSONObject jobj = new JSONObject(response);
            if (jobj.has("status"))
                fs.status = jobj.getInt("status");
            if (jobj.has("count"))
                fs.count = jobj.getInt("count");
            if (jobj.has("dcount"))
                fs.downloadCount = jobj.getInt("dcount");
            if (jobj.has("tsize"))
                fs.totalSize = jobj.getInt("tsize");
            if (jobj.has("dsize"))
                fs.downloadedSize = jobj.getInt("dsize");
            if (jobj.has("csize"))
                fs.checkSize = jobj.getInt("csize");
            if (jobj.has("progress"))
                fs.progress = jobj.getInt("progress");
            if (jobj.has("name"))
                fs.name = jobj.getString("name");
            if (jobj.has("ver"))
                fs.version = jobj.getString("ver");
            if (jobj.has("new_ver"))
                fs.newVersion = jobj.getString("new_ver");
            if (jobj.has("wsize"))
                fs.writeSize = jobj.getInt("wsize");

        } catch (JSONException e) {
            e.printStackTrace();
            // Text that is not JSON, or a present key whose value is not a number where getInt
            // expects one, lands here. The poller treats the null result as an unsupported
            // command.
            return null;
        }
        return fs;
    }
}
