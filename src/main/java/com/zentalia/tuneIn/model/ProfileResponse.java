/*
 * A read-only holder with no setters: a Profile with an id and a name, and a Data with access and
 * refresh tokens, each null until something fills the private fields.
 */
package com.zentalia.tuneIn.model;

/**
 * The answer of a login or token refresh: the signed-in profile and the tokens.
 */
public class ProfileResponse {

    private Profile profile;
    private Data data;

    public Profile getProfile() {
        return profile;
    }

    public Data getData() {
        return data;
    }

    public static class Profile {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public static class Data {
        private String accessToken;
        private String refreshToken;

        public String getAccessToken() {
            return accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }
}
