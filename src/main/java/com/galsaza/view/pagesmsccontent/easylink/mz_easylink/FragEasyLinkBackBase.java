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

/**
 * Base for the easy-link steps: shared step buttons, visibility helpers and theme.
 */
public class FragEasyLinkBackBase  extends Fragment {

	PendingTask wifiHelper = null;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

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
		// Runs even when the title view is missing, so applyFont may get null.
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

	public void setStepBarBackground(View parentView, Drawable drawable) {
		View colorBlock = parentView.findViewById(R.id.easy_link_step_btm);
		if (colorBlock != null) {
			colorBlock.setBackground(drawable);
		}
	}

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
		if(AppConfig.solidBackground)
			bgDrawable = new ColorDrawable(ThemeColors.pageBackgroundColor);
		else
			bgDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
		if(bgDrawable!=null){
			rootView.setBackground(bgDrawable);
		}
	}

	public void setPrevButtonShown(View parent, boolean show) {
		View prev = parent.findViewById(R.id.veasy_link_prev);
		setVisibleOrGone(prev, show);
	}

	public void setNextButtonShown(View parent, boolean show) {
		View next = parent.findViewById(R.id.veasy_link_next);
		setVisibleOrGone(next, show);
	}

	public void setTitleShown(View parent, boolean show) {
		View title = parent.findViewById(R.id.vtxt_title);
		setVisibleOrGone(title, show);
	}

	public void setPrevButtonVisible(View parent, boolean show) {
		View prev = parent.findViewById(R.id.veasy_link_prev);
		setVisibleOrInvisible(prev, show);
	}

	public void setNextButtonVisible(View parent, boolean show) {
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
		if (show) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	public void onPrevClicked() {
	}

	public void onNextClicked() {
	}

	@TargetApi(16)
	public void setupStepButtons(final View rootView) {
		if (shouldTranslateHeader()) {
			// The header is moved only after the first layout pass, once sizes are known; the
			// listener removes itself so this happens once.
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

	protected boolean shouldTranslateHeader() {
		return LinkDeviceAddActivity.isImmersiveEnabled();
	}
	
	public void deleteWifiConfiguration() {
		if (wifiHelper == null) {
			wifiHelper = new PendingTask(WAApplication.instance);
		}
		// Removes the saved Wi-Fi network for the SSID picked earlier in the flow, if there is
		// one.
		ScanResult selectedScanResult = LinkDeviceAddActivity.scanResult;
		if (selectedScanResult != null) {
			AppLogger.log("MUZO-UI", "Delete WifiConfiguration " + selectedScanResult.SSID);
			wifiHelper.removeNetwork(selectedScanResult.SSID);
		}
	}

	public void searchOrFinish() {
		// With no devices known, the flow goes back to searching; otherwise the activity closes.
		if (!DeviceRegistry.getInstance().hasDevices() && getActivity() != null) {
			((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}

	public void onStepShown() {
	}

	public void onStepHidden() {
	}

	protected boolean isLocationSettingOk(Context context) {
		// Before Android O this is always true; from O on it returns whatever isGpsDisabled
		// reports.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
				ExternalAppUtils.isGpsDisabled(context);
	}

	public String getLogTag() {
		if (getClass() == null) {
			return " ";
		}
		if (getClass().getSimpleName() == null) {
			return " ";
		}
		return getClass().getSimpleName() + " ";
	}
	
}
