package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model;

import com.galsaza.model.DeviceItem;

/**
 * One speaker offered for a group: whether it is chosen and whether the user may change that.
 */
public class EasyLinkGroupItem {
    private String uuid;
    private DeviceItem device;
    private boolean selected;
    /**
     * A new item can be changed by the user until setEditable(false) is called.
     */
    private boolean editable = true;

    /** Copies every field of from into to: the grouping dialog edits copies, not the list's items. */
    public static void copy(EasyLinkGroupItem to, EasyLinkGroupItem from) {
        to.uuid = from.uuid;
        // The DeviceItem is shared by both items, not copied, so a change to it shows in both.
        to.device = from.device;
        to.selected = from.selected;
        to.editable = from.editable;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public DeviceItem getDevice() {
        return device;
    }

    public void setDevice(DeviceItem device) {
        this.device = device;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
