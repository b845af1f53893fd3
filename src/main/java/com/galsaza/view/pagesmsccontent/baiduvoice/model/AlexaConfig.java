/*
 * Holds Alexa connection settings as public mutable fields, each defaulting to an empty string
 * except alexaUrl.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.model;

public class AlexaConfig {

    public String  accessToken = "";
    public String userId = "";
    public String  alexaUrl = "https://a004.audio-vendor.example/alexa.php";
    public String  region = "";
    public String language = "";
}
