/*
 * Connects BaseQuickAdapter item clicks to the settings popup. The listener keeps the
 * SettingsPopupWindow it was created for. On each click it forwards that holder, plus the adapter,
 * the clicked view and the position, unchanged to the static SettingsPopupWindow.onItemSelected.
 */
package com.galsaza.view.dlg.dlg_options;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

final class OptionItemClickListener implements BaseQuickAdapter.OnItemClickListener
{
    private final DlgSettingsOptions.SettingsPopupWindow holder;

    private OptionItemClickListener(DlgSettingsOptions.SettingsPopupWindow holder) {
        this.holder = holder;
    }

    public static BaseQuickAdapter.OnItemClickListener create(DlgSettingsOptions.SettingsPopupWindow holder) {
        return new OptionItemClickListener(holder);
    }

    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        DlgSettingsOptions.SettingsPopupWindow.onItemSelected(this.holder, adapter, view, position);
    }
}
