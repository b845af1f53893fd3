// Replacement of the JavaScriptCore wrapper for Android (native, not served), over Rhino: a
// script value held together with the context it belongs to.
package org.liquidplayer.webkit.javascriptcore;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;

public class JSValue {
    protected JSContext context;
    protected Object value;

    protected JSValue() {
    }

    JSValue(JSContext context, Object value) {
        this.context = context;
        this.value = value;
    }

    /**
     * This value as a function; throws when it is not one.
     */
    public JSFunction toFunction() {
        if (!(value instanceof Function)) {
            throw new IllegalStateException("JSValue is not a function: " + this);
        }
        return new JSFunction(context, (Function) value);
    }

    /**
     * The script's own string conversion of this value (String(value)).
     */
    @Override
    public String toString() {
        context.enter();
        try {
            return Context.toString(value);
        } finally {
            Context.exit();
        }
    }
}
