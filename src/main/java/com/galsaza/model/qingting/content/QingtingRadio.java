/*
 * Adds radio name, id, frequency, cover, url, genre and listener count to the info fields.
 */
package com.galsaza.model.qingting.content;

public class QingtingRadio extends QingtingInfo {
    public String radioName = "";
    public long radioId = 0;
    public long frequency = 0;
    public String radioCover = "";
    public String radioUrl = "";
    public String radioGenre = "";
    public long listeners = 0;
}
