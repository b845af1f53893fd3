/*
 * Binds the user's playlists, each a QobuzPlaylistItem, to rows with a cover, name, "By" owner
 * line, track count and total length, and reports taps through ItemClickListener. setItems keeps
 * the list by reference. All four text views and the cover are rewritten on every bind, including
 * the empty cases, so recycled rows show nothing stale. Covers come from the first entry of
 * image_large through loadImage, with the default album picture when there is none.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.utils.StringUtils;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's playlists to add tracks to: cover, name, owner, number of tracks and length.
 */
public class PlaylistAdapter extends BaseItemAdapter
{
    private Context context = null;
    private Fragment fragment = null;
    /**
     * Elements must be QobuzPlaylistItem, because getView casts each one to that type.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();

    /** A tap on a row. */
    public interface ItemClickListener
    {
        void onItemClick(int position);
    }

    /**
     * When this is null, taps are ignored; it is read only when a row is clicked.
     */
    private ItemClickListener listener = null;

    public PlaylistAdapter(Context aContext, Fragment aFragment)
    {
        context = aContext;
        fragment = aFragment;
    }

    public void setItems(List<QobuzBaseItem> aItems)
    {
        items = aItems;
    }

    public void setOnItemClickListener(ItemClickListener listener)
    {
        this.listener = listener;
    }

    @Override
    public int getCount()
    {
        int count = items == null ? 0 : items.size();
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_playlists, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView nameView = (TextView) convertView.findViewById(R.id.vtxt1);
        TextView ownerView = (TextView) convertView.findViewById(R.id.vtxt2);
        TextView countView = (TextView) convertView.findViewById(R.id.vtxt3);
        TextView durationView = (TextView) convertView.findViewById(R.id.vtxt4);

        QobuzPlaylistItem playlist = (QobuzPlaylistItem) items.get(position);
        nameView.setText(playlist.name);
        // The "By " prefix is fixed text, not a skin string; a null owner leaves the line empty.
        ownerView.setText(playlist.owner_name == null ? "" : "By " + playlist.owner_name);
        // tracks_count is shown as it arrives, and null becomes an empty string.
        countView.setText(playlist.tracks_count == null ? "" : playlist.tracks_count);
        // duration is a count of seconds; for example, "3725" formats as "1:02:05" and "245" as
        // "04:05", while text that StringUtils.isDigits rejects shows nothing.
        durationView.setText(StringUtils.isDigits(playlist.duration) ? DateUtils.formatElapsedTime(Long.parseLong(playlist.duration)) : "");
        // Only the first image_large entry is used; a null or empty array falls through to the
        // default cover.
        if (playlist.image_large != null && playlist.image_large.length > 0)
        {
            loadImage(fragment, icon, playlist.image_large[0]);
        }
        else
        {
            // This is set directly, without loadImage, so the default appears even while the
            // fragment has no activity and replaces a recycled row's old cover.
            icon.setImageResource(R.drawable.global_album_default);
        }

        // The listener is re-attached on every bind so a recycled row reports its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    listener.onItemClick(position);
                }
            }
        });
        return convertView;
    }
}
