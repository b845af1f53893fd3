/*
 * Gives the command classes shared plumbing: execute passes cling action and subscription
 * callbacks to the app's control point, and the notify helpers turn outcomes into ServiceCallback
 * calls, doing nothing for a null callback.
 */
package com.galsaza.service.control;

import com.galsaza.app.WAApplication;

import java.util.Map;

import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.message.UpnpResponse;

public abstract class ServiceCommandBase {

    public static void reportFailure(String name, UpnpResponse response, String defaultMsg, ServiceCallback callback){
        // Nulls become empty text or "none-func", so name "Play", no response and message
        // "timeout" give "Play failure ---->,timeout".
        String statusCode = response == null? "" : response.toString();
        String defaultString = defaultMsg == null ? "" : defaultMsg;
        String information = name == null ? "none-func" : name;
        notifyFailure(new IllegalStateException(information+" failure ---->" + statusCode+"," + defaultString), callback);
    }


    public static void notifyFailure(Throwable e, ServiceCallback callback){
        if (callback != null) {
            callback.onFailure(e);
        }
    }


    public static void notifySuccess(Map data, ServiceCallback callback){
        if(callback!= null){
            callback.onSuccess(data);
        }
    }


    public static void execute(org.teleal.cling.controlpoint.ActionCallback c) {
        // With no upnpService the action is dropped unsent and its ServiceCallback never hears
        // back.
        if (WAApplication.instance.upnpService != null) {
            WAApplication.instance.upnpService.getControlPoint().execute(c);
        }
    }

    public static void execute(SubscriptionCallback c) {
        if (WAApplication.instance.upnpService != null) {
            WAApplication.instance.upnpService.getControlPoint().execute(c);
        }
    }
}
