/*
 * Shows the music source bar: rows for sources such as phone storage, USB disk, TF card, WLAN,
 * song lists, all-defined and last-played, separated by spacer rows of TYPE_EMPTY. The owner
 * passes all items at construction and calls refreshItems, which keeps only items flagged valid,
 * swaps them in under the lock and notifies the list; until then getCount is zero. getView takes
 * the same lock and sends spacers to createEmptyView and other items to createItemView. Each item
 * row gets an ItemClickListener that routes taps to the OnMusicBarListener by type and capacity.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MyMusicBarAdapter extends BaseAdapter
{	
	/**
	 * Callbacks for a tapped row, each given the tapped item; ItemClickListener decides which one
	 * fires.
	 */
	public interface OnMusicBarListener
	{
		public void onLocalPhoneSelected(MyMusicBarItem barItem);
		public void onExternalDiskSelected(MyMusicBarItem barItem);		
		public void onWlanSelected(MyMusicBarItem barItem);	
		public void onSongListSelected(MyMusicBarItem barItem);
		public void onDefinedAllSelected(MyMusicBarItem barItem);
		public void onLastPlayedSelected(MyMusicBarItem barItem);
		public void onEmptySelected(MyMusicBarItem barItem);
	}
	
	/**
	 * Holds the item captured when the row was built, while the listener field is read at click
	 * time, so setListener may be called after rows exist.
	 */
	private final class ItemClickListener implements View.OnClickListener
	{
		MyMusicBarItem item;
		MyMusicBarType type;
		
		public ItemClickListener(MyMusicBarItem item)
		{
			this.item = item;
			this.type = item.musicBarType;
		}
		
		@Override
		public void onClick(View v)
		{
			if ( listener != null )
			{				
				// A capacity of zero sends defined-all, WLAN and song-list rows to their usual
				// callbacks and every other type to onEmptySelected; e.g. a phone row with 0 songs
				// fires onEmptySelected instead of onLocalPhoneSelected.
				if (item.barCapacity == 0 )
				{
					if ( item.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL )
					{
						listener.onDefinedAllSelected(item);
					}
					else if ( item.musicBarType == MyMusicBarType.TYPE_WLAN )
					{
						listener.onWlanSelected(item);
					}
					else if ( item.musicBarType == MyMusicBarType.TYPE_DEFINED_SONG_LIST )
					{
						listener.onSongListSelected(item);
					}
					else
						listener.onEmptySelected(item);
				}
				else
				{
					// Capacity is nonzero here, which includes -1 shown as loading, so a row still
					// loading routes as if it had content.
					if ( item.musicBarType == MyMusicBarType.TYPE_LOCAL_PHONE )
					{
						listener.onLocalPhoneSelected(item);
					}
					else if ( item.musicBarType == MyMusicBarType.TYPE_USB_DISK )
					{
						listener.onExternalDiskSelected(item);
					}
					else if ( item.musicBarType == MyMusicBarType.TYPE_TF_CARD )
					{
						listener.onExternalDiskSelected(item);
					}
					else if ( item.musicBarType == MyMusicBarType.TYPE_WLAN )
					{
						listener.onWlanSelected(item);
					}
					else if ( item.musicBarType == MyMusicBarType.TYPE_DEFINED_SONG_LIST )
					{
						listener.onSongListSelected(item);
					}
					else if ( item.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL )
					{
						listener.onDefinedAllSelected(item);
					}
					else if ( item.musicBarType == MyMusicBarType.TYPE_LAST_PLAYED )
					{
						listener.onLastPlayedSelected(item);
					}
					else if ( item.musicBarType == MyMusicBarType.TYPE_EMPTY )
					{
					}
				}
			}
		}
	}
	
	class MusicBarViewHolder
	{
		public View rootView;
		public ImageView icon;
		public TextView titleText;
		public TextView sizeText;
		public ImageView moreIcon;
	    
	    public MusicBarViewHolder(View rootView)
	    {
	    	this.rootView = rootView;
	    	
	    	this.icon = (ImageView) rootView.findViewById(R.id.vicon);
			this.titleText = (TextView) rootView.findViewById(R.id.vtitle);
			this.sizeText = (TextView) rootView.findViewById(R.id.vsize);
			this.moreIcon = (ImageView) rootView.findViewById(R.id.vmore);
			
	    }
	}
	
	class EmptyViewHolder
	{
		public View contentView;
		
		public EmptyViewHolder(View rootView)
		{		
			this.contentView = rootView;	 
		}
	}
	
	Context context;
	/**
	 * The list given at construction; getAllItems returns this same reference, so the owner can
	 * change valid flags and counts on it before calling refreshItems.
	 */
	List<MyMusicBarItem> allItems;
	/**
	 * The valid subset of allItems; it stays null until the first refreshItems, and getCount
	 * reports 0 for it until then.
	 */
	List<MyMusicBarItem> displayedItems;
	OnMusicBarListener listener;
	/**
	 * Guards displayedItems between refreshItems building and assigning it and getView reading it.
	 */
	ReentrantLock lock = new ReentrantLock();
	
	public MyMusicBarAdapter(Context context, List<MyMusicBarItem> items)
	{
		this.context = context;
		this.allItems = items;
	}
	
	@Override
    public int getCount()
    {
        return (displayedItems == null) ? 0 : displayedItems.size();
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
    	// The unlock sits in finally, so the lock is released on both returns and if building a
    	// row throws.
    	lock.lock();
    	try {
    		final MyMusicBarItem item = displayedItems.get(position);
    		if ( item.musicBarType == MyMusicBarType.TYPE_EMPTY )
    		{
    			return createEmptyView(position, item, convertView, parent);
    		}
    		else 
    		{
    			return createItemView(position, item, convertView, parent);
    		}
		}
    	finally {
			lock.unlock();
		}
    }

    private View createItemView(final int position, final MyMusicBarItem item, View convertView, ViewGroup parent)
    {
    	// convertView is not reused; each bind inflates a fresh row.
    	View rootView = LayoutInflater.from(context).inflate(R.layout.item_mymusic_bar, null);
		
		MusicBarViewHolder holder = new MusicBarViewHolder(rootView);
		rootView.setTag(holder);
		
		holder.titleText.setText(item.barName);
		holder.titleText.setTextColor(ThemeColors.primaryTextColor);
		holder.sizeText.setTextColor(ThemeColors.secondaryTextColor);
		
		Drawable drawable = context.getResources().getDrawable(item.barIconId);
		drawable = SkinHelper.mutateDrawable(drawable);
		ColorStateList stateColorList = SkinHelper.createPressedColorList(ThemeColors.iconColor, ThemeColors.iconColor);
		drawable = SkinHelper.tintDrawableWithList(drawable, stateColorList);
		holder.icon.setImageDrawable(drawable);
		
		Drawable moreDrawable = context.getResources().getDrawable(R.drawable.select_icon_menu_local_more);
		moreDrawable = SkinHelper.mutateDrawable(moreDrawable);
		ColorStateList msc = SkinHelper.createPressedColorList(ThemeColors.primaryTextColor, ThemeColors.secondaryTextColor);
		moreDrawable = SkinHelper.tintDrawableWithList(moreDrawable, msc);
		holder.moreIcon.setBackground(moreDrawable);
		
		// Every divider branch below sets a plain background colour, which replaces this selector
		// background.
		holder.rootView.setBackgroundResource(R.drawable.select_playing_item_bg);
		
		holder.rootView.setOnClickListener(new ItemClickListener(item));
    
		// WLAN and defined-all rows append the Number or Numbers string with no space, e.g. 3
		// gives "3" followed by Numbers; the other types add a space and use Song or Songs.
		if ( item.musicBarType == MyMusicBarType.TYPE_WLAN )
		{
			if ( item.barCapacity > 1 )
			{
				holder.sizeText.setText(item.barCapacity + SkinHelper.lookupString("mymusic__Numbers"));
			}
			else
			{
				holder.sizeText.setText(item.barCapacity + SkinHelper.lookupString("mymusic__Number"));
			}
		}
		else if ( item.musicBarType == MyMusicBarType.TYPE_DEFINED_ALL )
		{
			if ( item.barCapacity > 1 )
			{
				holder.sizeText.setText(item.barCapacity + SkinHelper.lookupString("mymusic__Numbers"));
			}
			else
			{
				holder.sizeText.setText(item.barCapacity + SkinHelper.lookupString("mymusic__Number"));
			}
		}
		else
		{	
			// More than one takes the plural; -1 marks a count still loading and shows the loading
			// string instead of a number; 0 and 1 take the singular.
			if ( item.barCapacity > 1 )
			{
				holder.sizeText.setText(item.barCapacity + " " + SkinHelper.lookupString("mymusic__Songs"));
			}
			else if ( item.barCapacity == -1 )
			{
				holder.sizeText.setText( SkinHelper.lookupString("playview_Loading____"));
			}
			else
			{
				holder.sizeText.setText(item.barCapacity + " " + SkinHelper.lookupString("mymusic__Song"));
			}
		}
		
		// Divider lines depend on whether the neighbouring rows are empty spacers
		if ( position == 0 )
		{
			// The first row checks only the next item: a spacer after it shows vline3 alone,
			// otherwise vline2 alone; vline1 is hidden either way.
			MyMusicBarItem nextItem = displayedItems.get(position+1);
			if ( nextItem.musicBarType == MyMusicBarType.TYPE_EMPTY )
			{
				holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
				rootView.findViewById(R.id.vline1).setVisibility(View.GONE);
				rootView.findViewById(R.id.vline2).setVisibility(View.GONE);
				rootView.findViewById(R.id.vline3).setVisibility(View.VISIBLE);
			}
			else
			{
				rootView.findViewById(R.id.vline1).setVisibility(View.GONE);
				rootView.findViewById(R.id.vline2).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.vline3).setVisibility(View.GONE);
				holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
			}
		}
		else if ( position == getCount()-2 )
		{
			// The second-to-last row shows vline1 and vline3 without checking neighbours; e.g.
			// with 6 displayed items this is position 4.
			rootView.findViewById(R.id.vline1).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.vline2).setVisibility(View.GONE);
			rootView.findViewById(R.id.vline3).setVisibility(View.VISIBLE);
			holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
		}
		else
		{
			// Middle rows check both neighbours: vline1 shows only after a spacer, vline3 only
			// before a spacer, and vline2 only when the next item is not a spacer.
			MyMusicBarItem preItem = displayedItems.get(position-1);
			MyMusicBarItem nextItem = displayedItems.get(position+1);
			if ( preItem.musicBarType == MyMusicBarType.TYPE_EMPTY )
			{
				rootView.findViewById(R.id.vline1).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.vline2).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.vline3).setVisibility(View.GONE);	
				holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
				if ( nextItem.musicBarType == MyMusicBarType.TYPE_EMPTY )
				{
					rootView.findViewById(R.id.vline1).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.vline2).setVisibility(View.GONE);
					rootView.findViewById(R.id.vline3).setVisibility(View.VISIBLE);	
					holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
				}
			}
			else
			{
				if ( nextItem.musicBarType == MyMusicBarType.TYPE_EMPTY )
				{
					rootView.findViewById(R.id.vline1).setVisibility(View.GONE);
					rootView.findViewById(R.id.vline2).setVisibility(View.GONE);
					rootView.findViewById(R.id.vline3).setVisibility(View.VISIBLE);	
					holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
				}
				else 
				{
					rootView.findViewById(R.id.vline1).setVisibility(View.GONE);
					rootView.findViewById(R.id.vline2).setVisibility(View.VISIBLE);
					rootView.findViewById(R.id.vline3).setVisibility(View.GONE);	
					holder.rootView.setBackgroundColor(ThemeColors.backgroundColor);
				}
			}
		}
		
		if ( item.musicBarType == MyMusicBarType.TYPE_LOCAL_PHONE )
		{
		}
		// The size text is visible on every item row whatever its type.
		holder.sizeText.setVisibility(View.VISIBLE);
		
		return rootView;
    }
    
    private View createEmptyView(int position, MyMusicBarItem item, View convertView, ViewGroup parent)
    {
    	View rootView = LayoutInflater.from(context).inflate(R.layout.item_mymusic_bar_empty, null);
    	EmptyViewHolder holder = new EmptyViewHolder(rootView);
    	rootView.setTag(holder);
    	
    	View contentView = holder.contentView.findViewById(R.id.vcontent);
    	// Spacers are grey, except the last displayed position, which takes the theme background.
    	contentView.setBackgroundColor(context.getResources().getColor(R.color.color_transgray));
    	if ( position == getCount()-1 )
    	{
    		contentView.setBackgroundColor(ThemeColors.backgroundColor);
    	}
    	
    	// A click listener makes the spacer clickable, so it takes the tap itself and the list
    	// does not treat it as a selected item.
    	holder.contentView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
								
			}
		});
    	
    	return rootView;
    }    

    /**
     * Returns the live list, not a copy.
     */
    public List<MyMusicBarItem> getAllItems()
    {
    	return allItems;
    }
    
    public void refreshItems()
    {
    	lock.lock();
    	// A new list is built and then assigned in one step, so getCount, which reads without the
    	// lock, sees either the old or the new list; e.g. 5 items with 2 not valid give a count of
    	// 3.
    	List<MyMusicBarItem> diplayItems = new ArrayList<MyMusicBarItem>();
    	
    	for(MyMusicBarItem item : allItems)
    	{
    		if ( item.valid )
    			diplayItems.add(item);
    	}
    	
    	displayedItems = diplayItems;
    	lock.unlock();
    	// Notifying after the unlock means rows the list redraws can take the lock in getView.
    	notifyDataSetChanged();
    }
    
    public void setListener(OnMusicBarListener listener)
    {
    	this.listener = listener;
    }
}
