// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the Douban source with its sign-in.
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemDouban extends SourceItemBase {

    public String Icon = "";
    public String Login_username = "";
    public String Login_password = "";
    public String MarkSearch = "";

    /** Signed in when a user name is known. */
    public boolean isLoginOK() {
        return Login_username != null && Login_username.trim().length() > 0;
    }
}
