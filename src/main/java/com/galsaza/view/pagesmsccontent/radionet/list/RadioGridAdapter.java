/*
 * Fills grid cells with a title, a description and cover art for a list of radio items, and can
 * limit how many cells are shown. The type string given to the constructor decides what each cell
 * shows. "playlists" shows a track count and duration with one placeholder image, while any other
 * type shows the artist with another placeholder. The caller supplies the list through setItems
 * and must refresh the grid itself.
 */
package com.galsaza.view.pagesmsccontent.radionet.list;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class RadioGridAdapter extends BaseListAdapter {

	private Context context = null;
	private Resources resources = null;

	private List<RadioItem> radioItems = new ArrayList();
	private String type = "";
	private int maxCount = -1;

	/**
	 * name is matched against "playlists" and "albums" in getView. cnt is the highest number of
	 * cells to show, or -1 for no limit.
	 */
	public RadioGridAdapter(Context ctx, String name, int cnt) {
		context = ctx;
		type = name;
		maxCount = cnt;

		resources = WAApplication.instance.getResources();
	}

	/**
	 * The list is only stored, with no notifyDataSetChanged, so the caller must refresh the grid.
	 * A null list makes getCount return 0.
	 */
	public void setItems(List<RadioItem> items) {
		radioItems = items;
	}

	@Override
	public int getCount() {
		// a maxCount of -1 means the list is shown without limit
		if (maxCount == -1) {
			return radioItems == null ? 0 : radioItems.size();
		} else {
			if (radioItems == null)
				return 0;
			else {
				// Shows at most maxCount cells. With maxCount 6, ten items give 6 cells and four
				// items give 4.
				if (radioItems.size() >= maxCount) {
					return maxCount;
				} else {
					return radioItems.size();
				}
			}

		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the RadioItem; callers must index the list themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled cell reuses the holder stored in its tag, which saves a new inflate and new
		// view lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_radionet_gridview, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.vicon);
			holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
			holder.descriptionView = (TextView) convertView.findViewById(R.id.vdescription);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final RadioItem playlistInfo = radioItems.get(position);
		if (type.equals("playlists")) {
			holder.titleView.setTextColor(ThemeColors.primaryTextColor);
			holder.descriptionView.setTextColor(ThemeColors.secondaryTextColor);
			// Shows the track count, the looked-up tracks word in lower case, and the duration in
			// parentheses, formatted by toTimeString.
			holder.descriptionView.setText(
					"" + playlistInfo.track + " " + SkinHelper.lookupString("radionet_Tracks").toLowerCase() + "("
							+ org.teleal.cling.model.ModelUtil.toTimeString(playlistInfo.duration) + ")");

			holder.titleView.setText(playlistInfo.title);
			// The placeholder is set before loading, so a recycled cell does not keep showing the
			// previous item's art.
			holder.imageView.setImageResource(R.drawable.sourcemanage_tidalhome_014);

			// The same resource serves as placeholder and error image, so failed loads show the
			// default art. Images are loaded as bitmaps and the source is kept in the disk cache.
			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false)
					.setAsBitmap(true)
					.setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_014)
					.setErrorResId(R.drawable.sourcemanage_tidalhome_014)
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.build();

			GlideMgtUtil.loadStringRes(context, holder.imageView, playlistInfo.albumArtURI, config, null);
		} else if (type.equals("albums")) {
			holder.titleView.setTextColor(ThemeColors.primaryTextColor);
			holder.descriptionView.setTextColor(ThemeColors.secondaryTextColor);
			holder.descriptionView.setText(playlistInfo.artist);

			holder.titleView.setText(playlistInfo.title);
			holder.imageView.setImageResource(R.drawable.sourcemanage_tidalhome_013);

			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false)
					.setAsBitmap(true)
					.setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
					.setErrorResId(R.drawable.sourcemanage_tidalhome_013)
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.build();

			GlideMgtUtil.loadStringRes(context, holder.imageView, playlistInfo.albumArtURI, config, null);
		} else {
			holder.titleView.setTextColor(ThemeColors.primaryTextColor);
			holder.descriptionView.setTextColor(ThemeColors.secondaryTextColor);
			holder.descriptionView.setText(playlistInfo.artist);

			holder.titleView.setText(playlistInfo.title);
			holder.imageView.setImageResource(R.drawable.sourcemanage_tidalhome_013);

			ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false)
					.setAsBitmap(true)
					.setPlaceHolderResId(R.drawable.sourcemanage_tidalhome_013)
					.setErrorResId(R.drawable.sourcemanage_tidalhome_013)
					.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.build();

			GlideMgtUtil.loadStringRes(context, holder.imageView, playlistInfo.albumArtURI, config, null);
		}

		return convertView;
	}

	static class ViewHolder {
		public TextView titleView = null;
		public ImageView imageView = null;
		public TextView descriptionView = null;
	}

}
