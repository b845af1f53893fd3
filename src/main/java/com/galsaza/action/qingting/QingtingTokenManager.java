/*
 * Lazily created singleton that persists a Qingting access token in the private preferences file
 * "qingting_shared". saveToken and loadToken delegate to the nested TokenPrefs. Only the
 * accessToken string is written, and it is read back into a fresh AccessTokenItem.
 */
package com.galsaza.action.qingting;

import android.content.SharedPreferences;

import com.galsaza.app.WAApplication;
import com.galsaza.model.qingting.AccessTokenItem;
import android.content.Context;

public class QingtingTokenManager {
    private static QingtingTokenManager instance = null;

    private QingtingTokenManager() {

    }

    public static QingtingTokenManager getInstance() {
        // The instance is created on the first call and reused after that.
        if (instance == null) {
            instance = new QingtingTokenManager();
        }
        return instance;
    }


    public void saveToken(AccessTokenItem token) {
        TokenPrefs.saveToken(token);
    }

    public AccessTokenItem loadToken() {
        return TokenPrefs.loadToken();
    }


    private static class TokenPrefs {
        /**
         * Opened once, when TokenPrefs is first loaded on the first save or load;
         * WAApplication.instance must be set by then.
         */
        static final SharedPreferences prefs = WAApplication.instance.getSharedPreferences(
                "qingting_shared", Context.MODE_PRIVATE);

        public static void saveToken(AccessTokenItem token) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("EXT_Access_Token", token.accessToken);
            // commit writes synchronously before returning.
            editor.commit();
        }

        public static AccessTokenItem loadToken() {
            AccessTokenItem token = new AccessTokenItem();
            // Yields an empty string, not null, when no token has been saved.
            token.accessToken = prefs.getString("EXT_Access_Token", "");
            return token;
        }
    }

}
