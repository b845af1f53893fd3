// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a DIDL-Lite item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class Item extends DIDLObject {

    public Item() {
    }

    public Item(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Res... resources) {
        super(id, parentID, title, creator, clazz);
        for (Res res : resources) {
            this.resources.add(res);
        }
    }
}
