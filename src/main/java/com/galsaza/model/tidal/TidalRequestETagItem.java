/*
 * A request URL with its ETag and the response body bytes.
 */
package com.galsaza.model.tidal;

public class TidalRequestETagItem {
    public String searchUrl;
    public String eTag;
    public byte[] content;
}
