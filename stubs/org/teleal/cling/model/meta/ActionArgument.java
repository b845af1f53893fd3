// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// an argument of an action (SCPD argumentList).
package org.teleal.cling.model.meta;

public class ActionArgument {

    private final String name;
    private final String relatedStateVariable;
    private final boolean input;

    public ActionArgument(String name, String relatedStateVariable, boolean input) {
        this.name = name;
        this.relatedStateVariable = relatedStateVariable;
        this.input = input;
    }

    public String getName() {
        return name;
    }

    public String getRelatedStateVariable() {
        return relatedStateVariable;
    }

    public boolean isInput() {
        return input;
    }
}
