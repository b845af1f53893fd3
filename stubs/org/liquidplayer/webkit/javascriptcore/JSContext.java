// Replacement of the JavaScriptCore wrapper for Android (native, not served), over Rhino: a
// script context whose global object is this JSObject. Rhino runs interpreted, as on Android.
package org.liquidplayer.webkit.javascriptcore;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class JSContext extends JSObject {
    private final Scriptable scope;

    public JSContext() {
        Context cx = enter();
        try {
            scope = cx.initStandardObjects();
        } finally {
            Context.exit();
        }
        this.context = this;
        this.value = scope;
    }

    /**
     * Runs script in this context and returns the value of its last statement. Script errors are
     * thrown as Rhino's RhinoException.
     */
    public JSValue evaluateScript(String script) {
        Context cx = enter();
        try {
            // Errors leave as Rhino exceptions here; AndroidJSCore hands them to the context's
            // exception handler or throws JSException.
            return wrap(cx.evaluateString(scope, script, "script", 1, null));
        } finally {
            Context.exit();
        }
    }

    /**
     * Enters a Rhino context on this thread; every enter is paired with Context.exit().
     */
    Context enter() {
        Context cx = Context.enter();
        cx.setOptimizationLevel(-1);
        return cx;
    }

    Scriptable scope() {
        return scope;
    }

    /**
     * The script value for a Java value: a JSValue gives its own, anything else is converted.
     */
    Object toScript(Object javaValue) {
        if (javaValue instanceof JSValue) {
            return ((JSValue) javaValue).value;
        }
        return Context.javaToJS(javaValue, scope);
    }

    /**
     * The wrapper for a script value: functions as JSFunction, objects as JSObject.
     */
    JSValue wrap(Object scriptValue) {
        if (scriptValue instanceof Function) {
            return new JSFunction(this, (Function) scriptValue);
        }
        if (scriptValue instanceof Scriptable) {
            return new JSObject(this, (Scriptable) scriptValue);
        }
        return new JSValue(this, scriptValue);
    }
}
