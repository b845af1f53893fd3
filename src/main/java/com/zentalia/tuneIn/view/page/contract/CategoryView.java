/*
 * Callbacks a category screen implements to receive Programs and to switch between loading,
 * hidden-loading and retry states.
 */
package com.zentalia.tuneIn.view.page.contract;

import com.zentalia.tuneIn.ResultCallback;
import com.zentalia.tuneIn.model.Programs;

public interface CategoryView extends ResultCallback {

    void showCategories(Programs programs);

    void showLoading();

    void hideLoading();

    void showRetry();

}
