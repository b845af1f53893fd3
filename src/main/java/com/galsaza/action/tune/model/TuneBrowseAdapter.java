/*
 * Feeds a ListView of TuneInItem rows, each built with a title, a cover image and, for audio
 * items, a tinted more icon whose click is reported through OnItemClickListener. The list arrives
 * through setItems, which refreshes the view. setAdapterType decides how covers are chosen:
 * TYPE_MAIN maps row positions onto seven bundled icons, and the other types load the item image
 * through Glide. Audio rows whose text matches the selected device's album title are highlighted.
 * setAdapterType and setHideMore only change fields without refreshing, so they affect rows bound
 * afterwards.
 */
package com.galsaza.action.tune.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneInItem;

import config.AppConfig;
import config.ThemeColors;

import java.util.List;

public class TuneBrowseAdapter extends BaseAdapter {
	Context context;
	List<TuneInItem> items;
	OnItemClickListener itemClickListener;
	/**
	 * Cover icons indexed by row position. Filled only when setAdapterType is called with
	 * TYPE_MAIN; null until then.
	 */
	int[] iconResIds = null;
	/**
	 * Starts as TYPE_LINKS, so covers come from each item's image until setAdapterType changes
	 * this.
	 */
	TuneBroweAdapterType adapterType = TuneBroweAdapterType.TYPE_LINKS;

	public List<TuneInItem> getItems() {
		return items;
	}

