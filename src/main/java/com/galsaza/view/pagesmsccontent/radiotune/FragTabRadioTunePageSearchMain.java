/*
 * Searches TuneIn by keyword and lets the user open, play, preset or (in alarm mode) select the
 * results. Tapping the search box shows a history popup and hides this page, and dismissing the
 * popup restores the page. A chosen keyword becomes a search URL that TuneInLoader.loadOutline
 * fetches, and searchCallback fills resultAdapter on the handler thread. A row tap is dispatched
 * by item type: links open a links page, audio loads album info and then plays it or hands it to
 * the alarm picker, and any other or missing type opens a sections page. The adapter's own item
 * callback loads album info and turns it into a preset request.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.tune.TuneInLoader;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneInUrls;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SearchRequest;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.source.TrackMetadata;
import org.teleal.cling.support.playqueue.callback.source.QueueNameUtil;
import org.teleal.cling.support.playqueue.callback.QueueContextBuilder;

import config.ThemeColors;

public class FragTabRadioTunePageSearchMain extends FragTabTuneInBase
{
    Button backButton = null;
    Button moreButton = null;
    TextView titleView = null;
    View searchBox = null;
    TextView emptyHint = null;
    PTRListView resultList = null;
    /**
     * Shared by searchCallback, which fills it, and by both click handlers, which index into its
     * items.
     */
    TuneBrowseAdapter resultAdapter;
    SearchHistoryPopup searchPopup;
    /**
     * Kept across onCreateView calls so the layout is inflated only once and reused when the page
     * is shown again.
     */
    View rootView = null;
    LinearLayout headerBox;
    ImageView searchIcon;
    Button searchButton;
    RelativeLayout headerLayout;
    RelativeLayout hintLayout;
    private TextView searchMessage;
    private Resources resources = null;
    Handler handler = new Handler();

    /**
     * Passed to every loadOutline call made by search(); onError changes views directly, while
     * onOutline posts its work through the handler.
     */
    final TuneInLoader.TuneInCallback searchCallback = new TuneInLoader.TuneInCallback()
    {
        public void onError(Throwable error)
        {
            // On a failed load, the empty hint replaces the list and the loading indicator from
            // search() is closed.
            FragTabRadioTunePageSearchMain.this.emptyHint.setVisibility(View.VISIBLE);
            FragTabRadioTunePageSearchMain.this.resultList.setVisibility(View.GONE);
            WAApplication.instance.showLoading(FragTabRadioTunePageSearchMain.this.getActivity(), false, null);
        }

        public void onOutline(String content, final TuneInItem item)
        {
            if (FragTabRadioTunePageSearchMain.this.handler != null) {
                FragTabRadioTunePageSearchMain.this.handler.post(new Runnable()
                {
                    public void run()
                    {
                        // If the load was started by a pull-to-refresh, its spinner is stopped
                        // first.
                        if (FragTabRadioTunePageSearchMain.this.resultList.isRefreshing()) {
                            FragTabRadioTunePageSearchMain.this.resultList.onRefreshComplete();
                        }

                        // The children are copied into a new list, so the adapter does not hold
                        // the item's own list object.
                        List results = new ArrayList();
                        results.addAll(item.children);
                        if (results.size() <= 0)
                        {
                            FragTabRadioTunePageSearchMain.this.emptyHint.setVisibility(View.VISIBLE);
                            FragTabRadioTunePageSearchMain.this.resultList.setVisibility(View.GONE);
                        }
                        else
                        {
                            FragTabRadioTunePageSearchMain.this.emptyHint.setVisibility(View.GONE);
                            FragTabRadioTunePageSearchMain.this.resultList.setVisibility(View.VISIBLE);
                        }
                        // The items are set even when there are no results, so results from the
                        // previous search are cleared.
                        FragTabRadioTunePageSearchMain.this.resultAdapter.setItems(results);
                        WAApplication.instance.showLoading(FragTabRadioTunePageSearchMain.this.getActivity(), false, null);
                    }
                });
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (this.rootView == null)
        {
            this.rootView = inflater.inflate(R.layout.frag_menu_radiotune_search, container, false);
        }
        else if (this.rootView.getParent() != null)
        {
            ((ViewGroup)this.rootView.getParent()).removeView(this.rootView);
        }
        // Run on every onCreateView, so all views are looked up again and all listeners are
        // rebound on the reused root.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

public void initView()
{
    this.resources = WAApplication.instance.getResources();
    this.headerLayout = ((RelativeLayout)this.rootView.findViewById(R.id.vheader));
    this.headerBox = ((LinearLayout)this.rootView.findViewById(R.id.vsearch_headerbox));
    this.backButton = ((Button)this.rootView.findViewById(R.id.vback));
    this.searchBox = this.rootView.findViewById(R.id.vsearch_box);
    this.searchIcon = ((ImageView)this.rootView.findViewById(R.id.iv_search_icon));
    this.hintLayout = ((RelativeLayout)this.rootView.findViewById(R.id.relayout_hint));
    this.titleView = ((TextView)this.rootView.findViewById(R.id.vtitle));
    SkinHelper.resetView(this.titleView);
    this.emptyHint = ((TextView)this.rootView.findViewById(R.id.vemptyHint));
    this.emptyHint.setVisibility(View.GONE);
    this.emptyHint.setText(SkinHelper.lookupString("tunein_NO_Result"));
    this.moreButton = ((Button)this.rootView.findViewById(R.id.vmore));
    // INVISIBLE rather than GONE, so the button still takes up its space in the header layout.
    this.moreButton.setVisibility(View.INVISIBLE);
    this.searchButton = ((Button)this.rootView.findViewById(R.id.vearch_btn));
    this.searchButton.setText(SkinHelper.formatTitle(SkinHelper.lookupString("content_Search")));
    initPageView(this.rootView);
    this.titleView.setText((SkinHelper.lookupString("tunein_tunein") + SkinHelper.lookupString("tunein__search")).toUpperCase());
    // History for this popup is kept under this key.
    this.searchPopup = new SearchHistoryPopup(getActivity(), "tunein_search");
    this.resultList = ((PTRListView)this.rootView.findViewById(R.id.vlist));
    // The list stays hidden until search() shows it and hides the hint layout.
    this.resultList.setVisibility(View.GONE);
    this.searchMessage = ((TextView)this.rootView.findViewById(R.id.vsearch_msg));
    this.searchMessage.setText(SkinHelper.lookupString("tunein_Find_") + SkinHelper.lookupString("tunein__your_favorite_station_n"));
    this.resultAdapter = new TuneBrowseAdapter(getActivity());
    // In alarm mode, the adapter is told to hide its more control.
    this.resultAdapter.setHideMore(this.bAlarmMode);
    this.resultAdapter.setAdapterType(TuneBrowseAdapter.TuneBroweAdapterType.TYPE_TUNE_SEARCH);
    this.resultList.setAdapter(this.resultAdapter);
}

/**
 * Opens a links page for the item's text and URL, added to the same vfrag container.
 */
private void openLinks(TuneInItem item)
{
    FragTabRadioTuneLinks linksFragment = new FragTabRadioTuneLinks();
    linksFragment.setItemText(item.text);
    linksFragment.setItemUrl(item.url);
    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, linksFragment, true);
}

private void openSections(TuneInItem item)
{
    String itemUrl = item.url;
    // If the URL is null or empty, the item text is passed as the URL instead.
    if ((itemUrl == null) || (itemUrl.length() == 0)) {
        itemUrl = item.text;
    }

    FragTabRadioTuneLinks linksFragment = new FragTabRadioTuneLinks();
    // In this mode the page is given a copy of the item's children as its sections.
    linksFragment.setMode("show sections");
    List sections = new ArrayList();
    sections.addAll(item.children);
    linksFragment.setSections(sections);
    linksFragment.setItemText(item.text);
    linksFragment.setItemUrl(itemUrl);
    FragmentNavigator.addFragment(getActivity(), R.id.vfrag, linksFragment, true);
}

    private void playAudio(final TuneInItem item)
    {
        TuneInLoader.AlbumInfoCallback callback =  new TuneInLoader.AlbumInfoCallback()
        {
            public void onAlbumInfo(String content, final AlbumInfo albumInfo)
            {
                // A list holding only the loaded station; it is the queue for playback or the
                // content of the alarm item.
                final List<AlbumInfo> albums = (List<AlbumInfo>) new ArrayList();
                albumInfo.sourceType = "TuneIn";
                // A blank artist is replaced, so both artist and creator read TuneIn.
                if (albumInfo.artist.trim().length() == 0)
                {
                    albumInfo.artist = "TuneIn";
                    albumInfo.creator = "TuneIn";
                }
                albums.add(albumInfo);
                SourceItemBase sourceItem = new SourceItemBase();
                sourceItem.Name = albumInfo.title;
                sourceItem.Source = "TuneIn";
                // Unlike the saved-station page, the queue source keeps the item URL as its search
                // URL.
                sourceItem.SearchUrl = item.url;
                sourceItem.isRadio = true;
                if (bAlarmMode) {
                    // The alarm hand-off happens only while the fragment is still attached, since
                    // addToAlarm casts and calls the activity.
                    if (FragTabRadioTunePageSearchMain.this.getActivity() != null)
                        addToAlarm(sourceItem, albums);
                }
                else
                {
                    // The queue holds just this one station, so playback starts at index 0.
                    PlayQueueHelper.replaceQueueFromIndex(sourceItem, albums, 0, new Object[0]);
                    withWaiting3sShowing();
                    setPlayStatus();
                }
            }

            // Load errors are ignored here: no toast is shown and nothing is reset.
            public void onError(Throwable error) {}
        };
        TuneInLoader.loadAlbumInfo(item, callback);
    }

    private void addToAlarm(SourceItemBase sourceItem, List<AlbumInfo> albums)
    {
        // The alarm item stores the source's search URL in its artist field and the station name
        // as its title.
        ListItem alarmItem = new ListItem("TuneIn", albums);
        alarmItem.setTitle(sourceItem.Name);
        alarmItem.setArtist(sourceItem.SearchUrl);
        ((AlarmMusicSelectActivity)getActivity()).notifySelection(alarmItem);
    }

public void bindSlots()
{
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
        public void onClick(View view)
        {
            FragmentNavigator.goBack(FragTabRadioTunePageSearchMain.this.getActivity());
        }
    });
    this.searchBox.setOnClickListener(new View.OnClickListener()
    {
        public void onClick(View view)
        {
            // The popup is shown anchored to the search box, and this page is hidden; the dismiss
            // listener below restores it.
            FragTabRadioTunePageSearchMain.this.searchPopup.showAt(view);
            FragmentNavigator.hideFragment(FragTabRadioTunePageSearchMain.this.getActivity(), FragTabRadioTunePageSearchMain.this);
        }
    });
    this.searchPopup.setOnHistoryItemSelectedListener(new SearchHistoryPopup.OnHistoryItemSelectedListener()
    {
        public void onItemSelected(SearchRequest request)
        {
            // Picking a history entry runs the search for that keyword.
            FragTabRadioTunePageSearchMain.this.search(request.keyword);
        }
    });
    this.searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
    {
        public void onDismiss()
        {
            FragmentNavigator.restoreFragment(FragTabRadioTunePageSearchMain.this.getActivity());
        }
    });
    this.resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // positions are shifted by one for the pull-to-refresh header
            TuneInItem item = FragTabRadioTunePageSearchMain.this.resultAdapter.getItems().get(position - 1);
            // Only link and audio have their own actions; any other type, or a null type, opens
            // the sections page.
            if (item.type != null)
            {
                if (item.type.equals("link")) {
                    FragTabRadioTunePageSearchMain.this.openLinks(item);
                } else if (item.type.equals("audio")) {
                    FragTabRadioTunePageSearchMain.this.playAudio(item);
                }
                else {
                    FragTabRadioTunePageSearchMain.this.openSections(item);
                }
            }
            else {
                FragTabRadioTunePageSearchMain.this.openSections(item);
            }
        }
    });
    this.resultAdapter.setOnItemClickListener(new TuneBrowseAdapter.OnItemClickListener()
    {
        // The position comes from the adapter's own list, so no header offset is applied here,
        // unlike the row click above.
        public void onItemClick(int position, List<TuneInItem> items)
        {
            FragTabRadioTunePageSearchMain.this.presetRadio(items.get(position));
        }
    });
}

    private void presetRadio(final TuneInItem item)
    {
        TuneInLoader.AlbumInfoCallback callback = new TuneInLoader.AlbumInfoCallback()
        {
            public void onAlbumInfo(String content, AlbumInfo result)
            {
                // The preset is built from the tapped item itself; only the play URI and album art
                // are taken from the loaded result.
                AlbumInfo albumInfo = TuneInLoader.toAlbumInfo(item);
                albumInfo.creator = "TuneIn";
                albumInfo.artist = albumInfo.creator;
                // Creator, artist and album are all set to TuneIn before the metadata is built.
                albumInfo.album = albumInfo.artist;
                albumInfo.playUri = result.playUri;
                albumInfo.sourceType = "TuneIn";
                String Metadata = TrackMetadata.createMetadata(albumInfo, true);
                PresetModeItem presetItem = new PresetModeItem();
                presetItem.activity = FragTabRadioTunePageSearchMain.this.getActivity();
                presetItem.parent = FragTabRadioTunePageSearchMain.this.rootView;
                presetItem.search_id = 0L;
                presetItem.searchUrl = "";
                presetItem.title = item.text;
                presetItem.search_page = 0;
                presetItem.page_count = 0;
                presetItem.strImgUrl = result.albumArtURI;
                presetItem.albumlist = null;
                presetItem.queueName = QueueNameUtil.fromTitle(item.text);
                presetItem.sourceType = "TuneIn";
                presetItem.Url = QueueContextBuilder.XmlText.escapeMarkup(result.playUri);
                presetItem.Metadata = Metadata;
                presetItem.isRadio = true;
                FragTabRadioTunePageSearchMain.this.doPresetRadios(presetItem);
            }

            public void onError(Throwable error)
            {
                // On failure, the loading indicator is closed and a preset failure toast is shown.
                WAApplication.instance.showLoading(FragTabRadioTunePageSearchMain.this.getActivity(), false, null);
                WAApplication.instance.showToast(FragTabRadioTunePageSearchMain.this.getActivity(), true, SkinHelper.lookupString("preset_Fail"));
            }
        };
        TuneInLoader.loadAlbumInfo(item, callback);
    }

