/*
 * Tidal page shown before a session is known. It offers a login button that opens the login page
 * and clears the back stack, plus a back button. When isReturningFromLogin is set at resume, the
 * content is hidden and the account service is asked for the user info of selectedUUID. The msg of
 * the answer then decides the route: replace the stack with the main page, replace it with the
 * login page, or show the empty view. A second loading runnable hides the indicator after 20
 * seconds if no answer comes.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tidal.TidalAccountService;
import com.galsaza.action.tidal.TidalSessionStore;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

public class FragTidalInit extends FragTidalBase {
    /**
     * When true at resume, this triggers one user-info load and is then reset to false.
     */
    public static boolean isReturningFromLogin = false;
    TextView tipText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The footer is hidden once the host activity has been created.
        FragMenuContentCT.setFooterHidden(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in cview and reused. View setup and listener binding therefore
        // run only on the first onCreateView.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_tidal_init, null);
            this.initView();
            this.bindSlots();
            this.initUtils();
        }
        return cview;
    }

    private Button backButton = null;
    private Button loginButton = null;
    private TextView titleText = null;
    private RelativeLayout contentLayout = null;
    private Resources resources = null;

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        contentLayout = (RelativeLayout) this.cview.findViewById(R.id.vcontentview);
        backButton = (Button) this.cview.findViewById(R.id.vback);
        tipText = (TextView) cview.findViewById(R.id.vtxt1);
        titleText = (TextView) this.cview.findViewById(R.id.vtitle);
        // The vmore view becomes the login button. It is made visible, labelled, and has its
        // background cleared after initPageView.
        loginButton = (Button) this.cview.findViewById(R.id.vmore);
        loginButton.setVisibility(View.VISIBLE);
        if (tipText != null) tipText.setText(SkinHelper.lookupString("tidal_Please_login_tidal_"));
        loginButton.setText(SkinHelper.formatTitle(SkinHelper.lookupString("tidal_Login")));
        this.initPageView(this.cview);
        loginButton.setBackground(null);
        titleText.setText(SkinHelper.lookupString("tidal_Please_login_tidal_").toUpperCase());
    }

    @Override
    public void bindSlots() {

        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                FragTiDalLogin frag = new FragTiDalLogin();
                // The login page is shown first and the back stack is cleared afterwards. The host
                // must be a MusicContentPagersActivity for the cast to work.
                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, false);
                ((MusicContentPagersActivity) getActivity()).clearBackStack();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack();
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    private Handler loadingHandler = new Handler();

    private void loadUserInfo() {
        String message = SkinHelper.lookupString("tidal_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, message);
        // Fallback that hides the loading indicator after 20000 ms. It stays queued even after an
        // answer arrives.
        loadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        TidalAccountService.getInstance().getUserInfo(selectedUUID, "Tidal", new TidalAccountService.UserInfoCallback() {
            @Override
            public void onSuccess(final TiDalGetUserInfoItem userInfo) {
                // Loading is hidden directly on the callback's thread. The navigation work is
                // posted to loadingHandler.
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (loadingHandler != null) loadingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The answer is dropped if the fragment is no longer attached to an
                        // activity.
                        if (getActivity() == null) return;
                        // The server answer is read from msg. "Auto_Define" means logged in: the
                        // info is saved and the fragment stack is replaced with the main page.
                        // A null result or message shows the content and the empty view.
                        if (userInfo == null || userInfo.msg == null) {
                            contentLayout.setVisibility(View.VISIBLE);
                            showEmptyView(true);
                            return;
                        }
                        if (userInfo.msg.equals("Auto_Define")) {
                            // save user info
                            TidalSessionStore.getInstance().saveUserInfo(selectedUUID, userInfo);
                            if (userInfo != null) {
                                FragTiDalMain frag = new FragTiDalMain();
                                frag.setUserInfo(userInfo);
                                FragmentNavigator.clearFragments(getActivity());
                                // Tabs are reset only outside alarm mode. The fragment stack is
                                // cleared in both modes.
                                if (!bAlarmMode) FragmentNavigator.resetTabs(getActivity());
                                FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, false);
                            }
                        } else if (userInfo.msg.equals("not login")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            FragTiDalLogin frag = new FragTiDalLogin();
                            FragmentNavigator.clearFragments(getActivity());
                            if (!bAlarmMode) FragmentNavigator.resetTabs(getActivity());
                            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, false);

                        } else if (userInfo.msg.equals("action timeout")) {
                            FragTiDalLogin frag = new FragTiDalLogin();
                            FragmentNavigator.clearFragments(getActivity());
                            if (!bAlarmMode) FragmentNavigator.resetTabs(getActivity());
                            FragmentNavigator.showFragment(getActivity(), R.id.vfrag, frag, false);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                if (loadingHandler != null) loadingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The failure path also stops if the activity is gone or destroyed, and
                        // only then shows the content with the empty view.
                        if (getActivity() == null) return;
                        if (getActivity().isDestroyed()) return;
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        contentLayout.setVisibility(View.VISIBLE);
                        showEmptyView(true);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Content stays hidden while the load runs. Clearing the flag after starting the load
        // means later resumes only show the content.
        if (isReturningFromLogin) {
            contentLayout.setVisibility(View.GONE);
            this.loadUserInfo();
            isReturningFromLogin = false;
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }

    }
}
