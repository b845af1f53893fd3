/*
 * Binds menu sections to rows, each with a name and an icon taken from either a URL or a local
 * drawable. Only rows flagged bLogitem show the more button, and its tap reports the row's
 * position to the logout listener.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.List;

/**
 * The Tidal main menu: one row per section with its icon; the account row (bLogitem) logs out.
 */
public class TidalMainAdapter extends BaseAdapter {

    public interface OnLogoutListener {
        void onLogout(int position);
    }

    private Context context;
    /**
     * Null until setItems; getCount returns 0 then.
     */
    private List<TiDalMainBaseItem> items;
    private OnLogoutListener logoutListener;

    public TidalMainAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<TiDalMainBaseItem> items) {
        this.items = items;
    }

    public void setOnLogoutListener(OnLogoutListener listener) {
        this.logoutListener = listener;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        final TiDalMainBaseItem item = items.get(position);
        title.setText(item.name);
        title.setTextColor(ThemeColors.primaryTextColor);
        // A non-empty imgUrl wins and is loaded through Glide; otherwise a non-zero img_id is set
        // as a drawable resource, since 0 is never a valid resource id.
        if (item.imgUrl != null && item.imgUrl.length() > 0) {
            GlideMgtUtil.loadStringRes(context, icon, item.imgUrl, GlideMgtUtil.defConfig, null);
        } else if (item.img_id != 0) {
            icon.setImageResource(item.img_id);
        }
        // The account row carries the logout button; the other rows open on a tap of the list.
        more.setVisibility(item.bLogitem ? View.VISIBLE : View.GONE);
        // The handler goes on every row, but it checks bLogitem again, so a row without the flag
        // never triggers a logout.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.bLogitem && logoutListener != null) {
                    // Reports the bound position; the listener is read at tap time, so one set
                    // after binding still receives it.
                    logoutListener.onLogout(position);
                }
            }
        });
        return convertView;
    }
}
