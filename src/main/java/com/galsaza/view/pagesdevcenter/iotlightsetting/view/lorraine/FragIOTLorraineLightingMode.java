/*
 * Shows a grid of lighting-mode icons for the device picked earlier. bindViews finds that device
 * in DeviceRegistry by the uuid of WAApplication.instance.tempDevice. Only when the device is
 * found does it bind the header, title and back button and fill a three-column RecyclerView. The
 * adapter draws one skin icon for each mode name. initListeners and applyThemeColors skip views
 * that were left null, and the grid items have no click handling.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.view.lorraine;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerBase;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragIOTLorraineLightingMode extends FragSpeakerBase {
    private DeviceItem device = null;
    private Button backButton;
    private TextView titleText;
    private View header;
    private RecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and reused; a reused root is detached from its old parent so
        // it can be added to the new container.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_iot_light_lighting_mode, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        bindViews();
        initListeners();
        setupTheme();
        return rootView;
    }

    public void bindViews() {
        // WAApplication.instance.tempDevice must be non-null before this page is built, because
        // its uuid is read directly.
        device = DeviceRegistry.getInstance().findDevice(WAApplication.instance.tempDevice.uuid);
        // When the device is missing, header, title and back button stay null, so no back-button
        // listener is set later.
        if (device != null) {
            header = rootView.findViewById(R.id.vheader);
            titleText = (TextView) rootView.findViewById(R.id.vtitle);
            backButton = (Button) rootView.findViewById(R.id.vback);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
            // The grid is three columns wide and scrolls vertically, so the eight mode names fill
            // rows of 3, 3 and 2.
            GridLayoutManager manager = new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
            ModeAdapter adapter = new ModeAdapter();
            // The mode names are set before setAdapter, because setModeNames does not tell the
            // adapter the data changed.
            adapter.setModeNames(getModeNames());
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);

            titleText.setText(SkinHelper.lookupString("GENERAL LIGHT"));
        }
    }

    /**
     * These strings are skin image names, not display text. Their order is the grid order, left to
     * right and then top to bottom.
     */
    private List<String> getModeNames() {
        List<String> list = new ArrayList<>();
        list.add("iot_light_learningmode");
        list.add("iot_light_readingmode");
        list.add("iot_light_leisuremode");
        list.add("iot_light_sleepmode");
        list.add("iot_light_rhythmmode");
        list.add("iot_light_yogamode");
        list.add("iot_light_gamemode");
        list.add("iot_light_moviemode");

        return list;
    }

    public void initListeners() {
        // When the device was not found, backButton was never bound, so the method returns without
        // setting a listener.
        if (backButton == null) {
            return;
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        }
        );

    }

    public void setupTheme() {
        applyTheme();
    }

    private void applyTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        if (header!=null) {
            header.setBackgroundColor(ThemeColors.headerBgColor);
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeColors.headerTextColor);
        }

        // The tinted icon is built even when backButton is null; in that case the check below
        // discards it.
        Drawable menuDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable dmutate = SkinHelper.mutateDrawable(menuDrawable);
        ColorStateList menuList = SkinHelper.createPressedColorList(ThemeColors.headerTextColor, ThemeColors.pressedColor);
        Drawable tCompatDrawable1 = SkinHelper.tintDrawableWithList(dmutate, menuList);
        if (tCompatDrawable1 != null && backButton != null) {
            backButton.setBackground(tCompatDrawable1);
        }
    }

    /**
     * The holder keeps only the mode icon from each item layout.
     */
    private class ModeViewHolder extends RecyclerView.ViewHolder {
        private ImageView modeIcon;

        public ModeViewHolder(View itemView) {
            super(itemView);
            modeIcon = (ImageView) itemView.findViewById(R.id.img_mode);
        }
    }

    private class ModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> modeNames;

        public void setModeNames(List<String> modeNames) {
            // The list reference is stored as is, with no copy.
            this.modeNames = modeNames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.frag_iot_light_lightmode_item, parent, false);
            ModeViewHolder vh = new ModeViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ModeViewHolder vh = (ModeViewHolder) holder;

            // The position indexes modeNames directly; for example, position 4 resolves the
            // "iot_light_rhythmmode" image. A null result clears the icon.
            Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, modeNames.get(position));
            vh.modeIcon.setImageDrawable(drawable);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items, so an adapter with no names shows an empty grid.
            return modeNames == null ? 0 : modeNames.size();
        }
    }

}
