package com.zentalia.statisticslibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The statistics server's answer to a device registration: whether to collect events, and the
 * temporary credentials for reporting them.
 */
public class DeviceBackData {

    /**
     * Filled by Gson; keys missing from the answer leave fields null or 0.
     */
    private String message;
    private ApiBean api;

    public String getMessage() {
        return message;
    }

    public ApiBean getApi() {
        return api;
    }

    public static class ApiBean {

        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {

            /** 1 turns event collection on, anything else off. */
            @SerializedName("x-zentalia-collect")
            private int xZentaliaCollect;
            /** Temporary credentials for reporting events. */
            private String id;
            private String cert;
            /**
             * StatisticModel reads this token back from the saved AWS_MSG config and sends it as a
             * Bearer header on event reports.
             */
            private String token;
            /** When the credentials run out, in milliseconds since 1970. */
            private long expiration;

            /**
             * Reads 0 when the answer lacks the key, which turns collection off.
             */
            public int getXZentaliaCollect() {
                return xZentaliaCollect;
            }

            public String getId() {
                return id;
            }

            public String getCert() {
                return cert;
            }

            public String getToken() {
                return token;
            }

            public long getExpiration() {
                return expiration;
            }
        }
    }
}
