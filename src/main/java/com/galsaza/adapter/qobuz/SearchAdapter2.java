/*
 * Renders a mixed list of search results in which each row is a search box, a group header, or a
 * result of one of five kinds (album, track, artist, article, playlist). getItemViewType maps each
 * item to one of eight view types: it uses the item's local_type when that is set, and otherwise a
 * default for the item's class. getView inflates or recycles the layout for that type, binds the
 * matching fields, and attaches a row-click listener that reports the position. Track rows also
 * get a more button wired to a separate callback. Their titles are recolored when they match the
 * album title reported by the selected device.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.model.qobuz.search.SearchBoxItem;
import com.galsaza.model.qobuz.search.SearchPlaylistsItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;
import com.galsaza.utils.DateUtils;
import com.galsaza.utils.StringUtils;

import config.ThemeColors;

import java.util.List;

public class SearchAdapter2 extends BaseItemAdapter
{
    private Context context = null;
    
    /**
     * Starts null, so getCount reports 0 until setItems supplies a list.
     */
    private List<QobuzBaseItem> items = null;
    
    private Fragment fragment = null;
    
    public SearchAdapter2(Context aContext, Fragment aFragment)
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
    public int getViewTypeCount()
    {
        // Types 0 to 7 are: 0 search box, 1 and 2 group headers, 3 album, 4 track, 5 artist, 6
        // article, 7 playlist. Every value getItemViewType returns must stay in this range.
        return 8;
    }
    
    @Override
    public int getItemViewType(int position)
    {
        int ret = 0;
        // Reads the list without a null check; it is reached only for positions below getCount,
        // which is 0 while the list is null.
        QobuzBaseItem item = items.get(position);
        
        if(item instanceof SearchAlbumsItem)
        {
            SearchAlbumsItem a = (SearchAlbumsItem)item;
            // A local_type of -1 means "use the class default". An album with -1 becomes type 3,
            // while an album with local_type 1 is drawn as a gray group header carrying its title.
            ret = (a.local_type == -1 ? 3 : a.local_type);
        }
        else if(item instanceof SearchArticlesItem)
        {
            SearchArticlesItem a = (SearchArticlesItem)item;
            // By the same -1 rule, articles default to type 6, artists to 5, tracks to 4 and
            // playlists to 7.
            ret = (a.local_type == -1 ? 6 : a.local_type);
        }
        else if(item instanceof SearchArtistsItem)
        {
            SearchArtistsItem a = (SearchArtistsItem)item;
            ret = (a.local_type == -1 ? 5 : a.local_type);
        }
        else if(item instanceof SearchTracksItem)
        {
            SearchTracksItem a = (SearchTracksItem)item;
            ret = (a.local_type == -1 ? 4 : a.local_type);
        }
        else if(item instanceof SearchPlaylistsItem)
        {
            SearchPlaylistsItem a = (SearchPlaylistsItem)item;
            ret = (a.local_type == -1 ? 7 : a.local_type);
        }
        else if(item instanceof SearchBoxItem)
        {
            // Search-box items always use type 0, whatever their other fields hold.
            ret = 0;
        }
        else
        {
            // Any other item class falls back to the inherited view type.
            ret = super.getItemViewType(position);
        }
        
        return ret;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Computed once and used both to choose the layout at inflation and to choose the binding
        // below. The per-type recycling pools make a recycled holder match this layout.
        int type = getItemViewType(position);
        
        ViewHolder holder = null;
        if (convertView == null)
        {
            switch(type)
            {
                // Each case creates a fresh holder and sets root, so the shared click wiring at
                // the end works for every type.
                case 0:
                {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(context).inflate(R.layout.item_ttpod_search_box, null);
                    
                    holder.root = convertView;
                    holder.searchBox = (RelativeLayout)convertView.findViewById(R.id.vsearch_box);
                    // The button label does not depend on the item, so it is set once at inflation
                    // and not again on recycle.
                    Button vBtn = (Button)convertView.findViewById(R.id.vearch_btn);
                    vBtn.setText(SkinHelper.lookupString("search_Search"));
                    break;
                }
                // Both header styles share one layout; they differ only in the colors applied at
                // bind time.
                case 1:
                case 2:
                {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_group, null);
 
                    holder.root = convertView;
                    holder.title = (TextView)convertView.findViewById(R.id.vtxt1);
                    break;
                }
                case 3:
                {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_album, null);
                    
                    holder.root = convertView;
                    holder.icon = (ImageView)convertView.findViewById(R.id.vicon);
                    holder.title = (TextView)convertView.findViewById(R.id.vtxt1);
                    holder.artist = (TextView)convertView.findViewById(R.id.vtxt2);
                    holder.info = (TextView)convertView.findViewById(R.id.vtxt3);
                    holder.info2 = (TextView)convertView.findViewById(R.id.vtxt4);                    
                    break;
                }
                case 4:
                {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_tracks, null);
                    
                    holder.root = convertView;
                    holder.icon = (ImageView)convertView.findViewById(R.id.vicon);
                    holder.title = (TextView)convertView.findViewById(R.id.vtxt1);
                    holder.artist = (TextView)convertView.findViewById(R.id.vtxt2);
                    holder.info = (TextView)convertView.findViewById(R.id.vtxt3);
                    holder.info2 = (TextView)convertView.findViewById(R.id.vtxt4);
                    holder.info3 = (TextView)convertView.findViewById(R.id.vtxt5);
                    // Only the track layout has a more button; moreButton stays null in every
                    // other holder.
                    holder.moreButton = (ImageView)convertView.findViewById(R.id.vmore);
                    break;
                }
                case 5:
                {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_artist, null);
                    
                    holder.root = convertView;
                    holder.icon = (ImageView)convertView.findViewById(R.id.vicon);
                    holder.title = (TextView)convertView.findViewById(R.id.vtxt1);
                    holder.artist = (TextView)convertView.findViewById(R.id.vtxt2);
                    break;
                }
                case 6:
                {
                    holder = new ViewHolder();

                    // Article rows keep only their root; no child views are looked up, and type 6
                    // binds nothing besides the row click.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_articles, null);
                    
                    holder.root = convertView;
                    break;
                }
                case 7:
                {
                    holder = new ViewHolder();

                    convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_playlists, null);
                    
                    holder.root = convertView;
                    holder.icon = (ImageView)convertView.findViewById(R.id.vicon);
                    holder.title = (TextView)convertView.findViewById(R.id.vtxt1);
                    holder.artist = (TextView)convertView.findViewById(R.id.vtxt2);
                    holder.info = (TextView)convertView.findViewById(R.id.vtxt3);
                    holder.info2 = (TextView)convertView.findViewById(R.id.vtxt4);                    
                    holder.root = convertView;
                    break;                    
                }
                default:
                    holder = null;
            }
            
            convertView.setTag(holder); 
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item's class must agree with its type, because each result branch below casts
        // without checking.
        QobuzBaseItem item = items.get(position);
        // A type 1 header gets the gray separator background and the theme's group-title color,
        // with its title taken from whichever result class the item is.
        if(type == 1)
        {
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.vlist_sperator_gray_a60));
            holder.title.setTextColor(ThemeColors.groupTitleColor);
            
            // Albums, Tracks, Artists, Articles, Playlists
            if(item instanceof SearchAlbumsItem)
            {
                SearchAlbumsItem a = (SearchAlbumsItem)item;
                holder.title.setText(a.title);
            }
            else if(item instanceof SearchTracksItem)
            {
                SearchTracksItem a = (SearchTracksItem)item;
                holder.title.setText(a.title);
            }
            else if(item instanceof SearchArtistsItem)
            {
                SearchArtistsItem a = (SearchArtistsItem)item;
                holder.title.setText(a.title);
            }
            else if(item instanceof SearchArticlesItem)
            {
                SearchArticlesItem a = (SearchArticlesItem)item;
                holder.title.setText(a.title);
            }
            else if(item instanceof SearchPlaylistsItem)
            {
                SearchPlaylistsItem a = (SearchPlaylistsItem)item;
                holder.title.setText(a.title);
            }
        }
        else if(type == 2)
        {
            // A type 2 header only sets a white title; the background is left as it is.
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            
            // Albums, Tracks, Artists, Articles, Playlists
            if(item instanceof SearchAlbumsItem)
            {
                SearchAlbumsItem a = (SearchAlbumsItem)item;
                holder.title.setText(a.title);
            }
            else if(item instanceof SearchTracksItem)
            {
                SearchTracksItem a = (SearchTracksItem)item;
                holder.title.setText(a.title);
            }
            else if(item instanceof SearchArtistsItem)
            {
                SearchArtistsItem a = (SearchArtistsItem)item;
                holder.title.setText(a.title);
            }
            else if(item instanceof SearchArticlesItem)
            {
                SearchArticlesItem a = (SearchArticlesItem)item;
                holder.title.setText(a.title);
            }
            else if(item instanceof SearchPlaylistsItem)
            {
                SearchPlaylistsItem a = (SearchPlaylistsItem)item;
                holder.title.setText(a.title);
            }
        }
        else if(type == 3)
        {
            // An item reaching type 3 must be a SearchAlbumsItem; a local_type of 3 on any other
            // class makes this cast throw ClassCastException.
            SearchAlbumsItem a = (SearchAlbumsItem)item;
            holder.title.setText(a.title);
            
            holder.artist.setText(a.artist_name);
            
            // A non-hi-res album hides the badge with GONE and clears its text, so a recycled row
            // drops an earlier album's badge.
            if(a.hires)
            {
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText(SkinHelper.lookupString("HI_RES").toUpperCase());
            }
            else
            {
                holder.info.setVisibility(View.GONE);
                holder.info.setText("");
            }

            // The genre is hidden whenever StringUtils.isBlank accepts it, and both branches reset
            // text and visibility for recycled rows.
            if(StringUtils.isBlank(a.genre_name))
            {
                holder.info2.setVisibility(View.GONE);
                holder.info2.setText("");
            }
            else
            {
                holder.info2.setVisibility(View.VISIBLE);
                holder.info2.setText(a.genre_name);
            }
            
            loadImage(fragment, holder.icon, a.image_large);
        }
        else if(type == 5)
        {
            SearchArtistsItem a = (SearchArtistsItem)item;
            holder.title.setText(a.name);
            
            // A blank count stays 0; a non-blank one must parse as an integer, or parseInt throws
            // NumberFormatException.
            int albums_count = 0;
            if(!StringUtils.isBlank(a.albums_count))
            {
                albums_count = Integer.parseInt(a.albums_count);
            }
            
            // Counts of 0 or 1 take the singular qobuz_album string and larger counts the
            // qobuz_Albums string, both lowercased. For example, "12" yields 12, a space and the
            // plural text.
            String count = " " + (albums_count <= 1 ? SkinHelper.lookupString("qobuz_album").toLowerCase() : SkinHelper.lookupString("qobuz_Albums").toLowerCase());
            String info = albums_count + count;
            
            holder.artist.setText(info);
            
            // Artist rows load their picture field rather than an image_large URL.
            loadImage(fragment, holder.icon, a.picture);
        }
        else if(type == 4)
        {
            SearchTracksItem a = (SearchTracksItem)item;
            holder.title.setText(a.title);
            // Track rows show album_artist_name beneath the title.
            holder.artist.setText(a.album_artist_name);
            
            // The checks run in order, so a track that is neither displayable nor streamable shows
            // only the unavailable notice. The extract notice appears only for displayable tracks
            // that cannot be streamed.
            if(!a.displayable)
            {
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText(SkinHelper.lookupString("qobuz_unavailale"));
            }
            else if(!a.streamable)
            {
                holder.info.setVisibility(View.VISIBLE);
                holder.info.setText(SkinHelper.lookupString("qobuz_extract"));
            }
            else
            {
                holder.info.setVisibility(View.GONE);
                holder.info.setText("");
            }
            
            // The hi-res badge here uses the HI-RES key in upper case, and both branches reset it
            // for recycled rows.
            if(a.hires)
            {
                holder.info2.setVisibility(View.VISIBLE);
                holder.info2.setText(SkinHelper.lookupString("HI-RES").toUpperCase());
            }
            else
            {
                holder.info2.setVisibility(View.GONE);
                holder.info2.setText("");
            }
            
            holder.info3.setText(a.album_genre_name);

            // highlight the title of the track the selected device is playing
            if(WAApplication.instance.selectedDevice!=null){
                DeviceInfoExt devInfoExt =  WAApplication.instance.selectedDevice.devInfoExt;
                int color = context.getResources().getColor(R.color.song_title_fg);
                // The device's album info title is compared with the track title after trimming
                // both, so "Song " and "Song" match. The title turns white otherwise, but only
                // while a device is selected.
                if(devInfoExt.albumInfo.title.trim().equals(a.title.trim())){
                    holder.title.setTextColor(color);
                }
                else{
                    holder.title.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
            
            loadImage(fragment, holder.icon, a.album_image_large);
            
            // Rebound on every bind, so the tap reports this row's position to moreListener, if
            // one is set.
            holder.moreButton.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v)
                {
                    if (moreListener != null)
                    {
                        moreListener.onMoreClick(position);
                    }
                }
            });
        }
        else if(type == 6)
        {

        }
        else if(type == 7)
        {
            SearchPlaylistsItem a = (SearchPlaylistsItem)item;
            holder.title.setText(a.name);
            // Playlist rows reuse the artist field for the owner line and info/info2 for track
            // count and formatted duration; a non-numeric duration makes parseInt throw.
            holder.artist.setText("By " + a.owner_name);
            holder.info.setText(a.tracks_count);
            
            if(!StringUtils.isBlank(a.duration))
            {
                holder.info2.setText(DateUtils.formatDuration(Integer.parseInt(a.duration)));
            }
            else
            {
                holder.info2.setText("");
            }
            
            // Only the first image_300 entry is used; a null or empty array loads nothing into the
            // icon.
            if(a.image_300 != null && a.image_300.length > 0)
            {
                loadImage(fragment, holder.icon, a.image_300[0]);
            }
        }
        
        // Every layout built above sets root, so each row, including the search box and the
        // headers, forwards taps to rowListener with its position.
        if (holder.root != null)
        {
            holder.root.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (rowListener != null)
                    {
                        rowListener.onRowClick(position);
                    }
                }
            });
        }

        return convertView;
    }
    
    public interface MoreClickListener
    {
        public void onMoreClick(int position);
    }
    
    /**
     * Package-private and null until setMoreListener is called; taps on the more button are
     * ignored meanwhile.
     */
    MoreClickListener moreListener;
    
    public void setMoreListener(MoreClickListener moreListener) {
        this.moreListener = moreListener;
    }
    
    public interface RowClickListener
    {
        public void onRowClick(int position);
    }
    
    /**
     * Likewise null until setRowListener is called, and row taps are ignored while it is null.
     */
    RowClickListener rowListener;
    
    public void setRowListener(RowClickListener rowListener) {
        this.rowListener = rowListener;
    }

    public class ViewHolder
    {
        public RelativeLayout searchBox = null;
        public View root = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView artist = null;
        /**
         * info, info2 and info3 hold different content per type, such as the hi-res badge, genre,
         * availability notice, track count or duration.
         */
        public TextView info = null;
        public TextView info2 = null;
        public TextView info3 = null;
        public ImageView moreButton = null;
    }
}
