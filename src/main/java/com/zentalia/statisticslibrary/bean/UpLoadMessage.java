package com.zentalia.statisticslibrary.bean;

import java.util.List;

/**
 * The statistics server's answer to a log upload request: temporary S3 credentials, where to put
 * the file, and the metadata keys of the mail about it.
 */
public class UpLoadMessage {

    private String message;
    private ApiBean api;

    public ApiBean getApi() {
        return api;
    }

    public static class ApiBean {

        /**
         * StatisticModel.getUpMessage reports success only when data is present, so onSuccess
         * callers can read getData without a null check.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {

            private String id;
            private String cert;
            private String token;
            private String bucketName;
            private String fileKey;
            /** Metadata keys of the mail: content, subject and recipients, in that order. */
            private List<String> s3Metadata;

            public String getId() {
                return id;
            }

            public String getCert() {
                return cert;
            }

            public String getToken() {
                return token;
            }

            public String getBucketName() {
                return bucketName;
            }

            public String getFileKey() {
                return fileKey;
            }

            /**
             * In the order content, subject, recipients, so index 0 is the content key. Null when
             * the answer leaves it out.
             */
            public List<String> getS3Metadata() {
                return s3Metadata;
            }
        }
    }
}
