// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// a state variable of a service (SCPD serviceStateTable).
package org.teleal.cling.model.meta;

public class StateVariable {

    private final String name;
    private final String dataType;
    private final boolean sendEvents;

    public StateVariable(String name, String dataType, boolean sendEvents) {
        this.name = name;
        this.dataType = dataType;
        this.sendEvents = sendEvents;
    }

    public String getName() {
        return name;
    }

    public String getDataType() {
        return dataType;
    }

    public boolean isSendEvents() {
        return sendEvents;
    }
}
