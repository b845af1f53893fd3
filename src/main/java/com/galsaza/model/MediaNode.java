/*
 * Wraps a UPnP DIDL container or item, together with the service it came from, as one node for a
 * browse list. Which constructor runs sets the container flag, and asContainer or asItem casts the
 * stored object. Equality and hashing use only the object id, so two nodes with the same id are
 * equal even if their services differ. toString gives the list label.
 */
package com.galsaza.model;

import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

public class MediaNode
{

    /**
     * Not set by either constructor, so getContainer returns null until setContainer is called.
     */
    private Container container;
    private DIDLObject didlObject;
    private Service service;
    private Boolean isContainerFlag;
    private Boolean superLevel = false;
    private String objectId;
    public MediaNode(Container c,Service s,Boolean sl)
    {
        service = s;
        didlObject = c;
        // The argument must be non-null, because its id is read here and later used by equals and
        // hashCode.
        objectId=c.getId();
        isContainerFlag = true;
        superLevel = sl;
    }
    
    public MediaNode(Item i,Service s)
    {
        service = s;
        didlObject = i;
        objectId=i.getId();
        isContainerFlag = false;
        superLevel = false;
    }

    public Container getContainer() {
        return container;
    }

    public void setContainer(Container c) {
        this.container = c;
    }

    public Container asContainer()
    {
        // Returns null instead of throwing when the node wraps an item; asItem mirrors this.
        return isContainerFlag ? (Container)didlObject : null;
    }

    public Item asItem()
    {
        return isContainerFlag ? null : (Item)didlObject;
    }

    public Service getService()
    {
        return service;
    }
    
    public Boolean isContainer()
    {
        return isContainerFlag;
    }
    
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MediaNode mnode = (MediaNode) o;
		return objectId.equals(mnode.objectId);
	}

	@Override
	public int hashCode() {
		// The hash comes from objectId, the same field that equals compares.
		return objectId.hashCode();
	}
 
    @Override
    public String toString()
    {
        // A super-level node shows a fixed label. Otherwise containers get a leading space in
        // front of the title, which sets them apart from items.
        if(superLevel)
        {
            return "Super Level";
        }
        else
        {
            if(isContainerFlag)
                return " "+didlObject.getTitle();
            else
                return didlObject.getTitle();
        }
    }
}
