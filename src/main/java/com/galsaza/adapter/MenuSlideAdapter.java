/*
 * Builds the rows of a slide menu from a list of MenuSlideItem, choosing a layout by the item's
 * group: content rows, play-medium switch rows, and separator rows, which coming-soon rows share.
 * Content rows highlight the row at selectedPosition, set by the caller, using an icon from
 * getIconResource and a background tinted with ThemeColors.themeColor. Switch rows instead read
 * the current and default play medium from the MenuSlideManager singleton and highlight the row
 * whose source maps to the current medium. Clicks on content and switch rows are forwarded to the
 * OnItemClickListener with the row's position and item.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.MenuSlideItem.EnumSlideGroup;
import com.galsaza.model.flags.SyncState;
import com.galsaza.model.menuslide.MenuSlideManager;

import config.ThemeColors;

import java.util.List;

public class MenuSlideAdapter extends BaseAdapter {
    List<MenuSlideItem> items;
    Context context;
    /**
     * -1 means no content row is highlighted.
     */
    int selectedPosition = -1;
    /**
     * Null until setOnItemClickListener is called; clicks made before then are dropped.
     */
    OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, MenuSlideItem item);
    }

    class MenuSlideViewHolder {
        public ImageView icon;
        public TextView title;
        public ImageView switchMode;
        RelativeLayout layout;
    }

    public MenuSlideAdapter(Context context) {
        this.context = context;

    }

    public void setItems(List<MenuSlideItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the adapter can be attached before setItems runs.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MenuSlideItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per EnumSlideGroup constant gives each group its own recycle pool; the
        // getTag casts and layout lookups in the row builders depend on a recycled view coming
        // from the same group's layout.
        return EnumSlideGroup.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // With no items, or with a null group, the separator type is reported, which keeps the
        // value inside the range given by getViewTypeCount.
        if (items == null || items.size() == 0) {
            return EnumSlideGroup.TYPE_SEPERATOR_GROUP.ordinal();
        }

        EnumSlideGroup type = items.get(position).slideGroup;

        if (type == null) {
            type = EnumSlideGroup.TYPE_SEPERATOR_GROUP;
        }
        return type.ordinal();
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator rows cannot be clicked or selected; coming-soon rows are left enabled here.
        if (items != null && items.get(position).slideGroup == EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
            return false;
        }
        return super.isEnabled(position);
    }

    private void updateViewHolder(MenuSlideViewHolder holder, final MenuSlideItem item) {
        // Separator holders have no views, so both checks let them pass without doing anything.
        if (holder.icon != null) {
            holder.icon.setImageResource(item.iconID);
        }

        if (holder.title != null) {
            holder.title.setText(item.title);
        }
    }

    private void bindClickListener(final int position, final MenuSlideItem item, MenuSlideViewHolder holder) {
        // The listener is set on the row's own layout and replaced on every bind, so a recycled
        // row reports its new position and item rather than the ones it showed before.
        if (holder != null && holder.layout != null) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read at click time, so a listener set after binding still
                    // receives clicks from rows already on screen.
                    if (listener != null) {
                        listener.onItemClick(position, item);
                    }
                }
            });
        }
    }



    private View getContentView(MenuSlideItem item, int position, View convertView, ViewGroup parent) {
        MenuSlideViewHolder holder;
        final int pos = position;
        if (null == convertView) {
            holder = new MenuSlideViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_slide, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.vlayout);
            convertView.setTag(holder);
        } else {
            holder = (MenuSlideViewHolder) convertView.getTag();
        }

        // Binding comes before the selected-state branch below, which overrides the icon set by
        // updateViewHolder.
        bindClickListener(pos, item, holder);

        updateViewHolder(holder, item);

        // Every branch sets the icon, title color and background, because a recycled view keeps
        // whatever the previous row left on it.
        if (selectedPosition == pos) {
            String type = item.type;
            int drawableId = getIconResource(item);

            // Spotify and deezer rows take their selected icon by resource id; for example, a
            // selected spotify row shows sourcemanage_spotify_012 from getIconResource.
            if (type.equals("spotify")||type.equals("deezer")) {
                holder.icon.setImageResource(drawableId);

                Drawable drawableIcon = WAApplication.instance.getResources()
                        .getDrawable(R.drawable.icon_menu_choosed);
                // The shared highlight drawable is tinted with the theme color, and the untinted
                // drawable is used when tinting returns null.
                drawableIcon=SkinHelper.tintDrawable(WAApplication.instance,drawableIcon, ThemeColors.themeColor);
                holder.title.setTextColor(context.getResources().getColor(
                        R.color.menu_choosed));
                if (drawableIcon != null) {
                    holder.layout.setBackgroundDrawable(drawableIcon);
                } else {
                    holder.layout.setBackground(WAApplication.instance.getResources().getDrawable(R.drawable.icon_menu_choosed));
                }
            } else {
                // Other types resolve the icon to a Drawable first; a null result clears the icon
                // instead of leaving the recycled one.
                Drawable iconDrawale= WAApplication.instance.getResources().getDrawable(drawableId);
                Drawable drawableIcon = WAApplication.instance.getResources()
                        .getDrawable(R.drawable.icon_menu_choosed);
                Drawable gruBtn=SkinHelper.tintDrawable(WAApplication.instance,drawableIcon, ThemeColors.themeColor);
                holder.title.setTextColor(context.getResources().getColor(
                        R.color.menu_choosed));
                if (iconDrawale == null) {
                    holder.icon.setImageDrawable(null);
                } else {
                    holder.icon.setImageDrawable(iconDrawale);
                }
                if(gruBtn!=null){
                    holder.layout.setBackgroundDrawable(gruBtn);
                }else {
                    holder.layout.setBackgroundDrawable(drawableIcon);
                }
            }
        } else {
            // in other position
            String type = item.type;
            int drawableId = getIconResource(item);

            // Unselected spotify rows switch to an unselected icon, while deezer keeps the same
            // selected icon in both states.
            if (type.equals("spotify")||type.equals("deezer")) {
                if(type.equals("spotify")) {
                    drawableId=R.drawable.sourcemanage_spotify_012_unselected;
                }else if(type.equals("deezer")) {

                    drawableId=R.drawable.sourcemanage_sourcehome_024_selected;
                }
               // The selector background replaces any tinted highlight a recycled row may still
               // carry.
               holder.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);

                holder.icon.setImageResource(drawableId);
                holder.title.setTextColor(context.getResources().getColor(
                        R.color.menu_choosed_none));

            } else {
                Drawable drawableIcon = WAApplication.instance.getResources()
                        .getDrawable(drawableId);

                holder.layout.setBackgroundResource(R.drawable.select_icon_menu_choosed);
                holder.title.setTextColor(context.getResources().getColor(
                        R.color.menu_choosed_none));
                if (drawableIcon == null) {
                    holder.icon.setImageDrawable(null);
                } else {
                    holder.icon.setImageDrawable(drawableIcon);
                }
            }
        }

        return convertView;
    }

    private View getSwitchModeView(MenuSlideItem item, int position, View convertView, ViewGroup parent) {
        MenuSlideViewHolder holder;
        final int pos = position;
        if (null == convertView) {
            holder = new MenuSlideViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_slide_switchmode, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.title = (TextView) convertView.findViewById(R.id.vtitle);
            holder.switchMode = (ImageView) convertView.findViewById(R.id.vswitchmode);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.vlayout);
            convertView.setTag(holder);

        } else {
            holder = (MenuSlideViewHolder) convertView.getTag();
        }

        bindClickListener(pos, item, holder);

        updateViewHolder(holder, item);

        // The medium is read from the shared MenuSlideManager on each bind, so the rows only
        // reflect a change once the list rebuilds them.
        SyncState syncState = MenuSlideManager.getInstance().getPlayMediumState();
        int currMedium = syncState.getValue();
        int defMedium = syncState.getDefaultValue();

        int nType = 0;
        int resId = 0;

        // map the source type to its play medium value and selected icon
        String type = item.type;
        // Each source type maps to the medium value it is compared against, plus its selected
        // icon; for example, plm_bluetooth maps to 2, so when the current medium is 2 and differs
        // from the default, that row is highlighted.
        if (type.equals("plm_line-in")) {
            nType = 1;
            resId = R.drawable.icon_menu_interf_bp;
        } else if (type.equals("plm_radio")) {
            nType = 7;
            resId = R.drawable.sourcemanage_sourcehome_radio_selected;
        }else if (type.equals("plm_line-in2")) {
            nType = 8;
            resId = R.drawable.sourcemanage_sourcehome_linein2_selected;
        }else if (type.equals("plm_bluetooth")) {
            nType = 2;
            resId = R.drawable.icon_menu_bt_p;
        } else if (type.equals("plm_udisk")) {
            nType = 9999;
            resId = R.drawable.icon_menu_usb_p;
        } else if (type.equals("plm_tfcard")) {
            nType = 9998;
            resId = R.drawable.icon_menu_tf_pressed;
        } else if (type.equals("plm_optical")) {
            nType = 4;
            resId = R.drawable.icon_menu_interf_ap;
        }else if (type.equals("plm_ext_usb")) {
            nType = 3;
            resId = R.drawable.icon_menu_usb_p;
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
        }else if (type.equals("PLM_CD")) {
            nType = 11;
            resId = R.drawable.sourcemanage_sourcehome_047_selected;
        }else{
            // Unknown types take the default medium, which cannot equal the current medium in the
            // branch where matching happens, so they are never highlighted there.
            nType = defMedium;
        }

        // When the current medium equals the default, no input row is highlighted and only a
        // PLM_CLOUD_PLAY row is drawn as active.
        if (currMedium == defMedium) {
            int bgcolor=WAApplication.instance.getResources().getColor(R.color.transparent);
            int blurcolor=ThemeColors.themeColor;
            // The background combines a transparent layer with the theme-tinted highlight, both
            // looked up by drawable name; all three branches build the same background.
            Drawable gruBtn=SkinHelper.getCombinedDrawable(WAApplication.instance,"icon_menu_choosed_none",
                    bgcolor,
                    "icon_menu_choosed",
                    blurcolor);
            holder.icon.setImageResource(item.iconID);
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
            convertView.setBackground(gruBtn);
            holder.switchMode.setVisibility(View.INVISIBLE);

            if(type.equals("PLM_CLOUD_PLAY")){

                holder.icon.setImageResource(R.drawable.sourcemanage_sourcehome_044_selected);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                holder.switchMode.setVisibility(View.VISIBLE);
            }

        } else{
            // Only the row whose mapped medium equals the current one gets its selected icon, the
            // highlight text color and a visible switch-mode indicator.
            if (currMedium == nType) {
                int bgcolor=WAApplication.instance.getResources().getColor(R.color.transparent);
                int blurcolor=ThemeColors.themeColor;
                Drawable gruBtn=SkinHelper.getCombinedDrawable(WAApplication.instance,"icon_menu_choosed_none",
                        bgcolor,
                        "icon_menu_choosed",
                        blurcolor);
                holder.icon.setImageResource(resId);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
                convertView.setBackground(gruBtn);
                holder.switchMode.setVisibility(View.VISIBLE);

            }
            else  {

                int bgcolor=WAApplication.instance.getResources().getColor(R.color.transparent);
                int blurcolor=ThemeColors.themeColor;
                Drawable gruBtn=SkinHelper.getCombinedDrawable(WAApplication.instance,"icon_menu_choosed_none",
                        bgcolor,
                        "icon_menu_choosed",
                        blurcolor);
                // Every other row goes back to its normal icon and hides the indicator, undoing
                // state left on a recycled view.
                holder.icon.setImageResource(item.iconID);
                holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
                convertView.setBackground(gruBtn);
                holder.switchMode.setVisibility(View.INVISIBLE);


            }
        }

        return convertView;
    }

    private View getSeparatorView(MenuSlideItem item, int position, View convertView, ViewGroup parent) {
        MenuSlideViewHolder holder;
        if (null == convertView) {
            holder = new MenuSlideViewHolder();
            // Separator holders keep all views null, so the updateViewHolder call below does
            // nothing for them.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_slide_sperator, null);
            convertView.setTag(holder);
        } else {
            holder = (MenuSlideViewHolder) convertView.getTag();
        }

        updateViewHolder(holder, item);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        MenuSlideItem item = items.get(position);
        // Coming-soon rows reuse the separator layout and its builder.
        if (item.slideGroup == EnumSlideGroup.TYPE_CONTENT_GROUP) {
            v = getContentView(item, position, convertView, parent);
        } else if (item.slideGroup == EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
            v = getSwitchModeView(item, position, convertView, parent);
        } else if (item.slideGroup == EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
            v = getSeparatorView(item, position, convertView, parent);
        } else if (item.slideGroup == EnumSlideGroup.TYPE_PLM_COMING_SOON) {
            v = getSeparatorView(item, position, convertView, parent);
        }

        return v;
    }

    /**
     * Maps item.type to a selected icon and falls back to item.iconID for types not listed;
     * item.type must be non-null because equals is called on it. For example, "TuneIn" gives
     * sourcemanage_sourcehome_006_selected.
     */
    private int getIconResource(MenuSlideItem item) {
        int drawableId = item.iconID;
        String type = item.type;
        if (type.equals("favorite")) {
            drawableId = R.drawable.sourcemanage_sourcehome_002_selected;
        } else if (type.equals("music")) {
            drawableId = R.drawable.sourcemanage_sourcehome_003_selected;
        } else if (type.equals("search")) {
            drawableId = R.drawable.sourcemanage_sourcehome_001_selected;
        } else if (type.equals("douban")) {
            drawableId = R.drawable.sourcemanage_sourcehome_007_selected;
        } else if (type.equals("pandora")) {
            drawableId = R.drawable.sourcemanage_sourcehome_005_selected;
        } else if (type.equals("TuneIn")) {
            drawableId = R.drawable.sourcemanage_sourcehome_006_selected;
        } else if (type.equals("Ximalaya")) {
            drawableId = R.drawable.sourcemanage_sourcehome_009_selected;
        } else if (type.equals("spotify")) {
            drawableId = R.drawable.sourcemanage_spotify_012;
        } else if (type.equals("light_ctrl")) {
            drawableId = R.drawable.icon_menu_lightctrl_pressed;
        } else if (type.equals("IHeartRadio")) {
            drawableId = R.drawable.sourcemanage_sourcehome_008_selected;
        } else if (type.equals("Qingtingfm")) {
            drawableId = R.drawable.sourcemanage_sourcehome_011_selected;
        } else if (type.equals("tfcard")) {
            drawableId = R.drawable.sourcemanage_home_004_selected;
        }else if (type.equals("downloaded")) {
            drawableId = R.drawable.sourcemanage_home_005_selected;
        } else if (type.equals("QQPlayer")) {
            drawableId = R.drawable.sourcemanage_sourcehome_012_selected;
        } else if (type.equals("TiDal")) {
            drawableId = R.drawable.sourcemanage_sourcehome_013_selected;
        } else if (type.equals("Rhapsody")) {
            drawableId = R.drawable.sourcemanage_sourcehome_016_selected;
        } else if (type.equals("Aldi Life Muisk")) {
            drawableId = R.drawable.sourcemanage_sourcehome_aldi_selected;
        }else if (type.equals("Amazon")) {
            drawableId = R.drawable.sourcemanage_sourcehome_023_selected;
        }else if (type.equals("Qobuz")) {
            drawableId = R.drawable.sourcemanage_sourcehome_022_selected;
        }else if (type.equals("add_musice_service")) {
            drawableId = R.drawable.sourcemanage_sourcehome_017_selected;
        }else if (type.equals("deezer")) {
            drawableId = R.drawable.sourcemanage_sourcehome_024_selected;
        }else if (type.equals("radiode")) {
            drawableId = R.drawable.sourcemanage_sourcehome_025_selected;
        }else if (type.equals("baiduvoice")) {
            drawableId = R.drawable.sourcemanage_sourcehome_029_selected;
        }else if (type.equals("duerosskillsstore")) {
            drawableId = R.drawable.sourcemanage_sourcehome_034_selected;
        }else if (type.equals("tencent tvs")) {
            drawableId = R.drawable.sourcemanage_sourcehome_030_selected;
        }else if (type.equals("vTuner")) {
            drawableId = R.drawable.sourcemanage_sourcehome_018_selected;
        }else if (type.equals("BaiduWithXiaodu")) {
            drawableId = R.drawable.sourcemanage_sourcehome_046_selected;
        }

        return drawableId;
    }

    /**
     * Only stores the index; the caller must call notifyDataSetChanged for the highlight to move.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
