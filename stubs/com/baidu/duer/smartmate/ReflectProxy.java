// Stand-in for the Baidu DuerOS SmartMate SDK (not served): a proxy for the passport SDK callback.
package com.baidu.duer.smartmate;

import com.baidu.duer.smartmate.out.BaiduOauthToken;
import com.baidu.duer.smartmate.out.oauth.IResponseWithParamCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Makes an object of a passport-SDK callback interface that hands its failure to the registered
 * OAuth callback. Nothing here understands the passport SDK's success data, so only failures pass.
 */
public final class ReflectProxy {
    private static volatile IResponseWithParamCallback<BaiduOauthToken> sOauthCallback;

    private ReflectProxy() {
    }

    public static void setOauthCallback(IResponseWithParamCallback<BaiduOauthToken> callback) {
        sOauthCallback = callback;
    }

    public static Object newInstance(Class<?>[] interfaces) {
        return Proxy.newProxyInstance(ReflectProxy.class.getClassLoader(), interfaces, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("equals")) {
                    return proxy == args[0];
                }
                if (name.equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                if (name.equals("toString")) {
                    return "ReflectProxy";
                }
                IResponseWithParamCallback<BaiduOauthToken> callback = sOauthCallback;
                if (callback != null && name.toLowerCase().contains("fail")) {
                    callback.onError(-1, "passport oauth failed");
                }
                return null;
            }
        });
    }
}
