// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// ContentDirectory Browse: sends the request and hands the parsed DIDL-Lite result to
// received(invocation, didl), with progress through updateStatus(Status).
package org.teleal.cling.support.contentdirectory.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.model.BrowseFlag;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.SortCriterion;

public abstract class Browse extends ActionCallback {

    public enum Status {
        NO_CONTENT, LOADING, OK
    }

    public Browse(Service service, String objectId, BrowseFlag flag, String filter, long firstResult, Long maxResults,
                  SortCriterion... orderBy) {
        super(new ActionInvocation(service.getAction("Browse")));
        getActionInvocation().setInput("ObjectID", objectId);
        getActionInvocation().setInput("BrowseFlag", flag.toString());
        getActionInvocation().setInput("Filter", filter);
        getActionInvocation().setInput("StartingIndex", new UnsignedIntegerFourBytes(firstResult));
        getActionInvocation().setInput("RequestedCount", new UnsignedIntegerFourBytes(maxResults == null ? 999 : maxResults));
        StringBuilder sort = new StringBuilder();
        for (SortCriterion criterion : orderBy) {
            if (sort.length() > 0) {
                sort.append(',');
            }
            sort.append(criterion);
        }
        getActionInvocation().setInput("SortCriteria", sort.toString());
    }

    @Override
    public void run() {
        updateStatus(Status.LOADING);
        super.run();
    }

    /** success: parses the Result DIDL-Lite document. */
    @Override
    public void success(ActionInvocation invocation) {
        ActionArgumentValue result = invocation.getOutput("Result");
        DIDLContent didl;
        try {
            didl = result == null || result.toString().isEmpty() ? new DIDLContent() : DIDLContent.parse(result.toString());
        } catch (Exception e) {
            // After the failure callback this stub also reports NO_CONTENT, whereas Cling only
            // calls failure on a parse error.
            failure(invocation, null, "Can't parse DIDL XML response: " + e);
            updateStatus(Status.NO_CONTENT);
            return;
        }
        received(invocation, didl);
        // This status follows whether parsing found any container or item; Cling instead checks
        // NumberReturned and the Result length, and reports NO_CONTENT with an empty DIDLContent
        // without parsing.
        updateStatus(didl.getContainers().isEmpty() && didl.getItems().isEmpty() ? Status.NO_CONTENT : Status.OK);
    }

    public abstract void received(ActionInvocation invocation, DIDLContent didl);

    public abstract void updateStatus(Status status);
}
