/*
 * Adapts DeviceListAdapter's selection callback to FragBLEList: the static create factory wraps
 * one fragment, and each selected BleDevice2 is passed unchanged to that fragment's
 * onDeviceSelected.
 */
package com.galsaza.view.pagesmsccontent.easylink.ble_link.views;

import com.zentalia.device.BleDevice2;
import com.galsaza.view.pagesmsccontent.easylink.ble_link.adapter.DeviceListAdapter;

final class BleListDeviceListener implements DeviceListAdapter.OnDeviceSelectedListener {
  private final FragBLEList owner;

  private BleListDeviceListener(FragBLEList owner) {
    this.owner = owner;
  }

  public static DeviceListAdapter.OnDeviceSelectedListener create(FragBLEList owner) {
    return new BleListDeviceListener(owner);
  }

  @Override
  public void onDeviceSelected(BleDevice2 device) {
    owner.onDeviceSelected(device);
  }
}