public void initUtils()
{
    applyTheme();
}

    private void applyTheme()
    {
        this.headerBox.setBackgroundColor(ThemeColors.headerBackgroundColor);
        this.emptyHint.setTextColor(ThemeColors.hintTextColor);
        this.searchMessage.setTextColor(ThemeColors.hintTextColor);
        // The search icon is loaded by name and then tinted with the theme's search icon color.
        Drawable iconDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_available_search_an");
        int j = ThemeColors.searchIconColor;
            iconDrawable = SkinHelper.tintDrawable(WAApplication.instance, iconDrawable, j);
            // If the tinted drawable is null, the icon view keeps its current image.
            if (iconDrawable != null)
            {
                int i = iconDrawable.getMinimumWidth();
                int k = iconDrawable.getMinimumHeight();
                // The bounds are set to the drawable's minimum size before it is placed in the
                // image view.
                iconDrawable.setBounds(0, 0, i, k);
                this.searchIcon.setImageDrawable(iconDrawable);
            }
    }

    public void updateThemeWisound()
    {

    }

    public void onPause()
    {
        // The history popup is closed when the page pauses; its dismiss listener then restores
        // this page.
        if (this.searchPopup != null) {
            this.searchPopup.dismiss();
        }
        super.onPause();
    }

    void search(String keyword)
    {
        // A null or empty keyword does nothing, leaving the current results and views unchanged.
        if (!TextUtils.isEmpty(keyword))
        {
            // The keyword is encoded and appended to the URL, followed by the
            // partner id parameter.
            String url = TuneInUrls.searchUrl + Uri.encode(keyword) + "&partnerId=" + TuneInUrls.partnerId;
            // The popup is dismissed first, which restores this page through the dismiss listener,
            // before the hint is swapped for the result list.
            this.searchPopup.dismiss();
            this.hintLayout.setVisibility(View.GONE);
            this.resultList.setVisibility(View.VISIBLE);
            // The loading indicator shown here is closed by searchCallback, in onOutline on the
            // handler thread or directly in onError.
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("tunein_Loading____"));
            TuneInLoader.loadOutline(url, this.searchCallback);
        }
    }
}
