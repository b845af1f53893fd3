/*
 * Renders a list of genre entries, each showing its name in upper case and, when the entry is
 * marked checked, a choice icon tinted with the theme color. The owner supplies the list with
 * setItems and a tap callback with setListener. getView inflates or recycles a row, binds the
 * GenresItem at that position, and routes taps on the whole row to the callback with the row's
 * position.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.playlist.GenresItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class GenresAdapter extends BaseItemAdapter
{
    private Context context = null;
    /**
     * Starts as an empty list, so getCount is 0 before setItems. setItems stores the caller's list
     * reference, and a null list also counts as 0 rows.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    
    public GenresAdapter(Context aContext)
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
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself rather than the genre item, so callers read the model from
        // their own list.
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_genres, null);

            holder.root = convertView;
            holder.label = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.icon = (ImageView)convertView.findViewById(R.id.vicon);
            convertView.setTag(holder); 
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every element must be a GenresItem, because this cast throws ClassCastException for any
        // other QobuzBaseItem subtype.
        GenresItem item = (GenresItem)items.get(position);
        holder.label.setText(item.name.toUpperCase());
        int color = ThemeColors.tintColor;
        if(item.bChecked){
            Drawable d = SkinHelper.tintDrawable(WAApplication.instance, context.getResources().getDrawable(R.drawable.global_choice_an), color);
            if(d!=null){
                holder.icon.setBackground(d);
            }
            
            holder.icon.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked rows lay
            // their label out the same way.
            holder.icon.setVisibility(View.INVISIBLE);
        }
        
        // The listener is replaced on every bind, so a recycled row reports its current position
        // rather than the one it was first inflated for.
        holder.root.setOnClickListener(new OnClickListener() {
           
            @Override
            public void onClick(View v)
            {
                if (itemListener != null)
                {
                    itemListener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    public interface ItemClickListener
    {
        public void onItemClick(int position);
    }
    
    /**
     * Package-private and null until setListener is called; taps are ignored while it is null.
     */
    ItemClickListener itemListener;
    
    public void setListener(ItemClickListener l) {
        itemListener = l;
    }

    public class ViewHolder
    {
        public View root = null;
        
        public TextView label = null;
        public ImageView icon = null;
    }
}
