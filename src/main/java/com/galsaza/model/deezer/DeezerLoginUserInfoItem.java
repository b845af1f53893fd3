package com.galsaza.model.deezer;

public class DeezerLoginUserInfoItem {
    public String error;
    public String message;
}
