/*
 * Shows a list of AlbumInfo entries as rows in an adapter-backed list. Callers must pass a list to
 * setAlbums before the list asks for its count. getView reuses or inflates a row and fills the
 * title and artist. It tints the more button, highlights the title when the selected device's
 * current track URI matches the album's playUri, and requests the album art through GlideMgtUtil.
 * Taps on the more button or on the row go to whichever listener is set when the tap happens,
 * along with the position and the whole list.
 */
package com.galsaza.adapter;

import android.content.Context;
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
import com.galsaza.action.skin.SkinViewHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;

import config.ThemeColors;

import java.util.List;

public class AlbumListAdapter extends BaseIconAdapter {
	List<AlbumInfo> albums;
	MoreClickListener moreClickListener;
	ItemClickListener itemClickListener;
	Context context;
	
	public AlbumListAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public void setAlbums(List<AlbumInfo> albums) {
		this.albums = albums;
	}
	
	public List<AlbumInfo> getAlbums() {
		return this.albums;
	}

	@Override
	public int getCount() {
		// Needs a non-null list from setAlbums first, because the size is read without a check.
		return this.albums.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the album, so callers index getAlbums() with it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		AlbumViewHolder holder = null;
		// The holder is stored in the view's tag, so findViewById runs once per inflated row and a
		// recycled row reuses the lookups.
		if(view == null) {
			holder = new AlbumViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_music_play_history, null);
			holder.moreButton = (ImageView) view.findViewById(R.id.vmore);
			holder.titleView = (TextView) view.findViewById(R.id.vsong_name);
			holder.artistView = (TextView) view.findViewById(R.id.vsinger);
			holder.iconView = (ImageView) view.findViewById(R.id.vIcon);
			view.setTag(holder);
		} else {
			holder = (AlbumViewHolder) view.getTag();
		}
		// Reassigned on every bind because the holder may come from a recycled row.
		holder.itemView = view;

		AlbumInfo album = albums.get(position);

		holder.titleView.setText(album.title);
		holder.artistView.setText(album.artist);

		// Clears any foreground image, so only the tinted background drawable set below is shown.
		holder.moreButton.setImageResource(0);
		Drawable drawable = context.getResources().getDrawable(R.drawable.select_icon_search_more);
		drawable = SkinHelper.mutateDrawable(drawable);
		// The color list uses primaryTextColor in the normal state and accentColor when pressed.
		// The drawable is mutated first, so the tint stays on this copy.
		drawable = SkinHelper.tintDrawableWithList(drawable, SkinHelper.createPressedColorList(ThemeColors.primaryTextColor, ThemeColors.accentColor));
		if (drawable != null) {
			holder.moreButton.setBackground(drawable);
		}
		
		// The icon is hidden on every bind, even though the image request below still loads into
		// it.
		holder.iconView.setVisibility(View.GONE);
		// With no selected device, the title color and row background are not touched, so a
		// recycled row keeps the colors from its last bind.
		if(WAApplication.instance.selectedDevice != null) {
			DeviceInfoExt ext = WAApplication.instance.selectedDevice.devInfoExt;
			int highlight = ThemeColors.highlightTextColor;
			// Both URIs are trimmed before comparing, so "a.mp3 " equals "a.mp3". Neither value
			// may be null here.
			if(ext.getDlnaTrackURI().trim().equals(album.playUri.trim())) {
				holder.titleView.setTextColor(highlight);
			} else {
				holder.titleView.setTextColor(ThemeColors.primaryTextColor);
			}
			holder.itemView.setBackgroundColor(ThemeColors.itemBackgroundColor);
		}
		
		// One dimension is used for both sides, so Glide is asked for a square image of width_80
		// pixels.
		int iconSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
		ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(iconSize, iconSize);
		
		// Builds on the default config with the memory cache on, bitmap decoding, source disk
		// caching and the fixed size. The base class placeholder is used while loading and on
		// error.
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true)
				.setPlaceHolderResId(getPlaceholderResId()).setErrorResId(getPlaceholderResId())
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)	.setSize(overrideSize).build();
		GlideMgtUtil.loadStringRes(context, holder.iconView, album.albumArtURI, config, null);
		
		// A new listener is made on each bind so it captures this row's final position. The null
		// check runs at tap time, so a listener set after binding still gets the tap.
		holder.moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(moreClickListener != null) {
					moreClickListener.onMoreClick(position, albums);
				}
			}
		});
		
		SkinViewHelper.applyImageSkin(holder.moreButton);

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemClickListener != null) {
					itemClickListener.onItemClick(position, albums);
				}
			}
		});
		return view;
	}
	
	class AlbumViewHolder {
		private View itemView;
		private ImageView moreButton;
		private TextView titleView;
		private TextView artistView;
		private ImageView iconView;
	}

	public void setMoreClickListener(MoreClickListener moreClickListener) {
		this.moreClickListener = moreClickListener;
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface MoreClickListener {
		void onMoreClick(int pos, List<AlbumInfo> albums);
	}
	
	public interface ItemClickListener {
		void onItemClick(int pos, List<AlbumInfo> albums);
	}
}
