/*
 * Shows a WPS instruction page with a looping frame animation. The animation is started in
 * onResume, so it runs again each time the page comes back into view. Back returns the host
 * activity to the password step, and next moves it to the device configuration step.
 */
package com.galsaza.view.pagesmsccontent.doss;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.utils.animation.WpsAnimationUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragEasyLinkWPS_Doss extends FragEasyLinkBackBase
{
    
    private View rootView = null;
    private ImageView gifImage = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and reused; on later calls it is detached from any
        // previous parent before being returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_wpsgif_doss ,null);
        }else {
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }
        bindViews();
        setupListeners();
        initData();
        setupNavButtons(rootView);
        return rootView;
    }
    
    public void bindViews()
    {
        setPrevText(rootView, SkinHelper.lookupString("adddevice_BACK"));
        setNextText(rootView, SkinHelper.lookupString("adddevice_NEXT"));
        // bindViews runs from onCreateView, which comes before onResume uses this image view.
        gifImage = (ImageView)rootView.findViewById(R.id.img_WPS_gifpic);
        
    }
    
    public void setupListeners()
    {
        
    }
    
    public void initData()
    {
        clearState();
    }
    
    private void clearState()
    {
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        gifImage.setVisibility(View.VISIBLE);
        // Loop the WPS frame animation while the page is shown
        AnimationDrawable ad = WpsAnimationUtil.loadWpsFrames();
        if (ad != null && gifImage != null) {
            gifImage.setBackground(ad);
            ad.setOneShot(false);
            ad.start();
        }
    }
    
    @Override
    public void goBack()
    {
        super.goBack();
        LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity)getActivity();
        parentActivity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
    }
    
    @Override
    public void goNext()
    {
        super.goNext();
        LinkDeviceAddActivity parentActivity = (LinkDeviceAddActivity)getActivity();
        // Next skips straight to the device configuration step.
        parentActivity.showStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
    }
    
}
