/*
 * Forwards item clicks from a Qingting search adapter to FragQingTingSearchMain.onSearchItemClick
 * with position and item unchanged; instances come only from the static create factory, because
 * the constructor is private.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm.search;

import com.galsaza.adapter.qingting.AdapterCallbacks;
import com.galsaza.model.qingting.QingtingItem;

final class SearchItemClickListener implements AdapterCallbacks.ItemClickListener {
    private final FragQingTingSearchMain main;

    private SearchItemClickListener(FragQingTingSearchMain main) {
        this.main = main;
    }

    public static AdapterCallbacks.ItemClickListener create(FragQingTingSearchMain main) {
        return new SearchItemClickListener(main);
    }

    @Override
    public void onItemClick(int position, QingtingItem item) {
        main.onSearchItemClick(position, item);
    }
}
