/*
 * Shows the detail page for one RadioNet podcast and lets the user play it, store it as a preset,
 * bookmark it and browse related podcasts. A caller must hand over the item through setRadioItem
 * before the fragment is shown, because view setup, image loading and every request read
 * currentItem without null checks. onCreateView binds the layout; onActivityCreated loads the
 * header art, the TIDAL tracks, the other albums and the bookmark state; and each onResume asks
 * RadioNetApi for episodes, similar podcasts and podcasts in the same family, each shown as a
 * preview of at most three rows. Results arrive through the callback fields, and the static
 * pendingRequests and completedRequests counters decide when refreshViews runs. The fragment also
 * observes AlbumInfoObservable, so play status messages repaint the play button and the three
 * lists.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.tidal.TidalRequests;
import com.galsaza.adapter.tidal.AlbumGridAdapter;
import com.galsaza.adapter.tidal.TrackListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioSection;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabOtherAlbumsMoreInfo;
import config.AppConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.QueueContextBuilder;

/**
 * Extends FragTabRadioNetBase, which supplies cview, initPageView, setEmptyText, showEmptyView,
 * doPresetAlbums, showDlg and the track-menu option setters used below. Implements Observer so
 * that AlbumInfoObservable can deliver menu and play-status messages to update().
 */
public class FragPodcastDetail extends FragTabRadioNetBase implements Observer
{
    /**
     * Page index passed to fetchCategoryTracks. It is private and nothing in this class changes
     * it, so it stays 0. Being static, it is one value for every instance.
     */
    private static int page = 0;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleText = null;
    private LinearLayout tabHostLayout = null;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * every runnable posted to it runs on that thread. The null checks on it throughout the class
     * are never false in this class, because nothing here reassigns it.
     */
    private Handler handler24 = new Handler();
    private ExpendListView tracksList = null;
    private TrackListAdapter trackAdapter = null;
    /**
     * The podcast this page shows. It is set by setRadioItem and read without null checks by
     * initView, onActivityCreated, onResume and the play and bookmark paths, so it must be set
     * before the fragment is attached.
     */
    private RadioItem currentItem = null;
    /**
     * Category string from setRadioItem. It is compared case-insensitively with "albums" to decide
     * whether the track list shows artists, and it is forwarded to fetchCategoryTracks and to the
     * other-albums page.
     */
    private String category = "";
    private Resources resources22 = null;
    /**
     * Whether currentItem is among the user's podcast bookmarks. checkFavorite sets it, the add
     * and delete success callbacks flip it, and the heart button reads it to choose between adding
     * and removing.
     */
    private boolean isFavorite = false;
    /**
     * Last bookmark list received by isInList; it is kept here but not read elsewhere in this
     * class.
     */
    private List<RadioItem> favoriteList = null;
    private View header = null;
    private ImageView headerImage = null;
    private ImageView littleHeaderImage = null;
    private Button heartButton = null;
    private Button presetButton = null;
    private Button playButton = null;

    private AlbumGridAdapter albumGridAdapter = null;
    private LinearLayout albumsLayout = null;
    private TextView albumsGroupTitle = null;
    private TextView moreAlbumsText = null;
    private ExpendGridView albumsGrid = null;
    /**
     * TIDAL albums from albumsCallback, with the current album removed. refreshViews and the
     * more-albums link read it, and openTrackDetail indexes it by grid position.
     */
    private List<TiDalTracksBaseItem> otherAlbums = null;

    Activity activity;
    /**
     * TIDAL tracks from tracksCallback. refreshViews gives them to trackAdapter when the list is
     * non-empty.
     */
    private List<TiDalTracksBaseItem> trackItems = null;
    RadioNetApi radioNetApi;
    ScrollView scrollView;

    private TextView stationTitle;
    private TextView stationContent;
    private ExpendListView listStation1 = null;
    private ExpendListView listStation2;
    private ExpendListView listStation3;
    private TextView locationText;
    private TextView genreText;
    private TextView bitrateText;
    private TextView seeAllEpisodesText;
    private TextView seeAllSimilarText;
    private TextView seeAllFamilyText;
    private TextView noEpisodesText;
    private TextView noSimilarText;
    private TextView noFamilyText;

    private TextView groupTracks1;
    private TextView groupTracks2;
    private TextView groupTracks3;
    private LinearLayout contentLayout;
    private RadioItemAdapter firstListAdapter;
    private RadioItemAdapter secondListAdapter;
    private RadioItemAdapter thirdListAdapter;
    /**
     * Preview lists hold at most the first three items of the full lists below, and they are what
     * the three on-screen lists show. When a result has more than three items, the preview is a
     * subList view of the full list, so both share the same RadioItem objects.
     */
    private List<RadioItem> episodePreview = new ArrayList<RadioItem>();
    private List<RadioItem> similarPreview = new ArrayList<RadioItem>();
    private List<RadioItem> familyPreview = new ArrayList<RadioItem>();
    /**
     * Full result lists from the three RadioNet requests. The see-all links pass them whole to
     * FragEditorsPicksAll.
     */
    private List<RadioItem> episodes = new ArrayList<RadioItem>();
    private List<RadioItem> similarPodcasts = new ArrayList<RadioItem>();
    private List<RadioItem> familyPodcasts = new ArrayList<RadioItem>();

