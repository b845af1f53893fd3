/*
 * Handles taps on switch rows. It captures the adapter, item and position at bind time. It
 * forwards them to the adapter's current itemClickListener only if item.isInEnable() is true when
 * the tap happens, so taps on disabled rows are dropped. Note that its create takes the item
 * before the position.
 */
package com.galsaza.adapter;

import android.view.View;

import com.galsaza.model.alexa.AlexaSettingItem;

final class SwitchRowClickListener implements View.OnClickListener {
    private final AlexaSettingAdapter adapter;
    private final AlexaSettingItem item;
    private final int position;

    private SwitchRowClickListener(AlexaSettingAdapter adapter, AlexaSettingItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    public static View.OnClickListener create(AlexaSettingAdapter adapter, AlexaSettingItem item, int position) {
        return new SwitchRowClickListener(adapter, item, position);
    }

    @Override
    public void onClick(View v) {
        if (item.isInEnable() && adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(position, item);
        }
    }
}
