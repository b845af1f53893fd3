/*
 * Holds one speaker product entry read from the speakerlist.json asset, along with the code that
 * loads the entries. loadSpeakers checks hasSpeakerListFile, reads the whole asset as UTF-8, and
 * hands it to parseSpeakers. parseSpeakers turns each array element into a SpeakerInfo through
 * parseSpeaker, which fills only the keys that are present. getAlexaGif reloads that list on every
 * call and returns the alexaGif of the first entry whose productProject is a prefix of the
 * device's project.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.zalsabex.ResourceHelper;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

import config.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeakerInfo {
    public String productName;
    public String productImage;
    public String productSSID;
    public String productSSIDImage;
    public String productProject;
    public String alexaGif;
    public String wpsText;
    /**
     * Drawable ids resolved from the productWPS string names, in file order. The field is null
     * when the key is absent or the array is empty.
     */
    public List<Integer> productWPS;
    public String setupMode;

    //解析assets目录下的speakerlist.json文件内容为speaker对象
    public static List<SpeakerInfo> loadSpeakers(){
        // The list starts empty, so a missing asset or a read error yields an empty list rather
        // than null.
        List<SpeakerInfo> speakers = new ArrayList<>();
        if(hasSpeakerListFile()){
            AssetManager assetManager = WAApplication.instance.getAssets();
            InputStream inputStream = null;
            try{
                inputStream  = assetManager.open("speakerlist.json");
                int size = inputStream.available();
                byte[] buffer = new byte[size];
                inputStream.read(buffer);
                // The whole file is decoded as one UTF-8 string and parsed as a single JSON array.
                String speakerJsonArray = new String(buffer,"utf8");
                speakers = parseSpeakers(speakerJsonArray);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return speakers;
    }





    /**
     * Lists the asset root and looks for the exact, case-sensitive file name. An IOException from
     * listing is printed and reported as false.
     */
    public static boolean hasSpeakerListFile(){
        AssetManager assetManager = WAApplication.instance.getAssets();
        try {
            String[] files = assetManager.list("");
            if(files != null){
                for(int i=0;i<files.length;i++){
                    if(files[i].equals("speakerlist.json")) return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    //解析json array为speaker list
    private static List<SpeakerInfo> parseSpeakers(String speakerJsonArrayStr){
        List<SpeakerInfo> result = new ArrayList<>();
        JSONArray speakerArray = null;
        try {
            speakerArray = new JSONArray(speakerJsonArrayStr);
            // A JSONException stops the loop, but elements parsed before the bad one stay in the
            // result. For example, if element 2 fails, entries 0 and 1 are returned.
            for(int i=0;i<speakerArray.length();i++){
                JSONObject speakerObj = speakerArray.getJSONObject(i);
                result.add(parseSpeaker(speakerObj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    //解析speaker json object为speaker对象
    private static SpeakerInfo parseSpeaker(JSONObject jsonObj)throws JSONException{
        SpeakerInfo speakerInfo = new SpeakerInfo();
        if(null ==jsonObj ) return speakerInfo;

        // Keys missing from the object leave their fields null.
        if(jsonObj.has("productName")) speakerInfo.productName = jsonObj.getString("productName");
        if(jsonObj.has("productImage")) speakerInfo.productImage = jsonObj.getString("productImage");
        if(jsonObj.has("productSSID")) speakerInfo.productSSID = jsonObj.getString("productSSID");
        if(jsonObj.has("productSSIDImage")) speakerInfo.productSSIDImage = jsonObj.getString("productSSIDImage");
        if(jsonObj.has("productProject")) speakerInfo.productProject = jsonObj.getString("productProject");
        if(jsonObj.has("alexaGif")) speakerInfo.alexaGif = jsonObj.getString("alexaGif");
        if(jsonObj.has("wpsText")) speakerInfo.wpsText = jsonObj.getString("wpsText");
        if(jsonObj.has("productWPS")) speakerInfo.productWPS = parseIntList(jsonObj.getJSONArray("productWPS"));
        if(jsonObj.has("setupMode")) speakerInfo.setupMode = jsonObj.getString("setupMode");

        return speakerInfo;
    }

    private static List<Integer> parseIntList(JSONArray intJsonArray)throws JSONException{
        List<Integer> result = null;
        // An empty array gives null rather than an empty list, the same as when the key is absent.
        if(intJsonArray != null && intJsonArray.length() != 0){
            result = new ArrayList<>();
            for(int i=0;i<intJsonArray.length();i++){
                // Each entry is read as a string name and converted by
                // ResourceHelper.getDrawableId, and the resulting ints keep the array order.
                result.add(ResourceHelper.getDrawableId(intJsonArray.getString(i)));
            }
        }
        return result;
    }


    public static String getAlexaGif(DeviceItem deviceItem){
        // A null result means the feature is off or no speaker list exists. It differs from the
        // empty string returned when no entry matches.
        if (!AppConfig.alexaEnabled || !AppConfig.alexaGifEnabled || !hasSpeakerListFile()) {
            return null;
        }
            //找到产品对应的alexaGif
            String resetFlg = "";
            String currDevicePrj = deviceItem.project;
            AppLogger.log("AMAZON-ALEXA", "currdevice project: "+currDevicePrj);
            Iterator<SpeakerInfo> iterator = loadSpeakers().iterator();
            while(iterator.hasNext()){
                SpeakerInfo si = iterator.next();
                // Entries are matched by prefix in file order: productProject "AB" matches device
                // project "AB_12". The first match with a non-empty alexaGif wins, and entries
                // without productProject are skipped.
                if(si.productProject != null && currDevicePrj.startsWith(si.productProject) && !TextUtils.isEmpty(si.alexaGif)){
                    resetFlg = si.alexaGif;
                    break;
                }
            }
            AppLogger.log("AMAZON-ALEXA", "currdevice alexaGif: "+resetFlg);
            return resetFlg;
    }

}
