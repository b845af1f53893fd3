/*
 * Bridges SettingActAdapter row clicks to a LocalSettingActivity by passing each onItemClick, with
 * the same position and item, to the activity's onItemSelected.
 */
package com.galsaza.view.pagesdevcenter.local;

import com.galsaza.view.pagesdevcenter.local.SettingActAdapter.ItemClickListener;

final class ItemClickBridge implements ItemClickListener
{
    private final LocalSettingActivity activity;
    
    private ItemClickBridge(final LocalSettingActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * Callers get the adapter's listener interface; the private constructor leaves this factory as
     * the only way in.
     */
    public static ItemClickListener create(final LocalSettingActivity activity)
    {
        return new ItemClickBridge(activity);
    }
    
    @Override
    public void onItemClick(final int position, final SettingActItem item)
    {
        this.activity.onItemSelected(position, item);
    }
}
