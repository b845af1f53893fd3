/*
 * Lists the Douban channels found in the speaker's queue data and plays or picks the one tapped.
 * Each onResume shows a waiting dialog and asks PandoraContentLoader for the whole TotalQueue. It
 * takes the "Douban" entry and hands that list to the adapter through the handler. The adapter's
 * own select listener and a list row click both lead to select. select either enqueues the channel
 * by name or, when bAlarmMode is set, wraps it in a ListItem for the alarm activity.
 */
package com.galsaza.view.pagesmsccontent.radiodouban;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.pandora.PandoraAdapter;
import com.galsaza.action.pandora.PandoraContentLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.TrackList;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.TotalQueue;

/**
 * Douban FM channels of the signed-in speaker: the "Douban" sources of its queues. A click plays
 * the channel (in alarm mode it is handed to the alarm screen instead).
 */
public class FragTabDoubanAppChls extends FragTabDoubanBase {

    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private PTRListView listView;
    /**
     * Holds the channel list that row clicks index into.
     */
    private PandoraAdapter adapter;
    private RelativeLayout contentLayout;
    /**
     * May be null, in which case the more button shows an empty label.
     */
    private SourceItemDouban sourceItem = null;
    /**
     * Used to post adapter updates from the loader callback.
     */
    private Handler handler = new Handler();

    /** The speaker's Douban source with its sign-in. */
    public void setSourceItem(SourceItemDouban item) {
        this.sourceItem = item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated again on every onCreateView, so the views and the adapter are new
        // each time and start empty until onResume's load answers.
        cview = inflater.inflate(R.layout.frag_menu_netradio1, null);
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void initView() {
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        contentLayout = (RelativeLayout) cview.findViewById(R.id.vcontent);
        titleView.setText(SkinHelper.lookupString("content_DOUBAN").toUpperCase());
        // The more button shows the signed-in account.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setTextColor(ThemeColors.buttonTextColor);
        moreButton.setText(sourceItem == null ? "" : sourceItem.Login_username);
        initPageView(cview);
        adapter = new PandoraAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        bindSlotsForBackView(backButton);
        adapter.setItemSelectListener(new PandoraAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(int position, List<SourceItemBase> items) {
                // position indexes the list the adapter passes back, so no header offset applies
                // here.
                select(items.get(position));
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header takes position 0.
                int index = position - 1;
                // The bounds check ignores clicks on the header and on any row past the last
                // channel; e.g. position 1 selects the first channel.
                if (index >= 0 && index < adapter.getItems().size()) {
                    select(adapter.getItems().get(index));
                }
            }
        });
    }

    @Override
    public void initUtils() {
        // A layout without the vcontent view keeps its default background.
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(ThemeColors.backgroundColor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the page loads the channels again.
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("content_Please_wait"));
        new PandoraContentLoader().load(new PandoraContentLoader.DataCallback() {
            @Override
            public void onSuccess(String context, TotalQueue result) {
                // Reads only the "Douban" entry of the queue; the adapter change itself is posted
                // through handler.
                final List<SourceItemBase> channels = result.get("Douban");
                WAApplication.instance.showLoading(getActivity(), false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(channels);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                // On failure the dialog closes and the adapter keeps whatever it already held.
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /** Plays the channel, or in alarm mode hands it to the alarm screen. */
    private void select(SourceItemBase channel) {
        if (bAlarmMode) {
            // The alarm entry wraps the channel with an empty album list under the name "Douban"
            // and takes the channel's name as its title. The host activity must be an
            // AlarmMusicSelectActivity for the cast below.
            ListItem listItem = new ListItem("Douban", new TrackList(channel, new ArrayList<AlbumInfo>()));
            listItem.setTitle(channel.Name);
            ((AlarmMusicSelectActivity) getActivity()).notifySelection(listItem);
        } else {
            // Enqueues the channel by its name at index 0, then calls withWaiting3sShowing.
            PlayQueueHelper.enqueue(channel.Name, 0);
            withWaiting3sShowing();
        }
    }
}
