/*
 * Delivers an items request's result: Items, or an exception and a code.
 */
package com.zentalia.tuneIn.callback;

import com.zentalia.tuneIn.model.Items;

public interface ItemsCallback {
    void onSuccess(Items items);
    void onError(Exception e,int code);
}
