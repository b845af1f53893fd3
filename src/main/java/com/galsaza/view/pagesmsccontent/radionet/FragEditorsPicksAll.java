/*
 * Shows a fixed list of RadioItems under a category title; the list and title are passed in
 * through setData and no further loading is done. Tapping a row opens a station or podcast detail
 * page over this one, or expands or collapses a text row. The adapter's play listener passes the
 * whole list and the position to RadioPlaybackController. The view is inflated and wired once per
 * instance, and the observer registration made at that point is removed in onDestroy. Play-status
 * messages from AlbumInfoObservable refresh the list on the UI thread.
 */
package com.galsaza.view.pagesmsccontent.radionet;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.pure.discovr.R;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioItemAdapter;
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioCategory;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragEditorsPicksAll extends FragTabRadioNetBase implements Observer {

    PullableListViewWithControl listView;
    RadioItemAdapter adapter;
    PullToRefreshLayout refreshLayout;
    FragmentActivity activity;

    /**
     * Empty until setData runs; initView reads it once for the title, so setData must come before
     * the view is created or the title stays blank.
     */
    private String categoryName = "";
    private String currentDataType = "";

    private Button backButton = null;
    private Button searchButton = null;
    private TextView titleView = null;
    private Handler handler = new Handler();
    private Resources resources = null;

    //***EXPAND LIST
    private TextView headerView = null;
    private TextView footerView = null;
    private TextView emptyView = null;
    private TextView loadingView = null;
    private TextView errorView = null;
    private TextView moreView = null;

    private ExpendListView expandListView = null;
    /**
     * setData replaces this reference with the caller's list, so the click handler and adapter
     * work on that same list object.
     */
    private List<RadioItem> radioItems = new ArrayList<>();
    private RadioItemAdapter itemAdapter = null;

    //***PLAY ITEM
    RadioItemAdapter.ItemClickListener playItemListener = new RadioItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position, List<RadioItem> items) {
            RadioPlaybackController.getInstance(activity).playItemAt(items, position, new ServiceCallback() {
                @Override
                public void onSuccess(Map object) {
                }

                @Override
                public void onFailure(Throwable throwable) {
                }
            });
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Search adds FragSearchMain on the back stack and hides this fragment rather than
            // removing it, so this page keeps its state for when the user comes back.
            if (v == backButton) {
                FragmentNavigator.popBackStack(getActivity());
            } else if (v == searchButton) {
                FragSearchMain fragment = new FragSearchMain();
                FragmentNavigator.add(getActivity(), R.id.vfrag, fragment, true);
                FragmentNavigator.hide(getActivity(), FragEditorsPicksAll.this);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All setup runs only on the first call. activity is assigned before initView because the
        // adapter constructor receives it, and the observer is added here once, to be matched by
        // deleteObserver in onDestroy.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            AlbumInfoObservable.getInstance().addObserver(this);
            activity = getActivity();
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        searchButton = (Button) cview.findViewById(R.id.vmore);
        searchButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText(categoryName.toUpperCase());

        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadioItemAdapter(activity, 200);
        listView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);

        // Pulling is disabled in both directions because the list is fixed and never refreshed or
        // paged.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        searchButton.setOnClickListener(clickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into radioItems, which holds only while
                // the list view has no header rows. Types other than the three checked cause no
                // action.
                RadioItem radioItem = radioItems.get(position);
                currentDataType = radioItem.dataType;
                if (currentDataType.equals(RadioCategory.TYPE_STATION)) {
                    showStationDetail(position, radioItems);
                } else if (currentDataType.equals(RadioCategory.TYPE_PODCAST)) {
                    showPodcastDetail(position, radioItems);
                } else if (currentDataType.equals(RadioCategory.TYPE_TEXT)) {
                    //expand the view, show description
                    radioItems.get(position).isCustomHeight = !radioItems.get(position).isCustomHeight;
                    adapter.notifyDataSetChanged();
                }
            }
        });

        adapter.setListener(playItemListener);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        initEmpty();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }

    private void showStationDetail(int posotion, List<RadioItem> itemList) {
        FragStationDetail fragment = new FragStationDetail();
        // The detail page is added on the back stack and this fragment is only hidden, so back
        // returns to this list as it was left.
        fragment.setRadioItem(itemList.get(posotion), "playlists");
        FragmentNavigator.add(getActivity(), R.id.vfrag, fragment, true);
        FragmentNavigator.hide(getActivity(), this);
    }

    private void showPodcastDetail(int posotion, List<RadioItem> itemList) {
        FragPodcastDetail fragment = new FragPodcastDetail();
        fragment.setRadioItem(itemList.get(posotion), "playlists");
        FragmentNavigator.add(getActivity(), R.id.vfrag, fragment, true);
        FragmentNavigator.hide(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is handed to the adapter on every resume, so data set through setData after
        // creation appears the next time the fragment resumes.
        adapter.setItems(radioItems);
        adapter.notifyDataSetChanged();
    }

    public void setData(List<RadioItem> list, String title, String dataType) {
        radioItems = list;
        categoryName = title;
        currentDataType = dataType;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msg = (MessageMenuObject) data;
            // The refresh is posted to handler and runs only if itemAdapter has been set.
            if (msg.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (itemAdapter != null) {
                            itemAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }

        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            if (msg.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                // Observers can be notified off the main thread, so the adapter refresh is moved
                // onto the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private void initEmpty() {

    }

    @Override
    protected void goBack() {
        // Inside MusicContentPagersActivity, going back shows the left page; in any other activity
        // the activity is finished.
        if(getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity)getActivity()).showLeftPage(true);
        }else {
            getActivity().finish();
        }
    }

}
