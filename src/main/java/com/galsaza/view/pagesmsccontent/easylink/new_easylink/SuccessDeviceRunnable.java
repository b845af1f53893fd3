/*
 * Wraps a FragEasyNewLinkSuccess fragment and a DeviceItem in a Runnable whose run passes both to
 * the static FragEasyNewLinkSuccess.access$3400.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import com.galsaza.model.DeviceItem;

final class SuccessDeviceRunnable implements Runnable
{
    private final FragEasyNewLinkSuccess success;
    private final DeviceItem device;

    /**
     * Private, so instances come only from create, which returns them typed as a plain Runnable.
     */
    private SuccessDeviceRunnable(FragEasyNewLinkSuccess success, DeviceItem device)
    {
        this.success = success;
        this.device = device;
    }

    public static Runnable create(FragEasyNewLinkSuccess success, DeviceItem device)
    {
        return new SuccessDeviceRunnable(success, device);
    }

    @Override
    public void run()
    {
        FragEasyNewLinkSuccess.access$3400(success, device);
    }
}
