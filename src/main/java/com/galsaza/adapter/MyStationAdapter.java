/*
 * Lists saved stations as rows with cover art, a title and a preset button. The owner sets albums
 * with setAlbums before binding. getView reuses rows through a holder, tints the preset icon and
 * highlights the title when the selected device's current DLNA track URI matches the station's
 * play URI. It then starts a Glide cover load. Taps on the preset button go to
 * OnMyStationMoreListener with the position and the whole album list.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class MyStationAdapter extends BaseIconAdapter
{
	public interface OnMyStationMoreListener
	{
		/**
		 * Receives the tapped position with the adapter's current list, so the callee can index
		 * into the same list the row was built from.
		 */
		public void onMoreClicked(int position, List<AlbumInfo> items);
	}

	class MyStationViewHolder
	{
		ImageView coverImage;
		TextView titleText;
		ImageView moreIcon;
	}

	private Context context = null;
	/**
	 * Read by getCount and getView and passed to the listener; getCount dereferences it, so
	 * setAlbums must run before the list binds.
	 */
	List<AlbumInfo> albums;
	OnMyStationMoreListener listener;

	public MyStationAdapter(Context context)
	{
		this.context = context;
	}

	public void setAlbums(List<AlbumInfo> albums)
	{
		this.albums = albums;
	}

	public List<AlbumInfo> getAlbums()
	{
		return albums;
	}

	@Override
	public int getCount()
	{
		return albums.size();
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
		MyStationViewHolder holder = null;
		if (convertView == null)
		{
			holder = new MyStationViewHolder();

			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_tunein_mystation, null);
			holder.coverImage = (ImageView) convertView
					.findViewById(R.id.bar_cover);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.bar_title);
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.vmore);
			convertView.setTag(holder);
		} else
		{
			holder = (MyStationViewHolder) convertView.getTag();
		}

		AlbumInfo album = albums.get(position);

		holder.titleText.setText(album.title);
		
         // The tinted drawable set further down replaces this resource on the same view.
         holder.moreIcon.setImageResource(R.drawable.select_icon_msc_preset);

         // INVISIBLE rather than GONE keeps the button's space, so the title layout does not
         // shift; the hidden button still gets a click listener below.
         if(AppConfig.hidePresetButton){
        	 holder.moreIcon.setVisibility(View.INVISIBLE);
         } else{
        	 holder.moreIcon.setVisibility(View.VISIBLE);
         }

		holder.titleText.setTextColor(ThemeColors.primaryTextColor);
		convertView.setBackgroundColor(ThemeColors.backgroundColor);
		
		Drawable drawable = context.getResources().getDrawable(
				R.drawable.select_icon_msc_preset);
		drawable = SkinHelper.mutateDrawable(drawable);
		ColorStateList stateColorList = SkinHelper.createPressedColorList(
				ThemeColors.primaryTextColor, ThemeColors.secondaryTextColor);
		drawable = SkinHelper.tintDrawableWithList(drawable,
				stateColorList);
		holder.moreIcon.setImageDrawable(drawable);
		// Each bind installs a new listener capturing the current position, replacing the one a
		// reused row had; the listener field itself is read at click time.
		holder.moreIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
                  if (listener != null)
                  {
                      listener.onMoreClicked(position, albums);
                  }
            }
		});

		// With no selected device the title keeps the primary colour set above. Both URIs are
		// trimmed before comparing, so " x " and "x" count as the same track.
		if (WAApplication.instance.selectedDevice != null)
		{
			if (WAApplication.instance.selectedDevice.devInfoExt
					.getDlnaTrackURI().trim().equals(album.playUri.trim()))
			{
				holder.titleText.setTextColor(ThemeColors.highlightTextColor);
			} else
			{
				holder.titleText.setTextColor(ThemeColors.primaryTextColor);
			}
		}

		// Memory caching on, bitmap decoding, the placeholder for loading and error, and
		// source-level disk caching.
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false).setAsBitmap(true)
				.setPlaceHolderResId(getPlaceholderResId())
				.setErrorResId(getPlaceholderResId())
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
		GlideMgtUtil.loadStringRes(context, holder.coverImage, album.albumArtURI, config, null);
		
		return convertView;
	}

	public void setListener(OnMyStationMoreListener listener)
	{
		this.listener = listener;
	}
}
