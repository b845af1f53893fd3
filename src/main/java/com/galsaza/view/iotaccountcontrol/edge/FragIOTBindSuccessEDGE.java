/*
 * Shows the binding success screen and then, after two seconds, moves on in one of two ways. If
 * AccountLoginActivity reports it came from easylink, it opens the instruction helper fragment;
 * otherwise it finishes the activity. A timed loading indicator is shown alongside and hidden
 * again when the view is destroyed.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FragIOTBindSuccessEDGE extends FragDirectLinkBase {
    private View rootView = null;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Disposable delayDisposable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_success, null);

            loadEntries();
            setListeners();
            onViewReady();
        }
        return rootView;
    }

    public void loadEntries() {
        setTitleText(rootView, SkinHelper.lookupString("ALMOST DONE"));
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
    }

    public void setListeners() {
    }

    public void onViewReady() {


        showSuccessState();

        // The indicator is requested for at most 5000 ms, which is longer than the 2000 ms delay
        // before navigation below.
        WAApplication.instance.showLoadingTimed(getActivity(), 5000, null);

        // The 2-second delay runs off the main thread and is observed back on it. The subscription
        // is kept and disposed in onDestroy, so it does not fire once the fragment is gone.
        if (getActivity() != null) {
            delayDisposable = Flowable.just(true)
                    .delay(2000, TimeUnit.MILLISECONDS, Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(done -> openHelperOrFinish());
        }


    }

    final void openHelperOrFinish() {
        // Runs on the main thread through observeOn and casts the host to AccountLoginActivity, so
        // it relies on the fragment still being attached when the delay ends.
        if (((AccountLoginActivity) getActivity()).isFromEasylink()) {
            ((AccountLoginActivity) getActivity()).showFragment("iot instruction helper", true);
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the loading indicator when the view is torn down, so it does not outlive this
        // screen if navigation happens before its 5000 ms run out.
        WAApplication.instance.showLoading(getActivity(), false, null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (delayDisposable != null) {
            delayDisposable.dispose();
        }
        super.onDestroy();
    }

    private void showSuccessState() {
        applyTheme(rootView);
    }
}
