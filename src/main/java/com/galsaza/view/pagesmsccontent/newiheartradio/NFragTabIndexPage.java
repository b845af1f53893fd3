/*
 * The sign-up or log-in page for the radio service, and the page the settings screen shows after a
 * logout. Its two buttons each replace this page with the matching page in the container taken
 * from itemInfo. The view is built once and then reused. On that first build the page registers
 * the radio client with the service, guarded by a counter in shared preferences that is saved only
 * when registration succeeds. onCreate must run before onCreateView because the registration step
 * reads the application context stored there.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

public class NFragTabIndexPage extends IHeartRadioBase  {
    /**
     * The application context, taken in onCreate and used only to open shared preferences; it
     * lives as long as the app, not just the activity.
     */
    private Context appContext;

    private Button backButton;
    private TextView titleView;
    private Button moreButton;
    private Button signUpButton;
    private Button loginButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.appContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // cview comes from the base class; when it already exists, the inflation, listener binding
        // and registration check are all skipped.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_index_page, null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
            registerOnFirstRun();
        }

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragMenuContentCT.setFooterHidden(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    @TargetApi(16)
    public void initView() {
        View header = cview.findViewById(R.id.vheader);
        // View.setBackground needs API 16, which the TargetApi annotation declares for this
        // method.
        header.setBackground(null);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText("");

        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        moreButton.setVisibility(View.INVISIBLE);

        signUpButton = (Button) cview.findViewById(R.id.btn_sign_in);
        loginButton = (Button) cview.findViewById(R.id.btn_log_in);

        signUpButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Sign_Up"));
        loginButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Have_an_account__Log_in"));
    }

    @Override
    public void bindSlots() {
        // The back button's behaviour comes from the base class helper.
        bindSlotsForBackView(backButton);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next page is given this page's itemInfo so that it can navigate in the same
                // container.
                NFragTabSignUp fragment = new NFragTabSignUp();
                fragment.setItemInfo(itemInfo);
                FragmentNavigator.showFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, false);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NFragTabLoginRequestPage fragment = new NFragTabLoginRequestPage();
                fragment.setItemInfo(itemInfo);
                FragmentNavigator.showFragment(itemInfo.getFragmentActivity(), itemInfo.getFragId(), fragment, false);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    @Override
    protected boolean useBlurBackground() { return false; }

    @Override
    protected void updateBackground() {
        return;
    }

    // Registers the radio client once, on the first time this page is shown
    private void registerOnFirstRun() {
        // The file "index" holds the count under key "index". After the first successful
        // registration it stays at 1 for the app's stored data.
        SharedPreferences sp = this.appContext.getSharedPreferences("index", Context.MODE_PRIVATE);
        // Reads 0 when the file or key does not exist yet. Example: on a fresh install count is 0,
        // so registration runs, and success saves 1. On later runs the value 1 skips this block.
        int count = sp.getInt("index", 0);
        if (count == 0) {
            final SharedPreferences.Editor editor = sp.edit();
            // putInt only stages the value in the editor; nothing is stored until commit runs in
            // onSuccess.
            editor.putInt("index", count + 1);
            // The count is committed only once registration succeeds, so a failed registration
            // is tried again on a later run.
            IHeartRadioApi.registerRadioClient(new IHeartRadioApi.RadioClientCallback() {
                @Override
                public void onSuccess(com.galsaza.model.newiheartradio.IHeartRadioClientInfo status) {
                    // commit writes the value synchronously. Its boolean result is ignored.
                    editor.commit();
                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    }
}
