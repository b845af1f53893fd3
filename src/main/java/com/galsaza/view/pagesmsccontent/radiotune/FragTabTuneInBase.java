package com.galsaza.view.pagesmsccontent.radiotune;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base of the TuneIn pages: a back-button page.
 */
public class FragTabTuneInBase extends FragTabBackBase {
}
