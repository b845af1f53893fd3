package com.zentalia.statisticslibrary.bean;

/**
 * One event kept in the database until it is reported: its JSON, "now" or "delay", and the
 * millisecond time it was made, which is its key.
 */
public class LocalEventData {

    /**
     * Field names match the database columns of the event table.
     */
    private String report_content;
    private String report_type;
    /**
     * Milliseconds kept as text and used as the primary key, so two events made in the same
     * millisecond share one key.
     */
    private String report_date;

    public String getReport_content() {
        return report_content;
    }

    public void setReport_content(String report_content) {
        this.report_content = report_content;
    }

    public String getReport_type() {
        return report_type;
    }

    public void setReport_type(String report_type) {
        this.report_type = report_type;
    }

    public String getReport_date() {
        return report_date;
    }

    public void setReport_date(String report_date) {
        this.report_date = report_date;
    }
}