    /**
     * Opens another podcast detail page for the tapped row. position indexes the same preview list
     * the adapter shows, so the row and the item match.
     */
    private void openPodcastDetail(int position, List<RadioItem> items)
    {
        FragPodcastDetail fragPodcastDetail = new FragPodcastDetail();
        // Passing "playlists" makes the new page's track list show artists. setRadioItem also
        // resets the static request counters, and this page shares those counters with the new
        // one.
        fragPodcastDetail.setRadioItem(items.get(position), "playlists");

        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragPodcastDetail, true);
        // The current page is pushed after the replacement, so going back from the new page
        // returns here.
        FragmentNavigator.addToBackStack(getActivity(), FragPodcastDetail.this);
    }

    /**
     * Receives the podcast's episodes. It stores the full list, cuts the preview, fills the first
     * list and toggles that list's see-all and empty texts.
     */
    RadioNetApi.RadioNetCallback episodesCallback = new RadioNetApi.RadioNetCallback()
    {
        @Override public void onResult(String path, int index, List<RadioItem> items)
        {
            // Every response counts toward the shared completedRequests, even though this callback
            // never calls refreshViews on success.
            completedRequests++;

            if (handler24 != null)
            {
                episodes = items;
                // With 10 episodes the preview is items 0 to 2 and see-all later passes all 10.
                // With 2 episodes the same list serves as both preview and full list.
                if (items.size() > 3)
                {
                    episodePreview = items.subList(0, 3);
                } else
                {
                    episodePreview = items;
                }

                // Every episode's streamTitle is overwritten with the podcast title.
                // isCurrentlyPlaying matches the device's current title against streamTitle, and
                // playEpisode's podcast branch uses streamTitle as the queued track title.
                for( RadioItem item : episodes )
                {
                   item.streamTitle  = currentItem.title;
                }
                firstListAdapter.setItems(episodePreview);
                firstListAdapter.notifyDataSetChanged();

                // An empty result hides the see-all link but keeps its space (INVISIBLE) and shows
                // the "no other episodes" text. Otherwise the link shows and the empty text is
                // removed from the layout (GONE).
                if (episodePreview.size() == 0)
                {
                    seeAllEpisodesText.setVisibility(View.INVISIBLE);
                    noEpisodesText.setVisibility(View.VISIBLE);
                } else
                {
                    seeAllEpisodesText.setVisibility(View.VISIBLE);
                    noEpisodesText.setVisibility(View.GONE);
                }
            }
        }

        @Override public void onResultPaged(String s, int i, int i1, List<RadioItem> list)
        {

        }

        // On failure only the see-all link is hidden; the empty text keeps its previous state. The
        // counter still advances, so the shared threshold can be reached and refreshViews can run
        // from here.
        @Override public void onError(Throwable error)
        {
            seeAllEpisodesText.setVisibility(View.INVISIBLE);
            completedRequests++;

            if (completedRequests >= pendingRequests)
            {
                refreshViews();
            }
        }
    };

    /**
     * Same pattern as episodesCallback, for similar podcasts and the second list, without
     * rewriting streamTitle.
     */
    RadioNetApi.RadioNetCallback similarCallback = new RadioNetApi.RadioNetCallback()
    {
        @Override public void onResult(String path, int index, List<RadioItem> items)
        {
            completedRequests++;

            if (handler24 != null)
            {
                similarPodcasts = items;
                if (items.size() > 3)
                {
                    similarPreview = items.subList(0, 3);
                } else
                {
                    similarPreview = items;
                }
                secondListAdapter.setItems(similarPreview);
                secondListAdapter.notifyDataSetChanged();

                if (similarPreview.size() == 0)
                {
                    seeAllSimilarText.setVisibility(View.INVISIBLE);
                    noSimilarText.setVisibility(View.VISIBLE);
                } else
                {
                    seeAllSimilarText.setVisibility(View.VISIBLE);
                    noSimilarText.setVisibility(View.GONE);
                }
            }
        }

        @Override public void onResultPaged(String s, int i, int i1, List<RadioItem> list)
        {

        }

        @Override public void onError(Throwable error)
        {
            seeAllSimilarText.setVisibility(View.INVISIBLE);
            completedRequests++;

            if (completedRequests >= pendingRequests)
            {
                refreshViews();
            }
        }
    };

    /**
     * Fills the third list the same way. Its success path leaves the shared counters untouched;
     * only its error path increments completedRequests.
     */
    RadioNetApi.RadioNetCallback familyCallback = new RadioNetApi.RadioNetCallback()
    {
        @Override public void onResult(String path, int index, List<RadioItem> items)
        {
            familyPodcasts = items;
            if (items.size() > 3)
            {
                familyPreview = items.subList(0, 3);
            } else
            {
                familyPreview = items;
            }
            thirdListAdapter.setItems(familyPreview);
            thirdListAdapter.notifyDataSetChanged();

            if (familyPreview.size() == 0)
            {
                seeAllFamilyText.setVisibility(View.INVISIBLE);
                noFamilyText.setVisibility(View.VISIBLE);
            } else
            {
                seeAllFamilyText.setVisibility(View.VISIBLE);
                noFamilyText.setVisibility(View.GONE);
            }
        }

        @Override public void onResultPaged(String s, int i, int i1, List<RadioItem> list)
        {

        }

        @Override public void onError(Throwable error)
        {
            seeAllFamilyText.setVisibility(View.INVISIBLE);
            completedRequests++;

            if (completedRequests >= pendingRequests)
            {
                refreshViews();
            }
        }
    };

    /**
     * Shared by all three RadioItemAdapters. A tap hands the adapter's list and the tapped
     * position to the RadioPlaybackController singleton, which starts playback. Both outcomes of
     * that call are left empty, so no result handling happens here.
     */
    RadioItemAdapter.ItemClickListener itemClickListener = new RadioItemAdapter.ItemClickListener()
    {
        @Override public void onItemClick(int position, List<RadioItem> items)
        {
            RadioPlaybackController.getInstance(activity).playItemAt(items, position, new ServiceCallback()
            {
                @Override public void onSuccess(Map result)
                {

                }

                @Override public void onFailure(Throwable error)
                {

                }
            });
        }
    };

    /**
     * One listener for the header buttons and the link texts. It dispatches by comparing the
     * clicked view with the stored fields, so those fields must hold the same view objects
     * bindSlots registered it on.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == backButton)
            {
                FragmentNavigator.goBack(FragPodcastDetail.this.getActivity());
            } else if (v == moreButton)
            {
                FragSearchMain fragSearch = new FragSearchMain();

                FragmentNavigator.replaceFragment(FragPodcastDetail.this.getActivity(), R.id.vfrag, fragSearch, true);
                FragmentNavigator.addToBackStack(FragPodcastDetail.this.getActivity(), FragPodcastDetail.this);
            } else if (v == playButton)
            {
                FragPodcastDetail.this.togglePlayback();
            } else if (v == presetButton)
            {
                FragPodcastDetail.this.playRadio(v);
            } else if (v == heartButton)
            {
                // isFavorite picks the direction. The add and remove success callbacks then flip
                // it, so the next tap takes the opposite branch.
                if (isFavorite)
                {
                    removeFromFavorites();
                } else
                {
                    addToFavorites();
                }
            } else if (v == moreAlbumsText)
            {
                // Unlike the other navigation branches, this one does not push the current page to
                // the back stack.
                FragTabOtherAlbumsMoreInfo f = new FragTabOtherAlbumsMoreInfo();
                f.setData(otherAlbums, category);
                FragmentNavigator.replaceFragment(FragPodcastDetail.this.getActivity(), R.id.vfrag, f, true);
            } else if (v == seeAllEpisodesText)
            {
                FragEditorsPicksAll fragEpisodes = new FragEditorsPicksAll();
                // The shared RadioItem objects may have been expanded in the preview through the
                // episode row tap. They are collapsed before the full list is handed to the
                // see-all page.
                for( RadioItem item : episodes)
                {
                    item.isCustomHeight = false;
                }
                fragEpisodes.setData(episodes, currentItem.title, RadioCategory.EDITORS_PICKS);
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragEpisodes, true);
                FragmentNavigator.addToBackStack(getActivity(), FragPodcastDetail.this);
            } else if (v == seeAllSimilarText)
            {
                FragEditorsPicksAll fragSimilarPodcasts = new FragEditorsPicksAll();
                // Similar and family podcasts both open as RadioCategory.PODCAST pages; the header
                // text comes from the SkinHelper string table.
                fragSimilarPodcasts.setData(similarPodcasts, SkinHelper.lookupString("radionet_Similar_podcasts"), RadioCategory.PODCAST);
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragSimilarPodcasts, true);
                FragmentNavigator.addToBackStack(getActivity(), FragPodcastDetail.this);
            }
            else if (v == seeAllFamilyText)
            {
                FragEditorsPicksAll fragFamilyPodcasts = new FragEditorsPicksAll();
                fragFamilyPodcasts.setData(familyPodcasts, SkinHelper.lookupString("radionet_Podcasts_in_Family"), RadioCategory.PODCAST);
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragFamilyPodcasts, true);
                FragmentNavigator.addToBackStack(getActivity(), FragPodcastDetail.this);
            }
        }
    };

    /**
     * Result of removeStationBookmark. Both outcomes are posted to handler24 so that views and
     * toasts are touched on its thread.
     */
    private TidalRequests.StringCallback deleteCallback = new TidalRequests.StringCallback()
    {
        @Override public void onSuccess(String value)
        {
            if (handler24 != null) handler24.post(new Runnable()
            {
                @Override public void run()
                {
                    // The flag is flipped rather than set to false. This relies on the remove
                    // request having been sent only while isFavorite was true, which the heart
                    // branch ensures. FragTiDalMain.setupRefreshModes is then called so the other
                    // page can refresh.
                    FragPodcastDetail.this.isFavorite = !FragPodcastDetail.this.isFavorite;
                    FragPodcastDetail.this.heartButton.setBackgroundResource(R.drawable.select_icon_heart);
                    WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Delete_Success"));
                    FragTiDalMain.setupRefreshModes();
                }
            });
        }

        @Override public void onFailure(Throwable error)
        {
            if (handler24 != null) handler24.post(new Runnable()
            {
                @Override public void run()
                {
                    WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Delete_Failed"));
                }
            });
        }
    };

    /**
     * Result of addStationBookmark. It is handled like deleteCallback, flipping isFavorite from
     * false to true on success.
     */
    private TidalRequests.StringCallback addCallback = new TidalRequests.StringCallback()
    {
        @Override public void onSuccess(String value)
        {
            if (handler24 != null) handler24.post(new Runnable()
            {
                @Override public void run()
                {
                    WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
                    FragPodcastDetail.this.isFavorite = !FragPodcastDetail.this.isFavorite;
                    // This is the same selected drawable that updateFavoriteButton shows for a
                    // favorite.
                    FragPodcastDetail.this.heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Added_Successfully"));

                    FragTiDalMain.setupRefreshModes();
                }
            });
        }

        @Override public void onFailure(Throwable error)
        {
            if (handler24 != null) handler24.post(new Runnable()
            {
                @Override public void run()
                {
                    WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("radionet_Add_Failedy"));
                }
            });
        }
    };

    /**
     * Result of the TIDAL track request started in loadTracks. Tracks are stored, and the views
     * refresh once the shared counter reaches the threshold.
     */
    TidalRequests.ItemsCallback tracksCallback = new TidalRequests.ItemsCallback()
    {
        @Override
        public void onSuccess(String path, int index, List<TiDalTracksBaseItem> items)
        {
            completedRequests++;
            if (handler24 != null)
            {
                trackItems = items;
                // Only the response that brings completedRequests up to pendingRequests hides the
                // loading dialog and refreshes; earlier responses just store their data. Example:
                // after setRadioItem sets 2 and 0, the first TIDAL response makes it 1 and waits,
                // and the second makes it 2 and refreshes. RadioNet responses that arrive first
                // also raise the counter and can move the refresh earlier.
                if (completedRequests >= pendingRequests)
                {
                    WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
                    refreshViews();
                }
            }
        }

        @Override
        public void onFailure(Throwable error)
        {
            // Failures count toward the threshold too, so one failed request does not leave the
            // loading dialog waiting for the 20-second fallback.
            completedRequests++;
            if (handler24 == null)
            {
                WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
            } else
            {
                handler24.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The threshold is checked inside the posted runnable, so it reads the
                        // counter at run time, not at post time. A null trackAdapter means
                        // initView has not run yet, and refreshViews would touch unbound views.
                        if ((FragPodcastDetail.this.trackAdapter == null) || (completedRequests < pendingRequests)) return;
                        WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
                        refreshViews();
                    }
                });
            }
        }
    };

    /**
     * Result of the artist's album request from loadArtistAlbums. It removes the album being shown
     * and stores the rest as otherAlbums.
     */
    TidalRequests.ItemsCallback albumsCallback = new TidalRequests.ItemsCallback()
    {
        @Override
        public void onSuccess(String path, int index, List<TiDalTracksBaseItem> items)
        {
            completedRequests++;
            if (handler24 != null)
            {
                if (items != null)
                {
                    // Copies song_id into album_id for each item in turn, until one equals the
                    // current item's album_id. That item is dropped so the page does not list its
                    // own album, and the loop stops. Items after it keep album_id as received.
                    // Removing inside an index loop is sound only because of the break.
                    for (int i = 0; i < items.size(); i++)
                    {
                        TiDalTracksBaseItem item = items.get(i);
                        item.album_id = item.song_id;
                        if ((item.album_id == currentItem.album_id))
                        {
                            items.remove(item);
                            break;
                        }
                    }
                }

                // A null list is stored as is; refreshViews treats null and empty the same way.
                otherAlbums = items;
                if (completedRequests >= pendingRequests)
                {
                    WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
                    refreshViews();
                }
            }
        }

        @Override
        public void onFailure(Throwable error)
        {
            // Mirrors tracksCallback.onFailure: the failure still counts, and the refresh is
            // re-checked on handler24's thread.
            completedRequests++;
            if (handler24 == null)
            {
                WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
            } else
            {
                handler24.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if ((FragPodcastDetail.this.trackAdapter == null) || (completedRequests < pendingRequests)) return;
                        WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
                        refreshViews();
                    }
                });
            }
        }
    };

    /**
     * Static, so one pair of counters is shared by every instance of this page. setRadioItem
     * resets them to 2 and 0 for the item being opened. The tracks, albums, episode and similar
     * success paths, and the error paths of all five request callbacks, increment
     * completedRequests.
     */
    private static int pendingRequests = 0;
    private static int completedRequests = 0;

    /**
     * Must be called before the fragment is attached. pendingRequests is set to 2, the number of
     * requests that loadTracks and loadArtistAlbums start.
     */
    public void setRadioItem(RadioItem item, String category)
    {
        this.currentItem = item;
        this.category = category;
        pendingRequests = 2;
        completedRequests = 0;
    }

    /**
     * Registers with the AlbumInfoObservable singleton; onDestroy removes the registration so the
     * singleton stops calling a destroyed fragment. The cached activity is used later by
     * callbacks, image loads and playback calls.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AlbumInfoObservable.getInstance().addObserver(this);
        activity = getActivity();
        radioNetApi = new RadioNetApi();
    }

    public void onDestroy()
    {
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }

    /**
     * Inflates the layout only on the first call and reuses cview afterwards.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_radiode_podcast_detail, null);
        } else
        {
            // A reused view is first detached from its old parent, because Android refuses to add
            // a view that already has a parent.
            ViewGroup parent = (ViewGroup) cview.getParent();
            if (parent != null) parent.removeView(cview);
        }

        // initView runs on every call, even for a reused view, so all adapters are created anew.
        // The three RadioItemAdapters get data only from later RadioNet callbacks, which onResume
        // triggers again.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    /**
     * Runs after onCreateView, so all image views and lists are bound before these loads and
     * requests start.
     */
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);


        // Small header art: disk-cached at source, with the same fallback drawable shown while
        // loading and on error.
        ImageLoadConfig imgLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).build();
        GlideMgtUtil.loadStringRes(activity, littleHeaderImage, currentItem.albumArtURI, imgLoadConfig, null);

        // The large header first shows the fallback, then the blurred bitmap (radius 8) once the
        // load succeeds. A load error leaves the fallback in place.
        headerImage.setImageResource(R.drawable.global_images);
        imgLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images).setBlur(true).setRadius(8).build();
        GlideMgtUtil.loadBitmap(activity, currentItem.albumArtURI, imgLoadConfig, new BitmapLoadingListener()
        {
            @Override
            public void onSuccess(Bitmap bitmap)
            {
                headerImage.setImageBitmap(bitmap);
            }

            @Override
            public void onError()
            {

            }
        });

        // The two TIDAL requests count toward pendingRequests. checkFavorite runs separately and
        // never touches the counters.
        loadTracks();
        loadArtistAlbums();

        checkFavorite();
    }

    /**
     * Requests the TIDAL albums of currentItem's Singer_ID as 160x160 art, with the range
     * arguments 0 and 50. The response goes to albumsCallback.
     */
    private void loadArtistAlbums()
    {
        TidalRequests.fetchAlbumsFilter("artists", "" + currentItem.Singer_ID, "160x160", "ALBUMS", 0, 50, albumsCallback);
    }

    public void initView()
    {
        // Binds every view from cview and fills the static texts from currentItem. It must run
        // before bindSlots, which attaches listeners to the fields set here.
        resources22 = WAApplication.instance.getResources();

        header = cview.findViewById(R.id.content_header);
        // The header takes its width from WAApplication.instance.errorCount and five sevenths of
        // that as its height, using integer division. For example, 1080 gives a height of 771.
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(WAApplication.instance.errorCount, WAApplication.instance.errorCount * 5 / 7);
        header.setLayoutParams(headerParams);

        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        littleHeaderImage = (ImageView) cview.findViewById(R.id.little_header_img);

        scrollView = (ScrollView) cview.findViewById(R.id.scrollview_podcast);

        stationTitle = (TextView) cview.findViewById(R.id.station_title);
        stationContent = (TextView) cview.findViewById(R.id.station_content);
        locationText = (TextView) cview.findViewById(R.id.text1);
        genreText = (TextView) cview.findViewById(R.id.text2);
        bitrateText = (TextView) cview.findViewById(R.id.text3);
        noEpisodesText = (TextView) cview.findViewById(R.id.empty_1);
        noSimilarText = (TextView) cview.findViewById(R.id.empty_2);
        noFamilyText = (TextView) cview.findViewById(R.id.empty_3);

        // Title and description come straight from currentItem; no null check is made here.
        stationTitle.setText(currentItem.title);
        stationContent.setText(currentItem.desc);

        seeAllEpisodesText = (TextView) cview.findViewById(R.id.see_all_1);
        seeAllSimilarText = (TextView) cview.findViewById(R.id.seeall2);
        seeAllFamilyText = (TextView) cview.findViewById(R.id.seeall3);

        // Location reads "city, country". The bitrate falls back to 0, so an empty bitrate shows
        // "0kbps" and "128" shows "128kbps".
        locationText.setText(currentItem.city + ", " + currentItem.country);
        genreText.setText(currentItem.get_genres_str());
        bitrateText.setText((TextUtils.isEmpty(currentItem.bitrate) ? "0" : currentItem.bitrate) + "kbps");

        listStation1 = (ExpendListView) cview.findViewById(R.id.listview_station1);
        listStation2 = (ExpendListView) cview.findViewById(R.id.listview_station2);
        listStation3 = (ExpendListView) cview.findViewById(R.id.listview_station3);

        contentLayout = (LinearLayout) cview.findViewById(R.id.layout_content);

        firstListAdapter = new RadioItemAdapter(activity, 20);
        listStation1.setAdapter(firstListAdapter);

        secondListAdapter = new RadioItemAdapter(activity, 20);
        listStation2.setAdapter(secondListAdapter);

        thirdListAdapter = new RadioItemAdapter(activity, 20);
        listStation3.setAdapter(thirdListAdapter);

        // All three lists use the same play-on-tap listener; row taps through AdapterView are
        // handled separately in bindSlots.
        firstListAdapter.setListener(itemClickListener);
        secondListAdapter.setListener(itemClickListener);
        thirdListAdapter.setListener(itemClickListener);

        heartButton = (Button) cview.findViewById(R.id.vheart);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);
        heartButton.setVisibility(View.VISIBLE);
        // This drawable is replaced in onActivityCreated, first by the fallback and then by the
        // blurred art.
        headerImage.setImageResource(R.drawable.sourcemanage_tidalhome_017);
        presetButton.setVisibility(View.VISIBLE);
        // The preset button is shown by default and hidden, with its space kept, when
        // AppConfig.hidePresetButton is set.
        if (AppConfig.hidePresetButton) presetButton.setVisibility(View.INVISIBLE);

        backButton = (Button) cview.findViewById(R.id.vback);
        titleText = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        // initPageView comes from the base class and must run before setEmptyText and
        // showEmptyView use the same root view.
        this.initPageView(cview);
        tabHostLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
        tabHostLayout.setVisibility(View.GONE);

        tracksList = (ExpendListView) cview.findViewById(R.id.vtracks);

        groupTracks1 = (TextView) cview.findViewById(R.id.grounp_tracks1);
        groupTracks2 = (TextView) cview.findViewById(R.id.grounp_tracks2);
        groupTracks3 = (TextView) cview.findViewById(R.id.grounp_tracks3);

        albumsLayout = (LinearLayout) cview.findViewById(R.id.content_albums);
        albumsGroupTitle = (TextView) cview.findViewById(R.id.grounp_albums);
        moreAlbumsText = (TextView) cview.findViewById(R.id.vmore_albums);
        albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_albums);
        albumGridAdapter = new AlbumGridAdapter(getActivity(), "ALBUMS", 4);
        albumsGrid.setAdapter(albumGridAdapter);
        albumsGroupTitle.setText(SkinHelper.lookupString("radionet_Other_Albums").toUpperCase());

        // Other albums stay hidden until refreshViews finds a non-empty otherAlbums.
        albumsLayout.setVisibility(View.GONE);

        // All section labels come from the SkinHelper string table; the albums title is
        // upper-cased above.
        groupTracks1.setText(SkinHelper.lookupString("radionet_Albums"));
        groupTracks2.setText(SkinHelper.lookupString("radionet_Similar_podcasts"));
        groupTracks3.setText(SkinHelper.lookupString("radionet_Podcasts_in_Family"));

        seeAllEpisodesText.setText(SkinHelper.lookupString("radionet_See_all__"));
        seeAllSimilarText.setText(SkinHelper.lookupString("radionet_See_all__"));
        seeAllFamilyText.setText(SkinHelper.lookupString("radionet_See_all__"));
        noEpisodesText.setText(SkinHelper.lookupString("radionet_No_other_episodes_available"));
        noSimilarText.setText(SkinHelper.lookupString("radionet_No_podcasts_available_in_the_family_"));
        noFamilyText.setText(SkinHelper.lookupString("radionet_You_haven_t_added_any_podcasts_yet_"));

        // Upper-casing also fails on a null title, so currentItem.title must be set.
        titleText.setText(currentItem.title.toUpperCase());

        setEmptyText(cview, SkinHelper.lookupString("radionet_No_Result"));
        showEmptyView(false);

        trackAdapter = new TrackListAdapter(getActivity(), -1);
        // Both sides are upper-cased, so "albums", "Albums" and "ALBUMS" all hide the artist. Any
        // other category, such as "playlists", shows it.
        if (category.toUpperCase().equals("albums".toUpperCase()))
        {
            trackAdapter.setShowArtist(false);
        } else
        {
            trackAdapter.setShowArtist(true);
        }
        tracksList.setAdapter(trackAdapter);
    }

    /**
     * The three RadioNet requests are sent on every resume, so returning from a see-all or nested
     * detail page fetches them again. Their callbacks replace the stored lists wholesale.
     */
    @Override public void onResume()
    {
        super.onResume();

        radioNetApi.getPodcastEpisodes(currentItem.id, episodesCallback);
        radioNetApi.getSimilarStations(RadioCategory.PODCAST, currentItem.id, similarCallback);
        radioNetApi.getPodcastsByFamily(currentItem.family, RadioSection.FAMILY, familyCallback);
    }

    /**
     * Attaches click handling to the views bound in initView, so it must run after initView.
     */
    public void bindSlots()
    {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        heartButton.setOnClickListener(clickListener);
        moreAlbumsText.setOnClickListener(clickListener);
        seeAllEpisodesText.setOnClickListener(clickListener);
        seeAllSimilarText.setOnClickListener(clickListener);
        seeAllFamilyText.setOnClickListener(clickListener);

        // Sets the play button from the device's current state before any list data arrives.
        refreshPlayState();

        listStation1.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Expands or collapses the tapped episode
                episodePreview.get(position).isCustomHeight = !episodePreview.get(position).isCustomHeight;
                firstListAdapter.notifyDataSetChanged();
            }
        });

        listStation2.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Similar and family rows open a new detail page. The position indexes the preview
                // list, because that is the list the adapter shows.
                openPodcastDetail(position, similarPreview);
            }
        });

        listStation3.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                openPodcastDetail(position, familyPreview);
            }
        });

        albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Grid positions index otherAlbums directly, because refreshViews gives the grid
                // that same list.
                openTrackDetail(position);
            }
        });

        tracksList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The queue built by playEpisode holds only the current item, so index 0 is used.
                playEpisode(0);
            }
        });

        // A long-form track tap builds the base class's track dialog from the adapter's whole
        // list.
        trackAdapter.setOnTrackClickListener(new TrackListAdapter.OnTrackClickListener2()
        {
            @Override
            public void onTrackClick(final int pos, List<TiDalTracksBaseItem> items)
            {
                if (items != null && items.size() > 0)
                {
                    int cnt = items.size();
                    List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < cnt; i++)
                    {
                        // Items whose conversion returns null are left out of the list handed to
                        // the dialog.
                        AlbumInfo albumInfo = TiDalTracksBaseItem.covert2AlbumInfo(items.get(i));
                        if (albumInfo != null) tracks.add(albumInfo);
                    }

                    // The option setters configure the base class's track menu before showDlg
                    // opens it, anchored on the track list.
                    FragPodcastDetail.this.setAlbumInfos(tracks, pos);
                    FragPodcastDetail.this.setDelOption(false);
                    FragPodcastDetail.this.setFavoriteOption();
                    FragPodcastDetail.this.setTidalInherit(true);
                    FragPodcastDetail.this.setSingerOption(true);
                    FragPodcastDetail.this.setAlbumOption(true);

                    FragPodcastDetail.this.showDlg(FragPodcastDetail.this.tracksList);
                }
            }
        });
    }

    /**
     * The third step of onCreateView. It only calls initExtras, which has an empty body, so it has
     * no effect.
     */
    public void initUtils()
    {
        initExtras();
    }

    private void initExtras()
    {
    }

    /**
     * Stores the current podcast as a preset through the base class. v is the preset button,
     * passed on as the parent view for whatever the preset flow shows.
     */
    private void playRadio(View v)
    {
        List<RadioItem> books = new ArrayList<RadioItem>();
        books.add(currentItem);

        if ((books == null) || (books.size() <= 0)) return;

        // The single current item is converted to AlbumInfo; a null conversion leaves albumlist
        // empty.
        List<AlbumInfo> tracks2 = new ArrayList<AlbumInfo>();
        int cnt = books.size();
        for (int i = 0; i < cnt; i++)
        {
            AlbumInfo f = RadioItem.covert2AlbumInfo(books.get(i));
            if (f != null) tracks2.add(f);
        }

        String id = "";
        if (currentItem instanceof RadioItem)
        {
            id = currentItem.uuid;
        } else if (category.equals("albums"))
        {
            id = "" + currentItem.album_id;
        } else if (category.equals("ALBUMS") ||
                category.equals("EPSANDSINGLES") ||
                category.equals("COMPILATIONS"))
        {
            id = "" + currentItem.song_id;
        } else
        {
            id = "" + currentItem.song_id;
        }
        String queueMetada = null;
        // Builds the queue metadata from the converted current item, with the second argument
        // true.
        queueMetada = org.teleal.cling.support.playqueue.callback.source.TrackMetadata.createMetadata(RadioItem.covert2AlbumInfo(currentItem), true);

        // The preset describes one RadioNet item. Its search URL and queue URL both come from
        // playUri, and its name and image come from title and albumArtURI.
        PresetModeItem presetItem = new PresetModeItem();
        presetItem.activity = this.getActivity();
        presetItem.parent = v;
        presetItem.search_id = 0L;
        presetItem.searchUrl = currentItem.playUri;
        presetItem.title = currentItem.title;
        presetItem.search_page = 0;
        presetItem.page_count = 0;
        presetItem.strImgUrl = currentItem.albumArtURI;
        presetItem.albumlist = tracks2;
        presetItem.queueName = currentItem.title;
        presetItem.sourceType = "RadioNet";
        // playUri is escaped for XML markup so it can sit inside the queue context text.
        presetItem.Url = QueueContextBuilder.XmlText.escapeMarkup(currentItem.playUri);
        presetItem.Metadata = queueMetada;
        presetItem.isRadio = false;

        doPresetAlbums(presetItem);
    }

    /**
     * Adds the current podcast to the RadioNet bookmarks. The loading dialog closes in addCallback
     * or, at the latest, after 15 seconds.
     */
    private void addToFavorites()
    {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Add____"));
        // If no callback arrives, this delayed hide still closes the dialog after 15000 ms. It is
        // not cancelled when a callback arrives first.
        handler24.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
            }
        }, 15000);

        showEmptyView(false);

        if (category.equals("albums"))
        {
            String id = "" + currentItem.song_id;
        } else
        {
            String id = currentItem.uuid;
        }

        // The bookmark is keyed by currentItem.id, the same field isInList compares, so
        // checkFavorite will find it on the next load.
        RadioNetApi.addStationBookmark(activity, currentItem.id, addCallback);
    }

    /**
     * Removes the current podcast from the bookmarks. It uses the same 15-second loading fallback
     * as addToFavorites, and its result goes to deleteCallback.
     */
    private void removeFromFavorites()
    {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Deleting____"));
        handler24.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
            }
        }, 15000);

        showEmptyView(false);
        String id;
        if (category.equals("albums"))
        {
            id = "" + currentItem.album_id;
            if (currentItem.album_id == 0) id = "" + currentItem.song_id;
        } else
        {
            id = currentItem.uuid;
        }

        // Removal also uses currentItem.id as the key.
        RadioNetApi.removeStationBookmark(activity, currentItem.id, deleteCallback);
    }

    /**
     * Puts the current podcast alone into the device queue and starts it. position indexes that
     * one-element list, so callers pass 0.
     */
    private void playEpisode(int position)
    {
        List<RadioItem> items = new ArrayList<RadioItem>();
        items.add(currentItem);

        if ((items != null) && (items.size() > 0))
        {
            // The play is reported to RadioNet before the queue check, so it is sent even when the
            // item is already playing.
            new RadioNetApi().reportPlay(activity, currentItem, null);

            // If the device already plays this item, the queue is left alone and only the menu is
            // shown, with no loading dialog.
            if (isCurrentlyPlaying(items.get(position)))
            {
                showTransitionLoading(false);
            } else
            {
                int cnt = items.size();
                List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
                for (int i = 0; i < cnt; i++)
                {
                    AlbumInfo f = RadioItem.covert2AlbumInfo(items.get(i));
                    if (f != null) tracks.add(f);
                }

                String id = "";
                if (currentItem instanceof RadioItem)
                {
                    id = currentItem.uuid;
                } else
                {
                    id = "" + currentItem.song_id;
                }

                SourceItemBase sourceItemBase = new SourceItemBase();

                // For podcasts, the queue name and track title use streamTitle and the artist uses
                // the podcast title. Other items use the title as the queue name. Both branches
                // mark the source as a RadioNet radio source with playUri as its search URL.
                if( currentItem.dataType.contains(RadioCategory.PODCAST))
                {
                    sourceItemBase.Name = currentItem.streamTitle;
                    // This swap makes the queued track's title equal currentItem.streamTitle.
                    // isCurrentlyPlaying later compares that against the device's album info
                    // title.
                    tracks.get(position).artist = currentItem.title;
                    tracks.get(position).title = currentItem.streamTitle;
                    sourceItemBase.Source = "RadioNet";
                    sourceItemBase.SearchUrl = currentItem.playUri;
                    sourceItemBase.isRadio = true;
                }
                else
                {
                    sourceItemBase.Name = currentItem.title;
                    sourceItemBase.Source = "RadioNet";
                    sourceItemBase.SearchUrl = currentItem.playUri;
                    sourceItemBase.isRadio = true;
                }

                // Replaces the device queue starting at position; on success the play button is
                // recomputed from the device state.
                PlayQueueHelper.replaceQueueFromIndex(sourceItemBase, tracks, position, new ServiceCallback()
                {
                    @Override public void onSuccess(Map result)
                    {
                        refreshPlayState();
                    }

                    @Override public void onFailure(Throwable error)
                    {

                    }
                });

                // The loading dialog shows right after the request is sent, without waiting for
                // the result, and hides itself after 3 seconds.
                showTransitionLoading(true);
            }
        }
    }

    /**
     * Opens the tapped TIDAL album in FragTabGenresTracksDetail, tagged with the "albums" source.
     */
    private void openTrackDetail(int position)
    {
        FragTabGenresTracksDetail fragAlbumDetail = new FragTabGenresTracksDetail();
        TiDalTracksBaseItem trackItem = new TiDalTracksBaseItem();
        // The newly built item is replaced at once by the list element, which is then mutated in
        // place. The other albums are TIDAL albums, so they open in the TIDAL album page.
        trackItem = otherAlbums.get(position);
        // album_id is set from song_id on the shared list element itself. This also covers items
        // after the one albumsCallback removed, which its loop did not reach.
        trackItem.album_id = trackItem.song_id;
        fragAlbumDetail.setTrackAndSource(trackItem, "albums");

        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, fragAlbumDetail, true);
    }

    /**
     * Toggles the play/pause button.
     * If this song is currently playing, then the possible behaviors, it will advance the play state,
     * ie, from PAUSED -> PLAYING.
     * If this song is not playing, then it will play the song and update the play state accordingly
     */
    private void togglePlayback()
    {
        // Does nothing when no device is selected.
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null)
        {
            DeviceInfoExt devExt = device.devInfoExt;

            if (isCurrentlyPlaying(currentItem))
            {
                String currentStatus = devExt.getDlnaPlayStatus();
                String newStatus = currentStatus;
                // The state moves as follows: STOPPED goes to PLAYING with play(), PLAYING goes to
                // PAUSED_PLAYBACK with pause(), and PAUSED_PLAYBACK goes back to PLAYING with
                // play(). Any other status is left unchanged and still written back below.
                if (currentStatus.equals("STOPPED"))
                {
                    newStatus = "PLAYING";
                    WAApplication.instance.getPlayer().play();
                } else if (currentStatus.equals("PLAYING"))
                {
                    newStatus = "PAUSED_PLAYBACK";
                    WAApplication.instance.getPlayer().pause();
                } else if (currentStatus.equals("PAUSED_PLAYBACK"))
                {
                    newStatus = "PLAYING";
                    WAApplication.instance.getPlayer().play();
                }

                // Store the new state locally
                devExt.setDlnaPlayStatusByLocal(newStatus);
                // The button follows the new status at once, without waiting for the device to
                // report it.
                updatePlayButton(newStatus);
            } else
            {
                playEpisode(0);
            }
        }
    }

    /**
     * Updates the Play button given the current status
     * Call this method to update the playControlButton given the status.
     */
    private void updatePlayButton(final String status)
    {
        // Posted to handler24 so it can be called from any thread. STOPPED and PAUSED_PLAYBACK
        // share one drawable and PLAYING uses the other. Any other status leaves the button
        // unchanged.
        handler24.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (status.equals("STOPPED"))
                {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                } else if (status.equals("PLAYING"))
                {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
                } else if (status.equals("PAUSED_PLAYBACK"))
                {
                    playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
                }
            }
        });
    }

    /**
     * Shows the device's real status only when the device is playing this item; otherwise the
     * button shows the STOPPED drawable. Without a selected device the button is left as is.
     */
    public void refreshPlayState()
    {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null)
        {
            DeviceInfoExt devExt = device.devInfoExt;

            if (isCurrentlyPlaying(currentItem))
            {
                updatePlayButton(devExt.getDlnaPlayStatus());
            } else
            {
                updatePlayButton("STOPPED");
            }
        }
    }

    /**
     * Shows or hides the albums grid and the track list from the stored TIDAL results. Callers
     * reach it when the counters meet the threshold, on error paths, or when the fragment is
     * hidden.
     */
    private void refreshViews()
    {
        boolean isEmptyAlbums = (otherAlbums == null || otherAlbums.size() == 0);
        boolean isEmptyTracks = (trackItems == null || trackItems.size() == 0);

        // When both lists are empty, only the loading dialog is hidden, and the layouts keep their
        // current visibility. When either list has data, the dialog is left to the caller.
        if (isEmptyAlbums && isEmptyTracks)
        {
            WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
        } else
        {
            if (handler24 != null)
            {
                // View changes are posted to handler24. The two flags were computed before
                // posting, so they reflect the data at call time.
                handler24.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (isEmptyAlbums)
                        {
                            albumsLayout.setVisibility(View.GONE);
                        } else
                        {
                            albumsLayout.setVisibility(View.VISIBLE);
                            albumGridAdapter.setItems(otherAlbums);
                            albumGridAdapter.notifyDataSetChanged();
                        }

                        if (isEmptyTracks)
                        {
                            tracksList.setVisibility(View.GONE);
                        } else
                        {
                            tracksList.setVisibility(View.VISIBLE);
                            trackAdapter.setItems(trackItems);
                            trackAdapter.notifyDataSetChanged();
                            // After new tracks are shown, the play button is recomputed in case
                            // one of them matches the device's current track.
                            refreshPlayState();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches the user's podcast bookmarks and sets isFavorite and the heart button from them.
     * Errors are ignored, so the heart keeps the drawable it already shows.
     */
    private void checkFavorite()
    {
        RadioNetApi.getBookmarks(activity, RadioCategory.PODCAST, new RadioNetApi.RadioNetCallback()
        {
            @Override public void onResult(String path, int index, List<RadioItem> items)
            {
                FragPodcastDetail.this.isFavorite = FragPodcastDetail.this.isInList(items);
                updateFavoriteButton();
            }

            @Override public void onResultPaged(String path, int index, int total, List<RadioItem> items)
            {

            }

            @Override public void onError(Throwable error)
            {

            }
        });

    }

    /**
     * Linear scan by id. It returns false for a null list and for a list without a matching id,
     * and it also keeps the list in favoriteList.
     */
    private boolean isInList(List<RadioItem> vlist)
    {
        favoriteList = vlist;
        if (favoriteList != null)
        {
            int cnt = favoriteList.size();
            for (int i = 0; i < cnt; i++)
            {
                RadioItem f = favoriteList.get(i);
                // equals is called on currentItem.id, so that id must be non-null. Example: a
                // bookmark list whose items carry ids "a" and "b" returns true only when
                // currentItem.id is "a" or "b".
                if (currentItem.id.equals(f.id)) return true;
            }
            return false;
        }

        return false;
    }

    /**
     * Posts the drawable change to handler24 so it can be called from the bookmark callback's
     * thread.
     */
    private void updateFavoriteButton()
    {
        if (handler24 != null)
        {
            handler24.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isFavorite)
                    {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_selected);
                    } else
                    {
                        heartButton.setBackgroundResource(R.drawable.sourcemanage_tidal_favorite_016_default);
                    }
                }
            });
        }
    }

    /**
     * Requests TIDAL tracks for the current item. It shows a loading dialog with a 20-second
     * fallback hide, and the result goes to tracksCallback.
     */
    private void loadTracks()
    {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Searching"));
        handler24.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
            }
        }, 20000);

        showEmptyView(false);
        String id = "";
        // currentItem is declared as RadioItem, so this test is true whenever it is non-null, and
        // the uuid is used.
        if (currentItem instanceof RadioItem)
        {
            id = currentItem.uuid;
        } else
        {
            id = "" + currentItem.song_id;
        }
        // Sends category, 320x320 art, the id, the static page and currentItem.track; the response
        // goes to tracksCallback.
        TidalRequests.fetchCategoryTracks(category, "320x320", id, page, currentItem.track, tracksCallback);
    }

    /**
     * Decides whether the device's current track is this item. It returns false when no device is
     * selected.
     */
    private boolean isCurrentlyPlaying(RadioItem item)
    {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null)
        {
            DeviceInfoExt devExt = device.devInfoExt;
            // Both the title, matched against streamTitle, and the play URI must match.
            // devExt.albumInfo and its fields are read without null checks.
            return devExt.albumInfo.title.equals(item.streamTitle) && devExt.albumInfo.playUri.equals(item.playUri);
        } else
        {
            return false;
        }
    }

    /**
     * The host activity must be a MusicContentPagersActivity, because it is cast unchecked to show
     * the content menu.
     */
    @Override
    public void showTransitionLoading(boolean isVisible)
    {
        ((MusicContentPagersActivity) getActivity()).showCtMenu(true);
        // With true, a loading dialog shows and hides itself after 3000 ms. With false, only the
        // menu is shown.
        if (isVisible)
        {
            WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
            handler24.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    WAApplication.instance.showLoading(FragPodcastDetail.this.getActivity(), false, null);
                }
            }, 3000);
        }
    }

    /**
     * Handles two message kinds from the observables. The base class handles the message first.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if ((data instanceof MessageMenuObject) &&
                (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE))
        {
            // When the fragment-hide menu message arrives, the TIDAL views are rebuilt from the
            // stored data without new requests.
            refreshViews();
        }

        if ((data instanceof AlbumInfoMessage) &&
                (((AlbumInfoMessage) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)))
        {
            // java.util.Observable calls update on the thread that notified, so the work moves to
            // the UI thread. The three adapters are told to redraw their rows against the new play
            // status.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshPlayState();
                    firstListAdapter.notifyDataSetChanged();
                    secondListAdapter.notifyDataSetChanged();
                    thirdListAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
