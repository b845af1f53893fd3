/*
 * Binds song option entries to rows of icon and title, dimming entries whose bEnable flag is
 * false. The options list is set from outside without a refresh, and a null list counts as empty.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SongOptionItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class SongOptionAdapter extends BaseAdapter {
    
    private Context context = null;
    private List<SongOptionItem> options = new ArrayList<SongOptionItem>();
    
    public SongOptionAdapter(Context context) {
        super();
        this.context = context;
    }
    
    
    /**
     * Stores the list itself; call notifyDataSetChanged afterwards for the change to show.
     */
    public void setOptions(List<SongOptionItem> options) {
        this.options = options;
    }

    public List<SongOptionItem> getOptions() {
        return options;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        SongOptionViewHolder svh;
        if(convertView == null){
            svh = new SongOptionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_song_option, null);
            svh.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            svh.titleText = (TextView ) convertView.findViewById(R.id.vtitle);
            convertView.setTag(svh);
        }else{
            svh = (SongOptionViewHolder) convertView.getTag();
        }
        
        SongOptionItem item = options.get(position);
        // The drawable is loaded from the item's resource id on every bind; if it is null, the
        // icon view keeps whatever image it showed before.
        Drawable icon = WAApplication.instance.getResources().getDrawable(item.icon_ID);
        if(icon != null){
            svh.iconView.setImageDrawable(icon);
        }
        
        svh.titleText.setText(item.strTitle);
        
        // disabled options are drawn dimmed
        if(!item.bEnable){
            // Alpha runs from 0 to 255, so 125 draws a disabled icon at roughly half opacity and
            // 255 restores full opacity for enabled ones.
            svh.iconView.getDrawable().setAlpha(125);
            svh.titleText.setTextColor(Color.GRAY);
        }else{
            svh.iconView.getDrawable().setAlpha(255);
            // Both branches set alpha and color, because a recycled row may still carry the other
            // state.
            svh.titleText.setTextColor(ThemeColors.primaryTextColor);
        }
        
        return convertView;
    }

    static class SongOptionViewHolder{
        private ImageView iconView;
        private TextView titleText;
    }
}
