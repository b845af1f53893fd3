/*
 * Result of initDevice; errors arrive as HTTP code text or an exception message.
 */
package com.zentalia.statisticslibrary.model;

import com.zentalia.statisticslibrary.bean.DeviceBackData;

public interface OnUpDeviceListener {

    void onSuccess(DeviceBackData deviceBackData);

    void onError(String errorMsg);
}
