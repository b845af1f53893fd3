/*
 * A support-library Fragment subclass with no members, extended by the yz_easylink fragments.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.support.v4.app.Fragment;

public class FragEasyYZLinkBackBase extends Fragment
{
}
