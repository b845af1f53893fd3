/*
 * Empty Fragment subclass that both audio-play fragments extend.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.support.v4.app.Fragment;

public class FragGlobalBackBase extends Fragment {
}
