/*
 * Each listener built by create keeps one Splash2Activity, and a click on any view it is attached
 * to goes to that same activity; the clicked view itself is not passed on.
 */
package com.galsaza.app;

import android.view.View;

/**
 * Click listener that forwards clicks to Splash2Activity.openMainScreen.
 */
final class Splash2FirstClickListener
  implements android.view.View.OnClickListener
{

  private Splash2FirstClickListener(Splash2Activity splash2activity)
  {
    activity = splash2activity;
  }


  public static android.view.View.OnClickListener create(Splash2Activity splash2activity)
  {
    return new Splash2FirstClickListener(splash2activity);
  }

  @Override
  public void onClick(View view)
  {
    activity.openMainScreen();
  }

  private final Splash2Activity activity;
}