	public void setItems(List<TuneInItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public TuneBrowseAdapter(Context c) {
		this.context = c;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the TuneInItem; callers that need the item read it from
		// getItems.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TuneBrowseViewHolder holder;
		// A newly inflated row caches its three child views in a holder stored as the view tag, so
		// recycled rows skip findViewById.
		if (convertView == null) {
			holder = new TuneBrowseViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.item_tune_browse, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.bar_cover);
			holder.title = (TextView) convertView.findViewById(R.id.bar_title);
			holder.moreIcon = (ImageView) convertView.findViewById(R.id.vmore);
			convertView.setTag(holder);
		} else
			holder = (TuneBrowseViewHolder) convertView.getTag();

		// Needs items to be non-null here; when it is null, getCount returns 0 and no rows are
		// requested.
		TuneInItem item = items.get(position);
		holder.title.setText(item.text);
		convertView.setBackgroundColor(ThemeColors.contentBackground);
		holder.title.setTextColor(ThemeColors.textNormal);
		// Only items whose type is exactly "audio" get a clickable more icon; other rows hide it
		// with INVISIBLE, which keeps its space in the layout.
		if (item.type != null && item.type.equals("audio")) {
			Drawable drawable = SkinHelper.mutateDrawable(context.getResources().getDrawable(R.drawable.select_icon_msc_preset));
			drawable = SkinHelper.tintDrawableWithList(drawable, SkinHelper.createPressedColorList(ThemeColors.textNormal,  ThemeColors.textPressed));
			if (null != drawable){
				holder.moreIcon.setImageDrawable(drawable);
			}
			// The icon is hidden when either the app-wide AppConfig.hideMoreIcon or this adapter's
			// hideMore flag is true.
			holder.moreIcon.setVisibility(AppConfig.hideMoreIcon || hideMore ? View.INVISIBLE : View.VISIBLE);
			// The listener captures this row's final position and passes the whole list, so the
			// receiver looks up the item itself.
			holder.moreIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (itemClickListener != null)
						itemClickListener.onItemClick(position, getItems());
				}
			});
			
			// Both strings are trimmed before comparing, so "Jazz " matches "Jazz". Non-audio rows
			// keep the textNormal colour set above.
			if (WAApplication.instance.selectedDevice != null) {
				if (WAApplication.instance.selectedDevice.devInfoExt.getAlbumInfo().getTitle().trim()
						.equals(item.text.trim())) {
					holder.title.setTextColor(ThemeColors.textHighlight);
				} else {
					holder.title.setTextColor(ThemeColors.textNormal);
				}
			}
		} else {
			holder.moreIcon.setVisibility(View.INVISIBLE);
		}

		// The tinted more icon is set again on every row, whatever the item type.
		Drawable drawable = SkinHelper.mutateDrawable(context.getResources().getDrawable(R.drawable.select_icon_msc_preset));
		drawable = SkinHelper.tintDrawableWithList(drawable, SkinHelper.createPressedColorList(ThemeColors.textNormal,  ThemeColors.textPressed));
		if (null != drawable){
			holder.moreIcon.setImageDrawable(drawable);
		}
		
		// Forced visible because a recycled row may carry any earlier state.
		holder.cover.setVisibility(View.VISIBLE);
		// Example with the seven TYPE_MAIN icons: row 3 shows iconResIds[3]. Row 9 shows the skin
		// drawable if its key is custom_url_key, and global_images otherwise.
		if (adapterType == TuneBroweAdapterType.TYPE_MAIN) {
			if (iconResIds != null) {
				if (position < iconResIds.length)
					holder.cover.setImageResource(iconResIds[position]);
				else if (null != item.key && item.key.equals("custom_url_key")) {
					Drawable draw = SkinHelper.getDrawable(item.image);
					if (null != draw)
						holder.cover.setImageDrawable(draw);
				} else {
					holder.cover.setImageResource(R.drawable.global_images);
				}
			} else {
				holder.cover.setImageResource(R.drawable.global_images);
			}
		} else {
			final ImageView coverView = holder.cover;
			final TextView clickView = holder.title;
			// custom_url_key items take their cover from SkinHelper by image name. If no drawable
			// comes back, the row keeps whatever cover it showed before.
			if (null != item.key && item.key.equals("custom_url_key")) {
				Drawable draw = SkinHelper.getDrawable(item.image);
				if (null != draw)
					coverView.setImageDrawable(draw);
			} else {
				// Memory caching stays on, the image is decoded as a bitmap and the source is
				// cached on disk. The result arrives asynchronously through the listener below.
				ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
						.setSkipMemoryCache(false)
						.setAsBitmap(true)
						.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
						.build();
				coverView.setVisibility(View.VISIBLE);
				GlideMgtUtil.loadBitmap(context.getApplicationContext(), item.image, config, new BitmapLoadingListener() {
					@Override
					public void onSuccess(Bitmap bitmap) {
						coverView.setImageBitmap(bitmap);
					}

					@Override
					public void onError() {
						// A failed load falls back to the global_images drawable.
						coverView.setImageResource(R.drawable.global_images);
					}
				});
			}
		}

		return convertView;
	}

	class TuneBrowseViewHolder {
		ImageView cover;
		TextView title;
		ImageView moreIcon;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(int position, List<TuneInItem> items);
	}

	public enum TuneBroweAdapterType {
		TYPE_MAIN, TYPE_LINKS, TYPE_TUNE_SEARCH
	}

	/**
	 * Only TYPE_MAIN assigns the icon table. Switching to another type later leaves the old table
	 * in place, but it is read only under TYPE_MAIN.
	 */
	public void setAdapterType(TuneBroweAdapterType type) {
		this.adapterType = type;
		if (TuneBroweAdapterType.TYPE_MAIN == adapterType) {
			this.iconResIds = new int[] { 
					R.drawable.icon_tunein_02,
					R.drawable.icon_tunein_02_02,
					R.drawable.icon_tunein_02_03,
					R.drawable.icon_tunein_02_04,
					R.drawable.icon_tunein_02_05,
					R.drawable.icon_tunein_02_06,
					R.drawable.icon_tunein_02_07 };
		}
	}
	
	/**
	 * Combined with AppConfig.hideMoreIcon for audio rows. Because the setter does not refresh,
	 * rows already shown keep their icon state.
	 */
	private boolean hideMore = false;
	public void setHideMore(boolean hideMore) {
		this.hideMore = hideMore;
	}
}
