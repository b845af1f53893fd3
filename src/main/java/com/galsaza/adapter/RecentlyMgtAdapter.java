/*
 * Shows recently played tracks as rows with a check icon, song name and artist, for choosing
 * entries. Items come from setItems. getView reuses rows, draws the check icon from each item's
 * flag and forwards taps on the icon to OnRecentlyItemCheckListener with the position and the icon
 * view. The adapter itself never changes the flag.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.RecentlyMgtInfo;

import config.ThemeColors;

import java.util.List;

public class RecentlyMgtAdapter extends BaseAdapter
{
	public interface OnRecentlyItemCheckListener
	{
		/**
		 * Gets the icon view along with the position, so the callee can redraw that icon without a
		 * full refresh.
		 */
		public void onItemChecked(int pos, ImageView checkedView);
	}

	class RecentlyMgtViewHolder
	{
		public ImageView checkedIcon;
		public TextView songNameText;
		public TextView singerText;
	}

	private Context context = null;
	/**
	 * Read by getCount and getView; getCount dereferences it, so setItems must run before the list
	 * binds.
	 */
	List<RecentlyMgtInfo> items = null;
	private OnRecentlyItemCheckListener listener;

	public RecentlyMgtAdapter(Context context)
	{
		this.context = context;
	}

	public void setItems(List<RecentlyMgtInfo> items)
	{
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
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		RecentlyMgtViewHolder holder = null;
		// A null convertView means no row is available for reuse, so one is inflated and its child
		// views are cached in a holder kept as the tag.
		if (convertView == null)
		{
			holder = new RecentlyMgtViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.item_recently_mgt, null);
			holder.checkedIcon = (ImageView) convertView.findViewById(R.id.item_checkedImg);
			holder.songNameText = (TextView) convertView.findViewById(R.id.vsongname);
			holder.singerText = (TextView) convertView.findViewById(R.id.vsinger);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RecentlyMgtViewHolder) convertView.getTag();
		}

		holder.songNameText.setTextColor(ThemeColors.primaryTextColor);
		convertView.setBackgroundColor(ThemeColors.backgroundColor);
		
		RecentlyMgtInfo recentInfo = items.get(position);
		// Checked items use the pressed resource as it is; unchecked ones get the plain icon
		// tinted with the secondary text colour. If the drawable or the tint result is null the
		// icon is left alone, so a reused row may keep its earlier image.
		if ( recentInfo.getChecked() )
		{
			holder.checkedIcon.setImageResource(R.drawable.icon_music_checked_pressed);
		}
		else
		{
			int color = ThemeColors.secondaryTextColor;
			Drawable checkBackground = context.getResources().getDrawable(R.drawable.icon_music_checked);
			if( checkBackground != null )
			{
				Drawable newDrawable = SkinHelper.tintDrawable(WAApplication.instance, checkBackground, color);
				if( newDrawable != null )
				{
					holder.checkedIcon.setImageDrawable(newDrawable);
				}
			}
		}
		
		// The anonymous listener needs a final reference; on a reused row this is the same view,
		// and the new listener replaces the earlier one together with its position.
		final ImageView icon = holder.checkedIcon;
		holder.checkedIcon.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onItemChecked(position, icon);
				}
			}
		});
		
		// Title and artist both come from the item's AlbumInfo.
		AlbumInfo albumInfo = recentInfo.getAlbumInfo();
		holder.songNameText.setText(albumInfo.title);
		holder.singerText.setText(recentInfo.getAlbumInfo().artist);

		return convertView;
	}

	public void setListener(OnRecentlyItemCheckListener listener)
	{
		this.listener = listener;
	}
}
