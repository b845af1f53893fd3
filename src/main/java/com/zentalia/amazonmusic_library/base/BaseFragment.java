package com.zentalia.amazonmusic_library.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the Prime Music pages: inflates the page's layout into rootView, then calls
 * initValues, initListener and initData. show and hide a loading dialog.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    private ProgressDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void initValues();

    protected abstract void initListener();

    protected abstract void initData();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false the fragment's container adds the view later; the container here
        // only supplies layout params.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // rootView is set before the init calls, so they can find views in it. Listeners are set
        // before data is loaded.
        initValues();
        initListener();
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes, so it does not stay up after the page is
        // gone.
        hide();
        super.onDestroyView();
    }

    /** Shows a modal loading dialog with message (none for null). */
    protected void show(String message) {
        // A fragment not attached to an activity has no window for a dialog, so nothing is shown.
        if (getActivity() == null) {
            return;
        }
        // One dialog is reused for every call, and the back key can dismiss it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    protected void hide() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
