/*
 * Adds category name, id, icon and sort order to the info fields.
 */
package com.galsaza.model.qingting.content;

public class QingtingCategory extends QingtingInfo {
    public String categoryName = "";
    public long categoryId = 0;
    public String categoryIcon = "";
    public long sortOrder = 0;
}
