/*
 * Click listener made through create that, on every click, passes the stored Splash2Activity and
 * the clicked view to Splash2Activity.access$3600.
 */
package com.galsaza.app;

import android.view.View;

final class Splash2ThirdClickListener
  implements android.view.View.OnClickListener
{

  private Splash2ThirdClickListener(Splash2Activity splash2activity)
  {
    activity = splash2activity;
  }


  public static android.view.View.OnClickListener create(Splash2Activity splash2activity)
  {
    return new Splash2ThirdClickListener(splash2activity);
  }

  @Override
  public void onClick(View view)
  {
    Splash2Activity.access$3600(activity, view);
  }

  private final Splash2Activity activity;
}
