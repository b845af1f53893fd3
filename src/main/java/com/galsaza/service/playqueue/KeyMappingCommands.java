/*
 * Sends key-mapping and Spotify-preset actions to a device's play-queue UPnP service and reports
 * each outcome through a ServiceCallback. All three methods follow the same path. Each looks up
 * the play-queue service on the device and fails at once with a new Exception if none is found.
 * Otherwise it builds an anonymous subclass of the matching cling action, whose failure and
 * success overrides forward to reportFailure and notifySuccess, and passes it to execute. Any
 * exception thrown along the way is caught and passed to notifyFailure, so errors reach the caller
 * through the callback instead of propagating out of these methods.
 */
package com.galsaza.service.playqueue;

import com.galsaza.service.control.ServiceCallback;
import com.galsaza.service.control.ServiceCommandBase;
import com.galsaza.service.DeviceServiceLookup;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.b.SetKeyMapping;
import org.teleal.cling.support.playqueue.callback.b.SetSpotifyPreset;

public class KeyMappingCommands extends ServiceCommandBase {
    /**
     * callback is final so the anonymous action subclass below can capture it; in the null-service
     * branch it is notified without any action being built or executed.
     */
    public static void getKeyMapping(Device device, final ServiceCallback callback) {
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("GetKeyMapping Error"), callback);
            else{
                // GetKeyMapping is written with its full package name because, unlike
                // SetKeyMapping and SetSpotifyPreset, it is not imported.
                org.teleal.cling.support.playqueue.callback.b.GetKeyMapping getKeyMappingCallback = new org.teleal.cling.support.playqueue.callback.b.GetKeyMapping(service){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        // reportFailure receives the action label together with the UPnP response
                        // and the message string handed over by cling.
                        reportFailure("GetKeyMapping", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        // On success the caller receives only the value returned by
                        // invocation.getOutputMap(), not the action object itself.
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(getKeyMappingCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }

    /**
     * keyMapString is handed to the SetKeyMapping constructor unchanged; nothing here checks its
     * content, and an exception from that constructor lands in the catch below.
     */
    public static void setKeyMapping(String keyMapString, Device device, final ServiceCallback callback){
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("SetKeyMapping Error"), callback);
            else{
                SetKeyMapping setKeyMappingCallback = new SetKeyMapping(service, keyMapString){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        reportFailure("SetKeyMapping", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(setKeyMappingCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
    /**
     * Unlike the other two methods, the device parameter comes first here, and spotifyKey goes to
     * SetSpotifyPreset as a plain int with no range check.
     */
    public static void setSpotifyPreset(Device device, int spotifyKey, final ServiceCallback callback){
        try{
            Service service = DeviceServiceLookup.getPlayQueueService(device);
            if(service == null)
                notifyFailure(new Exception("SetSpotifyPreset Error"), callback);
            else{
                SetSpotifyPreset setSpotifyPresetCallback = new SetSpotifyPreset(service, spotifyKey){
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse upnpResponse, String s) {
                        // The failure label here carries an " Error" suffix, the same text as the
                        // null-service message, while the other two methods pass bare action
                        // names.
                        reportFailure("SetSpotifyPreset Error", upnpResponse, s, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        notifySuccess(invocation.getOutputMap(), callback);
                    }
                };
                execute(setSpotifyPresetCallback);
            }
        }catch(Exception e){
            notifyFailure(e, callback);
        }
    }
}
