/*
 * Lists playlists in one of two row layouts, chosen by an edit flag that applies to the whole
 * adapter. The normal row shows up to four cover tiles, and the edit row has a thumbnail that can
 * be swapped for a delete button. The owner supplies data with setItems, switches layouts with
 * setEditMode, and registers separate thumbnail, delete and row callbacks. getView picks the view
 * type, inflates or recycles the matching layout, and fills the shared text fields (name, owner,
 * track count, duration) before the part specific to that type. Only the edit layout wires click
 * listeners, and each reports the row's position.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.utils.DateUtils;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter2 extends BaseItemAdapter
{
    private Context context = null;
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    /**
     * Read by getItemViewType for every row, so all rows use the same layout type at any one time.
     */
    private boolean editMode = false;
    
    private Fragment fragment = null;
    
    public PlaylistAdapter2(Context aContext, Fragment aFragment)
    {
        context = aContext;
        fragment = aFragment;
    }
    
    /**
     * Only stores the flag; this method does not refresh the list itself.
     */
    public void setEditMode(boolean isEdit){
        editMode = isEdit;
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
    public int getItemViewType(int position){
        // Type 1 selects the edit layout and type 0 the normal one, whatever the position.
        return editMode?1:0;
    }
    
    @Override
    public int getViewTypeCount() {
        // Two types let the list keep separate recycling pools, so a convertView handed back
        // carries a holder built for the same layout.
        return 2;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        
        ViewHolder holder = null;
        if (convertView == null)
        {
            switch(type)
            {
            case 0:
                holder = new ViewHolder();

                // The normal layout binds four icons but no delete button; its root is kept but
                // gets no listener in this layout.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_playlist, null);
                
                holder.root = convertView;
                holder.icon1 = (ImageView)convertView.findViewById(R.id.vicon1);
                holder.icon2 = (ImageView)convertView.findViewById(R.id.vicon2);
                holder.icon3 = (ImageView)convertView.findViewById(R.id.vicon3);
                holder.icon4 = (ImageView)convertView.findViewById(R.id.vicon4);
                holder.title = (TextView)convertView.findViewById(R.id.vtitle);
                holder.desc = (TextView)convertView.findViewById(R.id.vdesc);
                holder.info1 = (TextView)convertView.findViewById(R.id.vtxt1);
                holder.info2 = (TextView)convertView.findViewById(R.id.vtxt2); 
                break;
             case 1:
                 holder = new ViewHolder();

                 convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_playlist_edit, null);
                 
                 holder.root = convertView;
                 holder.icon1 = (ImageView)convertView.findViewById(R.id.vicon1);
                 holder.title = (TextView)convertView.findViewById(R.id.vtitle);
                 holder.desc = (TextView)convertView.findViewById(R.id.vdesc);
                 holder.info1 = (TextView)convertView.findViewById(R.id.vtxt1);
                 holder.info2 = (TextView)convertView.findViewById(R.id.vtxt2); 
                 // Only the edit layout has a delete button, so deleteButton stays null in type 0
                 // holders.
                 holder.deleteButton = (TextView)convertView.findViewById(R.id.vtxt3);
                 break;   
             default:
                 break;
            }
            
            // The holder is stored as the view's tag and read back on recycle instead of repeating
            // the lookups.
            convertView.setTag(holder); 
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // With no list, the freshly inflated or recycled row is returned without being filled.
        if(items==null)
            return convertView;
        
        QobuzPlaylistItem item = (QobuzPlaylistItem)items.get(position);
        holder.title.setText(item.name);
        // The owner name gets a fixed prefix, so an owner_name of X is shown as "By X".
        holder.desc.setText("By " + item.owner_name);
        holder.info1.setText(item.tracks_count);
        
        // A non-blank duration must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException; a blank value just clears the field.
        if(!StringUtils.isBlank(item.duration))
        {
            holder.info2.setText(DateUtils.formatDuration(Integer.parseInt(item.duration)));
        }
        else
        {
            holder.info2.setText("");
        }
         
        // The normal layout fills its tiles only when image_large is non-null. The edit layout is
        // always processed here because it does not read the image array.
        if(item.image_large != null || type == 1)
        {
            switch(type)
            {
            case 0:
                // Only indices 0 to 3 fill icons; further images are ignored. When fewer than four
                // images exist, the leftover icons are hidden.
                for(int i = 0; i < 4; i++)
                {
                    // An index past the end of the array maps to an empty URL. For example, with
                    // two images, indices 2 and 3 take the hidden branch.
                    String imgUrl = i < item.image_large.length ? item.image_large[i] : "";
                    
                    // Each index drives its own icon field; GONE removes a missing tile's space
                    // instead of leaving a gap.
                    if(i == 0)
                    {
                        if(StringUtils.isBlank(imgUrl))
                        {
                            holder.icon1.setVisibility(View.GONE);
                        }
                        else
                        {
                            holder.icon1.setVisibility(View.VISIBLE);
                            loadImage(fragment, holder.icon1, imgUrl);
                        }
                    }
                    else if(i == 1)
                    {
                        if(StringUtils.isBlank(imgUrl))
                        {
                            holder.icon2.setVisibility(View.GONE);
                        }
                        else
                        {
                            holder.icon2.setVisibility(View.VISIBLE);
                            loadImage(fragment, holder.icon2, imgUrl);
                        }
                    }
                    else if(i == 2)
                    {
                        if(StringUtils.isBlank(imgUrl))
                        {
                            holder.icon3.setVisibility(View.GONE);
                        }
                        else
                        {
                            holder.icon3.setVisibility(View.VISIBLE);
                            loadImage(fragment, holder.icon3, imgUrl);
                        }
                    }
                    else if(i == 3)
                    {
                        if(StringUtils.isBlank(imgUrl))
                        {
                            holder.icon4.setVisibility(View.GONE);
                        }
                        else
                        {
                            holder.icon4.setVisibility(View.VISIBLE);
                            loadImage(fragment, holder.icon4, imgUrl);
                        }
                    }
                }
                break;
            case 1:
                // bClickedDel chooses between the thumbnail and the delete button, and exactly one
                // of the two is visible.
                if (item.bClickedDel) {
                   holder.icon1.setVisibility(View.GONE);
                   holder.deleteButton.setVisibility(View.VISIBLE);
                } else{
                    holder.icon1.setVisibility(View.VISIBLE);
                    holder.deleteButton.setVisibility(View.GONE);
                }
                
                // Each listener captures the final position of this call and is replaced on every
                // bind, so recycled rows report their current position.
                holder.icon1.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v)
                    {
                        // A null listener makes the tap do nothing.
                        if(thumbnailListener!=null)
                            thumbnailListener.onThumbnailClick(position);
                    }
                });
                holder.deleteButton.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v)
                    {
                        if(deleteListener!=null)
                            deleteListener.onDeleteClick(position);
                    }
                });
                
                holder.root.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v)
                    {
                        if(rowListener!=null)
                            rowListener.onRowClick(position);
                    }
                });
                break;
            }
        }
        
        // Edit-mode listeners are attached even when image_large is null.
        return convertView;
    }
    
    public interface ThumbnailClickListener
    {
        public void onThumbnailClick(int position);
    }
    
    public interface DeleteClickListener
    {
        public void onDeleteClick(int position);
    }
    
    public interface RowClickListener
    {
        public void onRowClick(int position);
    }
    
    /**
     * Package-private fields, null until their setters are called; each is checked at tap time.
     */
    ThumbnailClickListener thumbnailListener;
    DeleteClickListener deleteListener;
    RowClickListener rowListener;

    public void setThumbnailListener(ThumbnailClickListener l){
        thumbnailListener = l;
    }
    
    public void setDeleteListener(DeleteClickListener l){
        deleteListener = l;
    }
    public void setRowListener(RowClickListener l){
        rowListener = l;
    }
    
    public class ViewHolder
    {
        /**
         * The inflated row itself; it receives the row click only in edit mode.
         */
        View root = null;
        public ImageView icon1 = null, icon2 = null, icon3 = null, icon4 = null;
        public TextView title = null;
        public TextView desc = null;
        public ImageView badge = null;
        public TextView info1 = null;
        public TextView info2 = null;
        public TextView deleteButton = null;
    }
}
