// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// the value of one action argument.
package org.teleal.cling.model.action;

public class ActionArgumentValue {

    private final String name;
    private final Object value;

    public ActionArgumentValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value.toString();
    }
}
