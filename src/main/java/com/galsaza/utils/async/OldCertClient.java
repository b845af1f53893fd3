/*
 * Singleton SslHttpClient whose client certificate comes from the asset certificate_old, opened
 * with the password from the native securityPwd call; getInstance creates the one instance lazily
 * under the class lock.
 */
package com.galsaza.utils.async;

import com.galsaza.ndk.WiimuNDK;

// 修改OkHttpClient增加证书
public class OldCertClient extends SslHttpClient {
    private static OldCertClient instance;

    @Override
    protected String getCertPassword() {
        return new WiimuNDK().securityPwd();
    }

    @Override
    protected String getCertFileName() {
        return "certificate_old";
    }

    public static synchronized OldCertClient getInstance() {
        if (instance == null) {
            instance = new OldCertClient();
        }
        return instance;
    }

    private OldCertClient() {
    }

}
