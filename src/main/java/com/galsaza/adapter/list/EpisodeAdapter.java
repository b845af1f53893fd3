/*
 * Lists episodes as rows of title, artist and formatted duration, and colours the title red for
 * the episode the selected device is playing. setEpisodes swaps in a new list and triggers a
 * redraw. getView reuses recycled rows through a tagged view holder. When a select listener is
 * set, getView wires the row tap to report its position and the full episode list.
 */
package com.galsaza.adapter.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.Episode;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;

import config.colors.ColorConfig;

import java.util.List;

public class EpisodeAdapter extends BaseRadioAdapter {
    class EpisodeViewHolder {
        View rootView;
        TextView titleText;
        TextView subtitleText;
        TextView durationText;
    }

    /**
     * Null until setEpisodes is called; getCount reports 0 while it is null, so the list view asks
     * getView for no rows then.
     */
    private List<Episode> episodes = null;

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show after the next
     * notify.
     */
    public void setEpisodes(List<Episode> episodes) {
        this.episodes = episodes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (episodes == null) {
            return 0;
        }
        return episodes.size();
    }

    /**
     * Returns the boxed position, not the Episode; to get the episode, index the list that was
     * passed to setEpisodes.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EpisodeViewHolder viewHolder;
        // Only a new row is inflated and searched for its three text views; a recycled row gets
        // its holder back from the tag set here.
        if (convertView == null) {
            viewHolder = new EpisodeViewHolder();
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_episode_item, null);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title);
            viewHolder.subtitleText = (TextView) convertView.findViewById(R.id.subtitle);
            viewHolder.durationText = (TextView) convertView.findViewById(R.id.duration);

            viewHolder.rootView = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EpisodeViewHolder) convertView.getTag();
        }

        Episode item = episodes.get(position);
        viewHolder.titleText.setText(item.title);
        viewHolder.subtitleText.setText(item.artist);
        // The numeric duration is formatted by ModelUtil.toTimeString.
        viewHolder.durationText.setText(org.teleal.cling.model.ModelUtil.toTimeString(item.duration));

        // The red title marks the playing episode. Every bind sets one colour or the other, so a
        // recycled row never keeps a stale highlight.
        if (isCurrentEpisode(item)) {
            viewHolder.titleText.setTextColor(ColorConfig.red);
        } else {
            viewHolder.titleText.setTextColor(ColorConfig.white100);
        }
        viewHolder.subtitleText.setTextColor(ColorConfig.white40);

        // Each bind installs a fresh handler that captures this row's position, so after recycling
        // the callback reports the index that is shown now.
        if (selectListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectListener.onItemSelected(position, episodes);
                }
            });
        }

        return convertView;
    }

    /**
     * Matches four fields of the playing album info, not just the station: station id, song id,
     * title and artist must all be equal. The album's numeric song_id is made a string by
     * concatenation with "", so episode songId "123" matches song_id 123. The device and source
     * checks are the same as in the base class's isCurrentStation.
     */
    protected boolean isCurrentEpisode(Episode episode) {
        boolean ret = false;

        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem == null) {
            ret = false;
        } else {
            DeviceInfoExt devInfoExt = deviceItem.devInfoExt;
            String source = devInfoExt.getDlnaTrackSource();

            if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isIHeartRadio(source)) {
                IHeartRadioAlbumInfo albumInfo = null;
                if (devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                    albumInfo = (IHeartRadioAlbumInfo) devInfoExt.albumInfo;
                }

                if (albumInfo != null) {
                    if (episode.stationId.equals(albumInfo.StationID) &&
                            episode.songId.equals("" + albumInfo.song_id) &&
                            episode.title.equals(albumInfo.title) &&
                            episode.artist.equals(albumInfo.artist)) {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }
}
