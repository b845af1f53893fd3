package com.zentalia.amazonmusic_library.presenter;

public class PrimeNodePresenter {
}
