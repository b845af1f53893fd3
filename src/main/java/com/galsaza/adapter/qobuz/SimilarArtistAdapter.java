/*
 * Binds a list of QobuzBaseItem entries, each cast to SimilarArtistItem, into cells of the
 * new-releases item layout. A caller supplies the list with setItems. getCount treats a null list
 * as empty, while getItem and getView index the list directly. getView reuses a recycled cell when
 * given one and otherwise inflates a fresh one, then fills in the name, album count, hi-res label
 * and picture.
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
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the artists similar to an artist: picture, name and number of albums.
 */
public class SimilarArtistAdapter extends BaseItemAdapter
{
    private Context context = null;
    private Fragment fragment = null;
    /**
     * Starts empty rather than null, so a fresh adapter reports zero cells. setItems keeps the
     * caller's list itself and does not call notifyDataSetChanged.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();

    public SimilarArtistAdapter(Context aContext, Fragment aFragment)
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_new_releases, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView titleView = (TextView) convertView.findViewById(R.id.vtitle);
        TextView descView = (TextView) convertView.findViewById(R.id.vdesc);
        TextView hiresView = (TextView) convertView.findViewById(R.id.vinfo1);
        TextView genreView = (TextView) convertView.findViewById(R.id.vinfo2);

        // The cast throws ClassCastException if the list holds any other QobuzBaseItem subtype.
        SimilarArtistItem artist = (SimilarArtistItem) items.get(position);
        titleView.setText(artist.name);
        // Example: an albums_count of 12 gives "12 " followed by the lowercased qobuz_Albums
        // lookup, while a null count gives empty text.
        descView.setText((artist.albums_count == null ? "" : artist.albums_count + " " + SkinHelper.lookupString("qobuz_Albums").toLowerCase()));
        // When hires is false the label is hidden and its text cleared, so a recycled cell keeps
        // no old label.
        hiresView.setVisibility(artist.hires ? View.VISIBLE : View.GONE);
        hiresView.setText(artist.hires ? SkinHelper.lookupString("HI-RES").toUpperCase() : "");
        // The layout's second info field is always hidden in this grid.
        genreView.setVisibility(View.GONE);
        // picture is preferred, and image_large is used only when picture is null.
        loadImage(fragment, icon, (artist.picture != null ? artist.picture : artist.image_large));

        return convertView;
    }
}
