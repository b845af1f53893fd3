// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// an argument of an action (SCPD argumentList).
package org.teleal.cling.model.meta;

public class ActionArgument {

    private final String name;
    private final boolean input;

    public ActionArgument(String name, boolean input) {
        this.name = name;
        this.input = input;
    }

    public String getName() {
        return name;
    }

    public boolean isInput() {
        return input;
    }
}
