/*
 * Loads the last-played songs on a background thread each time the fragment resumes, then posts
 * them to the handler, which fills the AlbumInfoAdapter or shows the empty layout. A row tap
 * replaces the play queue with the whole list under the RecentlyQueue source, starting at the
 * tapped index. The more button fills the inherited option dialog for that song. setTitleText is
 * read in initView, so it must be called before onCreateView; fromPager is read only when back is
 * clicked.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.LastPlayedDao;
import com.galsaza.adapter.AlbumInfoAdapter;
import com.galsaza.model.AlbumInfo;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.AlbumRepository;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs played last on the phone (newest first, from {@link LastPlayedDao}); a tap plays the
 * list from that song, the more button opens the song options. Opened from the menu pager, back
 * returns to the pager.
 */
public class FragTabMusicHistory extends FragTabLocBase {

    private ListView listView;
    private TextView titleView = null;
    private Button backButton;
    private RelativeLayout emptyLayout;
    private TextView emptyTextView;
    /**
     * Read in initView; a null title shows as empty text.
     */
    private String titleText = "";
    private boolean fromPager = false;
    /**
     * Created without a looper argument, so it is bound to the thread that constructs the
     * fragment; loadHistory posts its view updates through it.
     */
    private final Handler handler = new Handler();
    private AlbumInfoAdapter adapter;

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public void setFromPager(boolean fromPager) {
        this.fromPager = fromPager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused cview must be detached from its old parent first, because Android does not
        // allow a view to be added to a second parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so songs played while the page was away appear on return.
        loadHistory();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops pending posts, including a loaded history that has not been shown yet.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initView() {
        listView = (ListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        titleView.setText(titleText == null ? "" : titleText.toUpperCase());
        emptyTextView.setText(SkinHelper.lookupString("mymusic_You_haven_t_added_any_songs_yet"));
        adapter = new AlbumInfoAdapter(getActivity());
        adapter.setDisplayType(AlbumInfoAdapter.ViewDisplayType.TYPE_THIRD);
        // Starts empty; the rows come from loadHistory.
        adapter.setAlbums(new ArrayList<AlbumInfo>());
        adapter.setOnItemClickListener(new AlbumInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, List<AlbumInfo> albumList) {
                SourceItemBase sourceItem = new SourceItemBase();
                // RecentlyQueue serves as both the name and the source of the queue, which has no
                // search URL and is not radio.
                sourceItem.Name = "RecentlyQueue";
                sourceItem.Source = "RecentlyQueue";
                sourceItem.SearchUrl = "";
                sourceItem.isRadio = false;
                // The whole list is queued, not just the tapped song, so playback continues with
                // the older entries after it.
                PlayQueueHelper.replaceQueueFromIndex(sourceItem, AlbumRepository.fixAlbumUrls(albumList), index);
                withWaiting3sShowing();
            }
        });
        adapter.setOnMoreClickListener(new AlbumInfoAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int index, List<AlbumInfo> albumList) {
                setAlbumInfos(albumList, index);
                // The delete option is turned off for history rows; favourite and singer options
                // are offered.
                setDelOption(false);
                setFavoriteOption();
                setSingerOption(true);
                // The album option appears only for a non-blank album. For example, null or "  "
                // hides it, while "Blue" shows it.
                setAlbumOption(albumList.get(index).album != null
                        && albumList.get(index).album.trim().length() > 0);
                showDlg(listView);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag marks a page opened from the pager, and the instanceof check also
                // guards the cast; if either fails, FragmentNavigator handles back.
                if (fromPager && getActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
                } else {
                    FragmentNavigator.goBack(getActivity());
                }
            }
        });
    }

    @Override
    public void initUtils() {
    }

    private void loadHistory() {
        new Thread() {
            @Override
            public void run() {
                // The query runs off the main thread; only the posted Runnable touches views.
                final List<AlbumInfo> albums = new LastPlayedDao().queryLastPlayed();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result and an empty result both show the empty layout and clear
                        // the list.
                        boolean empty = albums == null || albums.isEmpty();
                        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                        adapter.setAlbums(empty ? new ArrayList<AlbumInfo>() : albums);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }.start();
    }
}
