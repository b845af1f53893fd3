package com.zentalia.amazonmusic_library.bean;

import java.util.List;

/**
 * The speaker's report that playing needs a purchase: one of three reports (the first error
 * report, an upsell banner or an error report), each with an explanation and options (label and
 * the page to open).
 */
public class PrimeNeedBuyInfo {

    private GeneralErrorReportsBean generalErrorReports;

    public GeneralErrorReportsBean getGeneralErrorReports() {
        return generalErrorReports;
    }

    public static class GeneralErrorReportsBean {
        /**
         * Any of the three reports may be null, so check each one before use.
         */
        private Obj0Bean _obj0;
        private Obj0Bean upsell_banner;
        private Obj0Bean error_report;

        public Obj0Bean get_obj0() {
            return _obj0;
        }

        public Obj0Bean getUpsell_banner() {
            return upsell_banner;
        }

        public Obj0Bean getError_report() {
            return error_report;
        }

        public static class Obj0Bean {
            private String explanation;
            /**
             * This may be null or empty; each option pairs a label with the uri of the page to
             * open.
             */
            private List<OptionsBean> options;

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
