// Replacement of the JavaScriptCore wrapper for Android (native, not served), over Rhino: a
// script object whose properties can be read and set from Java.
package org.liquidplayer.webkit.javascriptcore;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class JSObject extends JSValue {

    protected JSObject() {
    }

    JSObject(JSContext context, Scriptable object) {
        super(context, object);
    }

    /**
     * Sets the property name of this object; a JSValue is stored as its script value, any other
     * Java value as its script conversion.
     */
    public void property(String name, Object value) {
        context.enter();
        try {
            ScriptableObject.putProperty((Scriptable) this.value, name, context.toScript(value));
        } finally {
            Context.exit();
        }
    }

    /**
     * The property name of this object (undefined when it has none).
     */
    public JSValue property(String name) {
        context.enter();
        try {
            Object result = ScriptableObject.getProperty((Scriptable) this.value, name);
            if (result == Scriptable.NOT_FOUND) {
                result = org.mozilla.javascript.Undefined.instance;
            }
            return context.wrap(result);
        } finally {
            Context.exit();
        }
    }
}
