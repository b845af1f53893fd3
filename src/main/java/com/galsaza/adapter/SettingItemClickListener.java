/*
 * Handles taps on language-style Alexa setting rows. It captures the adapter, position and item at
 * bind time, and on a tap forwards them to the adapter's itemClickListener as it is at that
 * moment. If no listener is set, the tap does nothing.
 */
package com.galsaza.adapter;

import android.view.View;

import com.galsaza.model.alexa.AlexaSettingItem;

final class SettingItemClickListener implements View.OnClickListener {
    private final AlexaSettingAdapter adapter;
    private final int position;
    private final AlexaSettingItem item;

    private SettingItemClickListener(AlexaSettingAdapter adapter, int position, AlexaSettingItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    public static View.OnClickListener create(AlexaSettingAdapter adapter, int position, AlexaSettingItem item) {
        return new SettingItemClickListener(adapter, position, item);
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemClickListener != null) {
            adapter.itemClickListener.onItemClick(position, item);
        }
    }
}
