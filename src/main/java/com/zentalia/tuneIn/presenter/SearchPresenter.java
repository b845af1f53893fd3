/*
 * Runs a ChannelLoader search for query and routes the outcome to a SearchView2. onRequestStart
 * comes first. A successful answer goes to showEmpty or showResults, depending on whether it holds
 * any channels, and an error gives onFailure followed by showError with the loader's code.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.callback.ChannelsCallback;
import com.zentalia.tuneIn.fetch.ChannelLoader;
import com.zentalia.tuneIn.model.Channels;
import com.zentalia.tuneIn.view.page.contract.SearchView2;

/**
 * Searches profiles; an answer without channels is shown as empty.
 */
public class SearchPresenter {

    private final Context context;
    private final SearchView2 view;

    public SearchPresenter(Context context, SearchView2 view) {
        this.context = context;
        this.view = view;
    }

    public void search(String query) {
        view.onRequestStart();
        new ChannelLoader(context).loadChannels(query, new ChannelsCallback() {
            @Override
            public void onSuccess(Channels channels) {
                // Three cases count as empty: a null answer, a null channel list and an empty
                // list.
                if (channels == null || channels.getChannels() == null || channels.getChannels().isEmpty()) {
                    // channels can be null here, so showEmpty must accept null.
                    view.showEmpty(channels);
                } else {
                    view.showResults(channels);
                }
            }

            @Override
            public void onError(Exception e, int code) {
                view.onFailure();
                view.showError(e, code);
            }
        });
    }
}
