package com.galsaza.view.pagesdevconfig;

import com.galsaza.model.DeviceItem;

import java.util.List;

/**
 * Asked to upgrade the speaker at index of the list.
 */
public interface UpgradeListener {

    void startUpdate(List<DeviceItem> devices, int index);
}
