// Replacement of the Cling UPnP 1.x API (vendor fork, not served), written from its callers:
// ActionInvocation: an action with its input values, and the output values once answered.
package org.teleal.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.teleal.cling.model.meta.Action;

public class ActionInvocation {

    private final Action action;
    private final Map<String, ActionArgumentValue> input = new LinkedHashMap<String, ActionArgumentValue>();
    private final Map<String, ActionArgumentValue> output = new LinkedHashMap<String, ActionArgumentValue>();

    public ActionInvocation(Action action) {
        if (action == null) {
            throw new IllegalArgumentException("The service does not declare this action");
        }
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Accepts any name, unlike Cling, which throws IllegalArgumentException for an undeclared
     * argument.
     */
    public void setInput(String name, Object value) {
        input.put(name, new ActionArgumentValue(name, value));
    }

    public ActionArgumentValue getOutput(String name) {
        return output.get(name);
    }

    public Map<String, ActionArgumentValue> getOutputMap() {
        return output;
    }

    public Map<String, ActionArgumentValue> getInputMap() {
        return input;
    }

    public void setOutput(String name, String value) {
        output.put(name, new ActionArgumentValue(name, value));
    }
}
