/*
 * Shows the station categories for one parent id as a single list, with a pinned letter header
 * that follows scrolling and a side letter bar for jumping. setCategory supplies parentId, subKey
 * and title, and onCreateView later reads them. onCreateView builds the view once: initView finds
 * the widgets and creates the adapter, bindSlots wires the listeners and starts the first load,
 * and initUtils applies the skin. Requests go through radioApi with loadListener as the callback.
 * onResultPaged appends each returned page to azItems or countryItems, and the adapter is handed
 * whichever of those two lists tabIndex selects.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.BrowseKind;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetApi;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioTypeAdapter;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory2;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragCitiesByCountry extends FragTabRadioNetBase implements Observer {

	private LinearLayout titleLayout;
	private TextView catalogTitleView;
	FragmentActivity activity;
	RadioNetApi radioApi;
	PullToRefreshLayout refreshLayout;
	PullableListViewWithControl listView;
	RadioTypeAdapter adapter;
	RadioItem category;

	private String parentId;
	String subKey = "";
	private String title = "";

	private RadioGroup tabGroup = null;
	private RadioButton azTab = null;
	private RadioButton countryTab = null;

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;

	private Handler handler = new Handler();
	private Resources resources = null;

	private TextView subtitleView = null;
	private TextView hintView = null;
	private TextView badgeView = null;
	private TextView letterView = null;
	private TextView emptyView = null;
	private TextView countView = null;
	private ExpendListView expandList = null;
	private RadioItemAdapter listAdapter = null;

	private List<RadioItem> azItems;
	private List<RadioItem> countryItems;

	int azPage = 1;
	int countryPage = 1;

	int tabIndex = 1;

	private int lastFirstVisible = -1;

	private SideBar sideBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once and then cached in cview. Later calls, such as returning
		// from the back stack, get the same view with its loaded lists, so nothing is fetched
		// again.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_radiode_type, null);
			// get fragments activity
			activity = getActivity();

			radioApi = new RadioNetApi();
			// Both lists must exist before bindSlots runs, because it hands azItems to the adapter
			// and reads its size.
			azItems = new ArrayList();
			countryItems = new ArrayList();

			initView();
			bindSlots();

			initUtils();
		}
		return cview;
	}

	@Override
	public void initView() {
		catalogTitleView = (TextView) cview.findViewById(R.id.title_layout_catalog);

		// get string resources
		resources = WAApplication.instance.getResources();

		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);

		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);

		initPageView(cview);

		// title comes from setCategory and stays "" if that method was never called.
		titleView.setText(title.toUpperCase());

		listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
		adapter = new RadioTypeAdapter(activity, -1);
		listView.setAdapter(adapter);

		refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
		initPTRBox(cview);
		listView.setCanPullDown(false);

		tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
		azTab = (RadioButton) cview.findViewById(R.id.radio_one);
		countryTab = (RadioButton) cview.findViewById(R.id.radio_two);
		titleLayout = (LinearLayout) cview.findViewById(R.id.title_layout);
		sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
		sideBar.setVisibility(View.VISIBLE);

		azTab.setText(SkinHelper.lookupString("radionet_A_Z"));
		countryTab.setText(SkinHelper.lookupString("radionet_By_country"));
		// The tab bar is hidden, so the tab listener only runs through the tabGroup.check call at
		// the end of bindSlots.
		tabGroup.setVisibility(View.GONE);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		listView.setCanPullDown(false);
		listView.setCanPullUp(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// tabIndex picks the list that the clicked position indexes into. This is the same
				// list the adapter was last given.
				if (tabIndex == 1) {
					openGenreList(position, azItems);
				} else {
					openGenreList(position, countryItems);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (null == adapter.getItems() || adapter.getItems().size() == 0) {
					return;
				}

				// The current letter belongs to the top visible row and the next letter to the row
				// below it. sectionPosition is the first index that carries the next letter. For
				// example, with Apple(0), Axe(1) and Bee(2) and row 1 at the top, the next letter
				// is B, so sectionPosition is 2, which equals 1 + 1, and the header gets pushed.
				int currentLetter = getLetterAt(firstVisibleItem);
				int nextLetter = getLetterAt(firstVisibleItem + 1);
				int sectionPosition = getPositionForLetter(nextLetter);

				// The header text and margin are reset only when the top row changes, not on every
				// scroll pixel.
				if (firstVisibleItem != lastFirstVisible) {

					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);

					int section = getPositionForLetter(currentLetter);
					catalogTitleView.setText(adapter.getItems().get(section).getSortLetters());
				}

				// push the pinned section header up as the next section reaches it
				if (sectionPosition == (firstVisibleItem + 1)) {
					View nextSectionView = view.getChildAt(0);
					if (nextSectionView != null) {
						int titleHeight = titleLayout.getHeight();
						int sectionTop = nextSectionView.getBottom();
						ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
						if (sectionTop < titleHeight) {
							// The margin is the negative overlap between the header and the top
							// row. With a header 40 px high and a top row whose bottom is at 25,
							// the margin is -15, so the header slides 15 px up as the next section
							// arrives.
							float margin = sectionTop - titleHeight;
							layoutParams.topMargin = (int) margin;
							titleLayout.setLayoutParams(layoutParams);
						} else {
							// The layout params are reset only when the margin is non-zero, which
							// avoids a new layout pass on every scroll event.
							if (layoutParams.topMargin != 0) {
								layoutParams.topMargin = 0;
								titleLayout.setLayoutParams(layoutParams);
							}
						}
					}
				}
				lastFirstVisible = firstVisibleItem;
			}
		});

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// On a tab switch the adapter gets that tab's list. The first page is requested
				// only when the list is empty; otherwise the cached rows are just redrawn.
				if (checkedId == azTab.getId()) {
					tabIndex = 1;

					adapter.setItems(azItems);

					if (azItems.size() == 0) {
						radioApi.getCategories(parentId, 1, loadListener);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else if (checkedId == countryTab.getId()) {
					tabIndex = 2;

					adapter.setItems(countryItems);

					if (countryItems.size() == 0) {
						String id = parentId;
						// When parentId is the alias id, the by-country request uses the alias
						// target id instead. onLoadMore applies the same substitution.
						if (parentId.equals(BrowseKind.aliasId)) {
							id = BrowseKind.aliasTargetId;
						}
						radioApi.getCategories(id, 2, loadListener);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				applyTabBackground();
			}
		});

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// A blank letter is ignored. A position of -1 means no row starts with the touched
				// letter, so the list does not move.
				if (!StringUtils.isBlank(s)) {
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						listView.setSelection(position);
						listView.smoothScrollToPosition(position);
					}
				}
			}
		});

		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Each tab keeps its own page counter. The tab key (1 or 2) passed with the
				// request comes back in onResultPaged and decides which list receives the rows.
				if (tabIndex == 1) {
					// The page number goes up before the request; a failed load lowers it again.
					azPage += 1;
					radioApi.searchStations(parentId, category.api_systemEnglish, RadioCategory2.alphabeticalKey,
							"" + azPage, 1, loadListener);
				} else if (tabIndex == 2) {
					String id = parentId;
					if (parentId.equals(BrowseKind.aliasId)) {
						id = BrowseKind.aliasTargetId;
					}
					countryPage += 1;
					radioApi.searchStations(id, category.api_systemEnglish, RadioCategory2.countryKey,
							"" + countryPage, 2, loadListener);
				}
			}
		});

		// With the default tabIndex of 1, the first load uses getCitiesOfCountry with subKey
		// rather than getCategories. It runs only when azItems is still empty.
		if (tabIndex == 1) {
			tabGroup.check(azTab.getId());
			adapter.setItems(azItems);
			if (adapter.getItems().size() == 0) {
				radioApi.getCitiesOfCountry(parentId, subKey, loadListener);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Returns the character code of the row's first sort letter, for example 66 for "B". It
	 * returns -1 for an empty list or an out-of-range position, such as firstVisibleItem + 1 on
	 * the last row.
	 */
	public int getLetterAt(int position) {
		if (null == adapter.getItems() || adapter.getItems().size() == 0 || position < 0
				|| position >= adapter.getItems().size()) {
			return -1;
		}

		RadioItem station = adapter.getItems().get(position);
		return station.getSortLetters().charAt(0);
	}

	/**
	 * Linear scan for the first row whose upper-cased first sort letter equals the code given. The
	 * result is the start of a section only if rows sharing a letter sit next to each other. It
	 * returns -1 when no row matches.
	 */
	public int getPositionForLetter(int letter) {
		if (null == adapter.getItems() || adapter.getItems().size() == 0) {
			return -1;
		}

		for (int i = 0; i < adapter.getItems().size(); i++) {
			RadioItem station = adapter.getItems().get(i);
			char firstLetter = station.getSortLetters().toUpperCase().charAt(0);
			if (firstLetter == letter) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void initUtils() {
		super.initUtils();

		applySkin();
	}

	/**
	 * Replaces this fragment with FragGenreType for the chosen row and puts this fragment on the
	 * back stack, so going back shows the cached view again.
	 */
	private void openGenreList(int position, List<RadioItem> items) {
		FragGenreType frag = new FragGenreType();

		RadioItem category = items.get(position);
		frag.setGenre(parentId, category, category.title);
		FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
		FragmentNavigator.addToBackStack(getActivity(), this);
	}

	/**
	 * The back button pops the fragment stack; the more button opens FragSearchMain and puts this
	 * fragment on the back stack.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentNavigator.popFragment(getActivity());
			} else if (v == moreButton) {
				FragSearchMain frag = new FragSearchMain();
				FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, frag, true);
				FragmentNavigator.addToBackStack(getActivity(), FragCitiesByCountry.this);
			}
		}
	};

	RadioNetApi.RadioNetCallback loadListener = new RadioNetApi.RadioNetCallback() {
		@Override
		public void onResult(String region, int tab, final List<RadioItem> items) {
		}

		@Override
		public void onResultPaged(String scope, int page, int tabKey, final List<RadioItem> items) {
			// The load-more spinner is stopped first, even when the page is empty.
			vptrBox.loadmoreCompleted();

			List<RadioItem> sectionItems = RadioNetApi.sortByLetter(items);

			// The list is chosen by the request's tab key, not the current tabIndex, so a page
			// that arrives after a tab switch still lands in its own list.
			if (tabKey == 1) {
				azItems.addAll(sectionItems);
			} else if (tabKey == 2) {
				countryItems.addAll(sectionItems);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(Throwable e) {
			// Stops the load-more spinner and lowers the page counter that onLoadMore raised.
			handler.post(new Runnable() {
				@Override
				public void run() {
					vptrBox.loadmoreCompleted();
					// The counter never drops below 1, and only the counter of the tab showing at
					// the time of the error is lowered.
					if (tabIndex == 1 && azPage > 1)
						azPage--;
					else if (tabIndex == 2 && countryPage > 1)
						countryPage--;
				}
			});
		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * Must be called before the view is created, because initView reads title and bindSlots reads
	 * parentId and subKey.
	 */
	public void setCategory(String parentId, String subKey, String title) {
		this.parentId = parentId;
		this.subKey = subKey;
		this.title = title;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if ((data instanceof MessageMenuObject)) {
			// On a fragment-hide message, the list adapter is redrawn on the handler's thread, and
			// only if it exists.
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (handler != null)
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (FragCitiesByCountry.this.listAdapter != null)
								FragCitiesByCountry.this.listAdapter.notifyDataSetChanged();
						}
					});
			}
		}
	}

	private void applyTabTextColors() {
		azTab.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.secondaryTextColor, ThemeColors.checkedTextColor));
		countryTab.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.secondaryTextColor, ThemeColors.checkedTextColor));
	}

	/**
	 * Built once on first use and then shared, so the tinted selector is not recreated on every
	 * tab change.
	 */
	private Drawable selectorDrawable = null;

	private void applyTabBackground() {
		if (selectorDrawable == null) {
			int colorP = ThemeColors.accentColor;
			Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
			selectorDrawable = SkinHelper.tintDrawableWithColor(drawable, colorP);
		}

		// Both backgrounds are cleared first, so the single shared drawable is attached only to
		// the selected tab.
		azTab.setBackground(null);
		countryTab.setBackground(null);

		if (selectorDrawable != null) {
			if (tabIndex == 1) {
				azTab.setBackground(selectorDrawable);
			} else if (tabIndex == 2) {
				countryTab.setBackground(selectorDrawable);
			}
		}
	}

	private void refreshTabs() {
		applyTabTextColors();
		applyTabBackground();
	}

	private void applySkin() {
		refreshTabs();
	}

	@Override
	protected void goBack() {
		// Inside the pager activity, going back shows its left page; anywhere else the activity is
		// closed.
		if (getActivity() instanceof MusicContentPagersActivity) {
			((MusicContentPagersActivity) getActivity()).showLeftPage(true);
		} else {
			getActivity().finish();
		}
	}

}
