package cn.com.broadlink.script.bridge;

import org.liquidplayer.webkit.javascriptcore.JSContext;
import org.liquidplayer.webkit.javascriptcore.JSFunction;

/**
 * Registers a native function in the given context under the given name.
 */
public final class JsFunction extends JSFunction {
    /**
     * Creates a script function in {@code ctx} under the name {@code objcObj}.
     */
    public JsFunction(JSContext ctx, String objcObj) {
        super(ctx, objcObj);
    }
}
