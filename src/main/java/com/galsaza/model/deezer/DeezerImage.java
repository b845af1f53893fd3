package com.galsaza.model.deezer;

public class DeezerImage {

}
