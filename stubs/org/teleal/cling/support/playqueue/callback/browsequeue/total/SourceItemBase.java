// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a source (queue) description: name, source, search URL, paging and flags.
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemBase {

    public String Name = "";
    public String Source = "";
    public String SearchUrl = "";
    public String Quality = "";
    public String PicUrl = "";
    public String PressType = "";
    public String SrcParent = "";
    public String LastPlayIndex = "";
    public int CurrentPage;
    public int TotalPages;
    public int toneid;
    public boolean isRadio;
    public boolean hasMedia;
    public boolean bCustomList;

    /** Resets the given item to the empty source. */
    public void clear(SourceItemBase item) {
        item.Name = "";
        item.Source = "";
        item.SearchUrl = "";
        item.Quality = "";
        item.PicUrl = "";
        item.PressType = "";
        item.SrcParent = "";
        item.LastPlayIndex = "";
        item.CurrentPage = 0;
        item.TotalPages = 0;
        item.toneid = 0;
        item.isRadio = false;
        item.hasMedia = false;
        item.bCustomList = false;
    }
}
