/*
 * Turns a click on any view it is attached to into a call to confirmName on the
 * AliasSettingActivity passed to create.
 */
package com.galsaza.view.pagesdevcenter;

import android.view.View;

/**
 * Forwards click events from a view to AliasSettingActivity.confirmName.
 */
final class AliasSettingClickListener
  implements View.OnClickListener
{
  private final AliasSettingActivity activity;
  
  private AliasSettingClickListener(AliasSettingActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * The constructor is private, so this is the only way to obtain one.
   */
  public static View.OnClickListener create(AliasSettingActivity activity)
  {
    return new AliasSettingClickListener(activity);
  }
  
  public void onClick(View v)
  {
    this.activity.confirmName();
  }
}
