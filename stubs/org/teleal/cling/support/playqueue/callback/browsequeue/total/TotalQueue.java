// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the source lists of a loaded content result, by source name.
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TotalQueue {

    private final Map<String, List<SourceItemBase>> lists = new HashMap<String, List<SourceItemBase>>();

    /** The items of a source; an empty list when there are none. */
    public List<SourceItemBase> get(String source) {
        List<SourceItemBase> items = lists.get(source);
        return items == null ? new ArrayList<SourceItemBase>() : items;
    }

    public void put(String source, List<SourceItemBase> items) {
        lists.put(source, items);
    }
}
