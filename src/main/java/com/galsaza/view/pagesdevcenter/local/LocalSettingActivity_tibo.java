/*
 * Shows a settings list built from the skin's list_setting string array, and opens a page in the
 * content area when the first or second row is tapped. initViews looks up the text for each array
 * key into a map per row, and an inline BaseAdapter renders those maps with skin styling. The
 * activity adds itself to ActivityStack on creation and is finished through it when the back view
 * is tapped. As an Observer, it calls onSkinChanged, which is empty, when it receives a
 * SkinInstaller.SkinMessage.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.skin.SkinViewHelper;
import com.galsaza.app.ActivityStack;
import com.galsaza.utils.ViewUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class LocalSettingActivity_tibo extends FragmentActivity implements
		Observer {

	private BaseAdapter adapter;
	private ListView settingsList;
	private String[] settingNames;
	private ImageView backImage = null;
	TextView titleText;
	/**
	 * Each map holds "setting", the looked-up text, and "image", a drawable id; the adapter reads
	 * only "setting".
	 */
	List<Map<String, Object>> settingItems = new ArrayList<Map<String, Object>>();
	private RelativeLayout headerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_local_settings_tibo);
		initViews();
		bindListeners();
		loadData();
		ActivityStack.getInstance().addActivity(this);
	}

	public void onSkinChanged() {

	}

	public void initViews() {
		backImage = (ImageView) findViewById(R.id.vback);
		settingNames = SkinHelper
				.getStringArray("list_setting");
		headerLayout = (RelativeLayout) findViewById(R.id.vheader);
		titleText = (TextView) findViewById(R.id.vtitle);
		if (titleText != null)
			titleText.setText(SkinHelper
					.lookupString("setting_Settings"));
		Map<String, Object> settingItem = null;
		// Example: an array of three keys yields three maps in array order, all with the same
		// icon_local_more_n id.
		int count = settingNames.length;
		settingsList = (ListView) findViewById(R.id.vlist);
		for (int i = 0; i < count; i++) {
			settingItem = new HashMap<String, Object>();
			settingItem.put("setting", SkinHelper
					.lookupString(settingNames[i]));
			settingItem.put("image", R.drawable.icon_local_more_n);
			settingItems.add(settingItem);
		}
		// createAdapter assigns the adapter field itself and returns that same object.
		adapter = createAdapter();
		settingsList.setAdapter(adapter);
	}

	public void bindListeners() {
		findViewById(R.id.vback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ActivityStack.getInstance().finishActivity(
						LocalSettingActivity_tibo.this);
			}
		});

		settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Row 0 opens LogoFragment and row 1 opens the quality chooser, each replacing the
				// fragment in vcontent; taps on any other row do nothing.
				if (arg2 == 0) {
					LogoFragment logofragment = new LogoFragment();
					FragmentNavigator.replaceFragment(
							LocalSettingActivity_tibo.this,
							R.id.vcontent, logofragment, true);
				} else if (arg2 == 1) {
					FragQualityChooser qualitychooser = new FragQualityChooser();
					FragmentNavigator.replaceFragment(
							LocalSettingActivity_tibo.this,
							R.id.vcontent, qualitychooser, true);
				}
			}
		});
	}

	private BaseAdapter createAdapter() {
		adapter = new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View temp = convertView;
				// Rows are recycled: a convertView is inflated only when null. Text and skin
				// styling are reapplied on every call, because a recycled row still holds the
				// values of the row it last showed.
				if (temp == null) {
					temp = LayoutInflater.from(
							LocalSettingActivity_tibo.this).inflate(
							R.layout.item_setting_layout, null);
				}
				TextView textview = (TextView) temp
						.findViewById(R.id.item_setting_text);
				// The row shows the looked-up text held in settingItems.
				textview.setText((CharSequence) settingItems.get(position).get("setting"));
				SkinViewHelper.applyViewSkin(temp);
				SkinViewHelper.applyTextSkin(textview);
				ViewUtils.applyStyle((ViewGroup) temp);
				return temp;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				// Returns the position boxed as an Integer, not the row's map.
				return position;
			}

			@Override
			public int getCount() {
				// The count follows settingNames, which equals the size of settingItems because
				// initViews adds one map per name.
				return settingNames.length;
			}
		};
		return adapter;
	}

	public void loadData() {

	}

	@Override
	public void update(Observable observable, Object data) {
		// Updates carrying any other payload are ignored.
		if (data instanceof SkinInstaller.SkinMessage) {
			onSkinChanged();
		}
	}

}
