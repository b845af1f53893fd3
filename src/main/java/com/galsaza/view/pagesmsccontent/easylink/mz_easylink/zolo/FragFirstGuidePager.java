/*
 * Renders one page of the first-run guide and, from the last page, starts the device-add flow. The
 * owner sets the page number with setPage before the view is built. initViews then picks the image
 * and hint text for that page, shows the button only for page numbers other than 1 and 2, and
 * themes it. A click emits an empty Intent through a short RxJava delay. StartDeviceAddConsumer
 * fills it in and starts LinkDeviceAddActivity on the main thread, and FinishActivityAction then
 * closes the host activity when the stream completes.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import config.ThemeColors;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class FragFirstGuidePager extends Fragment {
    private View rootView;
    private Button nextButton = null;
    private ImageView guideImage = null;
    private TextView hintText = null;

    /**
     * Page number counted from 1 and defaulting to 1. setPage assigns it before the view exists,
     * and onSaveInstanceState stores it so a recreated fragment can restore it.
     */
    private int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A saved page takes precedence, because a fragment recreated from saved state is a new
        // instance that never received the setPage call.
        if (savedInstanceState != null)
            page = savedInstanceState.getInt("page", page);
        rootView = inflater.inflate(R.layout.frag_first_guide_pager, container, false);
        initViews();
        setListeners();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }

    public void setPage(int page){
        this.page = page;
    }

    private void initViews(){
        nextButton = (Button)rootView.findViewById(R.id.next_btn);
        guideImage = (ImageView)rootView.findViewById(R.id.guide_pager_img);
        hintText = (TextView)rootView.findViewById(R.id.guide_pager_hint);
        nextButton.setText(SkinHelper.lookupString("adddevice_EXPERIENCE_NOW"));
        Drawable drawable = null;
        String text = "";
        // Pages 1 and 2 hide the button with INVISIBLE, which keeps its space in the layout. Every
        // other page number, including 3, shows it.
        if(page == 1){
            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0,
                    "lunch_hints_001");
            text = SkinHelper.lookupString("adddevice_lunch_hints_001");
            nextButton.setVisibility(View.INVISIBLE);
        }else if(page == 2){
            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0,
                    "lunch_hints_002");
            text = SkinHelper.lookupString("adddevice_lunch_hints_002");
            nextButton.setVisibility(View.INVISIBLE);
        }else{
            drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0,
                    "lunch_hints_003");
            text = SkinHelper.lookupString("adddevice_lunch_hints_003");
            nextButton.setVisibility(View.VISIBLE);
        }
        if(this.guideImage != null)
            this.guideImage.setImageDrawable(drawable);
        if(this.hintText != null)
            this.hintText.setText(text);


        // The button background is tinted with a normal/pressed color list and the text is themed;
        // both are applied only when the background drawable was found.
        Resources mResources = WAApplication.instance.getResources();
        Drawable btnDrawable = mResources.getDrawable(R.drawable.btn_background);
        Drawable mDrawable =  SkinHelper.mutateDrawable(btnDrawable);

        ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        if (csl != null)
            mDrawable = SkinHelper.tintDrawableWithList(mDrawable, csl);

        if(btnDrawable!=null && nextButton != null){
            nextButton.setBackground(mDrawable);

            nextButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    private void setListeners(){
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchDeviceAdd();
            }
        });
    }

    /**
     * Reads the Wi-Fi network state through ConnectivityManager and returns true only when it is
     * CONNECTED. The fragment must be attached, because the service is obtained from getActivity.
     */
    final boolean isWifiConnected() {
        ConnectivityManager conService = ((ConnectivityManager) this.getActivity().getSystemService(Service.CONNECTIVITY_SERVICE));
        return conService.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Emits one Intent after about 10 ms. observeOn delivers it on the main thread, where the
     * consumer starts the activity. doOnComplete then finishes the host activity captured at click
     * time, after that single item. The subscription is not kept, hence the CheckResult
     * suppression.
     */
    @SuppressLint("CheckResult")
    private void launchDeviceAdd(){
        Flowable.just(new Intent())
                .delay(10, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(FinishActivityAction.of(this.getActivity()))
                .subscribe(StartDeviceAddConsumer.of(this));
    }
}
