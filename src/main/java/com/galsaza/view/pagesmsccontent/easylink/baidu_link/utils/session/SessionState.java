/*
 * Process-wide singleton holding the pairing session state: an enabled flag, the OAuth types to
 * use, the known devices and the current device.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.session;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.BaiduFinalListManager;

import java.util.ArrayList;
import java.util.List;

public class SessionState {

    private static SessionState instance;

    public boolean enabled = false;

    private BaiduFinalListManager.OauthType defaultOauthType = BaiduFinalListManager.OauthType.AUTHORIZATION_CODE;
    private BaiduFinalListManager.OauthType alternateOauthType = BaiduFinalListManager.OauthType.AUTHORIZATION_CODE;

    public List<DuerDevice> devices = new ArrayList<>();
    private DuerDevice currentDevice;

    /**
     * Creates the instance lazily and checks again inside a lock on the class.
     */
    public static SessionState getInstance() {
        if (instance == null) {
            synchronized (SessionState.class) {
                if (instance == null) {
                    instance = new SessionState();
                }
            }
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Both fields start as AUTHORIZATION_CODE and this class has no setter for them, so either
     * argument returns AUTHORIZATION_CODE.
     */
    public BaiduFinalListManager.OauthType getOauthType(boolean isNew) {
        return isNew ? alternateOauthType : defaultOauthType;
    }

    /**
     * Duplicates are detected with equals through contains. The public devices list can still be
     * changed directly.
     */
    public void addDevice(DuerDevice duerDevice) {
        if (devices.contains(duerDevice)) return;
        devices.add(duerDevice);
    }

    public DuerDevice getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(DuerDevice duerDevice) {
        currentDevice = duerDevice;
    }
}
