/*
 * Binds a fixed list of menu entries, passed in at construction, to rows showing an icon, a title
 * and a song count. Each getView reuses or inflates a row, tints the entry's icon from a colour
 * list built from the theme icon colour, and picks the singular or plural song label from the
 * count.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.model.MenuMusicItem;

import config.ThemeColors;

import java.util.List;

public class MenuMusicAdapter extends BaseAdapter
{
	class MenuMusicViewHolder
	{
		public ImageView iconView;
		public TextView titleText;
		public TextView songsText;
	}
	
	Context context;
	List<MenuMusicItem> items;
	
	public MenuMusicAdapter(Context context, List<MenuMusicItem> items)
	{
		this.context = context;
		this.items = items;
	}
	
    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	MenuMusicViewHolder holder = null;
    	
    	// A null convertView means no row is available for reuse, so one is inflated and its child
    	// views are cached in a holder kept as the tag.
    	if ( convertView == null )
    	{
    		holder = new MenuMusicViewHolder();
    		convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_music, null);
    		holder.iconView = (ImageView)convertView.findViewById(R.id.vicon);
    		holder.titleText = (TextView)convertView.findViewById(R.id.vtitle);
    		holder.songsText = (TextView)convertView.findViewById(R.id.vsongs);
    		convertView.setTag(holder);
    	}
    	else
    	{
    		holder = (MenuMusicViewHolder)convertView.getTag();
    	}
        
    	holder.titleText.setTextColor(ThemeColors.menuTextColor);
    	
        MenuMusicItem item = items.get(position);
        // The icon is loaded from the item's resource id on every bind, so reused rows always show
        // the current entry's icon.
        Drawable drawable = context.getResources().getDrawable(item.iconRes);
        drawable = SkinHelper.mutateDrawable(drawable);
        // The same iconColor value is passed as both colours of the list.
        ColorStateList list = SkinHelper.createPressedColorList(ThemeColors.iconColor, ThemeColors.iconColor);
        drawable = SkinHelper.tintDrawableWithList(drawable, list);
    	
        // The icon is only replaced when tinting yields a drawable; otherwise a reused row keeps
        // its previous icon.
        if ( drawable != null )
        	holder.iconView.setImageDrawable(drawable);
    	holder.titleText.setText(item.title);
    	// Counts of 1 or less, including 0, use the singular label; e.g. 3 gives "3 " followed by
    	// the plural string.
    	if ( item.songCount <= 1 )		
		{
			holder.songsText.setText(item.songCount+" "+SkinHelper.lookupString("mymusic__Song"));
		}
		else
		{
			holder.songsText.setText(item.songCount+" "+SkinHelper.lookupString("mymusic__Songs"));
		}
    	
        return convertView;
    }
}
