/*
 * Starts a BrowseLoader request for url and routes its outcome to a TopicView. onRequestStart
 * comes first, then showTopics on success, or onFailure followed by showError with the loader's
 * code.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.callback.BrowseCallback;
import com.zentalia.tuneIn.fetch.BrowseLoader;
import com.zentalia.tuneIn.model.BrowseResult;
import com.zentalia.tuneIn.view.page.contract.TopicView;

/**
 * Loads a browse level (the sections under a category) for the following page.
 */
public class FollowingPresenter {

    private final Context context;
    private final TopicView view;

    public FollowingPresenter(Context context, TopicView view) {
        this.context = context;
        this.view = view;
    }

    public void loadFollowing(String url) {
        view.onRequestStart();
        // A new loader per call, with no reference kept, so an earlier request is never cancelled
        // and overlapping calls may answer in any order.
        new BrowseLoader(context).load(url, new BrowseCallback() {
            @Override
            public void onSuccess(BrowseResult result) {
                view.showTopics(result);
            }

            @Override
            public void onError(Exception e, int code) {
                view.onFailure();
                view.showError(e, code);
            }
        });
    }
}
