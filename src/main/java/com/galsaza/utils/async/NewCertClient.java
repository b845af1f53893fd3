/*
 * Singleton SslHttpClient whose client certificate comes from the asset certificate_new, opened
 * with the password from the native securityPwd1 call; getInstance creates the one instance lazily
 * under the class lock.
 */
package com.galsaza.utils.async;

import com.galsaza.ndk.WiimuNDK;

// 修改OkHttpClient增加证书
public class NewCertClient extends SslHttpClient {

    private static NewCertClient instance;

    @Override
    protected String getCertPassword() {
        return new WiimuNDK().securityPwd1();
    }

    @Override
    protected String getCertFileName() {
        return "certificate_new";
    }

    public static synchronized NewCertClient getInstance() {
        if (instance == null) {
            instance = new NewCertClient();
        }
        return instance;
    }

    private NewCertClient() {
    }
}
