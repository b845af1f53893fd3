package com.galsaza.utils.async;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust policy for the speakers' HTTPS API: a speaker presents its own self-signed certificate,
 * which no certificate authority vouches for, so every server certificate is accepted (the client
 * certificate and the connection still use TLS).
 */
public class CertTrustManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array names no issuer.
        return new X509Certificate[0];
    }
}
