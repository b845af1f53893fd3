/*
 * A Browse callback for a container's direct children, requested with filter "*" and sorted
 * ascending by dc:title. When the DIDL reply arrives, received wraps each container and item in a
 * MediaNode and sorts only the items with trackComparator. It then passes the combined list to the
 * subclass's receivedNodes. Status updates and failures are dropped, so a subclass learns only of
 * replies.
 */
package org.teleal.cling.support.contentdirectory.a;

import com.galsaza.model.MediaNode;
import com.galsaza.utils.pinyin.PinyinComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.logging.Logger;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.contentdirectory.callback.Browse;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;

/**
 * Browses the direct children of a container and hands them over as nodes:
 * containers first, then items sorted by track number and title.
 */
public abstract class BrowseChildNodes extends Browse {

    final private static Logger log = Logger.getLogger(a_2.class.getName());

    private Service service;

    /**
     * Starts at index 0 and passes null as the maximum count, unlike the paged constructor.
     */
    public BrowseChildNodes(Service service, Container parent) {
        super(service, parent.getId(), BrowseFlag.DIRECT_CHILDREN, "*", 0, null, new SortCriterion(true, "dc:title"));
        this.service = service;
    }

    public BrowseChildNodes(Service service, int pageIndex, int pageItems, Container parent) {
        // pageIndex goes straight in as the first result index and is not multiplied by pageItems,
        // so callers pass an item offset.
        super(service, parent.getId(), BrowseFlag.DIRECT_CHILDREN, "*", pageIndex, Long.parseLong("" + pageItems), new SortCriterion(true, "dc:title"));
        this.service = service;
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void updateStatus(Status status) {

    }

    /**
     * Called once per reply, with the containers followed by the sorted items; the list may be
     * empty.
     */
    public abstract void receivedNodes(ArrayList<MediaNode> children);

    @Override
    public void received(ActionInvocation invocation, DIDLContent didl) {
        ArrayList<MediaNode> children = new ArrayList<MediaNode>();

        log.fine("Received browse action DIDL descriptor, creating tree nodes");
        // Any exception while building nodes is printed and swallowed, and the nodes built so far
        // are still delivered.
        try {
            for (Container container : didl.getContainers()) {
                log.fine("add child container " + container.getTitle());
                children.add(new MediaNode(container, service, false));

            }

            // Logs the container and item counts of the reply.
            com.galsaza.action.log.AppLogger.d("didl","DIDLContent扫描器: " + didl.getContainers().size() + "," + didl.getItems().size());
            ArrayList<MediaNode> tmpList = new ArrayList<>();
            for (Item item : didl.getItems()) {
                log.fine("add child item" + item.getTitle());
                tmpList.add(new MediaNode(item, service));
            }
            // Containers keep the order the server returned.
            Collections.sort(tmpList,trackComparator());
            children.addAll(tmpList);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        receivedNodes(children);
    }

    /**
     * Failures are dropped, so receivedNodes is never called and the subclass is not told.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {

    }

    // Orders music tracks by track number, then by title; anything else sorts before tracks and
    // counts as equal among itself.
    private Comparator<MediaNode> trackComparator() {
        return new Comparator<MediaNode>() {
            @Override
            public int compare(MediaNode o1, MediaNode o2) {
                return compareTracks(o1,o2);
            }
            public int compareTracks(MediaNode o1, MediaNode o2){
                int rs = 0;
                Integer k1 = null;
                Integer k2 = null;
                String s1;
                String s2;
                // A node that is not a MusicTrack sorts before a MusicTrack; two such nodes count
                // as equal.
                boolean t1 = o1.asItem() instanceof MusicTrack;
                boolean t2 = o2.asItem() instanceof MusicTrack;
                if(!t1 || !t2){
                    return t1 == t2 ? rs : (t1 ? 1 : -1);
                }
                // Both nodes are MusicTracks here; equal track numbers fall through to a pinyin
                // comparison of the titles.
                k1 =  (((MusicTrack)o1.asItem()).getOriginalTrackNumber());
                k2 =((MusicTrack)(o2.asItem())).getOriginalTrackNumber();
                s1 =o1.asItem().getTitle();
                s2 =o2.asItem().getTitle();
                rs = BrowseChildNodes.this.compareTrackNumbers(k1,k2);
                if(rs == 0){
                    return PinyinComparator.comparePinyin(s1,s2);
                }
                return rs;
            }
        };
    }

    // Missing track numbers sort before present ones.
    private int compareTrackNumbers(Integer k1, Integer k2) {
        int rs = 0;
        if(k1== null && k2== null) return 0;
        if(k1 != null && k2 == null) return 1;
        if(k1 == null && k2 != null) return -1;
        // Only the sign of the difference is used: 3 and 7 give -4, so -1.
        rs = k1-k2;
        if(rs == 0){
            return 0;
        }else if(rs <=0){
            return -1;
        }
        return 1;
    }
}
