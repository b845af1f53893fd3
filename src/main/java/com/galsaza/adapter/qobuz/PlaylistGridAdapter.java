/*
 * Shows QobuzPlaylistItem playlists as grid cells, reusing the album cell layout with only the
 * cover, name and owner filled. setItems keeps the list by reference and getCount treats null as
 * empty. The hi-res and genre views of that layout are hidden on every bind. The cover is the
 * first image_large entry, loaded through loadImage with the fragment.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of playlists: cover, name and owner.
 */
public class PlaylistGridAdapter extends BaseItemAdapter
{
    private Context context = null;
    private Fragment fragment = null;
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();

    public PlaylistGridAdapter(Context aContext, Fragment aFragment)
    {
        context = aContext;
        fragment = aFragment;
    }

    public void setItems(List<QobuzBaseItem> aItems)
    {
        items = aItems;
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
            // This is the same layout the album grids use, which is why the two info views have to
            // be hidden below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_new_releases, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView titleView = (TextView) convertView.findViewById(R.id.vtitle);
        TextView descView = (TextView) convertView.findViewById(R.id.vdesc);
        TextView hiresView = (TextView) convertView.findViewById(R.id.vinfo1);
        TextView genreView = (TextView) convertView.findViewById(R.id.vinfo2);

        QobuzPlaylistItem playlist = (QobuzPlaylistItem) items.get(position);
        titleView.setText(playlist.name);
        // owner_name is shown as it arrives, with no prefix, unlike the "By" line in the playlist
        // list.
        descView.setText(playlist.owner_name);
        // Playlists carry no hi-res or genre data here, so both views are always hidden, including
        // in cells recycled from an album.
        hiresView.setVisibility(View.GONE);
        genreView.setVisibility(View.GONE);
        // Passes null as the URL when the playlist has no cover array or the array is empty.
        loadImage(fragment, icon, (playlist.image_large != null && playlist.image_large.length > 0 ? playlist.image_large[0] : null));

        return convertView;
    }
}
