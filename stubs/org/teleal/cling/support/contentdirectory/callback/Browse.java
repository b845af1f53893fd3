// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// ContentDirectory Browse: sends the request and hands the parsed DIDL-Lite result to
// a(invocation, didl), with progress through a(Status).
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.a_2;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.c;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.w;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

public abstract class Browse extends a_2 {

    public enum Status {
        NO_CONTENT, LOADING, OK
    }

    public Browse(Service service, String objectId, BrowseFlag flag, String filter, long firstResult, Long maxResults,
                  SortCriterion... orderBy) {
        super(new c(service.a("Browse")));
        a().a("ObjectID", objectId);
        a().a("BrowseFlag", flag.toString());
        a().a("Filter", filter);
        a().a("StartingIndex", new w(firstResult));
        a().a("RequestedCount", new w(maxResults == null ? 999 : maxResults));
        StringBuilder sort = new StringBuilder();
        for (SortCriterion criterion : orderBy) {
            if (sort.length() > 0) {
                sort.append(',');
            }
            sort.append(criterion);
        }
        a().a("SortCriteria", sort.toString());
    }

    @Override
    public void run() {
        a(Status.LOADING);
        super.run();
    }

    /** success: parses the Result DIDL-Lite document. */
    @Override
    public void a(c invocation) {
        ActionArgumentValue result = invocation.a("Result");
        DIDLContent didl;
        try {
            didl = result == null || result.toString().isEmpty() ? new DIDLContent() : DIDLContent.parse(result.toString());
        } catch (Exception e) {
            a(invocation, null, "Can't parse DIDL XML response: " + e);
            a(Status.NO_CONTENT);
            return;
        }
        a(invocation, didl);
        // This stub decides status from the parsed content; Cling's Browse goes by NumberReturned
        // and skips parsing when it is zero.
        a(didl.a().isEmpty() && didl.b().isEmpty() ? Status.NO_CONTENT : Status.OK);
    }

    /** received(invocation, didl) */
    public abstract void a(c invocation, DIDLContent didl);

    /** updateStatus(status) */
    public abstract void a(Status status);
}
