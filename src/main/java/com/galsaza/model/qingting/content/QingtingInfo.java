/*
 * Adds a label and a sequence number to the base item.
 */
package com.galsaza.model.qingting.content;

import com.galsaza.model.qingting.QingtingItem;

public class QingtingInfo extends QingtingItem {
    public String label = "";
    public long seq = 0;
}
