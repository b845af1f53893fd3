package com.galsaza.model.deezer;

/**
 * One size of an entry's picture.
 */
public class DeezerImage {
    public String url;
    /**
     * pickImageUrl chooses by this width alone. Height is not compared.
     */
    public int width;
    public int height;
}
