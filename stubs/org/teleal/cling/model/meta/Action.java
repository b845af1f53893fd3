// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// an action of a service (SCPD actionList).
package org.teleal.cling.model.meta;

import java.util.ArrayList;
import java.util.List;

public class Action {

    private final String name;
    private final List<ActionArgument> arguments;
    private Service service;

    public Action(String name, List<ActionArgument> arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    public Service getService() {
        return service;
    }

    void setService(Service service) {
        this.service = service;
    }

    public List<ActionArgument> getInputArguments() {
        List<ActionArgument> list = new ArrayList<ActionArgument>();
        for (ActionArgument argument : arguments) {
            if (argument.isInput()) {
                list.add(argument);
            }
        }
        return list;
    }
}
