package com.zentalia.statisticslibrary.bean;

/**
 * One log upload: its parameters as JSON and the zip to send, kept in the database while it has
 * not gone through.
 */
public class UploadLogData {

    /**
     * JSON text, stored as given.
     */
    private String upload_params;
    /**
     * Primary key of the upload table: one row per file path.
     */
    private String upload_file_path;

    public String getUpload_params() {
        return upload_params;
    }

    public void setUpload_params(String upload_params) {
        this.upload_params = upload_params;
    }

    public String getUpload_file_path() {
        return upload_file_path;
    }

    public void setUpload_file_path(String upload_file_path) {
        this.upload_file_path = upload_file_path;
    }
}
