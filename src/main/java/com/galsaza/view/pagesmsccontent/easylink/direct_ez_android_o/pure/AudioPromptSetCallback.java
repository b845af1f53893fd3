/*
 * Handles the reply to the request that sets a device's audio prompt mode, sent from
 * FragAlexaAudioPrompts. Both outcomes first hide the loading indicator shown for the fragment's
 * activity. A non-null response is logged and closes the activity after 2 seconds; a failure
 * closes it at once; a null response leaves the screen open.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.pure;

import android.text.TextUtils;
import android.util.Log;

import com.galsaza.app.WAApplication;

import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

class AudioPromptSetCallback extends EmptyResultCallback {
    /**
     * Uses the fragment's activity field for the loading indicator and getActivity for closing, so
     * closing is skipped once the fragment is detached.
     */
    final FragAlexaAudioPrompts prompts;

    AudioPromptSetCallback(FragAlexaAudioPrompts prompts) {
        super();
        this.prompts = prompts;
    }

    @Override
    public void onSuccess(Object data) {
        WAApplication.instance.showLoading(prompts.activity, false, null);

        HttpResponse httpResponse = (HttpResponse) data;
        if (httpResponse != null) {
            String result = httpResponse.body;
            Log.d("FragAlexaAudioPrompts", "setAudioPrompt onSuccess: " + result);
            if (TextUtils.equals("OK", result)) {
            }
            // Waits 2000 ms on an IO thread, then finishes on the main thread; the body is logged
            // but the close happens whatever it contains.
            new CompositeDisposable().add(Flowable.just(true)
                    .delay(2000, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean){
                            if (prompts.getActivity() != null) {
                                prompts.getActivity().finish();
                            }
                        }
                    }));
        }
    }

    @Override
    public void onFailure(Exception httpCommandException) {
        WAApplication.instance.showLoading(prompts.activity, false, null);
        Log.d("FragAlexaAudioPrompts", "setAudioPrompt onFailure: " + httpCommandException.getMessage());
        if (prompts.getActivity() != null) {
            prompts.getActivity().finish();
        }
    }
}
