/*
 * Draws the side-menu entries from a list of QobuzMenuItem and reports taps by position. The
 * caller sets the list, the title of the open entry and a listener. getView compares each entry's
 * title with that name to choose the text color and the icon. setSelectedName only stores the
 * name, and rows take it up the next time they are bound.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.qobuz.QobuzMenuItem;
import com.pure.discovr.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * The side menu of the main page: icon and title of each entry, the open entry with its selected
 * icon.
 */
public class SlideMenuAdapter extends BaseAdapter
{
    /** A tap on a menu entry. */
    public interface MenuItemClickListener
    {
        void onItemClick(int position);
    }

    private Context context = null;
    private List<QobuzMenuItem> items = new ArrayList<QobuzMenuItem>();
    /**
     * Matched against entry titles with equals. A null value selects nothing, because equals(null)
     * is false for every title.
     */
    private String selectedName = null;
    private MenuItemClickListener listener = null;

    public SlideMenuAdapter(Context aContext)
    {
        context = aContext;
    }

    public void setItems(List<QobuzMenuItem> aItems)
    {
        items = aItems;
    }

    public void setSelectedName(String name)
    {
        selectedName = name;
    }

    public void setOnItemClickListener(MenuItemClickListener aListener)
    {
        listener = aListener;
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_slide, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.vicon);
        TextView title = (TextView) convertView.findViewById(R.id.vtitle);

        QobuzMenuItem item = items.get(position);
        // The null check keeps an entry without a title from throwing and leaves it unselected. If
        // two entries share the selected title, both are drawn selected.
        boolean selected = item.title != null && item.title.equals(selectedName);
        title.setText(item.title);
        title.setTextColor(selected ? ThemeColors.accentColor : ThemeColors.textColor);
        icon.setImageResource(selected ? item.selectedIcon : item.defaultIcon);

        // A new listener is set on every bind, so a recycled row reports the position it shows
        // now. The listener field is read at tap time, so a listener set after binding still
        // receives taps.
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
