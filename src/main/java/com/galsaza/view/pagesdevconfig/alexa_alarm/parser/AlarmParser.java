/*
 * Builds an alarm model from a device's JSON alarm-state text. parseAlarm reads the top-level
 * tone, prewake and volume numbers and hands the "allAlarm" array to parseAlarmList.
 * parseAlarmList builds one status item per array object through parseStatusItem, which converts
 * the "Time" and "LocalTime" strings into 12-hour display text with TimeFormatter.toLocalTime.
 * Every key is optional: a missing key or an empty string leaves that field as construction left
 * it. JSON errors are printed and swallowed, so callers get partly filled objects, not exceptions.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.parser;

import android.text.TextUtils;

import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlarmStatusInfoItem;
import com.galsaza.view.pagesdevconfig.alexa_alarm.model.AlexaAlarmItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmParser {

    /**
     * Returns null only when the text is not a JSON object at all. After that the item exists, and
     * a later JSONException returns it with the fields read so far. Each numeric key is read with
     * getString, which on Android also turns a JSON number into text, so "volume": 30 and
     * "volume": "30" both give 30. Text that is not an integer throws NumberFormatException, which
     * this catch does not cover.
     */
    public static AlexaAlarmItem parseAlarm(String states) {
        AlexaAlarmItem alarmItem = null;

        try {
            JSONObject jsonObject = new JSONObject(states);
            alarmItem = new AlexaAlarmItem();
            if (jsonObject.has("tonecount")) {
                String toneCount = jsonObject.getString("tonecount");
                if (!TextUtils.isEmpty(toneCount))
                    alarmItem.setTonecount(Integer.parseInt(toneCount));
            }
            if (jsonObject.has("toneid")) {
                String toneid = jsonObject.getString("toneid");
                if (!TextUtils.isEmpty(toneid))
                    alarmItem.setToneid(Integer.parseInt(toneid));
            }
            if (jsonObject.has("prewake")) {
                String prewake = jsonObject.getString("prewake");
                if (!TextUtils.isEmpty(prewake))
                    alarmItem.setPrewake(Integer.parseInt(prewake));
            }
            if (jsonObject.has("volume")) {
                String volume = jsonObject.getString("volume");
                if (!TextUtils.isEmpty(volume))
                    alarmItem.setVolume(Integer.parseInt(volume));
            }
            // An empty array makes parseAlarmList return null, and that null is still stored as
            // the alarm list.
            if (jsonObject.has("allAlarm")) {
                JSONArray statusJson = jsonObject.getJSONArray("allAlarm");
                List<AlarmStatusInfoItem> statusList = parseAlarmList(statusJson);
                alarmItem.setmAlarmsList(statusList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return alarmItem;
    }

    /**
     * Walks the array by index. An element that is not an object throws inside the loop and is
     * skipped, so the list can be shorter than the array. A null or zero-length array gives null,
     * not an empty list.
     */
    private static List<AlarmStatusInfoItem> parseAlarmList(JSONArray statusJson) {
        List<AlarmStatusInfoItem> list = null;
        if (statusJson != null && statusJson.length() != 0) {
            list = new ArrayList<>();
            for (int i = 0; i < statusJson.length(); i++) {
                try {
                    JSONObject jsonObject = statusJson.getJSONObject(i);
                    AlarmStatusInfoItem item = parseStatusItem(jsonObject, i);
                    list.add(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    private static AlarmStatusInfoItem parseStatusItem(JSONObject jsonObject, int alarmId) {
        AlarmStatusInfoItem alarmStatusInfoItem = new AlarmStatusInfoItem();

        try {
            if (jsonObject.has("ID")) {
                String id = jsonObject.getString("ID");
                if (!TextUtils.isEmpty(id))
                    alarmStatusInfoItem.setId(Integer.parseInt(id));
            }
            if (jsonObject.has("Time")) {
                String temp = jsonObject.getString("Time");
                // The blank check below keeps a timestamp that fails to convert from being stored
                // as the item's time.
                temp = TimeFormatter.toLocalTime(temp);
                if (!StringUtils.isBlank(temp))
                    alarmStatusInfoItem.setTime(temp);
            }
            if (jsonObject.has("LocalTime")) {
                String temp = jsonObject.getString("LocalTime");
                // The raw string is stored first so the item keeps the device's text when
                // conversion fails. A successful conversion overwrites it two lines below.
                alarmStatusInfoItem.setLocalTime(temp);
                temp = TimeFormatter.toLocalTime(temp);
                if (!StringUtils.isBlank(temp))
                    alarmStatusInfoItem.setLocalTime(temp);
            }
            if (jsonObject.has("type")) {
                String type = jsonObject.getString("type");
                // Unlike the other string fields, type is stored even when it is empty.
                alarmStatusInfoItem.setType(type);
            }
            if (jsonObject.has("status")) {
                String status = jsonObject.getString("status");
                if (!TextUtils.isEmpty(status)) {
                    alarmStatusInfoItem.setStatus(status);
                }
            }
            if (jsonObject.has("repeat")) {
                String repeat = jsonObject.getString("repeat");
                if (!TextUtils.isEmpty(repeat))
                    alarmStatusInfoItem.setRepeat(repeat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return alarmStatusInfoItem;
    }
}
