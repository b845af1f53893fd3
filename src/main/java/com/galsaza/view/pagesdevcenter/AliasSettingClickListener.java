package com.galsaza.view.pagesdevcenter;

import android.view.View;

/**
 * Forwards click events from a view to AliasSettingActivity.confirmName.
 */
final class AliasSettingClickListener
  implements View.OnClickListener
{
  private final AliasSettingActivity activity;
  
  private AliasSettingClickListener(AliasSettingActivity paramAliasSettingActivity)
  {
    this.activity = paramAliasSettingActivity;
  }
  
  public static View.OnClickListener create(AliasSettingActivity paramAliasSettingActivity)
  {
    return new AliasSettingClickListener(paramAliasSettingActivity);
  }
  
  public void onClick(View paramView)
  {
    this.activity.confirmName();
  }
}
