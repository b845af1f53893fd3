// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a DIDL-Lite container with its child containers and items.
package org.teleal.cling.support.model.container;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

public class Container extends DIDLObject {

    private Integer childCount;
    private boolean searchable;
    private final List<Container> containers = new ArrayList<Container>();
    private final List<Item> items = new ArrayList<Item>();
    private final List<DIDLObject.Class> searchClasses = new ArrayList<DIDLObject.Class>();

    public Container() {
    }

    public Container(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Integer childCount) {
        super(id, parentID, title, creator, clazz);
        this.childCount = childCount;
    }

    public Integer getChildCount() {
        return childCount;
    }

    public void setChildCount(Integer childCount) {
        this.childCount = childCount;
    }

    /**
     * Write-only in this stub: there is no isSearchable(), which Cling's Container provides.
     */
    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public Container addItem(Item item) {
        items.add(item);
        return this;
    }

    public Container addContainer(Container container) {
        containers.add(container);
        return this;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<Container> getContainers() {
        return containers;
    }

    public List<DIDLObject.Class> getSearchClasses() {
        return searchClasses;
    }
}
