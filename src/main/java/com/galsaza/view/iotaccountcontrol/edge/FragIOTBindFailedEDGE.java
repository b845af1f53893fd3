/*
 * Shows the device-binding failure screen with retry and skip actions, under an 'ALMOST DONE'
 * header with the previous and next controls hidden. The view is inflated once. loadEntries must
 * run before setListeners because it looks up the buttons that receive the listeners, and the
 * theme is applied last.
 */
package com.galsaza.view.iotaccountcontrol.edge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.iotaccountcontrol.AccountLoginActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

public class FragIOTBindFailedEDGE extends FragDirectLinkBase {
    private View rootView = null;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Button retryButton;
    private Button skipButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_iot_add_failed, null);

            loadEntries();
            setListeners();
            setupViews();
        }
        return rootView;
    }

    public void loadEntries() {
        setTitleText(rootView, SkinHelper.lookupString("ALMOST DONE"));
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);

        retryButton = rootView.findViewById(R.id.btn_retry);
        skipButton = rootView.findViewById(R.id.btn_skip);
    }

    public void setListeners() {
        // Skip asks AccountLoginActivity to close, leaving the binding flow.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AccountLoginActivity) getActivity()).closeActivity();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry pops the top back-stack entry, returning to whichever fragment was added
                // before this one rather than starting registration itself.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    public void setupViews() {


        showFailedState();
    }

    private void showFailedState() {
        applyTheme(rootView);
    }
}
