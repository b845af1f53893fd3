/*
 * Shows a list of selectable speaker models built from skin string and image arrays, and lets the
 * user continue once one is picked. onCreateView inflates the layout once and reuses it. It then
 * calls initViews to load the devices and bind the adapter, setListeners to wire the Continue
 * button and the adapter's check callback, and initStyle to theme the page. The chosen row index
 * is kept in the shared static LinkDeviceAddActivity.stepCounter, which is reset to -1 on each
 * load, and Continue stays disabled until a check sets it. goNext swaps in
 * FragEasyLinkNewZoloDevice, and goBack finishes the host activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragEasyLinkNewZoloSelect extends FragEasyLinkBackBase {
    private DeviceListAdapter adapter;
    private ListView listView;
    private List<DeviceInfo> devices;
    private Button readyButton;

    private View rootView = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only on the first call and kept in rootView, so later calls rebind
        // listeners and styling to the same view tree. initViews must run before setListeners,
        // because setListeners uses readyButton and adapter, which initViews assigns.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_link_zolo_select, null);
        }
        initViews();
        setListeners();
        initStyle();
        setupNavButtons(rootView);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_Add_Device").toUpperCase());
        setNextVisible(rootView, false);
        return rootView;
    }


    public void initViews(){
        this.loadDevices();
        this.readyButton = rootView.findViewById(R.id.btn_ready);
        this.listView = rootView.findViewById(R.id.dev_list);
        // The adapter is built over the devices list that loadDevices has just filled, so the
        // list's order defines the positions reported by the check callback.
        this.adapter = new DeviceListAdapter(this.devices, getActivity());
        this.listView.setAdapter(this.adapter);
        // Continue starts disabled on every view creation, matching the -1 selection set by
        // loadDevices.
        this.readyButton.setEnabled(false);
        this.readyButton.setText(SkinHelper.lookupString("adddevice_Continue"));
    }

    private void loadDevices(){
        // Resets the shared selection to -1, meaning none, so no model counts as chosen until the
        // user checks a row on this visit.
        LinkDeviceAddActivity.stepCounter = -1;
        this.devices = new ArrayList<DeviceInfo>();
        String[] array = SkinHelper.getStringArray("zolo_speaker_name_array");
        String[] imgKeys = SkinHelper.getStringArray("zolo_speaker_img_array");
        DeviceInfo di = null;
        Drawable nDrawable = null;
        Drawable sDrawable = null;
        // Names and image keys are paired by index, so imgKeys needs at least as many entries as
        // array. For each name the normal image comes from the skin, and the checked image is a
        // copy tinted with the highlight color, or null when no normal image is found.
        for(int i=0;i<array.length;i++){
            di = new DeviceInfo();
            di.setName(SkinHelper.lookupString(array[i]));

            nDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0,
                    imgKeys[i]);
            sDrawable = null;
            if (nDrawable != null)
                sDrawable = SkinHelper.tintDrawable(WAApplication.instance, nDrawable, ThemeColors.highlightColor);
            di.setNormalImage(nDrawable);
            di.setCheckedImage(sDrawable);

            this.devices.add(di);
        }
    }

    public void setListeners(){


        this.readyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        // The adapter reports the checked row position. Storing it in stepCounter records the
        // selected model for later steps, and any value other than -1 enables Continue.
        this.adapter.setCheckListener(new DeviceListAdapter.OnItemCheckedListener() {

            @Override
            public void onItemChecked(int position) {
                LinkDeviceAddActivity.stepCounter = position;
                if (LinkDeviceAddActivity.stepCounter != -1) {
                    readyButton.setEnabled(true);

                    Resources mResources = WAApplication.instance.getResources();
                    Drawable drawable = mResources.getDrawable(R.drawable.btn_background);
                    Drawable mDrawable = SkinHelper.mutateDrawable(drawable);

                    // Builds a normal/pressed color list and tints the button background with it,
                    // replacing the look set by applyTheme; if the list is null, the untinted
                    // background is used.
                    ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
                    if (csl != null)
                        mDrawable = SkinHelper.tintDrawableWithList(mDrawable, csl);


                    if (drawable != null && readyButton != null) {
                        readyButton.setBackground(mDrawable);
                        readyButton.setTextColor(ThemeColors.buttonTextColor);
                    }
                }
            }
        });
    }

    public void initStyle(){
        applyTheme();
    }

    private void applyTheme(){
        Resources mResources = WAApplication.instance.getResources();
        Drawable drawable = mResources.getDrawable(R.drawable.btn_background);
        Drawable mDrawable = SkinHelper.mutateDrawable(drawable);

        // Before any row is checked, the background is tinted with the pressed color for both
        // states; the check listener later replaces it with the normal/pressed list.
        ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.buttonPressedColor, ThemeColors.buttonPressedColor);
        if (csl != null)
            mDrawable = SkinHelper.tintDrawableWithList(mDrawable, csl);


        if (drawable != null && readyButton != null) {
            readyButton.setBackground(mDrawable);
            readyButton.setTextColor(ThemeColors.buttonTextColor);
        }

        // Themes the page background and, when the layout contains it, the bottom step bar.
        rootView.setBackgroundColor(ThemeColors.pageBackgroundColor);
        View bt = rootView.findViewById(R.id.easy_link_step_btm);
        if (bt != null){
            bt.setBackgroundColor(ThemeColors.bottomBarColor);
        }
    }

    @Override
    public void goBack(){
        // The base class handles back first; then the host activity is finished if the fragment is
        // still attached.
        super.goBack();
        if (getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void goNext(){
        super.goNext();
        // getActivity is null once the fragment is detached, so navigation is skipped then. The
        // cast requires the host to be a LinkDeviceAddActivity.
        if (getActivity() != null){
            FragEasyLinkNewZoloDevice fragment = new FragEasyLinkNewZoloDevice();
            ((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
        }
    }
}
