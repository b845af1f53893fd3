/*
 * Callbacks through which a collection screen receives a Categories result or an exception with a
 * step code.
 */
package com.zentalia.tuneIn.view.page.contract;

import com.zentalia.tuneIn.ResultCallback;
import com.zentalia.tuneIn.model.Categories;

public interface CollectionView extends ResultCallback {

    void showCollection(Categories programs);

    void showError(Exception e, int step);
}
