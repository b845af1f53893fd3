/*
 * Shows a list of DeviceSettingItem rows in item_pure_speaker_info. BaseQuickAdapter calls convert
 * for each row, which puts item.title in vName and item.value in vContent.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pure.discovr.R;
import com.galsaza.model.DeviceSettingItem;

import java.util.List;

public class SpeakerInfoAdapter extends BaseQuickAdapter<DeviceSettingItem, BaseViewHolder> {

    public SpeakerInfoAdapter(@Nullable List<DeviceSettingItem> data) {
        super(R.layout.item_pure_speaker_info, data);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DeviceSettingItem item) {
        bindSpeakerInfo(baseViewHolder, item);
    }

    protected void bindSpeakerInfo(BaseViewHolder holder, DeviceSettingItem item) {
        // A null item leaves the holder unbound, so a recycled row keeps whatever text it showed
        // before.
        if (null != item) {
            holder.setText(R.id.vName, item.title).setText(R.id.vContent, item.value);
        }
    }
}
