/*
 * Hosts a local settings screen that runs in one of two modes, chosen by the launching Intent. If
 * the Intent carries a class under "setting_fragment", the list is hidden and a new instance of
 * that class is added to the content area, with the title, the form_setting flag and a DataInfo as
 * arguments. Otherwise, a list with a version row and, when enabled, a feedback row is shown, and
 * row taps are dispatched by each item's mCompareTxt tag. In fragment mode the back key closes the
 * whole activity.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class LocalSettingActivity extends FragmentActivity {

	private TextView titleText = null;
	private Button backButton = null;
	private Button moreButton;
	SettingActAdapter settingsAdapter;
	private boolean isFragmentMode;
	ListView settingsList;
	RelativeLayout containerLayout;
	View headerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_local_settings);
		initViews();
		bindListeners();
		updateTheme();
	}

	// 初始化视图及设置
	public void initViews() {
		titleText = (TextView) findViewById(R.id.vtitle);
		backButton = (Button) findViewById(R.id.vback);
		moreButton = (Button) findViewById(R.id.vmore);
		headerView = (View) findViewById(R.id.vheader);
		settingsList = (ListView) findViewById(R.id.vlist);
		containerLayout = (RelativeLayout) findViewById(R.id.rl_container);
		moreButton.setVisibility(View.INVISIBLE);
		Intent myIntent = getIntent();
		String txtTitle = myIntent.getStringExtra("setting_title");
		// Example: a title extra of "Settings" with isBeta true shows "Settings(BETA)". A missing
		// extra shows "null", because String.format renders a null argument that way.
		FontManager.setTextWithStyle(titleText,
				String.format("%s%s", txtTitle,
						AppConfig.isBeta ? "(BETA)" : ""),
				1);

		settingsAdapter = new SettingActAdapter(getApplicationContext());
		// Any exception here, such as a class that is not a Fragment or cannot be created with a
		// no-argument constructor, is only logged. If it comes after the list is hidden, the
		// screen shows neither the list nor a fragment.
		try {
			Class<?> fragmentClass = (Class<?>) myIntent
					.getSerializableExtra("setting_fragment");
			// This is set before the fragment is built, so onBackPressed still treats the activity
			// as fragment mode even if instantiation below fails. If the cast above throws, the
			// flag stays false.
			isFragmentMode = fragmentClass == null ? false : true;
			if (isFragmentMode) {
				boolean isFromSetting = myIntent.getBooleanExtra("form_setting", false);
				DataInfo dataInfo = (DataInfo) myIntent.getSerializableExtra("data_info");
				
				settingsList.setVisibility(View.GONE);
				Fragment instance = (Fragment) fragmentClass.newInstance();
				Bundle args = new Bundle();
				args.putBoolean("form_setting", isFromSetting);
				args.putBoolean("form_setting", isFromSetting);
				args.putString("setting_title", txtTitle);
				args.putSerializable("data_info", dataInfo);
				instance.setArguments(args);
				FragmentNavigator.addFragment(this,
						R.id.vcontent, instance, true);
			} else {
				settingsAdapter.setItems(buildItems());
				settingsList.setAdapter(settingsAdapter);
				settingsList.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.i("LocalSettingActivity", "initView: error " + e.getMessage());
		}

	}

	/**
	 * The version row is always first, and the feedback row is added only when feedbackEnabled is
	 * true. Rows are identified by their mCompareTxt tags, which onItemSelected matches exactly,
	 * so any tag changed here must be changed there too.
	 */
	private List<SettingActItem> buildItems() {
		List<SettingActItem> data = new ArrayList<SettingActItem>();

		SettingActItem item = new SettingActItem();
		item.mTitle = SkinHelper.lookupString("setting_Ver");
		item.mDiscription = WAApplication.instance.getVersionName();
		item.mCompareTxt = "compare ver";
		data.add(item);
		if (AppConfig.feedbackEnabled) {
			item = new SettingActItem();
			item.mTitle = SkinHelper.lookupString("setting_Feedback");
			item.mDiscription = "";
			item.mCompareTxt = "compare feedback";
			item.moreVisible = true;
			data.add(item);
		}

		return data;
	}

	// 绑定各个事件监听
	public void bindListeners() {
		backButton.setOnClickListener(view -> finish());
		// The adapter calls back with the row position and its item; only the item's tag is used
		// to pick the page.
		settingsAdapter.setOnItemClickListener(this::onItemSelected);
	}

	final void onItemSelected(int position, SettingActItem item) {
		if (item != null) {
			// Every item from buildItems has a tag, so equals is never called on null. The
			// feedback row opens the debug-log page directly.
			if (item.mCompareTxt.equals("compare ver"))
				showLogoFragment();
			else if(item.mCompareTxt.equals("compare feedback")){
				showDebugLogFragment();
			}
		}
	}

	// 更新皮肤变更
	public void updateTheme() {
		applyThemeColors();
	}

	private void showLogoFragment() {
		LogoFragment  logofragment = new LogoFragment();
        FragmentNavigator.addFragment(this, R.id.vcontent, logofragment, true);
	}
	private void showDebugLogFragment(){
		SendDebugLogFragment addService = new SendDebugLogFragment();
		FragmentNavigator.addFragment(this, R.id.vcontent, addService, true);
	}

	private void applyThemeColors() {
		if (headerView != null) {
			headerView.setBackgroundColor(ThemeColors.headerBgColor);
		}

		if (titleText != null) {
			titleText.setTextColor(ThemeColors.headerTextColor);
		}

		if (containerLayout != null) {
			containerLayout.setBackgroundColor(ThemeColors.contentBgColor);
		}

		Drawable backicon = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
		
		backicon = SkinHelper.mutateDrawable(backicon);
		
		// Builds the same back-button styling as the feedback page: normal and pressed header text
		// colors, used as both the text color and the icon tint.
		ColorStateList backTextColor = SkinHelper.createPressedColorList(
				ThemeColors.headerTextColor, ThemeColors.headerTextPressedColor);

		if (backTextColor != null && backicon != null) {
			Drawable tintedBackground = SkinHelper.tintDrawableWithList(backicon, backTextColor);
			backButton.setTextColor(backTextColor);
			backButton.setBackground(tintedBackground);
		}
	}

	@Override
	public void onBackPressed() {
		// In fragment mode, back finishes the activity at once and skips the default back
		// handling; list mode keeps the default behavior.
		if (isFragmentMode) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
}
