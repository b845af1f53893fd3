/*
 * Callbacks for the connection lifecycle, from connecting through service discovery and
 * configuration, to disconnect or failure.
 */
package com.zentalia.listener;

import com.zentalia.device.BleDevice2;

public interface ConnectStateListener {

    // 开始连接
    void onConnecting();

    // 已连接
    void onConnected(BleDevice2 device);

    // 已断开
    void onDisconnected();

    void onServicesDiscovered();

    // 开始发送配置
    void onConfigStart();

    // 连接失败
    void onConnectFailed();

}
