/*
 * Delivers a categories request's result: Categories, or an exception and a code.
 */
package com.zentalia.tuneIn.callback;

import com.zentalia.tuneIn.model.Categories;

public interface CategoriesCallback {
    void onSuccess(Categories result);
    void onError(Exception e,int code);
}
