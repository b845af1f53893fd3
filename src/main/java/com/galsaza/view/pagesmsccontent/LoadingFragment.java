/*
 * Fragment that wraps a subclass layout inside a loading layout, so it can switch between a
 * progress view and the real content. onCreateView inflates the loading layout and the subclass
 * layout only once, and puts the subclass view inside the content container. On later calls it
 * reuses them, first detaching the root from its old parent. Each call then runs the initView,
 * bindSlots and initUtils hooks in that order. showContentView flips visibility through the uihd
 * Handler, and skin change messages reach the updateThemeWisound hook.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.skin.SkinInstaller;

import config.ThemeColors;

import java.util.Observable;

public class LoadingFragment extends FragTabMoreDlgShower {

	private ViewGroup contentContainer;
	/**
	 * Root of the subclass layout from getLayoutId. It is kept so showContentView can recolour it.
	 */
	protected View cview;
	
	private View contentView;
	private View progressContainer;
	private TextView loadingView;

	@Override
	public boolean hasMoreDialog() {
		return true;
	}

	static class LoadingHandler extends Handler {
	}

	/**
	 * Handler with no overrides, created at construction and bound to the constructing thread's
	 * looper. showContentView posts onto it, so callers on other threads are fine.
	 */
	protected LoadingHandler uihd = new LoadingHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The fields outlive a destroyed view, so a fragment that returns from the back stack
		// reuses the inflated views instead of inflating again.
		if (contentView == null) {
			contentView = inflater.inflate(getLoadingLayoutId(), null);
			// Subclasses must override getLayoutId; the default 0 is not a valid layout resource.
			cview = inflater.inflate(getLayoutId(), null);
			progressContainer = contentView
					.findViewById(R.id.progress_container);
			loadingView = (TextView) contentView
					.findViewById(R.id.progress_text);
			contentContainer = (ViewGroup) contentView
					.findViewById(R.id.content_container);
			loadingView.setText(SkinHelper
					.lookupString("playview_Loading____"));
			// Clears anything the loading layout placed in the container, so the subclass view is
			// its only child. The view is added with MATCH_PARENT because inflating with a null
			// root drops the XML layout params.
			contentContainer.removeAllViews();
			// The content fills the container.
			contentContainer.addView(cview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			// 复用已创建的视图，先从旧的父容器中移除
			ViewGroup parent = (ViewGroup) contentView.getParent();
			// A view that still has a parent cannot be attached again; the container receiving the
			// returned view would throw.
			if (parent != null) {
				parent.removeView(contentView);
			}
		}

		// These hooks also run when the view is reused, so subclass overrides must tolerate being
		// called more than once.
		initView();
		bindSlots();
		initUtils();
		return contentView;
	}

	protected int getLayoutId() {
		return 0;
	}

	protected int getLoadingLayoutId() {
		return R.layout.fragment_custom_progress;
	}

	@Override
	public void initView() {
	}

	@Override
	public void bindSlots() {
	}

	@Override
	public void initUtils() {
		// A subclass that overrides initUtils without calling super skips this theming.
		updateTheme();
	}

	private void updateTheme() {
		if (loadingView != null) {
			loadingView.setTextColor(ThemeColors.textColor);
		}
		if (contentView != null) {
			contentView.setBackgroundColor(ThemeColors.backgroundColor);
		}
		if (progressContainer != null) {
			progressContainer.setBackgroundColor(ThemeColors.backgroundColor);
		}
	}

	/**
	 * true shows the content and hides the progress view; false does the reverse. Both branches
	 * reapply the theme background first. The work is posted, so the change lands later on the
	 * uihd thread.
	 */
	protected void showContentView(final boolean bShow) {
		uihd.post(new Runnable() {
			@Override
			public void run() {
				if (bShow) {
					if (contentContainer != null) {
						contentContainer
								.setBackgroundColor(ThemeColors.backgroundColor);
						contentContainer.setVisibility(View.VISIBLE);
					}
					if (progressContainer != null) {
						progressContainer
								.setBackgroundColor(ThemeColors.backgroundColor);
						progressContainer.setVisibility(View.GONE);
					}
					if (cview != null) {
						cview.setBackgroundColor(ThemeColors.backgroundColor);
					}
					if (contentView != null) {
						contentView
								.setBackgroundColor(ThemeColors.backgroundColor);
					}
				} else {
					// This branch also resets the loading text colour. contentContainer is made
					// VISIBLE and then GONE in the same run, so its final state is GONE.
					if (progressContainer != null) {
						progressContainer
								.setBackgroundColor(ThemeColors.backgroundColor);
					}
					if (contentContainer != null) {
						contentContainer
								.setBackgroundColor(ThemeColors.backgroundColor);
						contentContainer.setVisibility(View.VISIBLE);
					}
					if (cview != null) {
						cview.setBackgroundColor(ThemeColors.backgroundColor);
					}
					if (contentView != null) {
						contentView
								.setBackgroundColor(ThemeColors.backgroundColor);
					}
					if (loadingView != null) {
						loadingView.setTextColor(ThemeColors.textColor);
					}
					if (progressContainer != null) {
						progressContainer.setVisibility(View.VISIBLE);
					}
					if (contentContainer != null) {
						contentContainer.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Only skin change messages trigger the theme hook; other data is only passed on to super.
		if (data instanceof SkinInstaller.SkinMessage) {
			updateThemeWisound();
		}
	}

	@Override
	public void updateThemeWisound() {
	}

}
