/*
 * Keeps four separate result lists, one per search type, and shows only the one resultType
 * selects. getCount, getItem and getView all go through shownResults, so switching the type or
 * replacing a list changes what the view reads, and each setter refreshes it. getView works out
 * the title, description, image and current-station flag from the item's runtime class. The list a
 * row was bound from is captured for both of its tap handlers.
 */
package com.galsaza.adapter.list;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.newiheartradio.model.ArtistItem;
import com.galsaza.model.newiheartradio.model.PodcastItem;
import com.galsaza.model.newiheartradio.model.SearchSong;
import com.galsaza.model.newiheartradio.model.SearchStation;

import config.colors.ColorConfig;

import java.util.List;

/**
 * The results of a radio search, one kind at a time as the result type says: 1 stations,
 * 2 artists, 3 tracks, 4 podcasts. A row shows the title, the artist and the image; a tap on the
 * row or on its like button reports the row with the list shown.
 */
public class SearchResultAdapter extends BaseRadioAdapter {

    public static final int TYPE_STATIONS = 1;
    public static final int TYPE_ARTISTS = 2;
    public static final int TYPE_TRACKS = 3;
    public static final int TYPE_PODCASTS = 4;

    /**
     * Cached row views, kept in the row's tag to avoid repeated lookups.
     */
    private static class ViewHolder {
        TextView titleText;
        TextView descText;
        ImageView iconView;
        ImageView likeButton;
    }

    private final Fragment fragment;
    /**
     * Starts on stations, so until setResultType is called the station list is shown.
     */
    private int resultType = TYPE_STATIONS;
    private List<SearchStation> stationResults;
    private List<ArtistItem> artistResults;
    private List<SearchSong> trackResults;
    private List<PodcastItem> podcastResults;

    public SearchResultAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /** Which results are shown: {@link #TYPE_STATIONS} to {@link #TYPE_PODCASTS}. */
    public void setResultType(int resultType) {
        this.resultType = resultType;
        notifyDataSetChanged();
    }

    /**
     * Each setter refreshes the view even when its list is not the one currently shown.
     */
    public void setStationResults(List<SearchStation> results) {
        this.stationResults = results;
        notifyDataSetChanged();
    }

    public void setArtistResults(List<ArtistItem> results) {
        this.artistResults = results;
        notifyDataSetChanged();
    }

    public void setTrackResults(List<SearchSong> results) {
        this.trackResults = results;
        notifyDataSetChanged();
    }

    public void setPodcastResults(List<PodcastItem> results) {
        this.podcastResults = results;
        notifyDataSetChanged();
    }

    /**
     * Any unknown type falls to the default branch: a resultType of 7 shows the station results.
     */
    private List<?> shownResults() {
        switch (resultType) {
            case TYPE_ARTISTS:
                return artistResults;
            case TYPE_TRACKS:
                return trackResults;
            case TYPE_PODCASTS:
                return podcastResults;
            default:
                return stationResults;
        }
    }

    @Override
    public int getCount() {
        List<?> results = shownResults();
        // A type whose list was never set shows no rows instead of failing.
        return results == null ? 0 : results.size();
    }

    @Override
    public Object getItem(int position) {
        return shownResults().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(WAApplication.instance).inflate(R.layout.iheartradio_n_item_radiodetails, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.vtitle);
            holder.descText = (TextView) convertView.findViewById(R.id.vdesc);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.likeButton = (ImageView) convertView.findViewById(R.id.add2like);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Captured once, so both tap handlers report the list this row was bound from.
        final List<?> results = shownResults();
        Object item = results.get(position);
        String title = "";
        String desc = "";
        String imageUrl = "";
        // Only stations can be marked current; the other kinds stay false and keep a white title.
        boolean current = false;
        // A null item matches no instanceof test, so the row shows empty strings.
        if (item instanceof SearchStation) {
            SearchStation station = (SearchStation) item;
            title = station.title;
            // String.valueOf turns the artist field into text; a null artist gives an empty
            // description instead of "null".
            desc = station.artist == null ? "" : String.valueOf(station.artist);
            imageUrl = station.imageUrl;
            current = isCurrentStation(station.stationId);
        } else if (item instanceof ArtistItem) {
            ArtistItem artist = (ArtistItem) item;
            title = artist.title;
            // Artists have no description, so desc stays empty.
            imageUrl = artist.imageUrl;
        } else if (item instanceof SearchSong) {
            SearchSong song = (SearchSong) item;
            title = song.title;
            desc = song.artist == null ? "" : String.valueOf(song.artist);
            imageUrl = song.imageUrl;
        } else if (item instanceof PodcastItem) {
            PodcastItem podcast = (PodcastItem) item;
            title = podcast.title;
            desc = podcast.artist == null ? "" : String.valueOf(podcast.artist);
            imageUrl = podcast.imageUrl;
        }

        // Each child view is null-checked, so a layout without one of these ids just skips that
        // part of the row.
        if (holder.titleText != null) {
            holder.titleText.setText(title);
            holder.titleText.setTextColor(current ? ColorConfig.red : ColorConfig.white100);
        }
        if (holder.descText != null) {
            holder.descText.setText(desc);
            holder.descText.setTextColor(ColorConfig.white40);
        }
        if (holder.iconView != null) {
            loadImage(fragment, holder.iconView, imageUrl);
        }
        if (holder.likeButton != null) {
            // INVISIBLE keeps the row layout the same when the like button is hidden.
            holder.likeButton.setVisibility(hideLikeButton ? View.INVISIBLE : View.VISIBLE);
            // Set only when the button exists, so such a row reports taps through the row handler
            // alone.
            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick2(position, results);
                    }
                }
            });
        }
        // Reports the position with the list captured above, not the list shown at tap time.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onItemSelected(position, results);
                }
            }
        });
        return convertView;
    }
}
