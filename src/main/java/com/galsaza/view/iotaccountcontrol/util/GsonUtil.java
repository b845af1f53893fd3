/*
 * Wraps Gson with a fresh instance per call; fromJson logs any parse exception at debug level and
 * returns null, so callers must check for null rather than catch.
 */
package com.galsaza.view.iotaccountcontrol.util;

import android.util.Log;

import com.google.gson.Gson;

public class GsonUtil {
    private static String tag = GsonUtil.class.getSimpleName();

    public static	<T>	T fromJson(String json, Class<T> clsT){
        Gson gson = new Gson();
        T t = null;
        try {
            t = gson.fromJson(json,clsT);
        }catch (Exception e){
            Log.d(tag,"GsonUtil --> parseJsonToBean(): error: "+e.getMessage());
        }
        return t;
    }

    public static	String toJson(Object object){
        Gson gson = new Gson();
        return gson.toJson(object);
    }
}
