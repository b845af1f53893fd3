/*
 * Holds a parsed account reply. Gson fills these private fields by reflection and matches each
 * JSON key to the field of the same name, so renaming a field changes which key it reads. A
 * profile carries identity strings plus meta, session and token objects. Session and token each
 * wrap their string in a value object with a text field. Keys missing from the JSON leave objects
 * and strings null and the int count at 0.
 */
package com.zentalia.tuneIn.model;

public class Account {

    private Profile profile;

    public Profile getProfile() {
        return profile;
    }

    public static class Profile {

        private String id;
        private String name;
        private String email;
        private String avatar;
        private String locale;

        private Meta meta;
        private Session session;
        private Token token;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getLocale() {
            return locale;
        }

        public Meta getMeta() {
            return meta;
        }

        public Session getSession() {
            return session;
        }

        public Token getToken() {
            return token;
        }

        /**
         * Reading the token text takes three steps, getToken().getValue().getText(), and any step
         * can return null when the reply leaves that part out.
         */
        public static class Token {

            private TokenValue value;

            public TokenValue getValue() {
                return value;
            }

            public static class TokenValue {
                private String text;

                public String getText() {
                    return text;
                }
            }
        }

        public static class Session {

            private SessionValue value;

            public SessionValue getValue() {
                return value;
            }

            public static class SessionValue {

                private String text;

                public String getText() {
                    return text;
                }
            }
        }

        public static class Meta {

            private Quota quota;
            private Credentials credentials;

            public Quota getQuota() {
                return quota;
            }

            public Credentials getCredentials() {
                return credentials;
            }

            public static class Credentials {

                private String user;
                private String password;

                public String getUser() {
                    return user;
                }

                public String getPassword() {
                    return password;
                }
            }

            public static class Quota {

                /**
                 * A reply without this key gives 0, which reads the same as an explicit zero.
                 */
                private int count;

                public int getCount() {
                    return count;
                }
            }
        }
    }
}
