// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// one play queue to create or preset: its name, source, search URL and paging.
package org.teleal.cling.support.playqueue.callback.model;

public class a_2 {

    /** Queue name. */
    public String a;
    /** Source name (e.g. "Tidal"). */
    public String b;
    /** Search URL the speaker loads the tracks from. */
    public String c;
    /** One-based index of the track to start with. */
    public int f;
    /** Station id, for station sources. */
    public String k;
    /** Signed-in user of the source. */
    public String l;

    private String previousName;
    private int currentPage;
    private int totalPages;

    public a_2() {
    }

    public a_2(String queueName, String source, String searchUrl) {
        this.a = queueName;
        this.b = source;
        this.c = searchUrl;
    }

    /** Sets the name the preset slot held before. */
    public void a(String previousName) {
        this.previousName = previousName;
    }

    /** Sets the page the search URL is at and the number of pages. */
    public void a(int currentPage, int totalPages) {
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
