/*
 * Binds music folders to editable rows, each with a title, a song count, an edit icon and a delete
 * icon. Each icon's click handler passes its row position and the adapter's own folder list to the
 * EditActionListener. The listener therefore works on the same list the adapter shows and can
 * change it before refreshing. The listener field is read when a click happens, so setting it
 * after rows are drawn still takes effect.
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
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.model.MusicFolderItem;

import config.ThemeColors;

import java.util.List;

public class MenuEditAdapter extends BaseAdapter {
    
    List<MusicFolderItem> items;
    
    ListView listView;

    public MenuEditAdapter(Context context, List<MusicFolderItem> items, ListView listView) {
        super();
        this.context = context;
        this.items = items;
        this.listView = listView;
    }

    Context context;
    
    @Override
    public int getCount() {
        // items must be non-null; the constructor stores the list as given.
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
        MenuEditViewHolder vh;
        if(convertView == null){
            vh = new MenuEditViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_edit_music, null);
            vh.deleteIcon = (ImageView) convertView.findViewById(R.id.vdel);
            vh.titleText = (TextView) convertView.findViewById(R.id.vtitle);
            vh.songCountText = (TextView) convertView.findViewById(R.id.vsongs);
            vh.editIcon = (ImageView) convertView.findViewById(R.id.vedit);
            convertView.setTag(vh);
        }else{
            vh = (MenuEditViewHolder) convertView.getTag();
        }
        vh.titleText.setTextColor(ThemeColors.primaryTextColor);
        MusicFolderItem item = items.get(position);
        vh.titleText.setText(item.name);
        // Counts of 0 and 1 use the singular string key and larger counts use the plural one, so 1
        // gives "1 " followed by the looked-up mymusic__Song text, while 5 uses mymusic__Songs.
        if(item.songCount <= 1){
            vh.songCountText.setText(item.songCount + " " + SkinHelper.lookupString("mymusic__Song"));
        }else{
            vh.songCountText.setText(item.songCount + " " + SkinHelper.lookupString("mymusic__Songs"));
        }
        // mutate the drawable so the tint is not shared with other views
        Drawable icon = SkinHelper.mutateDrawable(context.getResources().getDrawable(R.drawable.select_icon_mymusic_edit_bg));
        // The edit icon is built and tinted again on every bind, from the primary text color and
        // the secondary color through a pressed-state color list.
        int activeColor = ThemeColors.primaryTextColor;
        int pressedColor = ThemeColors.secondaryColor;
        ColorStateList csl = SkinHelper.createPressedColorList(activeColor, pressedColor);
        icon = SkinHelper.tintDrawableWithList(icon, csl);
        vh.editIcon.setBackground(icon);
        vh.editIcon.setVisibility(View.VISIBLE);
        vh.deleteIcon.setImageResource(R.drawable.select_icon_mymusic_del);
        
        // Handlers are replaced on every bind so a recycled row reports its current position; the
        // inner classes capture the final position parameter.
        vh.deleteIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if( listener != null ){
					listener.onDelete(position, items);
				}
			}
		});
        
        vh.editIcon.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                if( listener != null ){
                    listener.onEdit(position, items);
                }
            }
        });
        
        
        return convertView;
    }
    
    /**
     * Null means that clicks on either icon do nothing.
     */
    EditActionListener listener;
    
    class MenuEditViewHolder{
        public ImageView deleteIcon;
        public TextView titleText;
        public TextView songCountText;
        public ImageView editIcon;
    }
    
    public void setListener(EditActionListener listener) {
        this.listener = listener;
    }
    
  /**
   * Returns the same list the adapter displays, not a copy.
   */
  public List<MusicFolderItem> getItems() {
      return items;
  }

  public static interface EditActionListener {
        public void onEdit(int position, List<MusicFolderItem> items);
        public void onDelete(int position, List<MusicFolderItem> items);
    }
    
}
