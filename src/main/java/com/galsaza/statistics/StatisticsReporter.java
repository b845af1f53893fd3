/*
 * Reports device setup and OTA results to StatisticConfigure, each with the whole seconds elapsed
 * since the last markStart. Every method does nothing while AppConfig.statisticsEnabled is false.
 * markStart should come before a report: startTime begins at 0, so a report without it gives a
 * duration equal to the current epoch seconds.
 */
package com.galsaza.statistics;

import com.zentalia.statisticslibrary.StatisticConfigure;

import config.AppConfig;

import java.util.HashMap;
import java.util.Map;

public class StatisticsReporter {
    private static StatisticsReporter instance = null;
    /**
     * Holds epoch time in whole seconds, truncated by integer division.
     */
    private long startTime; // second

    public static StatisticsReporter getInstance() {
        // The single instance is created on the first call and reused after that.
        if (instance == null) {
            instance = new StatisticsReporter();
        }

        return instance;
    }

    public void markStart() {
        if (AppConfig.statisticsEnabled) {
            startTime = System.currentTimeMillis()/1000;
        }
    }

    private long elapsedSeconds() {
        if (AppConfig.statisticsEnabled) {
            // For example, markStart at 1000.9 s stores 1000, and a report at 1062.2 s gives 1062
            // - 1000 = 62.
            return System.currentTimeMillis()/1000 - startTime;
        } else {
            // The -1 result is never reported, because both report methods check the same flag
            // before calling this.
            return -1;
        }
    }

    public void reportSetup(String deviceId, int errorCode) {
        if (AppConfig.statisticsEnabled) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceID", deviceId);
            // All values are sent as strings, so the error code and duration are converted to
            // decimal text.
            params.put("result", errorCode+"");
            params.put("duration", elapsedSeconds()+"");
            StatisticConfigure.ReportRecord_now("setupDevice", params);
        }
    }

    public void reportOta(String deviceId, String destVersion, int errorCode) {
        if (AppConfig.statisticsEnabled) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("deviceID", deviceId);
            params.put("destVersion", destVersion);
            params.put("result", errorCode+"");
            params.put("duration", elapsedSeconds()+"");
            StatisticConfigure.ReportRecord_now("ota", params);
        }
    }
}
