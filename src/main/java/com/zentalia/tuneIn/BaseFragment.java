package com.zentalia.tuneIn;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of the TuneIn pages: inflates the page's layout into rootView, then calls initView,
 * initData and initListener. pageIndex is the id of the container the page and the pages it opens
 * live in. Offers a loading dialog and toasts.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected int pageIndex;
    private ProgressDialog loadingDialog;

    public void setPageIndex(int page) {
        pageIndex = page;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The init steps run only after onCreateView, so rootView is already set when they look up
        // views.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed with the view so it is not left showing over a page that is
        // gone.
        hideLoading();
        super.onDestroyView();
    }

    /** Shows a modal loading dialog with message (none for null). */
    public void showLoading(String message) {
        if (getActivity() == null) {
            return;
        }
        // The one dialog is reused, so repeated calls only change its message.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
            // Not cancelable: only hideLoading closes it, and a back press leaves it showing.
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
