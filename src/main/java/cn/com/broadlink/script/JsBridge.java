/*
 * Runs script text in a new JavaScriptCore context on each call and returns, as a string, the
 * result of a named global function. Each context gets four native functions installed before the
 * script is evaluated. Then either profile or jscontrol is called with a null this. No context is
 * kept, so globals a script sets are gone by the next call.
 */
package cn.com.broadlink.script;

import android.content.Context;
import android.util.Log;

import cn.com.broadlink.script.bridge.JsFunction;

import org.liquidplayer.webkit.javascriptcore.JSContext;
import org.liquidplayer.webkit.javascriptcore.JSObject;
import org.liquidplayer.webkit.javascriptcore.JSValue;

public final class JsBridge {

    private Context context = null;

    public JsBridge(Context context) {
          this.context = context;
    }

    /**
     * Installs the native functions as globals before evaluation, so the script can reference them
     * while it loads; returns the same context it was given.
     */
    private static JSContext registerFunctions(JSContext jsContext){
        jsContext.property("appVersion", new JsFunction(jsContext, "appVersion"));
        jsContext.property("nativeControl", new JsFunction(jsContext, "nativeControl"));
        jsContext.property("httpRequest", new JsFunction(jsContext, "httpRequest"));
        jsContext.property("BLLogDebug", new JsFunction(jsContext, "BLLogDebug"));
        return jsContext;
    }
    public static String runProfile(String js){
        String pro = null;
        try{
            JSContext jsContext  =new JSContext();
            registerFunctions(jsContext);
            jsContext.evaluateScript(js);
            // The script must define a global profile function; it is called with no arguments.
            JSValue  jsValue = jsContext.property("profile").toFunction().call((JSObject) null, new Object[0]);
            pro = jsValue.toString();
        }catch (Exception e){
            // script errors yield null
        }
        return  pro;
    }

    public static String callJsControl(String js, String key, String pid, String data, String act) {
        String result = null;
        try {
            JSContext jsContext = new JSContext();
            registerFunctions(jsContext);
            jsContext.evaluateScript(js);
            JSValue jsValue = jsContext.property("jscontrol");
            // A missing pid is passed as an empty string, so the script always receives a string
            // as its second argument.
            if (pid == null) {
                pid = "";
            }
            // The input data and the result are both logged at error level under the tag "js
            // control".
            Log.e("js control", "dataStr" + data);
            // Arguments reach jscontrol in the order key, pid, data, act.
            JSValue jsValue1 = jsValue.toFunction().call((JSObject) null, new Object[]{key, pid, data, act});
            Log.e("js control", "result:" + jsValue1.toString());
            result = jsValue1.toString();
        } catch (Exception e) {
            // script errors yield null
        }
        return result;
    }

}
