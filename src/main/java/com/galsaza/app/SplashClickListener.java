/*
 * Passes each click on a view to the Splash2Activity it holds, through onSplashViewClicked.
 * Instances are built only through create(), since the constructor is private.
 */
package com.galsaza.app;

import android.view.View;

final class SplashClickListener implements android.view.View.OnClickListener
{

    private final Splash2Activity activity;

    private SplashClickListener(Splash2Activity splash2activity)
    {
        activity = splash2activity;
    }

    public static android.view.View.OnClickListener create(Splash2Activity splash2activity)
    {
        return new SplashClickListener(splash2activity);
    }

    @Override
    public void onClick(View view)
    {
        activity.onSplashViewClicked(view);
    }
}
