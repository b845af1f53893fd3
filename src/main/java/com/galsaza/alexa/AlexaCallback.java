package com.galsaza.alexa;

import com.galsaza.model.amazon.AlexaProfileInfo;

/**
 * Outcome of an Alexa flow of {@link AlexaManager}: the speaker is signed in, it needs a sign-in,
 * its Alexa profile (for the splash page) was loaded, or the flow failed.
 */
public interface AlexaCallback {

    /**
     * Mark the flow done when the speaker reports it is signed in.
     */
    void onLoggedIn();

    void onLoginRequired();

    /**
     * profileInfo holds the speaker's product profile, shown on the splash page.
     */
    void onProfileLoaded(AlexaProfileInfo profileInfo);

    void onError(Exception e);
}
