/*
 * Builds the rows of a slide menu from a list of MenuSlideItem, one row per position. getView
 * sends content-group rows to getContentView, which inflates or reuses the
 * item_audiopro_menu_slide layout and binds the icon through a view holder kept in the view's tag.
 * It then swaps in a highlighted icon when the row's position equals selectedPosition. setItems
 * must be called before the list asks for rows, and setSelectedPosition only changes what the next
 * rebuild of the rows draws.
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

import java.util.List;

public class AudioProMenuAdapter extends BaseAdapter {
    List<MenuSlideItem> items;
    Context context;
    /**
     * -1 means no row is highlighted, since list positions start at 0.
     */
    int selectedPosition = -1;

    class AudioProViewHolder {
        public ImageView icon;

        public TextView title;
    }

    public AudioProMenuAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setItems(List<MenuSlideItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {

        // Throws if setItems has not been called or was given null, so items must be set before
        // the adapter is attached to a list.
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns the position itself rather than the MenuSlideItem, so callers get an Integer
        // equal to position.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public int getViewTypeCount() {

        // One view type per EnumSlideGroup constant, matching the ordinals from getItemViewType,
        // so a recycled view is only handed back for a row of the same group.
        return EnumSlideGroup.values().length;
    }

    @Override
    public int getItemViewType(int position) {

        return items.get(position).slideGroup.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {

        // Separator rows cannot be clicked or selected; other rows defer to BaseAdapter.
        if (items != null
                && items.get(position).slideGroup == EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
            return false;
        }
        return super.isEnabled(position);
    }

    private void updateViewHolder(AudioProViewHolder holder,
                                   MenuSlideItem item) {

        // The null checks let a holder with unassigned views pass; getContentView only looks up
        // the icon, so no title is set on these rows.
        if (holder.icon != null) {
            holder.icon.setImageResource(item.iconID);
        }

        if (holder.title != null) {
            holder.title.setText(item.title);
        }
    }

    private View getContentView(MenuSlideItem item, int position,
                                View convertView, ViewGroup parent) {
        AudioProViewHolder holder;

        // A fresh view gets a new holder stored in its tag; a recycled view reuses that holder,
        // and the cast holds because recycling is keyed by view type.
        if (null == convertView) {
            holder = new AudioProViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_audiopro_menu_slide, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);



            convertView.setTag(holder);
        } else {
            holder = (AudioProViewHolder) convertView.getTag();
        }

        updateViewHolder(holder, item);

        // The selected row swaps in a highlighted icon chosen by item.type, and a type not listed
        // keeps the icon set by updateViewHolder; for example, a selected row of type "pandora"
        // shows icon_menu_pandora_pressed.
        if (selectedPosition == position) {
            String type = item.type;

            if (type.equals("favorite")) {
                holder.icon
                        .setImageResource(R.drawable.icon_menu_favorite_pressed);
            } else if (type.equals("music")) {
                holder.icon.setImageResource(R.drawable.icon_my_music_p);
            } else if (type.equals("search")) {
                holder.icon.setImageResource(R.drawable.icon_menu_search);
            } else if (type.equals("douban")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_007_selected);
            } else if (type.equals("pandora")) {
                holder.icon.setImageResource(R.drawable.icon_menu_pandora_pressed);
            } else if (type.equals("TuneIn")) {
                holder.icon.setImageResource(R.drawable.icon_menu_tune_pressed);
            } else if (type.equals("Ximalaya")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_009_selected);
            } else if (type.equals("spotify")) {
                holder.icon.setImageResource(R.drawable.icon_menu_spotify_pressed);
            } else if (type.equals("light_ctrl")) {
                holder.icon.setImageResource(R.drawable.icon_menu_lightctrl_pressed);
            } else if (type.equals("IHeartRadio")) {
                holder.icon.setImageResource(R.drawable.icon_menu_iheartradio_p);
            } else if (type.equals("Qingtingfm")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_011_selected);
            } else if (type.equals("tfcard")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_home_004_selected);
            }else if (type.equals("downloaded")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_home_005_selected);
            } else if (type.equals("QQPlayer")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_012_selected);
            }else if (type.equals("TiDal")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_013_selected);
            }else if (type.equals("Rhapsody")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_016_selected);
            }else if (type.equals("deezer")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_024_selected);
            }else if (type.equals("Qobuz")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_022_selected);
            }

            // Checked outside the chain above, but the type strings are distinct, so only an
            // Amazon row changes here.
            if (type.equals("Amazon")) {
                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_023_selected);
            }
        } else {
            // Unselected rows go back to their normal icon, clearing a highlighted icon a recycled
            // view may still show.
            holder.icon.setImageResource(item.iconID);
        }

        return convertView;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only content-group rows are bound; rows of the other groups return the recycled view as
        // it is, or a fresh unbound layout when there is none.
        View v = convertView;
        MenuSlideItem item = items.get(position);
        if (item.slideGroup == EnumSlideGroup.TYPE_CONTENT_GROUP) {
            v = getContentView(item, position, convertView, parent);
        } else if (item.slideGroup == EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
        } else if (item.slideGroup == EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
        }

        if (v == null) {
            v = LayoutInflater.from(context).inflate(
                    R.layout.item_audiopro_menu_slide, null);
        }

        return v;
    }


    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
