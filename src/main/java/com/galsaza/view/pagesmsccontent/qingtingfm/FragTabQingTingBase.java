package com.galsaza.view.pagesmsccontent.qingtingfm;

import com.galsaza.view.pagesmsccontent.FragTabBackBase;

/**
 * Base of the QingTing FM pages: a back-button page.
 */
public class FragTabQingTingBase extends FragTabBackBase {
}
