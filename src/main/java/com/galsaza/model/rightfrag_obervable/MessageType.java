/*
 * Defines the fixed set of device-list event kinds, each with a display name and an action string.
 * RightFragObservable attaches one of them to every message it sends.
 */
package com.galsaza.model.rightfrag_obervable;

/**
 * Kinds of device-list update: a readable name and the action string observers compare.
 */
public class MessageType {
    /**
     * The private constructor leaves these eleven constants as the only instances, so types can be
     * compared by reference; every action string differs from the others.
     */
    public static final MessageType DEVICE_ADDED = new MessageType("Device Added", "Action_Device_Added");
    public static final MessageType DEVICE_REMOVED = new MessageType("Device Removed", "Action_Device_Removed");
    public static final MessageType SLAVE_ADDED = new MessageType("Slave Added", "Action_Slave_Added");
    public static final MessageType SLAVE_REMOVED = new MessageType("Slave Removed", "Action_Slave_Removed");
    public static final MessageType DEVICE_STATUS = new MessageType("Device Status", "Action_Device__Update_Status");
    public static final MessageType UPDATE_ALL = new MessageType("Update All", "Action_Update_DragUI_All");
    public static final MessageType UPDATE_VOLUME = new MessageType("Update Volume", "Action_Update_DragUI_Volume");
    public static final MessageType UPDATE_GROUP_VOLUME = new MessageType("Update Group Volume", "Action_Update_DragUI_Group_Volume");
    public static final MessageType UPDATE_CHANNEL = new MessageType("Update Channel", "Action_Update_DragUI_Channel");
    public static final MessageType UPDATE_ALBUM_INFO = new MessageType("Update Album Info", "Action_Update_DragUI_AlbumInfo");
    public static final MessageType UPDATE_FIRMWARE_FABRIQ = new MessageType("Update Firmware Fabriq", "Update_Firmware_Fabriq");

    /**
     * Both fields are final and set once, so the constants can be shared across threads without
     * locking.
     */
    public final String name;
    public final String action;

    private MessageType(String name, String action) {
        this.name = name;
        this.action = action;
    }
}
