package com.galsaza.view.pagesmsccontent.radiodouban;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base of the Douban FM pages: a back-button page.
 */
public class FragTabDoubanBase extends FragTabBackBase {
}
