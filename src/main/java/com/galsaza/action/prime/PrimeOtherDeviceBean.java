/*
 * Mirrors the JSON of the event as Gson beans, with the report two levels down under result: a
 * generalErrorReports object that holds another generalErrorReports object with the brief,
 * explanation and options. Alongside it sits requestURL. Gson sets the fields by key name and
 * callers read them only through getters. Any key missing from the JSON leaves its field null, so
 * callers must check each level on the way down.
 */
package com.galsaza.action.prime;

import java.util.List;

/**
 * Gson form of the speaker's Prime "otherDevice" event: the request that was refused and the
 * error report with its options.
 */
public class PrimeOtherDeviceBean {

    private String requestURL;
    private ResultBean result;

    public String getRequestURL() {
        return requestURL;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private GeneralErrorReportsBeanX generalErrorReports;

        public GeneralErrorReportsBeanX getGeneralErrorReports() {
            return generalErrorReports;
        }

        public static class GeneralErrorReportsBeanX {
            /**
             * Same JSON key as the enclosing field; the report itself is at this inner level.
             */
            private GeneralErrorReportsBean generalErrorReports;

            public GeneralErrorReportsBean getGeneralErrorReports() {
                return generalErrorReports;
            }

            public static class GeneralErrorReportsBean {
                private String brief;
                private String explanation;
                private List<OptionsBean> options;

                public String getBrief() {
                    return brief;
                }

                public String getExplanation() {
                    return explanation;
                }

                public List<OptionsBean> getOptions() {
                    return options;
                }

                /**
                 * Each option pairs a label with a URI, the same shape as the option of
                 * PrimeEventBean but a separate class.
                 */
                public static class OptionsBean {
                    private String label;
                    private String uri;

                    public String getLabel() {
                        return label;
                    }

                    public String getUri() {
                        return uri;
                    }
                }
            }
        }
    }
}
