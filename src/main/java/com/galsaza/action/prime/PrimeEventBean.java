/*
 * Maps the JSON of the event onto nested Gson beans: result, then error_report_0, then its brief,
 * explanation and list of options, each a label with a URI. Gson fills the fields by key name and
 * callers only read them through getters, so any key missing from the JSON leaves its field null.
 */
package com.galsaza.action.prime;

import java.util.List;

/**
 * Gson form of the speaker's Prime "BuyAccount" event: the error report with its options.
 */
public class PrimeEventBean {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        /**
         * The underscore keeps the field name equal to the JSON key; renamed, it would stay null
         * after parsing.
         */
        private ErrorReport0Bean error_report_0;

        public ErrorReport0Bean getError_report_0() {
            return error_report_0;
        }

        public static class ErrorReport0Bean {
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
