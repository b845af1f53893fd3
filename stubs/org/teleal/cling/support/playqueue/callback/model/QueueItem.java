// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// one play queue to create or preset: its name, source, search URL and paging.
package org.teleal.cling.support.playqueue.callback.model;

public class QueueItem {

    public String queueName;
    /** Source name (e.g. "Tidal"). */
    public String source;
    /** Search URL the speaker loads the tracks from. */
    public String searchUrl;
    /** One-based index of the track to start with. */
    public int trackIndex;
    /** Station id, for station sources. */
    public String stationId;
    /** Signed-in user of the source. */
    public String userName;

    private String previousName;
    private int currentPage;
    private int totalPages;

    public QueueItem() {
    }

    public QueueItem(String queueName, String source, String searchUrl) {
        this.queueName = queueName;
        this.source = source;
        this.searchUrl = searchUrl;
    }

    /** Sets the name the preset slot held before. */
    public void setPreviousName(String previousName) {
        this.previousName = previousName;
    }

    /** Sets the page the search URL is at and the number of pages. */
    public void setPages(int currentPage, int totalPages) {
        this.currentPage = currentPage;
        this.totalPages = totalPages;
    }

    public String getPreviousName() {
        return previousName;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }
}
