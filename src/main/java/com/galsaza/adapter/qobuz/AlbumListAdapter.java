/*
 * Binds an artist's albums, each an ArtistAlbumTracks, to cells with a cover, title, artist,
 * hi-res label and genre. setItems stores the caller's list by reference, and getCount treats null
 * as empty. Unlike the fragment-based adapters, covers load through the image helper with the
 * adapter's Context, so loading does not depend on a fragment's activity.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.utils.glide.GlideMgtUtil;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of an artist's albums: cover, title, artist, hi-res label and genre.
 */
public class AlbumListAdapter extends BaseItemAdapter
{
    private Context context = null;
    /**
     * Every element must be an ArtistAlbumTracks, because getView casts to that type.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();

    public AlbumListAdapter(Context aContext)
    {
        context = aContext;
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
        // The position is the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_new_releases, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView titleView = (TextView) convertView.findViewById(R.id.vtitle);
        TextView descView = (TextView) convertView.findViewById(R.id.vdesc);
        TextView hiresView = (TextView) convertView.findViewById(R.id.vinfo1);
        TextView genreView = (TextView) convertView.findViewById(R.id.vinfo2);

        ArtistAlbumTracks album = (ArtistAlbumTracks) items.get(position);
        titleView.setText(album.title);
        descView.setText(album.artist_name);
        hiresView.setVisibility(album.hires ? View.VISIBLE : View.GONE);
        hiresView.setText(album.hires ? SkinHelper.lookupString("HI-RES").toUpperCase() : "");
        // Visibility and text both follow genre_name, so a recycled cell drops the genre of its
        // previous album.
        genreView.setVisibility(album.genre_name == null ? View.GONE : View.VISIBLE);
        genreView.setText(album.genre_name == null ? "" : album.genre_name);
        // This loads with the constructor's Context and GlideMgtUtil.defConfig rather than through
        // loadImage, so the placeholder and error pictures that loadImage sets do not apply here.
        GlideMgtUtil.loadStringRes(context, icon, album.image_large, GlideMgtUtil.defConfig, null);

        return convertView;
    }
}
