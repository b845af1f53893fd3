/*
 * Fills a list of music folders, each row showing the folder name, a song count with a singular or
 * plural label, and album art. The caller supplies the list through setItems before the list view
 * asks for rows. getView reuses row views through a holder kept in the view tag and recolours each
 * row from ThemeColors. It then hands the icon to loadAlbumArt, which either clears it to a
 * bundled placeholder or starts a Glide load from the album art URI.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MusicFolderItem;

import config.ThemeColors;

import java.util.List;

public class AddToPlaylistAdapter extends BaseIconAdapter
{

	class AddToPlaylistViewHolder
	{
		ImageView iconView = null;
		TextView  titleText = null;
		TextView  countText = null;
	}
	private Context context = null;
	/**
	 * Read by getCount and getView; it stays null until setItems is called, and getCount
	 * dereferences it, so setItems must run before the list binds.
	 */
	private List<MusicFolderItem> items = null;
	
	public AddToPlaylistAdapter(Context context)
	{
		this.context = context;
		
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
	}
	
	public void setItems(List<MusicFolderItem> items)
	{
		this.items = items;
	}
	
	public List<MusicFolderItem> getItems()
	{
		return this.items;
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position rather than the folder; callers that need the MusicFolderItem read
		// it through getItems.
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
		AddToPlaylistViewHolder holder = null;
		// With no view to reuse, a fresh row is inflated and its child views are cached in a
		// holder stored as the tag; reused rows take that holder back.
		if ( convertView == null )
		{
			holder = new AddToPlaylistViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_music_add2playlist, null);
			holder.iconView = (ImageView)convertView.findViewById(R.id.vicon);
			holder.titleText = (TextView)convertView.findViewById(R.id.vname);
			holder.countText= (TextView)convertView.findViewById(R.id.vnums);
			convertView.setTag(holder);
		}
		else
		{
			holder = (AddToPlaylistViewHolder)convertView.getTag();
		}
		
		// Colours are set on every bind, so a reused row shows the current ThemeColors values.
		holder.countText.setTextColor(ThemeColors.secondaryTextColor);
		convertView.setBackgroundColor(ThemeColors.backgroundColor);
		
		holder.titleText.setTextColor(ThemeColors.primaryTextColor);
		MusicFolderItem item = items.get(position);
		holder.titleText.setText(item.name);
		
		// A count of 1 or less takes the singular label, e.g. 1 gives "1 " plus the Song string; 2
		// or more takes the plural. The two branches together cover every int.
		if ( item.songCount < 2 )		
		{
			holder.countText.setText(item.songCount+" "+SkinHelper.lookupString("mymusic__Song"));
		}
		else if ( item.songCount >= 2 )
		{
			holder.countText.setText(item.songCount+" "+SkinHelper.lookupString("mymusic__Songs"));
		}
		
		//提取AlbumInfo信息
		loadAlbumArt(item, holder);
		
		return convertView;
	}
	
	@Override
	protected int getPlaceholderResId()
	{
		return R.drawable.icon_no_album;
	}
	
	/**
	 * Clearing the Glide request on a reused icon before setting the placeholder keeps an earlier
	 * load for another row from replacing it later.
	 */
	private void loadAlbumArt(final MusicFolderItem item, final AddToPlaylistViewHolder holder)
	{
		AlbumInfo albumInfo = item.getAlbumInfo();
		if ( albumInfo == null )
		{
			Glide.clear(holder.iconView);
			holder.iconView.setImageBitmap(BitmapFactory.decodeResource(WAApplication.instance.getResources(),
                	R.drawable.icon_no_album));
		}
		else
		{
			// Memory caching on, bitmap decoding, the placeholder for both loading and error, and
			// source-level disk caching.
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false).setAsBitmap(true)
					.setPlaceHolderResId(getPlaceholderResId())
					.setErrorResId(getPlaceholderResId())
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
			GlideMgtUtil.loadStringRes(context, holder.iconView, albumInfo.albumArtURI, config, null);
		}
	}
	
}
