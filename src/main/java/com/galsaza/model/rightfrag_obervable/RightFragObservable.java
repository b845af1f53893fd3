/*
 * Sends device-list events to observers through one process-wide instance. Each public method
 * picks a MessageType and an optional MessageDataItem and passes them to send, which delivers
 * them. Several methods share a type, so observers cannot tell which method fired.
 */
package com.galsaza.model.rightfrag_obervable;

import java.util.Observable;

/**
 * Observable hub of the device list (the right-hand panel). Every notify method marks the object
 * changed, then pushes one MessageMenuRightFragObject whose type tells observers what happened.
 */
public class RightFragObservable extends Observable {

    private RightFragObservable() {
    }

    public static RightFragObservable getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * setChanged must come first, because Observable.notifyObservers does nothing unless the
     * changed flag is set, and it clears the flag again. Since this method is synchronized,
     * observers run on the calling thread while this object's lock is held, so events are
     * delivered one at a time.
     */
    private synchronized void send(MessageType type, Object message) {
        setChanged();
        notifyObservers(new MessageMenuRightFragObject(type, message));
    }

    public void notifyDeviceAdded() {
        send(MessageType.DEVICE_ADDED, null);
    }

    public void notifyDeviceRemoved() {
        send(MessageType.DEVICE_REMOVED, null);
    }

    /**
     * Going offline is reported the same way as removal: DEVICE_REMOVED with no payload.
     */
    public void notifyDeviceOffline() {
        send(MessageType.DEVICE_REMOVED, null);
    }

    public void notifyDeviceUpdated() {
        send(MessageType.DEVICE_STATUS, null);
    }

    public void notifySlaveRemoved(MessageDataItem msg) {
        send(MessageType.SLAVE_REMOVED, msg);
    }

    /**
     * A group change is sent as SLAVE_ADDED, both with and without a payload.
     */
    public void notifyGroupChanged() {
        send(MessageType.SLAVE_ADDED, null);
    }

    public void notifyGroupChanged(MessageDataItem msg) {
        send(MessageType.SLAVE_ADDED, msg);
    }

    public void notifyGroupVolume(MessageDataItem msg) {
        send(MessageType.UPDATE_GROUP_VOLUME, msg);
    }

    public void notifyVolume(MessageDataItem msg) {
        send(MessageType.UPDATE_VOLUME, msg);
    }

    public void notifyChannel(MessageDataItem msg) {
        send(MessageType.UPDATE_CHANNEL, msg);
    }

    public void notifyFirmwareUpdate(MessageDataItem msg) {
        send(MessageType.UPDATE_FIRMWARE_FABRIQ, msg);
    }

    public void notifyCover(MessageDataItem msg) {
        send(MessageType.UPDATE_ALBUM_INFO, msg);
    }

    /**
     * notifyDeviceUpdate and notifyItem both send UPDATE_ALL with the given payload.
     */
    public void notifyDeviceUpdate(MessageDataItem msg) {
        send(MessageType.UPDATE_ALL, msg);
    }

    public void notifyItem(MessageDataItem msg) {
        send(MessageType.UPDATE_ALL, msg);
    }

    /** The selection, the device list or its data changed: observers rebuild the whole list. */
    public void notifyDeviceSelected() {
        send(MessageType.UPDATE_ALL, null);
    }

    public void notifyDevicesChanged() {
        send(MessageType.UPDATE_ALL, null);
    }

    public void notifyDataChanged() {
        send(MessageType.UPDATE_ALL, null);
    }

    public void notifyRefresh() {
        send(MessageType.UPDATE_ALL, null);
    }

    public void refresh() {
        send(MessageType.UPDATE_ALL, null);
    }

    public void refreshAll() {
        send(MessageType.UPDATE_ALL, null);
    }

    /**
     * The nested holder delays creating the instance until getInstance first runs, and class
     * initialisation makes that creation happen once.
     */
    private static class SingletonHolder {
        static final RightFragObservable INSTANCE = new RightFragObservable();
    }
}
