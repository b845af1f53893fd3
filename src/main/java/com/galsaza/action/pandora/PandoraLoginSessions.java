package com.galsaza.action.pandora;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;

/**
 * The Pandora account the speaker is signed in with (Name, Pwd and the control proxy
 * "agent:port"), kept in memory and in preferences to fill the sign-in form.
 */
public class PandoraLoginSessions {

    /**
     * Public and writable from anywhere; saveLoginInfo and logout keep them non-null, but
     * isLoginOK still guards against null.
     */
    public static String Name = "";
    public static String Pwd = "";
    public static String Proxy = "";

    private static SharedPreferences prefs() {
        return WAApplication.instance.getSharedPreferences("pandora_session", Context.MODE_PRIVATE);
    }

    public static boolean isLoginOK() {
        // A name of only spaces counts as signed out.
        return Name != null && Name.trim().length() > 0;
    }

    public static void saveLoginInfo(String name, String password, String proxy) {
        Name = name == null ? "" : name;
        Pwd = password == null ? "" : password;
        Proxy = proxy == null ? "" : proxy;
        // The fields are set first, so readers see the new account at once even though apply()
        // writes the preferences later.
        prefs().edit().putString("name", Name).putString("password", Pwd).putString("proxy", Proxy).apply();
    }

    /** Forgets the session; the stored sign-in stays to fill the form. */
    public static void logout() {
        Name = "";
        Pwd = "";
        Proxy = "";
    }

    /** The stored {name, password, proxy}, or an empty array when none is stored. */
    public static String[] getLoginInfo() {
        String name = prefs().getString("name", null);
        if (name == null) {
            return new String[0];
        }
        return new String[]{name, prefs().getString("password", ""), prefs().getString("proxy", "")};
    }

    /** The session's proxy as {agent, port}. */
    public static String[] getLoginProxyInfo() {
        return getLoginProxyInfo(Proxy);
    }

    /** A proxy "agent:port" as {agent, port}; "" parts when absent. */
    public static String[] getLoginProxyInfo(String proxy) {
        if (proxy == null) {
            proxy = "";
        }
        int index = proxy.lastIndexOf(':');
        if (index < 0) {
            return new String[]{proxy, ""};
        }
        return new String[]{proxy.substring(0, index), proxy.substring(index + 1)};
    }
}
