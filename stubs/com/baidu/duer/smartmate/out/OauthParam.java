// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the parameters of an OAuth authorisation.
package com.baidu.duer.smartmate.out;

public class OauthParam {
    private String clientId;
    private String redirectUri;
    private String scope;
    private String state;

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setState(String state) {
        this.state = state;
    }

    /** Whether the client id or the redirect address is missing. */
    public boolean isParamEmpty() {
        return clientId == null || clientId.isEmpty() || redirectUri == null || redirectUri.isEmpty();
    }
}
