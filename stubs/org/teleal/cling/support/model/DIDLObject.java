// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the common part of a DIDL-Lite container or item.
package org.teleal.cling.support.model;

import java.util.ArrayList;
import java.util.List;

public abstract class DIDLObject {

    /** A upnp:class value such as "object.item.audioItem.musicTrack". */
    public static class Class {

        private final String value;

        public Class(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** A further DIDL-Lite property: element name (without prefix) and its text. */
    public static class Property {

        private final String descriptorName;
        private final Object value;

        public Property(String descriptorName, Object value) {
            this.descriptorName = descriptorName;
            this.value = value;
        }

        public String getDescriptorName() {
            return descriptorName;
        }

        public Object getValue() {
            return value;
        }
    }

    protected String id;
    protected String parentID;
    protected String title;
    protected String creator;
    /**
     * writeStatus can be set but has no getter here, and there is no restricted flag; Cling's
     * DIDLObject offers getWriteStatus() and isRestricted().
     */
    protected WriteStatus writeStatus = WriteStatus.UNKNOWN;
    protected Class clazz;
    protected List<Res> resources = new ArrayList<Res>();
    protected List<Property> properties = new ArrayList<Property>();

    protected DIDLObject() {
    }

    protected DIDLObject(String id, String parentID, String title, String creator, Class clazz) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.clazz = clazz;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setWriteStatus(WriteStatus writeStatus) {
        this.writeStatus = writeStatus;
    }

    public Class getClazz() {
        return clazz;
    }

    public void setClazz(Class clazz) {
        this.clazz = clazz;
    }

    public List<Res> getResources() {
        return resources;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
