/*
 * Shows the first page of the add-device flow, a list of three device modes. Tapping a mode stores
 * that item in a static field of LinkDeviceAddActivity and moves the activity to the
 * password-input step. onCreateView inflates the layout only once and keeps it, then runs
 * initView, initListener and initTheme in that order. Going back from this page closes the whole
 * activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.easylink.SpeakerSelectAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragEasyLinkNewDeviceMode extends FragEasyLinkBackBase implements Observer {
    TextView titleText;
    private Resources resources = null;
    private View rootView = null;
    private ListView modeList = null;
    private SpeakerSelectAdapter deviceModeAdapter;
    private List<SpeakerSelectModeItem> modeItems = new ArrayList<SpeakerSelectModeItem>();
    private String[] modeLabels = null;
    private String[] modeSubtitles = null;
    private int[] modeValues = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView and reused when the view is recreated. The init
        // calls below still run every time, so they rebuild the items and the adapter and attach
        // the listener again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_device_mode, null);
        }
        initView();
        initListener();
        initTheme();
        initHeader(rootView);
        setBackVisible(rootView, false);
        setCloseVisible(rootView, true);
        return rootView;
    }

    public void initView() {
        // Static flag on LinkDeviceAddActivity that marks that the flow went through this page;
        // this fragment only sets it.
        LinkDeviceAddActivity.fromDeviceModePage = true;
        resources = WAApplication.instance.getResources();
        modeList = (ListView) rootView.findViewById(R.id.vlist);
        titleText = rootView.findViewById(R.id.vtxt1);
        // The items must be built before the adapter receives them below, and initModeItems reads
        // resources, set just above, for the background color.
        initModeItems();

        titleText.setText(SkinHelper.lookupString("adddevice_Please_select_your_device"));
        deviceModeAdapter = new SpeakerSelectAdapter(getActivity());
        deviceModeAdapter.setItems(modeItems);
        modeList.setAdapter(deviceModeAdapter);
    }

    /**
     * Adds three items with modes 1, 2 and 3 in that order, so list position 0 maps to mode 1. The
     * list is cleared first, so a second call through initView does not add duplicate items.
     */
    private void initModeItems() {
        if (modeItems == null)
            modeItems = new ArrayList<>();
        modeItems.clear();
        SpeakerSelectModeItem item = new SpeakerSelectModeItem();
        item.id_icon = ResourceHelper.getDrawableId("global_into");
        item.strContext = SkinHelper.lookupString("creative_device_3");
        item.color_bg = resources.getColor(R.color.black);
        item.mode = 1;
        modeItems.add(item);
        item = new SpeakerSelectModeItem();
        item.id_icon = ResourceHelper.getDrawableId("global_into");
        item.strContext = SkinHelper.lookupString("creative_device_2");
        item.color_bg = resources.getColor(R.color.black);
        item.mode = 2;
        modeItems.add(item);

        item = new SpeakerSelectModeItem();
        item.id_icon = ResourceHelper.getDrawableId("global_into");
        item.strContext = SkinHelper.lookupString("creative_device_1");
        item.color_bg = resources.getColor(R.color.black);
        item.mode = 3;
        modeItems.add(item);
    }


    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * Must run after initView, because it uses the adapter created there.
     */
    public void initListener() {

        deviceModeAdapter.setOnItemClickListener(new SpeakerSelectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (null != modeItems) {
                    // position indexes modeItems directly, so position 0 selects the mode 1 item.
                    // The choice is kept in a static field for later steps, and then the password
                    // step is shown.
                    LinkDeviceAddActivity.selectedSpeakerMode = modeItems.get(position);
                    ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
                }
            }
        });
    }

    public void initTheme() {
        updateTheme();
    }

    private void updateTheme() {
        applyTheme(rootView);
    }

    /**
     * Runs the base back handling first, then finishes the host activity if it is still attached,
     * which ends the add-device flow from this first page.
     */
    @Override
    public void goBack() {
        super.goBack();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void goNext() {
        super.goNext();
    }

}
