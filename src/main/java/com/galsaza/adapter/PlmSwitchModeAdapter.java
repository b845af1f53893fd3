/*
 * Supplies play-medium switch rows to a list from a list of MenuSlideItem. Only switch-mode group
 * rows are built; getSwitchModeView inflates or reuses item_menu_slide_switchmode, shows the title
 * in upper case, and compares the row's mapped medium with the current and default medium from the
 * MenuSlideManager singleton. The row matching a non-default current medium is drawn at full
 * opacity with its selected icon and highlight color, and the other rows are dimmed to half
 * opacity. setItems must be called before the list queries the adapter.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.MenuSlideItem.EnumSlideGroup;
import com.galsaza.model.flags.SyncState;
import com.galsaza.model.menuslide.MenuSlideManager;

import java.util.List;

public class PlmSwitchModeAdapter extends BaseAdapter {
    List<MenuSlideItem> items;
    Context context;
    int selectedPosition = -1;

    class PlmViewHolder {
        public ImageView icon;

        public TextView title;

        public ImageView switchMode;
    }

    public PlmSwitchModeAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setItems(List<MenuSlideItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {

        // Throws if items is null, so setItems must run before the adapter is attached.
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {

        // One view type per EnumSlideGroup constant, so a recycled view always comes from the same
        // group's layout and the getTag cast in getSwitchModeView holds.
        return EnumSlideGroup.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        return items.get(position).slideGroup.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {

        // Separator rows cannot be clicked or selected.
        if (items != null
                && items.get(position).slideGroup == EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
            return false;
        }
        return super.isEnabled(position);
    }

    private void updateViewHolder(PlmViewHolder holder, MenuSlideItem item) {

        if (holder.icon != null) {
            holder.icon.setImageResource(item.iconID);
        }

        if (holder.title != null) {
            // Titles are upper-cased using the device's default locale.
            holder.title.setText(item.title.toUpperCase());
        }
    }

    private View getSwitchModeView(MenuSlideItem item, int position,
                                   View convertView, ViewGroup parent) {
        PlmViewHolder holder;

        if (null == convertView) {
            holder = new PlmViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_menu_slide_switchmode, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.switchMode = (ImageView) convertView
                    .findViewById(R.id.vswitchmode);
            convertView.setTag(holder);
        } else {
            holder = (PlmViewHolder) convertView.getTag();
        }

        updateViewHolder(holder, item);

        SyncState syncState = MenuSlideManager.getInstance()
                .getPlayMediumState();
        int currMedium = syncState.getValue();
        int defMedium = syncState.getDefaultValue();

        int nType = 0;
        int resId = 0;

        // map the source type to its play medium value and selected icon
        String type = item.type;
        // Each source type maps to a medium value and a selected icon; for example, when
        // plm_udisk's value 3 is the current medium and the default is different, the USB disk row
        // shows icon_menu_usb_p at full opacity.
        if (type.equals("plm_line-in")) {
            nType = 1;
            resId = R.drawable.icon_menu_interf_bp;
        } else if (type.equals("plm_bluetooth")) {
            nType = 2;
            resId = R.drawable.icon_menu_bt_p;
        } else if (type.equals("plm_udisk")) {
            nType = 3;
            resId = R.drawable.icon_menu_usb_p;
        } else if (type.equals("plm_tfcard")) {
            nType = 9998;
            resId = R.drawable.icon_menu_tf_pressed;
        } else if (type.equals("plm_optical")) {
            nType = 4;
            resId = R.drawable.icon_menu_interf_ap;
        }else if (type.equals("plm_rca")) {
            nType = 5;
            resId = R.drawable.icon_menu_rcaf;
        }else if (type.equals("plm_coaxial")) {
            nType = 6;
            resId = R.drawable.sourcemanage_sourcehome_037_selected;
        }else if (type.equals("plm_xlr")) {
            nType = 9;
            resId = R.drawable.sourcemanage_sourcehome_035_selected;
        }else if (type.equals("PLM_HDMI")) {
            nType = 10;
            resId = R.drawable.sourcemanage_sourcehome_043_selected;
        }else {
            // Unknown types take the default medium, which cannot match the current medium in the
            // branch where matching happens, so those rows always stay dimmed.
            nType = defMedium;
        }

        // While the default medium is active, every row is dimmed to 0.5 alpha and shows its
        // normal icon on the plm selector background.
        if (currMedium == defMedium) {
            convertView
                    .setBackgroundResource(R.drawable.select_icon_menu_choosed_plm);
            holder.icon.setImageResource(item.iconID);
            // Alpha is set in every branch because a recycled icon keeps the alpha of the row it
            // showed before.
            holder.icon.setAlpha(0.5f);
            holder.title.setTextColor(context.getResources().getColor(
                    R.color.menu_choosed_none));
            holder.switchMode.setVisibility(View.INVISIBLE);
        }
        else{
            // Only the row whose mapped medium equals the current one is restored to full opacity
            // with its selected icon and highlight color.
            if (currMedium == nType) {
                convertView.setBackgroundResource(R.drawable.icon_menu_choosed_none);
                holder.icon.setImageResource(resId);
                holder.icon.setAlpha(1f);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                holder.switchMode.setVisibility(View.VISIBLE);
            }
            else  {
                // Other rows are dimmed and reset to their normal icon and background, undoing a
                // highlight left on a recycled view.
                holder.icon.setAlpha(0.5f);
                convertView
                        .setBackgroundResource(R.drawable.select_icon_menu_choosed_plm);
                holder.icon.setImageResource(item.iconID);
                holder.title.setTextColor(context.getResources().getColor(
                        R.color.menu_choosed_none));
                holder.switchMode.setVisibility(View.INVISIBLE);
            }
        }

        holder.switchMode.setVisibility(View.INVISIBLE);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        MenuSlideItem item = items.get(position);
        if (item.slideGroup == EnumSlideGroup.TYPE_CONTENT_GROUP) {
        } else if (item.slideGroup == EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
            v = getSwitchModeView(item, position, convertView, parent);
        } else if (item.slideGroup == EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
        }

        return v;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }
}
