// Stand-in for the Spotify Android auth library 1.0 (not served under this package): the outcome of a sign-in.
package com.spotify.sdk.android.authentication;

import java.io.Serializable;

public class AuthenticationResponse implements Serializable {

    public enum Type {
        TOKEN,
        CODE,
        ERROR,
        EMPTY,
        UNKNOWN
    }

    private final Type type;
    private final String error;
    /** The authorization code of a CODE response; this stand-in's sign-in never gives one. */
    private String code;

    AuthenticationResponse(Type type, String error) {
        this.type = type;
        this.error = error;
    }

    public Type getType() {
        return type;
    }

    public String getError() {
        return error;
    }

    public String getCode() {
        return code;
    }

    /** Builds a response. */
    public static class Builder {
        private Type type = Type.UNKNOWN;
        private String error;

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setError(String error) {
            this.error = error;
            return this;
        }

        public AuthenticationResponse build() {
            return new AuthenticationResponse(type, error);
        }
    }
}
