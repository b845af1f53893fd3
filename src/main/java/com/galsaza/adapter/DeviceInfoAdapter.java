/*
 * Builds the rows of a device settings list from a list of DeviceSettingItem, picking the row
 * layout and behaviour from each item's numeric type. setItems stores the list and refreshes the
 * view. getView then inflates a fresh row on each call, sets title and value, applies theme
 * colours and the badge icon, and for switch-style types sets the switch state from item.value.
 * User actions are reported through one of four listener fields, chosen by type:
 * settingToggleListener for types 21 and 10, switchChangeListener for 14 and 15, checkBoxListener
 * for 19 and checkedChangeListener for 18. Listener fields are read when the event fires, so they
 * can be set before or after rows are drawn.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceSettingItem;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class DeviceInfoAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference exactly as passed to setItems, so outside edits to that list show up after
	 * the next notifyDataSetChanged.
	 */
	List<DeviceSettingItem> items = new ArrayList<DeviceSettingItem>();
	SettingToggleListener settingToggleListener;
	private SwitchChangeListener switchChangeListener = null;
	private CheckBoxChangeListener checkBoxListener = null;
	public DeviceInfoAdapter(Context context) {
		this.context = context;
	}
    private OnCheckedChangeListener checkedChangeListener;
	
	/**
	 * Replaces the whole list and asks the attached list view to redraw; passing null makes the
	 * next getCount throw, since it calls size() directly.
	 */
	public void setItems(List<DeviceSettingItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}
	
	public List<DeviceSettingItem> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the DeviceSettingItem; the item itself is
		// reached through getItems().get(position).
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * One flag for the whole adapter, so every type 18 row shows the same checked state.
	 */
	private boolean isChecked=false;
	/**
	 * Holds the views of one row; hint is only found in the type 19 layout and stays null for the
	 * others.
	 */
	class ItemViewHolder {
	     public TextView title;
	     public TextView hint;
	     public TextView content;
	     public ImageView moreIcon;
	     public Switch toggle;
	     public ViewGroup container;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DeviceSettingItem item = items.get(position);
		ItemViewHolder myViewHolder;
		// Types 19 and 10 each get their own layout, and only these two hold views used later
		// (hint for 19, content2 for 10); every other type uses the plain layout.
		if(item.type == 19){
			myViewHolder = new ItemViewHolder(); 
			convertView = LayoutInflater.from(context).inflate(R.layout.item_about_device_silenceupgrade_setting, null);
			myViewHolder.title = (TextView) convertView.findViewById(R.id.vName);
			myViewHolder.hint = (TextView) convertView.findViewById(R.id.txt_hint_autoupgrade);
			myViewHolder.content = (TextView) convertView.findViewById(R.id.vContent);
			myViewHolder.moreIcon = (ImageView) convertView.findViewById(R.id.vMore);
			myViewHolder.toggle = (Switch)convertView.findViewById(R.id.onOff);
			myViewHolder.container = (ViewGroup)convertView.findViewById(R.id.rl_container);
		}
		else if(item.type == 10){
			myViewHolder = new ItemViewHolder(); 
			convertView = LayoutInflater.from(context).inflate(R.layout.item_about_device_wifipass, null);
			myViewHolder.title = (TextView) convertView.findViewById(R.id.vName);
			myViewHolder.content = (TextView) convertView.findViewById(R.id.vContent);
			myViewHolder.moreIcon = (ImageView) convertView.findViewById(R.id.vMore);
			myViewHolder.toggle = (Switch)convertView.findViewById(R.id.onOff);
			myViewHolder.container = (ViewGroup)convertView.findViewById(R.id.rl_container);
		}
		else {
			myViewHolder = new ItemViewHolder(); 
			convertView = LayoutInflater.from(context).inflate(R.layout.item_about_device, null);
			myViewHolder.title = (TextView) convertView.findViewById(R.id.vName);
			myViewHolder.content = (TextView) convertView.findViewById(R.id.vContent);
			myViewHolder.moreIcon = (ImageView) convertView.findViewById(R.id.vMore);
			myViewHolder.toggle = (Switch)convertView.findViewById(R.id.onOff);
			myViewHolder.container = (ViewGroup)convertView.findViewById(R.id.rl_container);
			convertView.setTag(myViewHolder);
		}
		myViewHolder.title.setText(item.title);
		myViewHolder.content.setText(item.value);
		
		if(item.type == -1) {
			myViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.deviceinfo_group_bg));
			myViewHolder.title.setTextColor(context.getResources().getColor(R.color.deviceinfo_groupname_color));
			myViewHolder.content.setTextColor(context.getResources().getColor(R.color.deviceinfo_groupname_color));
		}else{
			myViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
			myViewHolder.title.setTextColor(context.getResources().getColor(R.color.black));
			myViewHolder.content.setTextColor(context.getResources().getColor(R.color.gray));
		}
		
		// Runs after the resource-based colours above and sets the same values in both branches,
		// so every row ends with the ThemeColors background and title colour and the
		// color_88ffffff content colour.
		if(item.type == -1) {
			myViewHolder.container.setBackgroundColor(ThemeColors.itemBackgroundColor);
			myViewHolder.title.setTextColor(ThemeColors.itemTextColor);
			myViewHolder.content.setTextColor(context.getResources().getColor(R.color.color_88ffffff));
		}else{
			myViewHolder.container.setBackgroundColor(ThemeColors.itemBackgroundColor);
			myViewHolder.title.setTextColor(ThemeColors.itemTextColor);
			myViewHolder.content.setTextColor(context.getResources().getColor(R.color.color_88ffffff));
		}
		
		// Both start hidden; the badge code and the type blocks below turn them back on only where
		// needed.
		myViewHolder.moreIcon.setVisibility(View.GONE);
		myViewHolder.toggle.setVisibility(View.GONE);
		// badgeType 0 hides the icon and any other value shows it; only badgeType 2 also swaps the
		// image according to the device state.
		if(item.badgeType == 0) {
			myViewHolder.moreIcon.setVisibility(View.GONE);
		}else {
			myViewHolder.moreIcon.setVisibility(View.VISIBLE);
			if(item.badgeType == 2) {
				// tempDevice is used without a null check, so it must be set, with devStatus and
				// devInfoExt, whenever a badgeType 2 row is drawn.
				DeviceItem dev = WAApplication.instance.tempDevice;
				if(dev.devStatus.isBuildBackup()) {
					myViewHolder.moreIcon.setImageResource(R.drawable.icon_build_backup_error);
					myViewHolder.moreIcon.setVisibility(View.VISIBLE);
				}else {
					myViewHolder.moreIcon.setImageResource(R.drawable.icon_dev_update_new);
					if(dev.devInfoExt.getVerUpdateFlag() == 1) {
						myViewHolder.moreIcon.setVisibility(View.VISIBLE);
					}else {
						// INVISIBLE rather than GONE keeps the icon's space in the row when the
						// update flag is anything but 1, for example 0.
						myViewHolder.moreIcon.setVisibility(View.INVISIBLE);
					}
				}				
			}
		}
		
		// Thumb and tinted track are applied only on Lollipop and later; a null colour list leaves
		// the track untinted, and a null track leaves the switch's own track in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (myViewHolder.toggle != null) {
				myViewHolder.toggle.setBackground(null);
				int mTextColor = ThemeColors.secondaryColor;
				myViewHolder.toggle.setThumbResource(R.drawable.global_switch_thumb);
				Drawable track = SkinHelper.getDrawableByName(WAApplication.instance, 0, "global_switch_track");
				ColorStateList colors = SkinHelper.createCheckedColorList(ThemeColors.accentColor, mTextColor);
				if(colors != null) {
					track = SkinHelper.tintDrawableWithList(track, colors);
				}
				if(track != null) {
					myViewHolder.toggle.setTrackDrawable(track);
				}
			}
		}

		// Switch rows of types 14 and 15 hide the value text and show the switch. The LayoutParams
		// object taken from moreIcon is changed and handed to the switch, so both views share it,
		// and the cast needs the row's parent to be a LinearLayout.
		if(item.type==14||item.type==15)
		{
			myViewHolder.moreIcon.setVisibility(View.GONE);
			myViewHolder.content.setVisibility(View.GONE);
			myViewHolder.toggle.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)myViewHolder.moreIcon.getLayoutParams();
			layoutParam.rightMargin = (int)context.getResources().getDimension(R.dimen.width_10);
			myViewHolder.toggle.setLayoutParams(layoutParam);
			
			// Type 15 is inverted: value "0" leaves a type 14 switch off but turns a type 15
			// switch on, and any other value does the opposite. item.value must not be null here.
			if (item.type == 14) {
				myViewHolder.toggle.setChecked(!item.value.equalsIgnoreCase("0"));
			} else {
				myViewHolder.toggle.setChecked(item.value.equalsIgnoreCase("0"));
			}
			
			
			
			// Attached after setChecked, so setting the initial state does not call
			// switchChangeListener.
			myViewHolder.toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(switchChangeListener!=null){
						switchChangeListener.onSwitchChanged((Switch)buttonView, isChecked, item);
					}
				}
			});
		}
		final Switch toggle = myViewHolder.toggle;
		// Type 21: the switch is on unless value is exactly "0", compared case-sensitively.
		if(item.type==21)
		{
			myViewHolder.moreIcon.setVisibility(View.GONE);
			myViewHolder.content.setVisibility(View.GONE);
			myViewHolder.toggle.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)myViewHolder.moreIcon.getLayoutParams();
			layoutParam.rightMargin = (int)context.getResources().getDimension(R.dimen.width_10);
			myViewHolder.toggle.setLayoutParams(layoutParam);
			if (item.value.equals("0")) {
				myViewHolder.toggle.setChecked(false);
			} else {
				myViewHolder.toggle.setChecked(true);
			}
			
			myViewHolder.toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// While item.enabled is false the change only sets it to true and is not
					// reported; every later change goes to settingToggleListener with the switch
					// captured above.
					if (item.enabled) {
						if (settingToggleListener != null)
							settingToggleListener.onSettingToggled(toggle, isChecked, item);
					} else {
						item.enabled = true;
					}
				}
			});
		}
		
		// Type 19: only the exact value "1" turns the switch on. Changes go through
		// checkBoxListener with a null CheckBox, since the row holds a Switch.
		if(item.type==19)
		{
			if (myViewHolder.hint!=null) {
				myViewHolder.hint.setText(SkinHelper.lookupString("devicelist_The_speaker_will_upgrade_automatically"));
			}
			myViewHolder.moreIcon.setVisibility(View.GONE);
			myViewHolder.content.setVisibility(View.GONE);
			myViewHolder.toggle.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)myViewHolder.moreIcon.getLayoutParams();
			layoutParam.rightMargin = (int)context.getResources().getDimension(R.dimen.width_10);
			myViewHolder.toggle.setLayoutParams(layoutParam);
			if (item.value.equals("1")) {
				myViewHolder.toggle.setChecked(true);
			} else {
				myViewHolder.toggle.setChecked(false);
			}
			
			myViewHolder.toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					if(checkBoxListener!=null){
						checkBoxListener.onCheckBoxChanged(null, isChecked, item);
					}
				}
			});
		}
		
		// Type 10 shows hotspot details in content2. While ssidStrategy is anything but "0", the
		// more icon is hidden and the content row is not made clickable.
		if (item.type == 10) {
			TextView content2 = (TextView) convertView.findViewById(R.id.content2);
			// ssidStrategy must not be null for a type 10 row, and item.ssid fills the formatted
			// text in the other branch.
			if (!item.ssidStrategy.equalsIgnoreCase("0")) {
				myViewHolder.moreIcon.setVisibility(View.GONE);
				content2.setText(SkinHelper.lookupString("devicelist_The_hotspot_will_be_hidden_when_the_speaker_is_connected_to_the_home_LAN__and_will_visible_again_if_"));
			} else {
				myViewHolder.moreIcon.setVisibility(View.VISIBLE);
				content2.setText(String.format(SkinHelper.lookupString("devicelist_To_Connect_Using_Wi_Fi_n1__Choose____in_your_Wi_Fi_settings_on_your_device_or_computer__n2__Enter_th"), item.ssid));
			}
			
			myViewHolder.content.setVisibility(View.VISIBLE);
			myViewHolder.toggle.setVisibility(View.GONE);
			// Widens the right margin of the more icon itself; the switch stays hidden for this
			// type.
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) myViewHolder.moreIcon.getLayoutParams();
			layoutParam.rightMargin = (int) context.getResources().getDimension(R.dimen.width_10);
			
			String offString = SkinHelper.lookupString("devicelist_OFF");
			// Only the value is upper-cased, so offString matches only if it appears in the
			// upper-cased value with the same letters; for example value "off" becomes "OFF" and
			// matches an offString of "OFF". The result is passed as isOff.
			final boolean contains = item.value.toUpperCase().contains(offString);
			
			// Reports the row to settingToggleListener with a null switch and the isOff flag
			// computed above; the listener field is read at click time.
			myViewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(settingToggleListener != null) {
						settingToggleListener.onSettingToggled(null, contains, item);
					}
				}
			});
			if (item.ssidStrategy.equalsIgnoreCase("0")) {
				myViewHolder.content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(settingToggleListener != null) {
							settingToggleListener.onSettingToggled(null, contains, item);
						}
					}
				});
			}
		}else if(item.type == 18){
			// Type 18 keeps the plain layout and, unlike the types above, changes the margin on
			// the switch's own params.
			myViewHolder.moreIcon.setVisibility(View.GONE);
			myViewHolder.toggle.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams)myViewHolder.toggle.getLayoutParams();
			layoutParam.rightMargin = (int)context.getResources().getDimension(R.dimen.width_10);
			// Uses the adapter-wide isChecked field, which records the last toggle of this row, not
			// the item's value. The change listener is attached only after this call, so it is not
			// triggered here.
			myViewHolder.toggle.setChecked(isChecked);
			
			myViewHolder.toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Saved before forwarding so the next redraw of any type 18 row shows this
					// state.
					DeviceInfoAdapter.this.isChecked = isChecked;
					if(checkedChangeListener!=null){
						checkedChangeListener.onCheckedChanged(buttonView, isChecked);
					}
						
				}
			});
		}
		
		if (item.type == 11) {
		}
		
		if(item.type == 9) {
		}
		
		return convertView;
	}
	
	/**
	 * Used by rows of types 21 and 10.
	 */
	public void setSettingToggleListener(SettingToggleListener listener) {
		this.settingToggleListener = listener;
	}
	
	/**
	 * toggle is null for calls from type 10 rows; isOff carries the switch state for type 21 and
	 * the OFF match of the value for type 10.
	 */
	public interface SettingToggleListener {
		void onSettingToggled(Switch toggle, boolean isOff, DeviceSettingItem item);
	}
	
	public void setSwitchChangeListener(SwitchChangeListener listener){
		switchChangeListener = listener;
	}
	
	/**
	 * Called by type 14 and 15 rows with the new checked state; for type 15, checked corresponds
	 * to value "0".
	 */
	public interface SwitchChangeListener{
		void onSwitchChanged(Switch toggle, boolean isOpen, DeviceSettingItem item);
	}
	public void setCheckBoxChangeListener(CheckBoxChangeListener listener){
		checkBoxListener = listener;
	}
	
	/**
	 * The only caller in this adapter, a type 19 row, passes null for checkBox.
	 */
	public interface CheckBoxChangeListener{
		void onCheckBoxChanged(CheckBox checkBox, boolean isOpen, DeviceSettingItem item);
	}

	
	/**
	 * Called from type 18 rows after the shared isChecked flag is updated.
	 */
	public void setCheckedChangeListener(OnCheckedChangeListener listener){
		checkedChangeListener = listener;
	}

}
