/*
 * Runnable that, when run, calls Splash2Activity.access$3400 with the activity given to create; it
 * holds no other state.
 */
package com.galsaza.app;

final class Splash2DelayedRunnable
  implements Runnable
{

  private Splash2DelayedRunnable(Splash2Activity splash2activity)
  {
    activity = splash2activity;
  }


  public static Runnable create(Splash2Activity splash2activity)
  {
    return new Splash2DelayedRunnable(splash2activity);
  }

  @Override
  public void run()
  {
    Splash2Activity.access$3400(activity);
  }

  private final Splash2Activity activity;
}
