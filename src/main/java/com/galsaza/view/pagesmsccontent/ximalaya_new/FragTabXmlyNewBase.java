package com.galsaza.view.pagesmsccontent.ximalaya_new;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base of the Ximalaya pages: a back-button page.
 */
public class FragTabXmlyNewBase extends FragTabBackBase {
}
