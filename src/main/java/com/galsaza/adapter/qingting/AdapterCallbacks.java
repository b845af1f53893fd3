package com.galsaza.adapter.qingting;

import com.galsaza.model.qingting.QingtingItem;

/**
 * Callbacks the QingTing FM lists hand their clicks to.
 */
public class AdapterCallbacks {

    /** Told which item of a list was clicked. */
    public interface ItemClickListener {
        /**
         * position is the clicked row; item is the entry at that row.
         */
        void onItemClick(int position, QingtingItem item);
    }
}
