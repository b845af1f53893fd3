/*
 * Shows a list of QobuzStreamingItem as option rows and forwards taps by position. getView takes
 * the name, enabled state, icon and checked flag straight from each item. The caller changes those
 * flags and redraws. Taps on dimmed rows are still forwarded, so the listener decides whether a
 * disabled quality can be chosen.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.qobuz.QobuzStreamingItem;
import com.pure.discovr.R;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * The streaming qualities: name, and the check icon on the chosen one; qualities the account
 * cannot use are drawn dimmed.
 */
public class StreamingAdapter extends BaseAdapter
{
    /** A tap on a quality. */
    public interface ItemClickListener
    {
        void onItemClick(int position);
    }

    private Context context = null;
    private List<QobuzStreamingItem> items = new ArrayList<QobuzStreamingItem>();
    private ItemClickListener listener = null;

    public StreamingAdapter(Context aContext)
    {
        context = aContext;
    }

    public void setItems(List<QobuzStreamingItem> aItems)
    {
        items = aItems;
    }

    public void setOnItemClickListener(ItemClickListener aListener)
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_song_option, null);
        }
        ImageView check = (ImageView) convertView.findViewById(R.id.vicon);
        TextView name = (TextView) convertView.findViewById(R.id.vtitle);

        QobuzStreamingItem item = items.get(position);
        name.setText(item.name);
        // enable changes only the text color; the row stays tappable.
        name.setTextColor(item.enable ? ThemeColors.textColor : ThemeColors.disabledTextColor);
        check.setImageResource(item.icon_id);
        // The icon comes from icon_id on every row. INVISIBLE rather than GONE keeps the icon's
        // space, so checked and unchecked rows share one layout.
        check.setVisibility(item.bChecked ? View.VISIBLE : View.INVISIBLE);

        // The listener is replaced on each bind, so a recycled row reports its current position. A
        // listener set later is still seen, because the field is read when the tap happens.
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
