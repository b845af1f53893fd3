/*
 * Binds settings option items into rows of the item_setting_pure layout, writing each item's name
 * into the vtitle text view. The header row is added separately, by SettingsPopupWindow.
 */
package com.galsaza.view.dlg.dlg_options;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pure.discovr.R;

import java.util.List;

public class DlgDevSettingOption_2_Adapter extends BaseQuickAdapter {
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        // The adapter is a raw type, so each element is cast here. The list must hold only
        // DlgPopupOptionsItemBase objects, or binding throws ClassCastException.
        convertItem(baseViewHolder, (DlgPopupOptionsItemBase) o);
    }

    public DlgDevSettingOption_2_Adapter(@Nullable List data) {
        super(R.layout.item_setting_pure, data);
    }

    protected void convertItem(BaseViewHolder helper, DlgPopupOptionsItemBase item) {
        helper.setText(R.id.vtitle, item.name);
    }
}
