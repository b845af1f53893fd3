/*
 * Shows new-release albums as rows with a title, the artist name, an optional hi-res badge, an
 * optional genre and a cover image. setItems supplies the list, and getView recycles rows through
 * a ViewHolder stored as the view tag. It binds the QobuzNewReleasesItem at the position and
 * passes the cover URL and the fragment to the inherited loadImage. No click handling is set up
 * here.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

import java.util.ArrayList;
import java.util.List;

public class NewReleasesAdapter extends BaseItemAdapter
{
    private Context context = null;
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    
    /**
     * Set once in the constructor and passed to loadImage for every cover.
     */
    private Fragment fragment = null;
    
    public NewReleasesAdapter(Context aContext, Fragment aFragment)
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
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_new_releases, null);

            holder.icon = (ImageView)convertView.findViewById(R.id.vicon);
            holder.title = (TextView)convertView.findViewById(R.id.vtitle);
            holder.artist = (TextView)convertView.findViewById(R.id.vdesc);
            holder.hiresLabel = (TextView)convertView.findViewById(R.id.vinfo1);
            holder.genreLabel = (TextView)convertView.findViewById(R.id.vinfo2);
            // Keeping the holder as the tag lets a recycled convertView skip the findViewById
            // lookups.
            convertView.setTag(holder); 
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        QobuzNewReleasesItem item = (QobuzNewReleasesItem)items.get(position);
        holder.title.setText(item.title);
        holder.artist.setText(item.artist_name);
        
        // Both branches set visibility, because the row may be recycled from an item with the
        // opposite hi-res flag.
        if(item.hires)
        {
            holder.hiresLabel.setVisibility(View.VISIBLE);
            holder.hiresLabel.setText(SkinHelper.lookupString("HI-RES").toUpperCase());
        }
        else
        {
            holder.hiresLabel.setVisibility(View.GONE);
            holder.hiresLabel.setText("");
        }
        
        // Only null hides the label; any non-null genre name, even a blank one, keeps it visible.
        if(item.genre_name != null)
        {
            holder.genreLabel.setVisibility(View.VISIBLE);
            holder.genreLabel.setText(item.genre_name);
        }
        else
        {
            holder.genreLabel.setVisibility(View.GONE);
        }
        
        // Called on every bind, so a recycled icon is pointed at the current item's image_large
        // URL.
        loadImage(fragment, holder.icon, item.image_large);

        return convertView;
    }

    public class ViewHolder
    {
        public ImageView icon = null;
        public TextView title = null;
        public TextView artist = null;
        public ImageView extraIcon = null;
        public TextView hiresLabel = null;
        public TextView genreLabel = null;
    }
}
