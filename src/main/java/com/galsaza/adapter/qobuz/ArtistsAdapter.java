/*
 * Binds favourite artists, each a SearchArtistsItem, to rows with a picture, a name and an album
 * count such as "3 albums", and reports taps through ItemClickListener. setItems keeps the list by
 * reference, and setListener can be called before or after binding because the listener is read at
 * tap time. Pictures load through loadImage with the fragment.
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
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.utils.StringUtils;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite artists: picture, name and number of albums.
 */
public class ArtistsAdapter extends BaseItemAdapter
{
    private Context context = null;
    private Fragment fragment = null;
    /**
     * Every element must be a SearchArtistsItem, because getView casts to that type.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();

    /** A tap on a row. */
    public interface ItemClickListener
    {
        void onItemClick(int position);
    }

    private ItemClickListener listener = null;

    public ArtistsAdapter(Context aContext, Fragment aFragment)
    {
        context = aContext;
        fragment = aFragment;
    }

    public void setItems(List<QobuzBaseItem> aItems)
    {
        items = aItems;
    }

    public void setListener(ItemClickListener listener)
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_artist, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView nameView = (TextView) convertView.findViewById(R.id.vtxt1);
        TextView countView = (TextView) convertView.findViewById(R.id.vtxt2);

        SearchArtistsItem artist = (SearchArtistsItem) items.get(position);
        nameView.setText(artist.name);
        // albums_count is text; a value that StringUtils.isDigits rejects, such as "12a", counts
        // as 0, and a digit string must fit in an int because Integer.parseInt throws otherwise.
        int albumsCount = StringUtils.isDigits(artist.albums_count) ? Integer.parseInt(artist.albums_count) : 0;
        // Counts of 0 and 1 use the singular "qobuz_album" skin string and larger counts use
        // "qobuz_Albums", both lower-cased.
        String word = albumsCount <= 1 ? SkinHelper.lookupString("qobuz_album").toLowerCase() : SkinHelper.lookupString("qobuz_Albums").toLowerCase();
        // Example: albums_count "12" shows 12, a space, then the lower-cased plural word; "1"
        // shows 1 with the singular word.
        countView.setText(albumsCount + " " + word);
        loadImage(fragment, icon, artist.picture);

        // The listener is re-attached on every bind so a recycled row reports the position it
        // shows now.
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
