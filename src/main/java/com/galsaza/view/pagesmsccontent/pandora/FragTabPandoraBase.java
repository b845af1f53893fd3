package com.galsaza.view.pagesmsccontent.pandora;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base of the Pandora pages: a back-button page.
 */
public class FragTabPandoraBase extends FragTabBackBase {
}
