package com.zentalia.statisticslibrary.bean;

/**
 * The statistics server's answer to reported events.
 */
public class EventBackData {

    /**
     * Only message is read from the answer; Gson ignores other keys.
     */
    private String message;
}
