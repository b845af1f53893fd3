/*
 * Base for the Bluetooth setup fragments. It adds nothing to FragEasyLinkBackBase except a log
 * entry, tagged with getTagName(), when each fragment is created.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galsaza.action.log.AppLog;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragBLEBase extends FragEasyLinkBackBase {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.AppLogger.log("BLE-SETUP", getTagName() + "onCreate");
    }
}
