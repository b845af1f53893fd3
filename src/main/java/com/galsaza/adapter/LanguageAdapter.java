/*
 * Shows language names as rows and marks the one equal to the selected item with a check icon and
 * white text, leaving the others gray without the icon. The item list and the selection are set
 * from outside and read in getView. Neither setter refreshes the list, so notifyDataSetChanged
 * must follow a change.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;

import java.util.ArrayList;

public class LanguageAdapter  extends BaseAdapter {

    private ArrayList<String> items;
    private Context context = null;
    private LayoutInflater inflater;
    private String selectedItem;
    public void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
    }

    public String getSelectedItem() {
        return selectedItem;
    }

    public void setItems(ArrayList<String> items) {
        this.items = items;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public LanguageAdapter(Context context) {
        this.context = context;
        // The inflater is created once here and reused for every new row.
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty, so a list view asks for no rows before
        // setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class LanguageViewHolder{

        TextView nameText;

        ImageView checkIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LanguageViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.layout_languase_item, null);
            viewHolder = new LanguageViewHolder();

            viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
            viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.vimg);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (LanguageViewHolder) convertView.getTag();
        }

        String item = items.get(position);
        viewHolder.nameText.setText(item);

        // Both branches set the icon visibility and the text color, because a recycled row may
        // still carry the checked look of its previous item; a null selection marks no row.
        if(selectedItem != null && selectedItem. equals(item)){
           viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.checkIcon.setImageResource(R.drawable.devicemanage_devicerename_003);
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }else{
        	viewHolder.checkIcon.setVisibility(View.GONE);
           viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.gray));
        }

        return convertView;
    }
}
