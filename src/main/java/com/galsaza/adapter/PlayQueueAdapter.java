/*
 * Shows the device's play queue as rows of title, artist-album and duration, and highlights the
 * track the selected device reports as playing. The owner sets the album list with setAlbums and
 * the 1-based playing index with setPlayingIndex before refreshing. getView reads both, together
 * with the global selected device's album info. Row taps pass the position and the current album
 * list to the click listener.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.DeviceUtils;
import com.galsaza.utils.ViewUtils;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class PlayQueueAdapter extends BaseIconAdapter 
{
	Context context;
	List<AlbumInfo> albums = new ArrayList<>();
	PlayQueueClickListener clickListener;
	/**
	 * 1-based. When it is 0 (the default) or larger than the album count, no index is known and
	 * every row matching the playing track is highlighted.
	 */
	private int playingIndex = 0;
	
	public PlayQueueAdapter(Context context)
	{
		this.context = context;
	}
	
	public void setPlayingIndex(int playingIndex)
	{
		this.playingIndex = playingIndex;
	}
	
	public int indexOfUri(String uri)
	{
		// Compares trimmed URIs, so the uri argument and every album's playUri must be non-null.
		for ( int i=0; i<albums.size(); i++ )
		{
			if ( albums.get(i).playUri.trim().equals(uri.trim()) )
			{
				return i;
			}
		}
		// No match also returns 0, the same index as the first row.
		return 0;
	}
	
	public List<AlbumInfo> getAlbums()
	{
		return albums;
	}
	
	public void setAlbums(List<AlbumInfo> list)
	{
		this.albums = list;
	}
	
	
	class PlayQueueViewHolder
	{
		View itemView;
		TextView titleText,artistText,durationText;
	}
	
	public interface PlayQueueClickListener
	{
		void onItemClick(int position, List<AlbumInfo> results);
	}
	
	@Override
	public int getCount() {
		// setAlbums may store null, which is treated here as an empty queue.
		return albums==null?0:albums.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		
		PlayQueueViewHolder holder;
		if ( view == null )
		{
			holder = new PlayQueueViewHolder();
			view = LayoutInflater.from(this.context).inflate(R.layout.item_current_playing_queue, null);

			holder.titleText = (TextView)view.findViewById(R.id.vsong_name);
			holder.artistText = (TextView)view.findViewById(R.id.vsinger_name);
			holder.durationText = (TextView)view.findViewById(R.id.vduration);
			ViewUtils.applyStyle((ViewGroup)view);
			
			holder.itemView = view;
			view.setTag(holder);
		}
		else
		{
			holder = (PlayQueueViewHolder)view.getTag();
		}
		
		
		AlbumInfo albumInfo = albums.get(position);
		holder.titleText.setText(albumInfo.title);
		String artist = albumInfo.artist;
		// The comparison ignores case, and the raw "tunein" artist is replaced by the
		// content_TuneIn skin string only when DeviceUtils.isChineseMainland() is true.
		if ( artist.equalsIgnoreCase("tunein") && DeviceUtils.isChineseMainland() )
		{
			artist = SkinHelper.lookupString("content_TuneIn");
		}

		holder.artistText.setText(artist+"-"+albumInfo.album);
		
		holder.artistText.setTextColor(ThemeColors.secondaryTextColor);
		holder.durationText.setTextColor(ThemeColors.secondaryTextColor);
		// Durations of 0 and 1 are left blank. Any other value is taken as milliseconds, so 215000
		// is passed on as 215 seconds for formatting.
		if ( albumInfo.duration == 0 || albumInfo.duration == 1 )
		{
			holder.durationText.setText("");
		}
		else 
		{
			holder.durationText.setText(org.teleal.cling.model.ModelUtil.toTimeString(albumInfo.duration/1000));
		}
		
		if (WAApplication.instance.selectedDevice != null) {
			DeviceInfoExt currDevice = WAApplication.instance.selectedDevice.devInfoExt;
			int playingColor = ThemeColors.highlightTextColor;
			AlbumInfo currentAlbumInfo = currDevice.albumInfo;
			// The playing track is matched by equal title, album and artist rather than by URI, so
			// every repeated entry of one song matches here.
			if (currentAlbumInfo.title.equals(albumInfo.title)
					&& currDevice.albumInfo.album.equals(albumInfo.album)
					&& currDevice.albumInfo.artist.equals(albumInfo.artist)) {
				if (playingIndex > 0 && playingIndex <= albums.size())// 目前，playQueue中的歌曲存在重复，需要判断索引
				{
					// playingIndex is 1-based: with playingIndex 3 only position 2 gets the
					// highlight colour, and other copies of the same song stay in the primary
					// colour.
					if (position == playingIndex - 1) {
						holder.titleText.setTextColor(playingColor);
					} else {
						holder.titleText.setTextColor(ThemeColors.primaryTextColor);
					}
				} else {
					holder.titleText.setTextColor(playingColor);
				}
			} else 
			{
				holder.titleText.setTextColor(ThemeColors.primaryTextColor);
			}
		}
		holder.itemView.setBackgroundColor(ThemeColors.backgroundColor);
		// Attached again on each bind so the captured position matches the row currently shown.
		holder.itemView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if ( clickListener != null )
				{
					clickListener.onItemClick(position, getAlbums());
				}
			}
		});
		return view;
	}
	
	public void setClickListener(PlayQueueClickListener listener)
	{
		this.clickListener = listener;
	}
}
