/*
 * Shows a Deezer mixes page: a drop-down list of mix categories taken from the injected mix entry,
 * and below it the items of the selected category, which can be queued for playback or opened in
 * an options dialog. setMixEntry must be called before the view is created, because initView calls
 * loadMixEntry, which fills the category names and selects the first one. Selecting a category
 * fetches its entry by URL through DeezerAuth. MixEntryCallback retries failures and passes
 * results to onMixesLoaded, which updates the list only if the result's position still matches
 * selectedIndex2. The category list slides open and closed, and the animating flag blocks header
 * taps while a slide runs.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.adapter.deezer.DeezerListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.rhapsody.combobox.ComboboxAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerMixes extends FragDeezerBase {

    View headerView;
    private RelativeLayout pullDownView = null;
    private TextView titleView, typeView = null;
    private Button backButton, moreButton;
    private ImageView arrowView = null;
    private RelativeLayout containerView = null;

    private ComboboxAdapter typeAdapter = null;
    private ListView typeListView = null;
    private LinearLayout pullDownLayout = null;

    /**
     * Entry whose content.items are the mix categories; only setMixEntry assigns it, and it must
     * be set before onCreateView for the page to show anything.
     */
    private DeezerEntry mixEntry = null;
    private DeezerListAdapter mixAdapter = null;
    /**
     * Non-null categories copied from mixEntry, with mixNames holding their names at the same
     * indexes; both stay null until showMixes runs, which is why the header click checks mixNames.
     */
    private List<DeezerEntry> mixEntries = null;
    private List<String> mixNames = null;

    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch f = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, f, true);
            } else if (v == pullDownView) {
                // Taps are ignored while there are no categories yet or while a slide is running,
                // so an expand and a collapse never overlap.
                if (mixNames == null || mixNames.size() == 0 || animating) {
                    return;
                }
                if (typeListView.getVisibility() == View.VISIBLE) {
                    collapseTypeList();
                } else {
                    expandTypeList();
                }
            }
        }
    };

    /**
     * Set true when either slide animation starts and false when it ends; read by the header click
     * handler.
     */
    private boolean animating = false;
    /**
     * URL of the category last requested; selectMix compares against it so choosing the current
     * category again does not refetch.
     */
    private String selectedUrl = "";
    /**
     * Index of the current category; onMixesLoaded compares a result's position with it so a late
     * reply for an earlier category does not overwrite the list.
     */
    private int selectedIndex2;

    public FragDeezerMixes() {
        super();
    }

    public void setMixEntry(DeezerEntry mixEntry) {
        this.mixEntry = mixEntry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept in cview, so when this fragment is shown again the same view
        // is returned and the init, binding and mix load steps are skipped.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_deezer_mixes, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        pullDownView = (RelativeLayout) cview.findViewById(R.id.pull_down);
        typeView = (TextView) cview.findViewById(R.id.type);
        arrowView = (ImageView) cview.findViewById(R.id.iv_arrow);
        containerView = (RelativeLayout) cview.findViewById(R.id.container);
        pullDownLayout = (LinearLayout) cview.findViewById(R.id.layou_pull_dowm);

        typeListView = (ListView) cview.findViewById(R.id.type_list);
        typeAdapter = new ComboboxAdapter(getActivity());
        typeListView.setAdapter(typeAdapter);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(SkinHelper
                .getLocalizedString(WAApplication.instance, 0, "deezer_Mixes").toUpperCase());
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDivider(null);

        mixAdapter = new DeezerListAdapter(this);
        listView.setAdapter(mixAdapter);
        // Runs during onCreateView, so mixEntry must already be set here; without it the category
        // list and item list stay empty.
        loadMixEntry();
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        pullDownView.setOnClickListener(clickListener);

        mixAdapter.setOnItemClickListener(new AdapterListeners.ItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int index, List<DeezerEntry> entries) {
                DeezerEntry entry = entries.get(index);
                if (entry != null) {
                    // The queue source points at the mix URL rather than at concrete tracks; a
                    // single empty AlbumInfo is passed as the track list and playback starts at
                    // index 0.
                    SourceItemBase source = new SourceItemBase();
                    source.Name = entry.name;
                    source.Source = "Deezer";
                    source.SearchUrl = entry.url;

                    PlayQueueHelper.replaceQueueFromIndex(source, Arrays.asList(new AlbumInfo()), 0, new Object[0]);
                    showLoadingDialog(true);
                }
            }
        });

        mixAdapter.setOnItemLongClickListener(new AdapterListeners.ItemLongClickListener<DeezerEntry>() {
            @Override
            public void onItemLongClick(int index, List<DeezerEntry> entries) {
                DeezerEntry entry = entries.get(index);
                if (entry != null) {
                    // The long-pressed entry becomes a one-item album list for the shared options
                    // dialog, setOptionsVisible(false, ...) is called for indexes 2 to 7, and the
                    // favorite status is requested before the dialog is shown.
                    AlbumInfo option = DeezerAlbumInfo.convert(entry);
                    setAlbumInfos(Arrays.asList(option), 0);
                    updateFavoriteOptions(entry.options);
                    setOptionsVisible(false, 2, 3, 4, 5, 6, 7);
                    requestFavoriteStatus(entries, index);
                    showDlg(cview);
                }
            }
        });

        // Recomputed on every global layout: the category list takes five sixths of the container
        // height with a one-sixth bottom margin, and both side margins use the header's left
        // offset. A 600 px container gives height 500 and bottom margin 100.
        cview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) typeListView.getLayoutParams();
                lp.height = (int) (containerView.getHeight() * 5 / 6.0);
                lp.leftMargin = pullDownView.getLeft();
                lp.rightMargin = pullDownView.getLeft();
                lp.bottomMargin = (int) (containerView.getHeight() * 1 / 6.0);
                typeListView.setLayoutParams(lp);
            }
        });

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new category is applied first, then the list slides away.
                selectMix(position);
                collapseTypeList();
            }
        });
        // pullDownLayout is made clickable only while the list is expanded, so it acts as a
        // tap-outside area that closes the list.
        pullDownLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (typeListView.getVisibility() == View.VISIBLE) {
                    collapseTypeList();
                }
            }
        });
    }

    @Override
    public void initUtils() {

    }

    /**
     * Shades the header's parent and the overlay, makes the overlay clickable, then slides the
     * list down from one list height above its place over 300 ms. The list is set VISIBLE right
     * after the animation starts, so the header's next tap sees it as open.
     */
    private void expandTypeList() {
        pullDownView.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
        RelativeLayout parent = (RelativeLayout) pullDownView.getParent();
        parent.setBackgroundColor(resources.getColor(R.color.translucent));
        pullDownLayout.setBackgroundColor(resources.getColor(R.color.translucent));
        pullDownLayout.setClickable(true);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        ta.setDuration(300);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }
        });
        typeListView.startAnimation(ta);
        typeListView.setVisibility(View.VISIBLE);
        rotateArrow(true);
    }

    /**
     * Reverses expandTypeList: the list slides up by its own height and is set GONE only when the
     * animation ends, so it stays on screen during the slide.
     */
    private void collapseTypeList() {
        pullDownView.setBackgroundResource(R.drawable.transparent);
        RelativeLayout parent = (RelativeLayout) pullDownView.getParent();
        parent.setBackgroundColor(resources.getColor(R.color.transparent));
        pullDownLayout.setBackgroundColor(resources.getColor(R.color.transparent));
        pullDownLayout.setClickable(false);
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        ta.setDuration(300);
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                typeListView.setVisibility(View.GONE);
                animating = false;
            }
        });
        typeListView.startAnimation(ta);
        rotateArrow(false);
    }

    /**
     * Turns the arrow about its centre, 0 to 180 degrees when opening and 180 to 360 when closing.
     * fillAfter keeps the end angle, so the arrow stays flipped while open and ends at 360, which
     * looks the same as 0, when closed.
     */
    private void rotateArrow(boolean isUp) {
        RotateAnimation ra;
        if (isUp) {
            ra = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            ra = new RotateAnimation(180.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        ra.setDuration(300);
        ra.setFillAfter(true);
        arrowView.startAnimation(ra);
    }

    private void loadMixEntry() {
        // Shows categories only when the injected entry has at least one item; otherwise the page
        // stays empty and no fetch is made.
        if (mixEntry != null && mixEntry.content != null && mixEntry.content.items != null && mixEntry.content.items.size() != 0) {
            showMixes(mixEntry);
        }
    }

    private void showMixes(DeezerEntry entry) {
        if (mixEntry.content == null || mixEntry.content.items == null || mixEntry.content.items.size() == 0) {
            return;
        }
        // Null items are removed from a copy, so mixEntry's own item list is left unchanged.
        mixEntries = new ArrayList<DeezerEntry>(entry.content.items);
        mixEntries.removeAll(Collections.singleton(null));
        mixNames = extractNames(mixEntries);
        typeAdapter.setItems(mixNames);
        // Null entries are dropped from mixEntries, so mixNames and mixEntries line up for later
        // index lookups.
        if (mixNames.get(0) != null) {
            typeView.setText(mixNames.get(0));
        }
        // Selecting index 0 starts the first item fetch for this page.
        selectMix(0);
    }

    /**
     * Returns null for a null or empty list. Null entries are skipped, so the result's indexes
     * match the input only when the input has no nulls, which showMixes ensures.
     */
    private List<String> extractNames(List<DeezerEntry> entries) {
        if (entries == null || entries.size() == 0) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < entries.size(); i++) {
            DeezerEntry e = entries.get(i);
            if (e != null) {
                names.add(e.name);
            }
        }
        return names;
    }

    private void selectMix(int index) {
        typeAdapter.setSelectedIndex(index);
        selectedIndex2 = index;
        typeView.setText(mixNames.get(index));
        DeezerEntry m = mixEntries.get(index);
        // Only reload when a different mix is selected
        if (selectedUrl == null || !selectedUrl.equals(m.url)) {
            // The URL is stored before the fetch, so picking the same category again while its
            // request is pending does not start a second one.
            selectedUrl = m.url;
            showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15 * 1000);
            // Each request gets its own callback carrying the index and URL. The value fetchEntry
            // returns is also passed straight to onMixesLoaded with hasError true, so a null or
            // empty return leaves the loading indicator up for the callback to clear.
            DeezerEntry e = DeezerAuth.fetchEntry(m.url, new MixEntryCallback(index, m.url));
            onMixesLoaded(e, true, index);
        }
    }

    /**
     * Null or item-less entries count as failure, and on failure loading is hidden only when
     * hasError is false, as it is from the callback. On success the list changes only if pos
     * equals selectedIndex2: if category 1 is chosen, then category 3 before 1 returns, the late
     * reply for 1 is dropped without hiding loading.
     */
    private void onMixesLoaded(DeezerEntry entry, boolean hasError, int pos) {
        boolean success = true;
        if (entry == null || entry.content == null || entry.content.items == null || entry.content.items.size() <= 0) {
            success = false;
        }
        if (!success) {
            if (!hasError) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            return;
        }
        if (selectedIndex2 == pos) {
            mixAdapter.setItems(entry.content.items);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first; for a fragment-hide menu message the item list
        // is then redrawn through the handler.
        super.update(observable, data);
        if (data instanceof MessageMenuObject &&
                ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (mixAdapter != null) {
                        mixAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Retries the same URL on error with this same object. Failures one to three each refetch; the
     * fourth logs, hides loading and calls loadDeezerUser(null). A non-null result resets the
     * count and passes the entry on with its original position.
     */
    class MixEntryCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private int position = -1;
        private String url;
        private int failCount = 0;

        public MixEntryCallback(int position, String url) {
            this.position = position;
            this.url = url;
        }

        @Override
        public void onError(Throwable err) {
            failCount++;
            if (failCount <= 3) {
                DeezerAuth.fetchEntry(url, this);
            } else {
                AppLog.Logger.log("MUZO-UI", "FragDeezerMixes中获取mixEntry失败超过3次");
                WAApplication.instance.showLoading(FragDeezerMixes.this.getActivity(), false, null);
                loadDeezerUser(null);
            }
        }

        @Override
        public void onResult(DeezerEntry entry) {
            // A null result is ignored and does not hide the loading indicator.
            if (entry != null) {
                failCount = 0;
                onMixesLoaded(entry, false, position);
            }
        }
    }


}
