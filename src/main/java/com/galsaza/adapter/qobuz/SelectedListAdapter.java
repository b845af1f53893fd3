/*
 * Binds editor-selected albums, each a QobuzSelectedByQobuzItem, to rows with a cover, title,
 * artist, hi-res label and genre, and reports taps through OnAlbumClickListener. setItems stores
 * the caller's list by reference and getCount treats null as empty. Each bind rewrites all five
 * views and the click handler, so a recycled row shows only its new album. Covers load through
 * loadImage, which skips the load while the fragment has no activity.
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
import com.galsaza.model.qobuz.QobuzSelectedByQobuzItem;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums selected by the editors: cover, title, artist, hi-res label and genre.
 */
public class SelectedListAdapter extends BaseItemAdapter
{
    private Context context = null;
    private Fragment fragment = null;
    /**
     * Elements must be QobuzSelectedByQobuzItem, because getView casts each one to that type.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();

    /** A tap on a row. */
    public interface OnAlbumClickListener
    {
        void onAlbumClick(int position);
    }

    /**
     * When this is null, taps do nothing; it is read when a row is clicked, not when the row is
     * bound.
     */
    private OnAlbumClickListener listener = null;

    public SelectedListAdapter(Context aContext, Fragment aFragment)
    {
        context = aContext;
        fragment = aFragment;
    }

    public void setItems(List<QobuzBaseItem> aItems)
    {
        items = aItems;
    }

    public void setOnAlbumClickListener(OnAlbumClickListener listener)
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
            // A row is inflated only when no recycled view is passed in.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_album, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView titleView = (TextView) convertView.findViewById(R.id.vtxt1);
        TextView artistView = (TextView) convertView.findViewById(R.id.vtxt2);
        TextView hiresView = (TextView) convertView.findViewById(R.id.vtxt3);
        TextView genreView = (TextView) convertView.findViewById(R.id.vtxt4);

        QobuzSelectedByQobuzItem album = (QobuzSelectedByQobuzItem) items.get(position);
        titleView.setText(album.title);
        artistView.setText(album.artist_name);
        hiresView.setVisibility(album.hires ? View.VISIBLE : View.GONE);
        // A hi-res album shows the skin's "HI-RES" string in upper case; other albums get empty
        // text as well as a hidden view.
        hiresView.setText(album.hires ? SkinHelper.lookupString("HI-RES").toUpperCase() : "");
        // A null genre hides the view, and its text is cleared on the next line so recycled rows
        // keep no old genre.
        genreView.setVisibility(album.genre_name == null ? View.GONE : View.VISIBLE);
        genreView.setText(album.genre_name == null ? "" : album.genre_name);
        loadImage(fragment, icon, album.image_large);

        // The handler is replaced on each bind so its captured position always matches the album
        // now in the row.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    // Passes the adapter position, which the owner resolves to an album through
                    // getItem or its own list.
                    listener.onAlbumClick(position);
                }
            }
        });
        return convertView;
    }
}
