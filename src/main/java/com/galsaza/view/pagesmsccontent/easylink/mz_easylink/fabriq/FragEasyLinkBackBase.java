/*
 * A fragment base class with onBack, onReset and onSearch hooks that do nothing until a subclass
 * overrides them, plus a static linkMode shared by all instances.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.support.v4.app.Fragment;

public class FragEasyLinkBackBase extends Fragment {
    public static int linkMode = 0;
    public FragEasyLinkBackBase()
    {
        super();
    }

    public void onBack()
    {

    }

    public void onReset()
    {

    }

    public void onSearch()
    {

    }
}
