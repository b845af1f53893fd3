/*
 * A search-box entry that adds only local_type to QobuzBaseItem.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

public class SearchBoxItem extends QobuzBaseItem {
    public int local_type;
}
