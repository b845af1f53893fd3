/*
 * Failure screen of the add-device flow, shown with a timeout title and with the back and next
 * buttons hidden. Its two text links lead back into LinkDeviceAddActivity's steps: one to the
 * device settings step and one to the password step.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyNewLinkFailed extends FragEasyNewLinkBackBase {

    private View rootView = null;
    private TextView failedTitle = null, alternateWayText = null, retryText = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused; a reused view is detached from its previous parent before
        // it is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_new_link_failed, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        initViews();
        setListeners();
        initData();

        setupButtons(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private Resources resources = null;

    public void initViews() {
        resources = WAApplication.instance.getResources();
        failedTitle = (TextView) rootView.findViewById(R.id.txt_dev_add_failed);
        alternateWayText = (TextView) rootView.findViewById(R.id.vtxt_connect);
        retryText = (TextView) rootView.findViewById(R.id.vtxt_retry);
        failedTitle.setText(SkinHelper.lookupString("adddevice_UH_OH_"));
        retryText.setText(SkinHelper.lookupString("adddevice_Try_Again"));
        alternateWayText.setText(SkinHelper.lookupString("adddevice_Alternate_Way_to_Setup"));
        setPrevText(rootView, SkinHelper.lookupString("adddevice_Retry"));
        setNextText(rootView, SkinHelper.lookupString("adddevice_Next"));
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Wi_Fi_Setup_Timeout"));
        // Both bottom buttons are hidden, so the two text links are the on-screen ways forward.
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);
        setTitleVisible(rootView, true);
    }

    public void setListeners() {
        // Alternate setup goes back to the device settings step.
        alternateWayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_DEVICES_SETTING);
            }
        });

        // Retry goes back to the password step.
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_NEW_STEP_PWD);
            }
        });
    }

    public void initData() {
        applyTitleColor();
    }

    public void applyTitleColor() {
        // Called from initData after initViews has set the text, so the title is always drawn in
        // black.
        failedTitle.setTextColor(Color.BLACK);
    }

    @Override
    public void onPrevClicked() {
        // Both button handlers only call the base class; initViews hides the buttons anyway.
        super.onPrevClicked();
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
    }
}
