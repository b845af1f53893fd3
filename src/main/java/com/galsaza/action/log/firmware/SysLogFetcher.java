/*
 * Fetches firmware system logs over HTTP from a device described by the caller's DeviceInfoParam,
 * a different type from com.galsaza.model.DeviceInfoParam. Each entry point copies the master IP
 * and security setting into a model DeviceInfoParam, asks DeviceCommands2 for the URL, takes an
 * HttpClient for that security setting and logs the URL. getMasterSysLog and fetchSysLog pass an
 * EmptyResultCallback to HttpClient.get and report through SysLogCallback. getSlaveSysLog and
 * downloadSysLog use the HttpResponse that formatTitle returns. Results go back in result_data on
 * the caller's object, and downloadSysLog and fetchSysLog also save the raw bytes under
 * LogUtils2.FIRMWARE_LOG_DIR.
 */
package com.galsaza.action.log.firmware;

import com.galsaza.action.command.DeviceCommands2;
import com.galsaza.action.log.LogUtils2;
import com.galsaza.action.log.AppLog;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * System Log
 */
public class SysLogFetcher {

    /**
     * get master system log
     */
    public static synchronized void getMasterSysLog(final DeviceInfoParam param, final SysLogCallback callback) {
        // A null parameter is reported as a failure at once and no request is made; with a null
        // callback as well, the call does nothing.
        if (param == null) {
            if (callback != null) {
                callback.onFailure(new Throwable("device is null"));
            }
        }
        else {
            com.galsaza.model.DeviceInfoParam deviceInfoParam = new com.galsaza.model.DeviceInfoParam();
            // Only the address and security setting are carried over, because the model object is
            // used only to build the URL.
            deviceInfoParam.IP = param.masterDevIP;
            deviceInfoParam.security = param.security;
            HttpClient httpClient = HttpClient.getDrawable(param.security);
            String url = DeviceCommands2.getMasterSysLogUrl(deviceInfoParam);
            AppLog.log("FEEDBACK", "get master SysLog: " + url);
            httpClient.get(url, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                    if (result == null) {
                        // Goes through the anonymous onFailure below, so the caller gets the same
                        // error path as a transport failure.
                        this.onFailure(new Exception("error"));
                        return;
                    }
                    HttpResponse httpResponse = (HttpResponse) result;
                    if (httpResponse == null) {
                        this.onFailure(new Exception("error"));
                        return;
                    }
                    try {
                        // result_data is written only when a callback exists, and the "" + prefix
                        // turns a null body into the string "null". If callback.onSuccess throws,
                        // the catch below also sends that callback onFailure.
                        if (callback != null) {
                            param.result_data = "" + httpResponse.body;
                            callback.onSuccess(param);
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        this.onFailure(e);
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    if (callback != null) {
                        callback.onFailure(e);
                    }

                }
            });
        }
    }

    /**
     * get slave system log
     */
    public static void getSlaveSysLog(DeviceInfoParam param) {
        // Blocks on formatTitle and returns nothing; the caller reads param.result_data
        // afterwards, and it stays unchanged when param is null or no response comes back.
        if (param != null) {
            com.galsaza.model.DeviceInfoParam deviceInfoParam = new com.galsaza.model.DeviceInfoParam();
            deviceInfoParam.IP = param.masterDevIP;
            deviceInfoParam.security = param.security;
            HttpClient httpClient = HttpClient.getDrawable(param.security);
            // The URL is built against the master's address, with the slave's address passed as an
            // extra argument.
            String url = DeviceCommands2.getSlaveSysLogUrl(deviceInfoParam, param.slaveDevIP);
            AppLog.log("FEEDBACK", "getslave SysLog: " + url);
            HttpResponse httpResponse = httpClient.formatTitle(url);

            if (httpResponse != null) {
                param.result_data = "" + httpResponse.body;
            }
        }
    }

    /**
     * download system log
     */
    public static void downloadSysLog(String fileName, DeviceInfoParam param) {
        // param must be non-null, since it is dereferenced here without a check.
        com.galsaza.model.DeviceInfoParam deviceInfoParam = new com.galsaza.model.DeviceInfoParam();
        deviceInfoParam.IP = param.masterDevIP;
        deviceInfoParam.security = param.security;

        String url = DeviceCommands2.getSysLogUrl(deviceInfoParam);
        HttpClient httpClient = HttpClient.getDrawable(deviceInfoParam.security);
        AppLog.log("FEEDBACK", "getSysLog: " + url);
        HttpResponse httpResponse = httpClient.formatTitle(url);
        // A null response writes nothing; any write failure is only logged inside writeLogFile.
        if (httpResponse != null) {
            writeLogFile(fileName, httpResponse.bytes);
        }
        else {
            AppLog.log("FEEDBACK", "getSysLog failed: " + url);
        }
    }

    /**
     * get system log file
     */
    public static synchronized void fetchSysLog(final String fileName, final DeviceInfoParam param, final SysLogCallback callback) {
        // Same flow as getMasterSysLog but with getSysLogUrl, and with no null guard, so param
        // must be non-null.
        com.galsaza.model.DeviceInfoParam deviceInfoParam = new com.galsaza.model.DeviceInfoParam();
        deviceInfoParam.IP = param.masterDevIP;
        deviceInfoParam.security = param.security;
        String url = DeviceCommands2.getSysLogUrl(deviceInfoParam);
        HttpClient httpClient = HttpClient.getDrawable(param.security);
        AppLog.log("FEEDBACK", "getSysLog: " + url);
        httpClient.get(url, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                if (result == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }
                HttpResponse httpResponse = (HttpResponse) result;
                if (httpResponse == null) {
                    this.onFailure(new Exception("error"));
                    return;
                }
                try {
                    // The file is written and result_data set only when a callback exists. The
                    // bytes are saved first, and writeLogFile only prints an IOException, so a
                    // failed write still ends in onSuccess. The body is stored as it is, so a null
                    // body stays null.
                    if (callback != null) {
                        writeLogFile(fileName, httpResponse.bytes);
                        param.result_data = httpResponse.body;
                        callback.onSuccess(param);
                    }

                }
                catch (Exception e) {
                    e.printStackTrace();
                    this.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (callback != null) {
                    callback.onFailure(e);
                }

            }
        });
    }

    /**
     * write system log file
     */
    private static void writeLogFile(String fileName, byte[] data) {
        // Creates the directory and the file when absent, then replaces any existing content,
        // because FileOutputStream opens without append. An IOException is printed and swallowed.
        // A null data array makes write throw NullPointerException, which leaves this method;
        // inside fetchSysLog the catch turns it into onFailure.
        String dirPath = LogUtils2.FIRMWARE_LOG_DIR;
        try {
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(dirPath + File.separator + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            out.close();
        }
        catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * callback for system log requests
     */
    public static interface SysLogCallback {
        /**
         * Receives the same object the caller passed in, with result_data filled.
         */
        void onSuccess(DeviceInfoParam param);
        void onFailure(Throwable e);
    }
}
