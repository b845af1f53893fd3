// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the content-browse helper whose name keys the logger of contentdirectory.a.b; it holds nothing else.
package org.teleal.cling.support.contentdirectory.a;

public final class a_2 {

    private a_2() {
    }
}
