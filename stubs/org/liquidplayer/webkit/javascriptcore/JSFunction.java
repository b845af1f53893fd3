// Replacement of the JavaScriptCore wrapper for Android (native, not served), over Rhino: a script
// function, either one the script made or one a subclass provides as a Java method of the given
// name (found by reflection, callable from the script).
package org.liquidplayer.webkit.javascriptcore;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class JSFunction extends JSObject {

    /**
     * A script function that calls this object's public method methodName; throws
     * IllegalArgumentException when the subclass has no such method.
     */
    public JSFunction(JSContext ctx, String methodName) {
        Method found = null;
        for (Method method : getClass().getMethods()) {
            if (method.getName().equals(methodName)) {
                found = method;
                break;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("No method named " + methodName + " in " + getClass().getName());
        }
        this.context = ctx;
        this.value = new JavaMethodFunction(found, ctx);
    }

    JSFunction(JSContext ctx, Function function) {
        super(ctx, function);
    }

    /**
     * Calls this function with thiz as its receiver (the global object when null) and returns its
     * result.
     */
    public JSValue call(JSObject thiz, Object... args) {
        Context cx = context.enter();
        try {
            Scriptable scope = context.scope();
            Scriptable receiver = thiz == null ? scope : (Scriptable) thiz.value;
            Object[] scriptArgs = new Object[args == null ? 0 : args.length];
            for (int i = 0; i < scriptArgs.length; i++) {
                scriptArgs[i] = context.toScript(args[i]);
            }
            return context.wrap(((Function) value).call(cx, scope, receiver, scriptArgs));
        } finally {
            Context.exit();
        }
    }

    /**
     * The script side of a function backed by a Java method of this JSFunction.
     */
    private final class JavaMethodFunction extends BaseFunction {
        private final Method method;

        JavaMethodFunction(Method method, JSContext ctx) {
            super(ctx.scope(), ScriptableObject.getFunctionPrototype(ctx.scope()));
            this.method = method;
        }

        @Override
        public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
            Class<?>[] types = method.getParameterTypes();
            Object[] javaArgs = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Object arg = i < args.length ? args[i] : org.mozilla.javascript.Undefined.instance;
                if (types[i] == JSValue.class) {
                    javaArgs[i] = context.wrap(arg);
                } else {
                    javaArgs[i] = Context.jsToJava(arg, types[i]);
                }
            }
            try {
                Object result = method.invoke(JSFunction.this, javaArgs);
                return method.getReturnType() == void.class ? org.mozilla.javascript.Undefined.instance
                        : context.toScript(result);
            } catch (IllegalAccessException e) {
                throw Context.throwAsScriptRuntimeEx(e);
            } catch (InvocationTargetException e) {
                throw Context.throwAsScriptRuntimeEx(e.getCause());
            }
        }
    }
}
