/*
 * Shows a setup-complete page with two exits: a next button that swaps in the Alexa options page,
 * and a dashboard button that leaves. onCreateView inflates the layout once and keeps it, then
 * runs initViews, bindListeners and setup on every call. initViews must come first because the
 * listeners are attached to the buttons it looks up. Label text comes from SkinHelper lookups, and
 * the background comes from a drawable looked up by name. The dashboard path depends on fromPager
 * and on the hosting activity's type.
 */
package com.galsaza.view.pagesmsccontent.amazon.fabriq;

import com.zalsabex.ResourceHelper;
import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaOption;

public class FragAmazonAlexaFabriqCompletion extends Fragment {

    TextView titleText;

    TextView subtitleText;
    /**
     * The rootView is the basic view of the Fragment
     */
    private View rootView = null;

    /**
     * The resources is used to get the resource files
     */
    private Resources resources = null;

    /**
     * The layout that carries the skin background
     */
    private RelativeLayout container = null;

    /**
     * The "Go to:" label
     */
    private TextView gotoText = null;
    /**
     * The nextButton opens the Alexa options page
     */
    private Button nextButton = null;
    /**
     * The dashboardButton leaves this page
     */
    private Button dashboardButton = null;

    /**
     * Chooses the dashboard path: when true, the activity is finished and AlbumInfoObservable is
     * asked to slide to the device list; when false, a pager host shows its right page instead.
     */
    private boolean fromPager = false;

    public boolean getFromPager() {
        return fromPager;
    }

    private Handler handler = new Handler();

    public FragAmazonAlexaFabriqCompletion() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /**
         * Inflate the rootView only once and reuse it.
         */
        if (rootView == null) {
            // Inflated without a parent, so the layout is not attached here; later calls return
            // this same view.
            rootView = inflater.inflate(R.layout.frag_amazon_alexa_fabriq_completion, null);
        }

        initViews();
        bindListeners();
        setup();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initViews() {
        resources = WAApplication.instance.getResources();

        container = (RelativeLayout) rootView.findViewById(R.id.rl_container);
        titleText = (TextView) rootView.findViewById(R.id.vtxt0);
        subtitleText = (TextView) rootView.findViewById(R.id.vtxt1);
        if (titleText != null) {
            titleText.setText(SkinHelper.lookupString("CONGRATULATIONS"));
        }
        if (subtitleText != null) {
            subtitleText.setText(SkinHelper.lookupString("Your speaker is ready!"));
        }
        // Only an id above zero is applied; any other result leaves the layout's own background in
        // place.
        int resid = ResourceHelper.getDrawableId("sourcemanage_alexa_bg");
        if (resid > 0) {
            container.setBackgroundResource(resid);
        }
        gotoText = (TextView) rootView.findViewById(R.id.tv_goto);
        // Upper-cased with a trailing space, so a lookup giving "Go to:" shows as "GO TO: ".
        gotoText.setText(SkinHelper.lookupString("Go to:").toUpperCase() + " ");
        nextButton = (Button) rootView.findViewById(R.id.vbtn1);
        nextButton.setText(SkinHelper.lookupString("alexa_Next"));
        dashboardButton = (Button) rootView.findViewById(R.id.vbtn2);
        dashboardButton.setText(SkinHelper.lookupString("DASHBOARD"));
    }

    public void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragAmazonAlexaOption fragOption = new FragAmazonAlexaOption();
                // Replaces the page in the container whose id is dataInfo.frameId, so dataInfo
                // must be set before this button is clicked.
                FragmentHelper.switchFragment(getActivity(), dataInfo.frameId, fragOption, false);
            }
        });
        if (dashboardButton != null) {
            dashboardButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click that arrives after the fragment has left its activity does nothing.
                    if (getActivity() != null) {
                        if (getFromPager()) {
                            getActivity().finish();
                            AlbumInfoObservable.getInstance().slideToDeviceList();
                        } else {
                            // Outside the pager flow, a MusicContentPagersActivity host keeps
                            // running and shows its right page; any other host is finished.
                            if (getActivity() instanceof MusicContentPagersActivity)
                                ((MusicContentPagersActivity)getActivity()).showRightPage(true);
                            else getActivity().finish();
                        }
                    }
                }
            });
        }
    }

    public void setup() {
        setupExtras();
    }

    private void setupExtras() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts null; only its frameId is read, by the next button's click handler.
     */
    DataInfo dataInfo = null;


}
