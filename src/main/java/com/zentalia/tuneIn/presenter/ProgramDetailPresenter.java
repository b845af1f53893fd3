/*
 * Two independent requests through AccountLoader. loadProgram signals a start and passes the
 * Account to showStations, while loadContent passes the Items to showPrograms. Neither calls the
 * other, so the caller decides the order. On error both call onFailure, then showError with a
 * fixed step number in place of the loader's code.
 */
package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.callback.AccountCallback;
import com.zentalia.tuneIn.callback.ItemsCallback;
import com.zentalia.tuneIn.fetch.AccountLoader;
import com.zentalia.tuneIn.model.Account;
import com.zentalia.tuneIn.model.Items;
import com.zentalia.tuneIn.view.page.contract.StationView;

/**
 * Loads a program's profile (step 0) and then its contents (step 1) for the program page.
 */
public class ProgramDetailPresenter {

    private final Context context;
    private final StationView view;

    public ProgramDetailPresenter(Context context, StationView view) {
        this.context = context;
        this.view = view;
    }

    /** url: the program's profile address. */
    public void loadProgram(String url) {
        view.onRequestStart();
        new AccountLoader(context).loadAccount(url, new AccountCallback() {
            @Override
            public void onSuccess(Account account) {
                view.showStations(account);
            }

            @Override
            public void onError(Exception e, int code) {
                view.onFailure();
                // The loader's code is dropped; 0 tells the view the profile step failed.
                view.showError(e, 0);
            }
        });
    }

    /** url: the address of the program's contents. */
    public void loadContent(String url) {
        // No onRequestStart here, so the view hears of this request only when it ends.
        new AccountLoader(context).loadItems(url, new ItemsCallback() {
            @Override
            public void onSuccess(Items items) {
                view.showPrograms(items);
            }

            @Override
            public void onError(Exception e, int code) {
                view.onFailure();
                // 1 marks the contents step, whatever code the loader gave.
                view.showError(e, 1);
            }
        });
    }
}
