/*
 * Prepares a SetSongsRecord action invocation that pairs a queue name and a song ID with an action
 * string; subclasses handle the result.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetSongsRecord extends org.teleal.cling.controlpoint.ActionCallback {

    public SetSongsRecord(ActionInvocation invocation) {
        super(invocation);
    }

    public SetSongsRecord(Service service, String queueName, String songId, String action) {
        this(new ActionInvocation(service.getAction("SetSongsRecord")));
        getActionInvocation().setInput("QueueName", queueName);
        getActionInvocation().setInput("SongID", songId);
        getActionInvocation().setInput("Action", action);
    }
}
