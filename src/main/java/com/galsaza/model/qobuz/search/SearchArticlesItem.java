/*
 * One article hit from a search: its id, title, label, description, type, link and price with
 * currency, plus local_type.
 */
package com.galsaza.model.qobuz.search;

import com.galsaza.model.qobuz.QobuzBaseItem;

public class SearchArticlesItem extends QobuzBaseItem {
    public String id;
    public String label;
    public String price;
    public String type;
    public String url;
    public String description;
    public String currency;
    public int local_type;
    public String title;
}
