/*
 * Shows AlexaSettingItem rows in a RecyclerView using two layouts. getItemViewType maps item type
 * 2 to the switch layout (view type 1) and every other type to the language layout (view type 0).
 * onCreateViewHolder inflates the layout for that view type, and onBindViewHolder fills the row
 * according to its holder class. Row taps go through SettingItemClickListener or
 * SwitchRowClickListener, which read itemClickListener when the tap happens. A user toggle of the
 * switch updates the item and then notifies switchListener. setItems only swaps the list, so the
 * caller has to notify the RecyclerView afterwards.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.alexa.AlexaSettingItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class AlexaSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    LayoutInflater inflater;
    /**
     * Starts as an empty list so the adapter can be shown before setItems. getItemCount also
     * covers a null list.
     */
    List<AlexaSettingItem> items = new ArrayList<>();

    public AlexaSettingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void setItems(List<AlexaSettingItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // The values 0 and 1 must match what getItemViewType returns. Any other value would give a
        // null holder, but getItemViewType never returns one.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_alexa_setting_lan, parent, false);
            holder = new LanViewHolder(view);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_alexa_setting_other, parent, false);
            holder = new SwitchViewHolder(view);
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final AlexaSettingItem item = items.get(position);
        if (holder instanceof LanViewHolder) {
            LanViewHolder viewHolder = (LanViewHolder) holder;
            viewHolder.chooseLanText.setText(item.getTitle());
            viewHolder.currentLanText.setText(item.getDesc());
            viewHolder.chooseLanText.setTextColor(ThemeColors.settingTitleColor);
            viewHolder.currentLanText.setTextColor(ThemeColors.settingTitleColor);
            // The position and item are fixed when the row is bound.
            viewHolder.root.setOnClickListener(SettingItemClickListener.create(this, position, item));
        } else if (holder instanceof SwitchViewHolder) {
            SwitchViewHolder viewHolder = (SwitchViewHolder) holder;
            // The cast requires the inner layout's parent to be a LinearLayout. This same params
            // object is then set on the row root at the end of this block.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.layout.getLayoutParams();
            if (item.isbVisible()) {
                viewHolder.layout.setVisibility(View.VISIBLE);
                // A visible row gets the width_60 height and full width. A hidden row is sized 0
                // by 0 and is GONE, so it takes no space in the list.
                params.height = (int) context.getResources().getDimension(R.dimen.width_60);
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }else{
                viewHolder.layout.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            viewHolder.rootView.setLayoutParams(params);
            viewHolder.titleView.setText(item.getTitle());
            viewHolder.descView.setText(item.getDesc());
            viewHolder.titleView.setTextColor(ThemeColors.settingTitleColor);
            viewHolder.descView.setTextColor(ThemeColors.settingDescColor);
            // The track drawable is looked up by name in the skin resources. It is tinted with a
            // checked-state list built from accentColor and secondaryAccentColor. If the lookup or
            // the tint gives null, the switch keeps its current track.
            Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_switch_track");
            ColorStateList track = SkinHelper.createCheckedColorList(ThemeColors.accentColor, ThemeColors.secondaryAccentColor);
            if (track != null)
                drawable = SkinHelper.tintDrawableWithList(drawable, track);
            if (drawable != null)
                viewHolder.toggle.setTrackDrawable(drawable);
            // On a recycled holder, this runs while the previous bind's listener is still
            // attached. That listener ignores the change because the switch is not pressed.
            viewHolder.toggle.setChecked(item.isInChecked());
            viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // only react to user taps, not to programmatic changes
                    if (buttonView.isPressed()) {
                        // The item is updated before switchListener runs, so the listener sees the
                        // new state.
                        item.setInChecked(isChecked);
                        if (switchListener != null) {
                            switchListener.onSwitchChanged(position, item);
                        }
                    }
                }
            });
            // This row tap is forwarded only while item.isInEnable() is true. The switch itself
            // still reacts to touches.
            viewHolder.rootView.setOnClickListener(SwitchRowClickListener.create(this, item, position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Item type 1 maps to view type 0 and type 2 to view type 1. Any other type falls back to
        // view type 0, the language layout.
        AlexaSettingItem item = items.get(position);
        if (item.getType() == 1) {
            return 0;
        } else if (item.getType() == 2)
            return 1;
        return 0;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class SwitchViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView titleView;
        private TextView descView;
        private Switch toggle;
        /**
         * This inner layout is the view that is shown or hidden for each item.
         */
        RelativeLayout layout;

        public SwitchViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            layout = (RelativeLayout) rootView.findViewById(R.id.layout_1);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            descView = (TextView) rootView.findViewById(R.id.tv_desc);
            toggle = (Switch) rootView.findViewById(R.id.switch_onoff);
        }

    }

    public static class LanViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView chooseLanText;
        AutofitTextView currentLanText;
        ImageView moreIcon;

        public LanViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            chooseLanText = (TextView) itemView.findViewById(R.id.choose_lan_txt);
            currentLanText = (AutofitTextView) itemView.findViewById(R.id.curr_lan);
            moreIcon = (ImageView) itemView.findViewById(R.id.iv_more);
        }

    }

    private SwitchChangeListener switchListener;
    /**
     * Package-private so the two click listener classes in this package can read it when a tap
     * happens.
     */
    SettingClickListener itemClickListener;

    public void setSwitchListener(SwitchChangeListener switchListener) {
        this.switchListener = switchListener;
    }

    public void setItemClickListener(SettingClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface SwitchChangeListener {
        void onSwitchChanged(int position, AlexaSettingItem item);
    }

    public interface SettingClickListener {
        void onItemClick(int position, AlexaSettingItem item);
    }
}
