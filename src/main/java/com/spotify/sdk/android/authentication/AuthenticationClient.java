/*
 * Runs a login by trying three handlers in a fixed order (Spotify app, Custom Tab, WebView) and
 * keeping the first whose start returns true as the current handler. A result comes back either
 * through that handler's listener or through complete(). Both paths go through sendComplete, which
 * clears the pending flag, stops the handler and tells the client listener once. The static
 * helpers build the intent that opens LoginActivity and turn the activity result it returns into a
 * response.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AuthenticationClient {

    public static Intent createLoginActivityIntent(Activity activity, AuthenticationRequest request) {
        Intent intent = LoginActivity.getAuthIntent(activity, request);
        // With FLAG_ACTIVITY_CLEAR_TOP, if a LoginActivity is already in the task, the activities
        // above it are cleared before it gets this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The result comes back to the activity's onActivityResult with this requestCode; pass its
     * result code and intent to getResponse.
     */
    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        activity.startActivityForResult(createLoginActivityIntent(activity, request), requestCode);
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        // -1 is the value of Activity.RESULT_OK. Any other result code, or an intent that holds no
        // response, yields an EMPTY response, so this method never returns null.
        byte resultOk = -1;
        return resultCode == resultOk && LoginActivity.getResponseFromIntent(intent) != null ?  LoginActivity.getResponseFromIntent(intent) : (new AuthenticationResponse.Builder()).setType(AuthenticationResponse.Type.EMPTY).build();
    }

    private AuthenticationClient.AuthenticationClientListener clientListener;
    private final Activity activity;
    /**
     * The list order is the order in which authenticate tries the handlers.
     */
    private List<AuthenticationHandler> authenticationHandlers;
    private AuthenticationHandler currentHandler;
    /**
     * Blocks a second authenticate until sendComplete or cancel clears it.
     */
    private boolean authenticationPending;

    public AuthenticationClient(Activity activity) {
        this.authenticationHandlers = new ArrayList<>();
        this.activity = activity;
        this.authenticationHandlers.add(new SpotifyAuthHandler());
        this.authenticationHandlers.add(new CustomTabAuthHandler());
        this.authenticationHandlers.add(new WebViewAuthHandler());
    }

    void setOnCompleteListener(AuthenticationClient.AuthenticationClientListener callback) {
        this.clientListener = callback;
    }

    void authenticate(AuthenticationRequest request) {
        // A call made while a request is pending is ignored.
        if(!this.authenticationPending) {
            this.authenticationPending = true;
            Iterator<AuthenticationHandler> iterator = this.authenticationHandlers.iterator();

            while(iterator.hasNext()) {
                AuthenticationHandler handler = iterator.next();
                // Handlers after the first one that starts are not tried.
                if(this.tryAuthenticationHandler(handler, request)) {
                    this.currentHandler = handler;
                    break;
                }
            }

        }
    }

    /**
     * Cancels the request. The callback gets onClientCancelled() at most once, then is dropped.
     */
    void cancel() {
        if(this.authenticationPending) {
            this.authenticationPending = false;
            // The handler's listener is cleared first, so the handler cannot also report a
            // completion for this cancelled request.
            this.closeAuthenticationHandler(this.currentHandler);
            if(this.clientListener != null) {
                this.clientListener.onClientCancelled();
                // Dropping the listener means a later complete or handler callback notifies no
                // one.
                this.clientListener = null;
            }

        }
    }

    void complete(AuthenticationResponse response) {
        // currentHandler may be null if no handler started; closeAuthenticationHandler skips null.
        this.sendComplete(this.currentHandler, response);
    }

    private void sendComplete(AuthenticationHandler handler, AuthenticationResponse response) {
        // Clearing the flag lets a new authenticate start.
        this.authenticationPending = false;
        this.closeAuthenticationHandler(handler);
        if(this.clientListener != null) {
            this.clientListener.onClientComplete(response);
            this.clientListener = null;
        }

    }

    private void closeAuthenticationHandler(AuthenticationHandler handler) {
        if(handler != null) {
            handler.setOnCompleteListener(null);
            handler.stop();
        }

    }

    private boolean tryAuthenticationHandler(final AuthenticationHandler handler, AuthenticationRequest request) {
        // The listener is set before start, so a handler that reports during start still reaches
        // sendComplete, and each callback passes its own handler so that this handler is the one
        // closed.
        handler.setOnCompleteListener(new AuthenticationHandler.OnCompleteListener() {
            public void onComplete(AuthenticationResponse response) {
                AuthenticationClient.this.sendComplete(handler, response);
            }

            public void onCancel() {
                // A cancel inside the handler ends as an EMPTY response through onClientComplete,
                // not through onClientCancelled.
                AuthenticationResponse response = (new AuthenticationResponse.Builder()).setType(AuthenticationResponse.Type.EMPTY).build();
                AuthenticationClient.this.sendComplete(handler, response);
            }

            public void onError(Throwable error) {
                AuthenticationResponse response = (new AuthenticationResponse.Builder()).setType(AuthenticationResponse.Type.ERROR).setError(error.getMessage()).build();
                AuthenticationClient.this.sendComplete(handler, response);
            }
        });
        if(!handler.start(this.activity, request)) {
            // A handler that fails to start has its listener cleared and is stopped, so it cannot
            // report on this request.
            this.closeAuthenticationHandler(handler);
            return false;
        } else {
            return true;
        }
    }

    interface AuthenticationClientListener {
        void onClientComplete(AuthenticationResponse response);

        void onClientCancelled();
    }
}
