/*
 * Base fragment for screens built around a pull-to-refresh layout. A subclass passes its inflated
 * root to initPTRBox, which finds the refresh box and the content view, tunes scrolling when the
 * content is a list, keeps a typed reference when it is a pullable list or grid, and paints these
 * views with the theme background. loadmoreCompleted and hideDialogDelayed do not act at once;
 * they post their work onto a Handler. update does nothing here and is there for subclasses that
 * observe an Observable.
 */
package com.galsaza.view.pagesmsccontent;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableGridView;
import com.pulltolist.pulltorefresh.pullableview.PullableListView;
import com.pure.discovr.R;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;

import config.ThemeColors;

import java.util.Observable;
import java.util.Observer;

public class FragTabPTRBase extends Fragment implements Observer {

	/**
	 * 包含列表项的外框
	 */
	protected PullToRefreshLayout vptrBox = null;
	/**
	 * 列表项
	 */
	protected PullableListView vptrList = null;
	protected PullableGridView vptrGrid = null;
	protected View vptrView = null;
	/**
	 * Created at construction, so it is bound to the looper of the thread that builds the
	 * fragment, and posted work runs on that thread.
	 */
	private Handler vptrHd = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLogger.log("MUZO-UI", getClassName() + "onCreate");
	}

	/**
	 * 初始化列表项的外框
	 * 
	 * @param v
	 *            列表项的Content View
	 */
	protected void initPTRBox(View v) {
		// findViewById returns null when the id is absent from the layout, which is why every
		// later use of these fields is null-checked.
		vptrBox = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);

		vptrView = v.findViewById(R.id.content_view);
		FragmentNavigator.setupNavigation(v);
		if (vptrView != null) {
			if (vptrView instanceof AbsListView) {
				AbsListView vlv = (AbsListView) vptrView;
				vlv.setScrollingCacheEnabled(true);
				vlv.setSmoothScrollbarEnabled(true);
			}
		}

		// Each of these is non-null only when the content view is an instance of that type;
		// otherwise it stays null.
		vptrList = getPullableListView();
		vptrGrid = getPullableGridView();

		if (vptrBox != null) {
			vptrBox.setBackgroundColor(ThemeColors.backgroundColor);
		}
		if (vptrList != null) {
			vptrList.setBackgroundColor(ThemeColors.backgroundColor);
		}
		if (vptrGrid != null) {
			vptrGrid.setBackgroundColor(ThemeColors.backgroundColor);
		}
	}

	private PullableListView getPullableListView() {
		if (vptrView != null) {
			if (vptrView instanceof PullableListView) {
				return (PullableListView) vptrView;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	private PullableGridView getPullableGridView() {
		if (vptrView != null) {
			if (vptrView instanceof PullableGridView) {
				return (PullableGridView) vptrView;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Finds the view tagged with fileName, then searches that view's parent for destId, so the
	 * match can be a sibling in the same row. The method returns null if either argument is null,
	 * if no view has the tag, if there is no parent, or if the found view is not an ImageView.
	 */
	public static ImageView getDestImageView(View view, Object fileName,
			int destId) {
		ImageView view2 = null;
		if (view != null && fileName != null) {
			View view1 = view.findViewWithTag(fileName);
			if (view1 != null) {
				ViewGroup vGroup = (ViewGroup) view1.getParent();
				if (vGroup != null) {
					view1 = vGroup.findViewById(destId);
					if (view1 instanceof ImageView) {
						view2 = (ImageView) view1;
					}
				}
			}
		}
		return view2;
	}

	protected void loadmoreCompleted() {
		vptrHd.post(new Runnable() {
			@Override
			public void run() {
				if (vptrBox != null) {
					vptrBox.loadmoreCompleted();
				}
			}
		});

	}

	/**
	 * Hides the loading dialog 1000 ms after the call, not at once.
	 */
	protected void hideDialogDelayed() {
		vptrHd.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 1000);
	}

	public void updateThemeWisound() {

	}

	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * Returns the simple class name plus a trailing space, so that onCreate logs read like
	 * "FragFoo onCreate".
	 */
	public String getClassName() {
		return (this.getClass() == null) ? " "
				: ((this.getClass().getSimpleName() == null ? " "
						: (this.getClass().getSimpleName() + " ")));
	}

}
