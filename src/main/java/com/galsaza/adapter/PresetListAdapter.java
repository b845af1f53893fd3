/*
 * Lists device presets as numbered rows in a swipe-capable list, each with a tinted icon, the
 * formatted preset name and a Spotify label when the source calls for it. setPresets swaps the
 * list and refreshes at once. Each bind chooses between an empty slot, shown with the empty icon
 * and placeholder skin text, and a filled slot, whose title goes through PresetDialog.formatTitle.
 * Rows are reused through a holder kept in the view tag, and swiping is off for every row.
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
import com.swipemenulistview.BaseSwipListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.PresetDialog;

import org.teleal.cling.support.playqueue.callback.b.KeyMappingItem;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class PresetListAdapter extends BaseSwipListAdapter
{
	Context context;
	/**
	 * setPresets can replace this with null, and getCount then reports zero rows.
	 */
	List<KeyMappingItem> presets= new ArrayList<KeyMappingItem>();
	
	/**
	 * Icon for empty slots; filled slots use presetIconRes.
	 */
	private int presetEmptyIconRes = R.drawable.devicemanage_devicecontents_001_an_c;
	private int presetIconRes = R.drawable.devicemanage_devicecontents_003_an_c;
	
	public PresetListAdapter(Context context)
	{
		this.context = context;
	}
	
	public List<KeyMappingItem> getPresets()
	{
		return presets;
	}
	
	public void setPresets(List<KeyMappingItem> list)
	{
		this.presets = list;
		// Refreshes right away, so callers need not call notifyDataSetChanged themselves.
		this.notifyDataSetChanged();
	}
	
	public interface PresetClickListener
	{
		void onPresetClick(int position, List<KeyMappingItem> results);
	}
	
	// No preset row can be swiped.
	@Override
	public boolean getSwipEnableByPosition(int position) 
	{
		return false;
	}

	class PresetViewHolder
	{
		ImageView icon, iconSecondary;
		TextView indexText, sourceText, numberText;
		TextView nameText;
		
		View itemView;		
	}
	
	@Override
	public int getCount() {
		
		return presets==null ? 0 : presets.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		PresetViewHolder holder = null;
		
		if ( view == null )
		{
			holder = new PresetViewHolder();
			
			view = LayoutInflater.from(this.context).inflate(R.layout.item_key_preset_view_new, null);

			holder.icon = (ImageView)view.findViewById(R.id.vpreset_img);
			holder.iconSecondary = (ImageView)view.findViewById(R.id.vpreset_img1);
			holder.indexText = (TextView)view.findViewById(R.id.vpreset_index);
			holder.nameText = (TextView)view.findViewById(R.id.vpreset_name);
			holder.numberText = (TextView)view.findViewById(R.id.tv_num);
			holder.sourceText  = (TextView) view.findViewById(R.id.vsource_name);
			
			holder.itemView = view;
			view.setTag(holder);
		}
		else 
		{
			holder = (PresetViewHolder) view.getTag();
		}
		
		
		KeyMappingItem preset = this.presets.get(position);
		
		// Positions are 0-based but the shown slot number is 1-based: position 0 shows "1" in both
		// indexText and numberText.
		String index = (position+1) + "";
		holder.numberText.setText((position+1) + "");
		
		holder.indexText.setText(index);
		holder.indexText.setTextColor(ThemeColors.primaryTextColor);
		holder.nameText.setTextColor(ThemeColors.secondaryTextColor);
		
		// findViewById returns null when the inflated layout has no view with that id, so the
		// source label is optional.
		if ( holder.sourceText != null )
		{
			// Throws if source is null; only entries whose source contains "SPOTIFY" get the label, all
			// others hide it.
			if ( preset.source.contains("SPOTIFY") )
			{
				holder.sourceText.setTextColor(ThemeColors.secondaryTextColor);
				holder.sourceText.setVisibility(View.VISIBLE);
				holder.sourceText.setText(SkinHelper.lookupString("Spotify"));
			}
			else 
			{
				holder.sourceText.setVisibility(View.GONE);
			}
		}

		// A slot is empty when name is blank and picUrl is null or blank; name itself must not be
		// null here.
		if ( preset.name.trim().length() == 0 && (preset.picUrl == null||preset.picUrl.trim().length()==0) )
		{
			holder.nameText.setText(SkinHelper.lookupString("preset_Content_is_empty"));
			holder.icon.setImageResource(presetEmptyIconRes);
			holder.numberText.setTextColor(ThemeColors.primaryTextColor);
			// The empty icon is tinted with a pressed-state colour list built from the primary and
			// secondary text colours, and this replaces the plain image set above.
			Drawable normal2 = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(presetEmptyIconRes));
			ColorStateList colorstateForList = SkinHelper.createPressedColorList(ThemeColors.primaryTextColor, ThemeColors.secondaryTextColor);
			Drawable drawableForList = SkinHelper.tintDrawableWithList(normal2, colorstateForList);
			holder.icon.setImageDrawable(drawableForList);
			holder.numberText.setTextColor(ThemeColors.primaryTextColor);
		}
		else 
		{
			// A filled slot draws its number in the background colour, while an empty slot uses
			// the primary text colour.
			holder.numberText.setTextColor(ThemeColors.backgroundColor);
			// Only filled slots go through bindTitle; empty slots show the placeholder text
			// instead.
			bindTitle(preset.name, holder);
			if ( AppConfig.useAltPresetIcon )
			{
				Drawable normal = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(presetIconRes));
				ColorStateList colorstate = SkinHelper.createPressedColorList(ThemeColors.primaryTextColor, ThemeColors.secondaryTextColor);
				Drawable drawable = SkinHelper.tintDrawableWithList(normal, colorstate);
				holder.icon.setImageDrawable(drawable);
			}
			else 
			{
				Drawable normal = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(presetIconRes));
				ColorStateList colorstate = SkinHelper.createPressedColorList(ThemeColors.primaryTextColor, ThemeColors.secondaryTextColor);
				Drawable drawable = SkinHelper.tintDrawableWithList(normal, colorstate);
				holder.icon.setImageDrawable(drawable);
			}
		}
		
		return view;
	}
	
	
	private void bindTitle(String title, PresetViewHolder holder)
	{
		// The name text shows whatever PresetDialog.formatTitle returns, not the raw preset name.
		String text = PresetDialog.formatTitle(title);
		
		holder.nameText.setText(text);
	}
}
