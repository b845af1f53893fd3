package com.galsaza.model.qobuz;

/**
 * Holds a URL string and a raw byte body as public fields, both null until set.
 */
public class QobuzRequestBody {
    public String searchUrl;
    public byte[] content;
}
