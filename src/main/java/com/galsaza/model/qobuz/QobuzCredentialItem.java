package com.galsaza.model.qobuz;

/**
 * Holds one credential's id, lable text and description, plus parameters_* flags for the streaming
 * and purchase options. The flags are all false until set, and the two parameters_ label strings
 * are null until set.
 */
public class QobuzCredentialItem {
    public String id;
    public String lable;
    public String description;
    public boolean parameters_lossy_streaming;
    public boolean parameters_lossless_streaming;
    public boolean parameters_hires_streaming;
    public boolean parameters_hires_purchases_streaming;
    public boolean parameters_mobile_streaming;
    public boolean parameters_offline_streaming;
    public boolean parameters_hfp_purchase;
    public String parameters_label;
    public String parameters_short_label;
}
