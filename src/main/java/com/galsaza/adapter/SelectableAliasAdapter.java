/*
 * Shows alias names as rows with a radio button and keeps one of them checked through the
 * checkedStates map, which is keyed by name. Row 0 has its button hidden; other rows get a button
 * that is disabled for names in disabledItems. Clicking a button calls select, which reports
 * disabled names through onItemRejected. Otherwise select sets only the chosen name true,
 * refreshes the list and reports it through onItemSelected. The lists and the map are set from
 * outside, and the setters do not refresh the view.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.zalsabex.font.FontConfig;
import com.zalsabex.font.FontManager;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ViewUtils;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SelectableAliasAdapter extends BaseAdapter {

    Vector<String> items = new Vector<String>();

    List<String> disabledItems = new ArrayList<String>();
    /**
     * Every name shown at position 1 or later needs an entry here, because getView unboxes the
     * looked-up value.
     */
    Map<String,Boolean> checkedStates = new HashMap<String,Boolean>();

    private boolean selectable = false;

    Context context;
    /**
     * The constructor replaces this with global_choice_an, which getView tints for the checked
     * row.
     */
    int checkedIconId = R.drawable.devicemanage_devicerename_003;
    int defaultIconId = R.drawable.devicemanage_devicerename_002_default;
    final int baseIconId = R.drawable.devicemanage_devicerename_002;

    public SelectableAliasAdapter(Context context) {
        super();
        this.context = context;
        checkedIconId = R.drawable.global_choice_an;
    }
    
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AliasViewHolder vh;
        String item = items.get(position);
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_alias_new, null);
            vh = new AliasViewHolder();
            vh.nameText = (TextView) convertView.findViewById(R.id.vdevalias);
            vh.radioButton = (RadioButton) convertView.findViewById(R.id.vdevalias_select);
            vh.itemView = convertView;
            convertView.setTag(vh);
            ViewUtils.applyStyle((ViewGroup)convertView);
        }else{
            vh = (AliasViewHolder) convertView.getTag();
        }

        // The regular custom font is applied on every bind, but only when AppConfig enables custom
        // fonts.
        if( AppConfig.customFontEnabled )
            FontManager.getInstance().setFont(vh.nameText, FontConfig.getInstance().getRegularFont());
        vh.nameText.setText(item);
        vh.nameText.setTextColor(ThemeColors.primaryTextColor);
        
        // the first entry has no selection button
        if( position == 0 ){
            vh.radioButton.setButtonDrawable(null);
            vh.radioButton.setVisibility(View.INVISIBLE);
        }
        else{
           
            // Visibility and enabled state are reset first, because a recycled row may carry the
            // disabled or hidden state of another item.
            vh.radioButton.setVisibility(View.VISIBLE);
            vh.radioButton.setEnabled(true);
            
            if( disabledItems != null ){
                for( String disabledName:disabledItems ){
                    if(this.items.get(position).equals(disabledName)){
                    	vh.radioButton.setEnabled(false);
                    	// An empty ColorDrawable replaces the button graphic, so a disabled row
                    	// shows no radio image.
                    	vh.radioButton.setButtonDrawable(new ColorDrawable());
                    	break;
                    }
                }
            }
            
           
            
            // A missing map entry gives null, and unboxing it throws NullPointerException.
            boolean checked = checkedStates.get(item);
            vh.radioButton.setChecked(checked);
            if( checked){
            	 // the checked entry hides its button and is shown in the accent color
            	 Drawable drawable = context.getResources().getDrawable(checkedIconId);
                 Drawable tinted = SkinHelper.tintDrawable(WAApplication.instance, drawable, ThemeColors.highlightColor);
                 // The tinted icon is set only when tinting returns one; otherwise the old button
                 // drawable stays.
                 if( tinted != null )
                	 vh.radioButton.setButtonDrawable(tinted);
            	 vh.radioButton.setVisibility(View.GONE);
            	 vh.nameText.setTextColor(ThemeColors.accentColor);
            }else{
            	// Unchecked rows also get an empty drawable, so their button has no visible
            	// graphic yet stays enabled and clickable.
            	vh.radioButton.setButtonDrawable(new ColorDrawable());
            }
        		
            // Set on every bind, so a recycled row selects the position it currently shows.
            vh.radioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
        }
        return convertView;
    }
    
    class AliasViewHolder{
        TextView nameText;
        RadioButton radioButton;
        View itemView;
    }
    
    public List<String> getItems() {
        return items;
    }

    public void setItems(Vector<String> items) {
        this.items = items;
    }
    
    public Map<String, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public void setCheckedStates(Map<String, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    
    public void setDisabledItems(List<String> disabledItems) {
        this.disabledItems = disabledItems;
    }

    public void select(int pos){
    	// disabled entries are reported to the listener instead of being selected
    	if( disabledItems != null ){
            for( String disabledName:disabledItems ){
                // Indexes items before the range check below, so pos must be valid whenever
                // disabledItems is non-empty.
                if(this.items.get(pos).equals(disabledName)){
                	if (listener != null)
                		listener.onItemRejected(pos, disabledName);
                	return;
                }
            }
        }
    	
        // Resets names by index up to the smaller of the map size and the item count; a map with 2
        // entries and 4 items leaves items 2 and 3 unchanged.
        for(int i=0;i<checkedStates.size();i++){
            if( i < items.size() ){
                checkedStates.put(items.get(i), false);
            }
        }
        // A position past the end of the list changes nothing further and notifies no one.
        if( pos < items.size() ){
            String selectedName = items.get(pos);
            checkedStates.put(selectedName, true);
            notifyDataSetChanged();
            
            if( listener != null ){
                listener.onItemSelected(pos, selectedName);
            }
        }
    }
    
    AliasSelectionListener listener;
    
    public void setListener(AliasSelectionListener listener) {
        this.listener = listener;
    }

    public static interface AliasSelectionListener {
        public void onItemSelected(int pos, String name);
        public void onItemRejected(int pos, String name);
    }
    
}
