/*
 * Backs a list of setting rows. setItems supplies the SettingActItem list, and getView inflates or
 * recycles a row, fills its title, description and more arrow, tints them from ThemeColors, and
 * wires a click that reports the row's position and item. The listener is read when the click
 * happens, so one set after rows are bound still receives their clicks.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.List;

import config.ThemeColors;

public class SettingActAdapter extends BaseAdapter
{
    private Context context;
    /**
     * Starts empty so getCount is 0 before setItems; setItems may store null, which getCount also
     * reads as zero rows.
     */
    private List<SettingActItem> items = new ArrayList<>();
    
    public SettingActAdapter(Context context)
    {
        this.context = context;
    }
    
    /**
     * Keeps the caller's list itself rather than a copy, and calls no notifyDataSetChanged, so
     * rows change only when the list view next redraws.
     */
    public void setItems(List<SettingActItem> list)
    {
    	items = list;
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
    
    public interface ItemClickListener
    {
        void onItemClick(int position, SettingActItem item);
    }

    /**
     * Holds a row's subviews in the row's tag so a recycled row skips the findViewById lookups.
     */
    class ViewHolder
    {
        public View itemView;
        public TextView titleView;
        public TextView descView;
        ImageView moreIcon;
        View dividerView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        
        // A null convertView means there is no row to recycle, so one is inflated and given a new
        // holder; otherwise the holder stored through setTag is reused.
        if (convertView == null)
        {
        	holder = new ViewHolder();
      
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_setting_act, null);
            holder.itemView = convertView;
            
            holder.descView = (TextView) convertView.findViewById(R.id.vdesc);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.vmore);
            holder.dividerView = convertView.findViewById(R.id.divide);
            
            convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        final SettingActItem item = items.get(position);
        
        holder.titleView.setText(item.mTitle);
        holder.descView.setText(item.mDiscription);
        // GONE rather than INVISIBLE, so a row without the arrow does not keep the arrow's space.
        holder.moreIcon.setVisibility(item.moreVisible ? View.VISIBLE : View.GONE);
        
        bindViewHolder(holder);

        // A new listener replaces the one from the row's previous position on every bind, so a
        // recycled row reports its current position and item.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (itemClickListener != null)
                {
                	itemClickListener.onItemClick(position, item);
                }
            }
        });

        return convertView;
    }

	/**
	 * Theme colors are applied again on every bind. Both colors passed to the pressed list are
	 * itemDescColor, so the arrow looks the same pressed or not.
	 */
	private void bindViewHolder(ViewHolder holder)
	{
        holder.titleView.setTextColor(ThemeColors.itemTitleColor);
        holder.descView.setTextColor(ThemeColors.itemDescColor);
        
		Resources resources = context.getResources();
		Drawable drawable = resources.getDrawable(R.drawable.global_next_highlighted);
		Drawable mutateMore = SkinHelper.mutateDrawable(drawable);
		ColorStateList moreLookup = SkinHelper.createPressedColorList(ThemeColors.itemDescColor, ThemeColors.itemDescColor);
		Drawable more = SkinHelper.tintDrawableWithList(mutateMore, moreLookup);
		
		// If tinting gives null, the arrow keeps whatever drawable the layout or an earlier bind
		// left.
		if (more != null)
			holder.moreIcon.setImageDrawable(more);
	}
    
    /**
     * Null until setOnItemClickListener runs; until then, row clicks do nothing.
     */
    ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener listener)
    {
      this.itemClickListener = listener;
    }
}
