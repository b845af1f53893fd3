/*
 * Shows one level of the TuneIn browse tree as a pull-to-refresh list, and is reused for every
 * deeper level by pushing a new instance of itself. The caller sets the title text, URL, mode and
 * optional sections before adding the page. In the "show sections" mode the given child items are
 * shown directly; in any other mode initUtils fetches the outline for itemUrl and browseListener
 * fills the adapter on the handler's thread. Tapping a row either opens another instance of this
 * page or starts playback, or in alarm mode hands the station to the alarm picker. The adapter's
 * own item callback stores the station in selectedItem and saves it as a preset. Only itemText and
 * itemUrl are kept in the saved instance state.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.tune.TuneInLoader;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tunein.TuneInItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.source.TrackMetadata;
import org.teleal.cling.support.playqueue.callback.QueueContextBuilder;

public class FragTabRadioTuneLinks extends FragTabTuneInBase {
    private String itemText;
    private String itemUrl;
    /**
     * Only the exact value "show sections" is checked in initUtils; this default and any other
     * value make the page load its outline from itemUrl.
     */
    private String mode = "show links";
    private List<TuneInItem> sections = null;
    /**
     * Written by the adapter's item callback just before presetSelectedRadio runs, and read again
     * inside the async callback.
     */
    private TuneInItem selectedItem = null;
    /**
     * Set in onCreate and checked in initUtils, so the title and list are only filled once the
     * fragment has gone through onCreate.
     */
    private boolean viewCreated = false;
    private Resources resources = null;

    View headerView;

    PTRListView listView;
    TextView titleView;
    Button backButton;
    Button moreButton;

    TuneBrowseAdapter adapter;
    Handler handler = new Handler();

    public void setItemText(String txt) {
        itemText = txt;
    }

    public void setItemUrl(String url) {
        itemUrl = url;
    }

    public void setMode(String md) {
        mode = md;
    }

    public void setSections(List<TuneInItem> s) {
        sections = s;
    }

    protected int getLayoutId() {
        return R.layout.frag_menu_netradio;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // itemText and itemUrl from the saved state replace what the setters put in, so they
        // survive a rebuild.
        viewCreated = true;

        if (savedInstanceState != null) {
            itemText = savedInstanceState.getString("itemtext");
            itemUrl = savedInstanceState.getString("itemurl");
        }
    }

    public void initView() {
        resources = WAApplication.instance.getResources();

        headerView = cview.findViewById(R.id.vheader);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        adapter = new TuneBrowseAdapter(getActivity());
        // In alarm mode the adapter is told to hide its per-row "more" control, so a station
        // cannot be preset from the alarm picker.
        adapter.setHideMore(bAlarmMode);
        listView.setAdapter(adapter);

        titleView.setText(SkinHelper.lookupString("content_TuneIn").toUpperCase());

        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        setEmptyText(cview, SkinHelper.lookupString("tunein_Nothing"));
        showEmptyView(false);
    }

    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabRadioTunePageSearchMain f = new FragTabRadioTunePageSearchMain();
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
                FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneLinks.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.popBack(getActivity());
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is offset by one because a header row comes before the first item;
                // for example, a tap at position 1 selects item 0.
                TuneInItem item = adapter.getItems().get(position - 1);
                // A null type is handled like any unknown type and opens the item's children as a
                // sections page.
                if (item.type != null) {
                    if (item.type.equals("link")) {
                        openLinks(item);
                    } else if (item.type.equals("audio")) {
                        playAudio(item);
                    } else {
                        openSections(item);
                    }
                } else {
                    openSections(item);
                }
            }
        });

        adapter.setOnItemClickListener(new TuneBrowseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, List<TuneInItem> list) {
                // Here the position comes from the adapter's own list, so it is not offset by the
                // header row.
                selectedItem = list.get(position);
                presetSelectedRadio();
            }
        });
    }

    private void presetSelectedRadio() {
        // The play URI and album art come from the loader's answer, while the title and other
        // fields come from selectedItem through toAlbumInfo.
        TuneInLoader.loadAlbumInfo(selectedItem, new TuneInLoader.AlbumInfoCallback() {
            @Override
            public void onAlbumInfo(String url, AlbumInfo audioInfo) {
                // The answer can arrive after the fragment has been detached; with no activity,
                // nothing is built and the preset is skipped.
                if (getActivity() != null) {
                    AlbumInfo info = TuneInLoader.toAlbumInfo(selectedItem);
                    // Chained assignment sets creator, artist and album all to "TuneIn".
                    info.creator = "TuneIn";
                    info.artist = info.creator;
                    info.album = info.artist;
                    info.playUri = audioInfo.playUri;
                    info.sourceType = "TuneIn";

                    String metadata = TrackMetadata.createMetadata(info, true);

                    PresetModeItem item = new PresetModeItem();
                    item.activity = getActivity();
                    item.parent = cview;
                    item.search_id = 0;
                    item.searchUrl = "";
                    item.title = selectedItem.text;
                    item.search_page = 0;
                    item.page_count = 0;
                    item.strImgUrl = audioInfo.albumArtURI;
                    item.albumlist = null;
                    item.queueName = org.teleal.cling.support.playqueue.callback.source.QueueNameUtil.fromTitle(selectedItem.text);
                    item.sourceType = "TuneIn";
                    // The play URI is escaped because it is carried as markup text in the preset
                    // request, where characters such as & would break the XML.
                    item.Url = QueueContextBuilder.XmlText.escapeMarkup(audioInfo.playUri);
                    item.Metadata = metadata;
                    item.isRadio = true;

                    doPresetRadios(item);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (getActivity() != null) {
                    // Clears any loading overlay before showing the failure toast.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("preset_Fail"));
                }
            }
        });
    }

    public void initUtils() {
        if (viewCreated) {
            // truncateTitle reads itemText.length(), so itemText must be set, through the setter
            // or the saved state, before this runs.
            titleView.setText(truncateTitle(itemText).toUpperCase());
            if (mode.equals("show sections")) {
                // With null sections the adapter keeps whatever items it already has.
                if (sections != null) {
                    adapter.setItems(sections);
                }
            } else {
                // Hides the content until browseListener calls showContentView(true) on success.
                showContentView(false);
                TuneInLoader.loadOutline(itemUrl, browseListener);
            }
        }

        refreshContent();
    }

    private void refreshContent() {

    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("itemtext", itemText);
        outState.putString("itemurl", itemUrl);
    }

    public void onPause() {
        super.onPause();
    }

    final TuneInLoader.TuneInCallback browseListener = new TuneInLoader.TuneInCallback() {
        @Override
        public void onOutline(String url, final TuneInItem outline) {
            // The callback may run on a loader thread; posting to the handler keeps all list and
            // view changes on the thread that created the fragment.
            if (handler != null && adapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<TuneInItem> list = new ArrayList<TuneInItem>();
                        // The children are copied into a new list so the adapter does not share
                        // the outline's own list.
                        list.addAll(outline.children);
                        if (list.size() <= 0) {
                            setEmptyText(cview, SkinHelper.lookupString("tunein_Nothing"));
                            showEmptyView(true);
                        } else {
                            showEmptyView(false);
                        }

                        adapter.setItems(list);
                        showContentView(true);
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        setEmptyText(cview, SkinHelper.lookupString("tunein_Fail"));
                        showEmptyView(true);
                    }
                });
            }
        }
    };

    /**
     * Shortens a title for the header by comparing its character count with its byte count in the
     * platform default charset. A 20-character all-ASCII title has equal counts and is longer than
     * 15, so it becomes its first 10 characters plus "...". An 8-character title that contains
     * multi-byte characters has fewer characters than bytes and more than 5, so it becomes its
     * first 5 characters plus "...". Titles that are 15 or fewer ASCII characters, or 5 or fewer
     * multi-byte characters, are returned unchanged.
     */
    private String truncateTitle(String title) {
        String str = "";
        if (title.length() == title.getBytes().length) { // single-byte characters only
            if (title.length() > 15) {
                str = title.substring(0, 10) + "...";
            } else {
                str = title;
            }
        } else { // multi-byte characters
            if (title.length() < title.getBytes().length && title.length() > 5) {
                str = title.substring(0, 5) + "...";
            } else {
                str = title;
            }
        }

        return str;
    }

    private void openLinks(TuneInItem item) {
        // The child page keeps the default mode, so it fetches the outline for item.url itself.
        FragTabRadioTuneLinks f = new FragTabRadioTuneLinks();
        f.setItemText(item.text);
        f.setItemUrl(item.url);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
        FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneLinks.this);
    }

    private void openSections(TuneInItem item) {
        String url = item.url;
        if (url == null || url.length() == 0) {
            // If there is no URL, the text stands in so the child page still has a non-empty
            // itemUrl.
            url = item.text;
        }
        FragTabRadioTuneLinks f = new FragTabRadioTuneLinks();
        f.setMode("show sections");
        List<TuneInItem> list = new ArrayList<TuneInItem>();
        // The children are copied so the child page gets a list of its own rather than the item's
        // list.
        list.addAll(item.children);
        f.setSections(list);
        f.setItemText(item.text);
        f.setItemUrl(url);
        FragmentNavigator.addFragment(getActivity(), R.id.vfrag, f, true);
        FragmentNavigator.hideFragment(getActivity(), FragTabRadioTuneLinks.this);
    }

    /**
     * Resolves the stream for an audio item and then either plays it or, in alarm mode, sends it
     * to the alarm picker.
     */
    private void playAudio(TuneInItem item) {
        TuneInLoader.loadAlbumInfo(item, new TuneInLoader.AlbumInfoCallback() {
            @Override
            public void onAlbumInfo(String url, AlbumInfo info) {
                List<AlbumInfo> aList = new ArrayList<AlbumInfo>();
                info.sourceType = "TuneIn";
                // A blank artist is replaced with "TuneIn" for both artist and creator;
                // info.artist must not be null here.
                if (info.artist.trim().length() == 0) {
                    info.artist = "TuneIn";
                    info.creator = "TuneIn";
                }
                aList.add(info);

                SourceItemBase item = new SourceItemBase();
                item.Name = info.title;
                item.Source = "TuneIn";
                // SearchUrl carries the resolved stream URI, which is what the queue and the alarm
                // item use to find the station.
                item.SearchUrl = info.playUri;
                item.isRadio = true;

                if (bAlarmMode) {
                    // The page may be gone before the answer comes; then there is no picker to tell.
                    if (getActivity() != null) {
                        addToAlarmSelection(item, aList);
                    }
                } else {
                    // Replaces the play queue with this single station and starts at index 0, then
                    // shows the waiting indicator and refreshes the play status.
                    PlayQueueHelper.replaceQueueFromIndex(item, aList, 0, new Object[0]);
                    withWaiting3sShowing();
                    setPlayStatus();
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    /**
     * Wraps the station as an alarm list item and passes it to the hosting activity. The cast
     * means this is only valid when the page is hosted by AlarmMusicSelectActivity, which is the
     * case in alarm mode. The artist field is given the stream URL, not an artist name.
     */
    private void addToAlarmSelection(SourceItemBase item, List<AlbumInfo> aList) {
        String platform = "TuneIn";
        ListItem listItem = new ListItem(platform, aList);
        listItem.setTitle(item.Name);
        listItem.setArtist(item.SearchUrl);

        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.notifySelection(listItem);
    }

    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuType obj = ((MessageMenuObject) data).getType();
            // When the fragment is hidden, the adapter is given its own items again so the rows
            // are redrawn. The second nested post defers that redraw until after anything already
            // queued on the handler has run.
            if (obj == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (listView != null && adapter != null) {
                                    adapter.setItems(adapter.getItems());
                                }
                            }
                        });
                    }
                });
            }
        } else if (data instanceof SkinInstaller.SkinMessage) {
            updateThemeWisound();
        }
    }

    public void updateThemeWisound() {

    }
}
