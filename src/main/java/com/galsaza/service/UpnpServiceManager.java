/*
 * Binds the app to the cling AndroidUpnpService and wires a registry listener into it.
 * bindUpnpService sets the refresh interval and asks for the bind. Once the service connects, it
 * is stored here and on WAApplication, the listener given through setRegistryListener is added to
 * its registry, and a first search is sent. setRegistryListener therefore has to be called before
 * the connection arrives. Until then search does nothing and the getters return null;
 * unbindUpnpService lets go of the binding.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class UpnpServiceManager {

    /**
     * UNPNP初始化
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // A null binder, or one that is not an AndroidUpnpService, is ignored and bound stays
            // false.
            if (iBinder == null) {
                return;
            }
            if (iBinder instanceof AndroidUpnpService) {
                upnpService = (AndroidUpnpService) iBinder;
                // 注册UpnpService到Application
                WAApplication.instance.upnpService = upnpService;
                upnpService.getRegistry().addListener(registryListener);
                upnpService.getControlPoint().search();
                bound = true;
                AppLog.debug("UPNP-SEARCH", "initUpnpSearch On Service Creating  UPNPSearch服务连接成功 ...");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener is taken off the registry before the service reference is dropped.
            if (upnpService != null && registryListener != null) {
                upnpService.getRegistry().removeListener(registryListener);
            }
            upnpService = null;
            bound = false;
            AppLog.debug("UPNP-SEARCH", "initUpnpSearch On Service Disconnected UPNPSearch服务断开连接了...");
        }
    };

    Application application;

    private RegistryListener registryListener;

    private AndroidUpnpService upnpService;

    /**
     * True only between a successful connection and a disconnect or unbind; unbindUpnpService
     * checks it.
     */
    private boolean bound = false;

    public UpnpServiceManager(Application app) {
        this.application = app;
    }

    public boolean bindUpnpService() {
        // The static refresh interval is applied before the bind request. The return value is
        // Android's bindService result, which tells whether the bind was accepted, not whether the
        // service has connected yet.
        AndroidUpnpServiceImpl.setRefreshInterval(((WAApplication) application).getRefreshInterval());
        return application.bindService(new Intent(application, AndroidUpnpServiceImpl.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void search() {
        if (upnpService != null) {
            upnpService.getControlPoint().search();
        }
    }

    @Deprecated
    public ControlPoint getControlPoint() {
        if (upnpService != null) {
            return upnpService.getControlPoint();
        }
        return null;
    }

    @Deprecated
    public Registry getRegistry() {
        if (upnpService != null) {
            return upnpService.getRegistry();
        }
        return null;
    }

    public void unbindUpnpService(){
        if(bound && serviceConnection!=null){
            application.unbindService(serviceConnection);
            // The connection object is dropped after unbinding, so a repeated call does nothing
            // but log.
            serviceConnection = null;
            bound = false;
        }
        AppLog.debug("UPNP-SEARCH", "停止发送UpnpSearch搜索请求.");
    }

    public AndroidUpnpService getUpnpService(){
        return upnpService;
    }

    public void setRegistryListener(RegistryListener listener){
        this.registryListener = listener;
    }
}
