package com.zentalia.tuneIn.presenter;

import android.content.Context;

import com.zentalia.tuneIn.auth.LoginService;
import com.zentalia.tuneIn.callback.ProfileCallback;
import com.zentalia.tuneIn.model.ProfileResponse;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.zentalia.tuneIn.view.account.contract.LoginView;

/**
 * Trades the sign-in code (or a refresh token) for tokens; stores them on success. A 401 asks the
 * view to refresh the token, other failures report a failure.
 */
public class LoginPresenter {

    private final Context context;
    private final LoginView view;

    public LoginPresenter(Context context, LoginView view) {
        this.context = context;
        this.view = view;
    }

    public void requestToken(String code) {
        view.onRequestStart();
        new LoginService(context).login(code, new ProfileCallback() {
            @Override
            public void onSuccess(ProfileResponse response) {
                // Saved before the view hears of the result, so the view already finds the new
                // tokens stored.
                TuneInUtils.saveToken(context, response);
                view.onLoginResult(response);
            }

            @Override
            public void onError(Exception e, int code) {
                // A 401 calls only onTokenRefresh, so the view's onFailure does not run for it.
                if (code == 401) {
                    view.onTokenRefresh();
                } else {
                    view.onFailure();
                }
            }
        });
    }
}
