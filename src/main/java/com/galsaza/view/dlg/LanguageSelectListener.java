package com.galsaza.view.dlg;

import com.galsaza.model.alexa.AlexaLanguage;

/** Told the Alexa language picked in a {@link LanguageDialog}. */
public interface LanguageSelectListener {

    /**
     * Called after the dialog has closed, with the language of the row tapped.
     */
    void onLanguageSelected(AlexaLanguage language);
}
