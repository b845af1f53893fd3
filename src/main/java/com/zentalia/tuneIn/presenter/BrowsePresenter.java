/*
 * Starts a CategoriesLoader request and routes its outcome to a CollectionView. Success goes to
 * showCollection; failure calls onFailure and then showError with the loader's code.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.callback.CategoriesCallback;
import com.zentalia.tuneIn.fetch.CategoriesLoader;
import com.zentalia.tuneIn.model.Categories;
import com.zentalia.tuneIn.view.page.contract.CollectionView;

/**
 * Loads the browse categories for the browse page.
 */
public class BrowsePresenter {

    private final Context context;
    private final CollectionView view;

    public BrowsePresenter(Context context, CollectionView view) {
        this.context = context;
        this.view = view;
    }

    public void loadCategories() {
        // Called before load, so the view hears of the start before any result, even if the loader
        // answers at once.
        view.onRequestStart();
        new CategoriesLoader(context).load(new CategoriesCallback() {
            @Override
            public void onSuccess(Categories result) {
                view.showCollection(result);
            }

            @Override
            public void onError(Exception e, int code) {
                view.onFailure();
                view.showError(e, code);
            }
        });
    }
}
