/*
 * Adapts a LocalSettingActivity to View.OnClickListener by handing each click, with the clicked
 * view, to the activity's static handleViewClick method.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.view.View;
import android.view.View.OnClickListener;

final class ActivityClickListener implements OnClickListener
{
    private final LocalSettingActivity activity;
    
    private ActivityClickListener(final LocalSettingActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * The constructor is private, so this factory is the only way to get one, typed as the plain
     * listener interface.
     */
    public static OnClickListener create(final LocalSettingActivity activity)
    {
        return new ActivityClickListener(activity);
    }
    
    @Override
    public void onClick(final View v)
    {
        LocalSettingActivity.handleViewClick(this.activity, v);
    }
}
