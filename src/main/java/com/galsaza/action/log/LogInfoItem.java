/*
 * Serializable holder for one feedback report. LogInfoManager persists only subject, email and
 * desc, while LogUploader and LogUtils2 read the other fields to build the upload.
 */
package com.galsaza.action.log;

import java.io.Serializable;

/**
 * log to upload
 *
 */
public class LogInfoItem implements Serializable {
    public String appName = "unknow";
    public String feedback_type = "";
    public String name;
    public String subject;

    public String desc;

    public String email;

    public String comment;

    public String appNameES;

    public String issueType;

    public String musicService;

    public String project = "";
    public String confirmID = "";
    public String zipFileName = "";

    public boolean bOnlyCrash = false;
}
