/*
 * Holds the mail as a list of name and value pairs. There are getters but no setters or
 * constructors, so this class only lets the values be read.
 */
package com.zentalia.statisticslibrary.bean;

import java.util.List;

/**
 * The mail sent with an uploaded log: {"parameter":[{"name":"content","value":...}, ...]}.
 */
public class EmailMsg {

    private List<ParameterBean> parameter;

    public List<ParameterBean> getParameter() {
        return parameter;
    }

    public static class ParameterBean {

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
