/*
 * Base fragment for the easy-link setup steps. It finds the shared header views by fixed ids
 * (veasy_link_prev, veasy_link_next, vtxt_title, easy_link_step_btm) and sets their text, colour,
 * visibility and theme. setupNavButtons wires the prev and next buttons to onPrevClicked and
 * onNextClicked, which by default call goBack and goNext, both empty. Subclasses override either
 * layer. Many public methods are aliases that forward to one of a few helpers, so each alias
 * behaves exactly like its target. The class can also leave the flow or remove the saved Wi-Fi
 * network for the scan result held statically in LinkDeviceAddActivity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.font.FontConfig;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.ExternalAppUtils;
import com.galsaza.utils.PendingTask;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.action.log.AppLogger;

import config.AppConfig;
import config.ThemeColors;

public class FragEasyLinkBackBase  extends Fragment {

	/**
	 * Created lazily by deleteWifiConfiguration on first use, then reused.
	 */
	PendingTask wifiHelper = null;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The button is not checked for null, so the layout must contain veasy_link_prev, or setText
	 * throws. setNextButtonText below needs veasy_link_next in the same way.
	 */
	public void setPrevButtonText(View parentView, String text) {
		Button prevBt = (Button) parentView.findViewById(R.id.veasy_link_prev);
		prevBt.setText(text);
	}

	public void setNextButtonText(View parentView, String text) {
		Button nextBt = (Button) parentView.findViewById(R.id.veasy_link_next);
		nextBt.setText(text);
	}

	public void setTitleText(View parentView, String text) {
		TextView textview = (TextView) parentView.findViewById(R.id.vtxt_title);
		if (textview != null) {
			FontManager.setTextWithStyle(textview, text, 1);
			// 加粗 ( 字体要加粗的情况 )
			if(AppConfig.boldTitle)
				textview.setTypeface(textview.getTypeface(), Typeface.BOLD);
		}
		if (AppConfig.customFontEnabled) {
			com.zalsabex.font.FontManager.getInstance().setFont(textview, FontConfig.getInstance().getRegularFont());
		}
	}

	public void setTitleColor(View parentView, int color) {
		TextView textview = (TextView)parentView.findViewById(R.id.vtxt_title);
		if(textview!=null){
			textview.setTextColor(color);
		}
	}

	public void setStepBackground(View parentView, Drawable drawable) {
		View colorBlock = parentView.findViewById(R.id.easy_link_step_btm);
		if (colorBlock != null) {
			colorBlock.setBackground(drawable);
		}
	}

	/**
	 * The step bar and title are coloured from ThemeColors. The page background then comes from
	 * one of two sources, chosen by the config flag below.
	 */
	public void applyTheme(final View rootView) {
		View v = rootView.findViewById(R.id.easy_link_step_btm);
		TextView viewById = (TextView) rootView.findViewById(R.id.vtxt_title);
		if (v != null) {
			v.setBackgroundColor(ThemeColors.stepBarColor);
		}
		if (viewById != null) {
			viewById.setTextColor(ThemeColors.titleColor);
		}
		Drawable bgDrawable = null;
		// When solidBackground is true, the page gets a flat ColorDrawable of pageBackgroundColor.
		// Otherwise it gets the launch-image drawable resource.
		if(AppConfig.solidBackground)
			bgDrawable = new ColorDrawable(ThemeColors.pageBackgroundColor);
		else
			bgDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
		if(bgDrawable!=null){
			rootView.setBackground(bgDrawable);
		}
	}

	public void setPrevShown(View parent, boolean show) {
		View prev = parent.findViewById(R.id.veasy_link_prev);
		setVisibleOrGone(prev, show);
	}

	public void setNextShown(View parent, boolean show) {
		View next = parent.findViewById(R.id.veasy_link_next);
		setVisibleOrGone(next, show);
	}

	public void setTitleShown(View parent, boolean show) {
		View title = parent.findViewById(R.id.vtxt_title);
		setVisibleOrGone(title, show);
	}

	public void setPrevVisible(View parent, boolean show) {
		View prev = parent.findViewById(R.id.veasy_link_prev);
		setVisibleOrInvisible(prev, show);
	}

	public void setNextVisible(View parent, boolean show) {
		View next = parent.findViewById(R.id.veasy_link_next);
		setVisibleOrInvisible(next, show);
	}

	// hidden views keep their space in the layout
	private void setVisibleOrInvisible(View view, boolean show) {
		if (view != null) {
			if (show) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	// hidden views are removed from the layout
	private void setVisibleOrGone(View view, boolean show) {
		// Unlike setVisibleOrInvisible, this has no null check. The ids used by setPrevShown,
		// setNextShown and setTitleShown must therefore exist in the layout, or this throws.
		if (show) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * The default routing goes from click to go* method. Subclasses that override onPrevClicked or
	 * onNextClicked bypass goBack and goNext unless they call super.
	 */
	public void onPrevClicked() {
		goBack();
	}

	public void onNextClicked() {
		goNext();
	}

	/** The step's Back action: the prev button and the Back key. */
	public void goBack() {
	}

	/** The step's Next action: the next button. */
	public void goNext() {
	}

	/**
	 * API 16 is needed for removeOnGlobalLayoutListener.
	 */
	@TargetApi(16)
	public void setupNavButtons(final View rootView) {
		// The header is translated after the first layout pass, when view sizes are known. The
		// listener removes itself, so it runs once per call of this method.
		if (shouldTranslateHeader()) {
			rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					LinkDeviceAddActivity.translateHeaderMenu(rootView);
				}
			});
		}

		rootView.findViewById(R.id.easy_link_step_btm);
		View prevMenu = rootView.findViewById(R.id.veasy_link_prev);
		// Both buttons are null-checked, so steps whose layout lacks a button are still wired
		// without error.
		if (prevMenu != null) {
			prevMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPrevClicked();
				}
			});
		}
		View nextMenu = rootView.findViewById(R.id.veasy_link_next);
		if (nextMenu != null) {
			nextMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNextClicked();
				}
			});
		}
	}

	/**
	 * Protected so that a step can turn off the header translation apart from the activity-wide
	 * setting.
	 */
	protected boolean shouldTranslateHeader() {
		return LinkDeviceAddActivity.isImmersiveEnabled();
	}
	
	public void deleteWifiConfiguration() {
		if (wifiHelper == null) {
			wifiHelper = new PendingTask(WAApplication.instance);
		}
		// The SSID comes from the static scan result kept by LinkDeviceAddActivity. When it is
		// null, nothing is removed.
		ScanResult selectedScanResult = LinkDeviceAddActivity.scanResult;
		if (selectedScanResult != null) {
			AppLogger.log("MUZO-UI", "Delete WifiConfiguration " + selectedScanResult.SSID);
			wifiHelper.removeNetwork(selectedScanResult.SSID);
		}
	}

	public void exitToSearchOrFinish() {
		// With no known device the user goes back to the search step. Otherwise the activity
		// finishes. With no activity attached, nothing happens.
		if (!DeviceRegistry.getInstance().hasDevices() && getActivity() != null) {
			((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}

	public void onShow() {
	}

	public void onHide() {
	}

	protected boolean isLocationSettingOk(Context context) {
		// Before Android O this is always true; from O on the location (GPS) switch must be on.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
				ExternalAppUtils.isGpsEnabled(context);
	}

	/**
	 * Returns the simple class name plus a trailing space, for example "FragEasyConnOption ".
	 */
	public String getTagName() {
		if (getClass() == null) {
			return " ";
		}
		if (getClass().getSimpleName() == null) {
			return " ";
		}
		return getClass().getSimpleName() + " ";
	}
	

	// The steps call the helpers above under several names; these forward to them.

	public String getLogTag() {
		return getTagName();
	}

	/**
	 * Each caller below adds another layout listener to setupNavButtons. Calling several of these
	 * on one root therefore runs the header translation more than once. The click listeners are
	 * simply replaced.
	 */
	public void setupStepButtons(View rootView) {
		setupNavButtons(rootView);
	}

	public void initPageView(View rootView) {
		setupNavButtons(rootView);
	}

	public void initHeader(View rootView) {
		setupNavButtons(rootView);
	}

	public void initPage(View rootView) {
		setupNavButtons(rootView);
	}

	public void initBaseViews(View rootView) {
		setupNavButtons(rootView);
	}

	public void bindHeaderListeners(View rootView) {
		setupNavButtons(rootView);
	}

	/**
	 * These seven aliases each call applyTheme. setPageBackground below instead sets a given
	 * drawable directly and skips the solid-or-image choice.
	 */
	public void applyHeaderTheme(View rootView) {
		applyTheme(rootView);
	}

	public void updateTheme(View rootView) {
		applyTheme(rootView);
	}

	public void applySkin(View rootView) {
		applyTheme(rootView);
	}

	public void initSkin(View rootView) {
		applyTheme(rootView);
	}

	public void initPageLayout(View rootView) {
		applyTheme(rootView);
	}

	public void refreshHeader(View rootView) {
		applyTheme(rootView);
	}

	public void setStepBackgroundView(View rootView) {
		applyTheme(rootView);
	}

	public void setPageBackground(View rootView, Drawable drawable) {
		rootView.setBackground(drawable);
	}

	/**
	 * Sets the drawable on easy_link_step_btm. Nothing happens if the layout lacks it.
	 */
	public void setHeadBgLine(View parentView, Drawable drawable) {
		setStepBackground(parentView, drawable);
	}

	public void setPrevText(View parentView, String text) {
		setPrevButtonText(parentView, text);
	}

	public void setNextText(View parentView, String text) {
		setNextButtonText(parentView, text);
	}

	/**
	 * The title aliases all apply the styled text, optional bold and custom font of setTitleText.
	 */
	public void setHeaderTitle(View parentView, String text) {
		setTitleText(parentView, text);
	}

	public void setPageTitle(View parentView, String text) {
		setTitleText(parentView, text);
	}

	public void setTitle(View parentView, String text) {
		setTitleText(parentView, text);
	}

	public void setTvtitleTvText(View parentView, String text) {
		setTitleText(parentView, text);
	}

	public void setTitleTextColor(View parentView, int color) {
		setTitleColor(parentView, color);
	}

	public void setHeaderTextColor(View parentView, int color) {
		setTitleColor(parentView, color);
	}

	/**
	 * These aliases use GONE, so a hidden title frees its space in the layout.
	 */
	public void setTitleBarVisible(View parent, boolean show) {
		setTitleShown(parent, show);
	}

	public void showTitleBar(View parent, boolean show) {
		setTitleShown(parent, show);
	}

	public void setHeaderTitleVisible(View parent, boolean show) {
		setTitleShown(parent, show);
	}

	public void setHeaderVisible(View parent, boolean show) {
		setTitleShown(parent, show);
	}

	// The left (prev) button: Back, Cancel.

	public void setPrevButtonVisible(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	public void setBackVisible(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	public void setBackButtonVisible(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	public void setHeaderBackVisible(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	public void setHeaderLeftVisible(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	public void setLeftButtonVisible(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	public void setPrevButtonVisibility(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	public void setCancelVisible(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	public void showLeftButton(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	public void showBackButton(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	public void showPrevButton(View parent, boolean show) {
		setPrevVisible(parent, show);
	}

	// The right (next) button: Next, Close, Help, Refresh.

	public void setNextButtonVisible(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void setHeaderRightVisible(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void setRightButtonVisibility(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void setCloseVisible(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void setCloseButtonVisible(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void setHeaderCloseVisible(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void setHelpVisible(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void setRefreshButtonVisible(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void showRightButton(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void showNextButton(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void showCloseButton(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	public void showHelpButton(View parent, boolean show) {
		setNextVisible(parent, show);
	}

	/**
	 * Unlike the next-button aliases above, which use INVISIBLE, this one goes through
	 * setNextShown and removes the next button from the layout with GONE.
	 */
	public void setViewShown(View parent, boolean show) {
		setNextShown(parent, show);
	}

	/** Leaves the setup: back to searching when no speaker is known, else the flow closes. */
	public void cancelSetup() {
		exitToSearchOrFinish();
	}

	public void exitLink() {
		exitToSearchOrFinish();
	}

	protected boolean isGpsEnabled(Context context) {
		return isLocationSettingOk(context);
	}

	protected boolean canDrawOverlays(Context context) {
		return isLocationSettingOk(context);
	}
}
