/*
 * Binds menu music entries to rows with a tinted icon, a title and a song count, reusing inflated
 * rows through a holder kept in the view tag. Each bind tints the entry's icon resource again with
 * the theme icon colour. It also picks a singular or plural skin string for the count.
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

public class MenuMusicAdapter2 extends BaseAdapter 
{
	Context context;
	List<MenuMusicItem> items;
	
	public MenuMusicAdapter2(Context context, List<MenuMusicItem> items)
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
		// Returns the position, not the MenuMusicItem; getItems() gives the backing list.
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) 
	{
		MenuMusicViewHolder holder = null;
		
		if ( view == null )
		{
			holder = new MenuMusicViewHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.item_menu_music, null);
			holder.icon = (ImageView)view.findViewById(R.id.vicon);
			holder.titleText = (TextView)view.findViewById(R.id.vtitle);
			holder.countText = (TextView) view.findViewById(R.id.vsongs);
			
			view.setTag(holder);
		}
		else 
		{
			holder = (MenuMusicViewHolder) view.getTag();	
		}
		
		holder.titleText.setTextColor(ThemeColors.primaryTextColor);
		
		MenuMusicItem item = items.get(position);
		
		Drawable normal = SkinHelper.mutateDrawable(context.getResources().getDrawable(item.iconRes));
		// Both colour arguments are ThemeColors.iconColor, so the icon gets the same tint whatever
		// state the list describes.
		ColorStateList colorstate = SkinHelper.createPressedColorList(ThemeColors.iconColor, ThemeColors.iconColor);
		Drawable drawable = SkinHelper.tintDrawableWithList(normal, colorstate);
		// If tinting yields null the icon is left untouched, so a recycled row keeps the image it
		// showed before.
		if ( drawable != null )
		{
			holder.icon.setImageDrawable(drawable);
		}

		holder.titleText.setText(item.title);
		
		// Counts of 0 and 1 both use the singular key: 0 shows "0 " followed by the mymusic__Song
		// text, while 5 shows "5 " followed by the mymusic__Songs text.
		if ( item.songCount<=1 )
		{
			holder.countText.setText(item.songCount + " " + SkinHelper.lookupString("mymusic__Song"));
		}
		else 
		{
			holder.countText.setText(item.songCount + " " + SkinHelper.lookupString("mymusic__Songs"));	
		}
		
		return view;
	}
	
	class MenuMusicViewHolder
	{
		public ImageView icon;
		public TextView titleText;
		public TextView countText;
	}

	public List<MenuMusicItem> getItems() 
	{
		return items;
	}

}
