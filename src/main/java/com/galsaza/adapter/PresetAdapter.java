/*
 * Shows preset slots numbered from 1, each with an icon, a title and an optional source label.
 * getView picks one of two looks. An empty slot gets a tinted placeholder icon and the looked-up
 * empty text; a filled slot gets its name formatted by PresetDialog and the preset icon. The row
 * holder is kept in a field and reassigned on every getView call, and selectedIndex is a static
 * value shared by all instances, which the constructor resets to -1.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.PresetDialog;

import config.ThemeColors;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.b.KeyMappingItem;

public class PresetAdapter extends BaseIconAdapter  {
	private List<KeyMappingItem> items;
	private Context context = null;
	PresetViewHolder viewHolder;
	private int emptyIconId = R.drawable.devicemanage_devicecontents_001_an_c;
	private int presetIconId = R.drawable.devicemanage_devicecontents_002_an_c;
	private int playingIconId = R.drawable.devicemanage_devicecontents_003_an_c;

	public PresetAdapter(Context context) {
		selectedIndex = -1;
		this.context = context;
	}

	public void setItems(List<KeyMappingItem> items) {
		// The previous list is emptied before it is replaced, so any caller still holding that
		// list sees it empty afterwards.
		if (this.items != null && this.items.size() > 0) {
			this.items.clear();
		}
		this.items = items;
	}

	public List<KeyMappingItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// setItems must come first: with no list, getCount throws NullPointerException.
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
		if (convertView == null) {
			viewHolder = new PresetViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_content, null);
			viewHolder.indexText = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.imageNumberText = (TextView) convertView.findViewById(R.id.vimg_num);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.vpreset_icon);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.vpreset_title);
			viewHolder.sourceNameText = (TextView) convertView.findViewById(R.id.vsource_name);
			viewHolder.currentlyIcon = (ImageView) convertView.findViewById(R.id.vpreset_currently);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PresetViewHolder) convertView.getTag();
		}
		final KeyMappingItem item = items.get(position);
		// Tags the icon view with the picture URL on every bind, so the tag always matches the
		// item currently shown.
		viewHolder.iconView.setTag(item.picUrl);
		// Positions are zero-based, so position 0 shows "1"; the sum is computed first, then
		// adding the empty string turns it into text.
		viewHolder.indexText.setText(position + 1 + "");
		// a preset without name and icon is shown as empty
		if (item.name.trim().length() == 0
                && (item.picUrl == null || item.picUrl.trim().length() == 0)) {
            // The drawable is mutated before tinting so the tint stays on this copy; every color
            // here is the secondary color, so pressed and normal states look alike.
            Drawable icon = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(emptyIconId));
            
            int activeColor = ThemeColors.secondaryColor;
            int pressedColor = ThemeColors.secondaryColor;
            int normalColor = ThemeColors.secondaryColor;
            int rawNumberColor =  ThemeColors.secondaryColor;
            int sourceColor = ThemeColors.secondaryColor;
            int finalNumberColor =  ThemeColors.secondaryColor;
           
            ColorStateList csl = SkinHelper.createPressedColorList(pressedColor,activeColor);
            icon = SkinHelper.tintDrawableWithList(icon, csl);
            viewHolder.iconView.setImageDrawable(icon);
            viewHolder.indexText.setTextColor(rawNumberColor);
            viewHolder.titleText.setText(SkinHelper.lookupString("preset_Content_is_empty"));
        } else {
            bindPresetTitle(item.name, viewHolder);
            viewHolder.iconView.setImageResource(presetIconId);
            // The filled look sets the preset icon and the index color, replacing whatever an
            // empty item left on a recycled row.
            viewHolder.indexText.setTextColor(ThemeColors.presetIndexTextColor);
        }
		// Applied after both branches, so the title color is the same for empty and filled slots.
		viewHolder.titleText.setTextColor(ThemeColors.presetTitleTextColor);

		// The source label view is checked for null, so layouts without it still bind.
		if (viewHolder.sourceNameText != null) {
            // Needs item.source to be non-null. Only a value containing SPOTIFY shows a source label;
            // all others hide the field.
            if (item.source.contains("SPOTIFY")) {
                viewHolder.sourceNameText.setTextColor(ThemeColors.presetSourceTextColor);
                viewHolder.sourceNameText.setVisibility(View.VISIBLE);
                viewHolder.sourceNameText.setText(SkinHelper.lookupString("Spotify"));
            }
            else {
				viewHolder.sourceNameText.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	/**
	 * Formats the raw name through PresetDialog before it is displayed.
	 */
	private void bindPresetTitle(String item, PresetViewHolder viewHolder) {
        String title = PresetDialog.formatPresetTitle(item);
        viewHolder.titleText.setText(title);
    }
    
    static public int selectedIndex = -1;
    
	public class PresetViewHolder {
		public ImageView iconView;

		public TextView indexText;
		public TextView imageNumberText;
		public TextView titleText;
		public TextView sourceNameText;
		public ImageView currentlyIcon;
	}
}
