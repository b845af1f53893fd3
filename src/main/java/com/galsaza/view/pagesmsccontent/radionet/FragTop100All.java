/*
 * Shows a top-100 station list with no paging, since both pull directions are disabled. On each
 * resume it first shows any items already held, then asks RadioNetApi for the top 100 again under
 * a loading indicator. A non-empty result replaces the held list, and a failure is retried by the
 * callback before the indicator is hidden. A row tap opens a station detail fragment, the
 * adapter's item click listener starts playback, and play-status messages from AlbumInfoObservable
 * redraw the list.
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
import com.zalsabex.SkinHelper;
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
import com.galsaza.view.pagesmsccontent.radionet.list.RadioPlaybackController;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragTop100All extends FragTabRadioNetBase implements Observer {

    FragmentActivity activity;
    PullableListViewWithControl contentListView;
    RadioItemAdapter adapter;
    PullToRefreshLayout refreshLayout;
    private String title = "";
    private String subtitle = "";
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * This field shadows the base class's handler, so the base onPause does not remove runnables
     * posted here.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    private TextView genreView = null;
    private TextView rankView = null;
    private TextView countView = null;
    private TextView durationView = null;
    private TextView descriptionView = null;
    private TextView artistView = null;
    private ExpendListView expandList = null;
    /**
     * Replaced by setData and again by every non-empty load result. Row taps index into whichever
     * list is current.
     */
    private List<RadioItem> items = new ArrayList<>();
    RadioNetApi dataLoader;
    private RadioItemAdapter menuAdapter = null;

    /**
     * 项目点击监听
     */
    RadioItemAdapter.ItemClickListener adapterListener = new RadioItemAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int index, List<RadioItem> items) {
            // Playback callbacks are empty, so the outcome does not affect this screen.
            RadioPlaybackController.getInstance(activity).playItemAt(items, index, new ServiceCallback() {
                @Override
                public void onSuccess(Map value) {
                }

                @Override
                public void onFailure(Throwable error) {
                }
            });
        }
    };


    /**
     * 创建视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired once per instance. Later calls return the cached view,
        // and the observer added here is removed in onDestroy.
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
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText(title.toUpperCase());
        contentListView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadioItemAdapter(activity, 200);
        contentListView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);

        contentListView.setCanPullDown(false);
        // Neither refresh nor load-more is offered, because the list is loaded only on resume.
        contentListView.setCanPullUp(false);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the adapter position against this fragment's own items list, which the load
                // callback keeps in step with the adapter.
                openDetail(position, items);
            }

        });
        adapter.setListener(adapterListener);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        applyLayoutStyle();
    }


    /**
     * 打開詳細界面
     */
    private void openDetail(int index, List<RadioItem> items) {
        FragStationDetail detail = new FragStationDetail();
        detail.setRadioItem(items.get(index), "playlists");
        FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, detail, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumInfoObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the current items at once, before the network result arrives.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("radionet_Loading____"));
        // A fresh loader is created on every resume, and each resume starts a full reload.
        dataLoader = new RadioNetApi();
        dataLoader.getTop100(loadCallback, 100);
    }

    /**
     * 設置數據
     */
    public void setData(List<RadioItem> list, String title, String subtitle) {
        // Stores the caller's list reference along with both strings. The title must be set before
        // the view is created to appear in the header.
        this.items = list;
        this.title = title;
        this.subtitle = subtitle;
    }

    /**
     * Top 100 load callback, retried on error
     */
    RadioNetApi.RadioNetCallback loadCallback = new RadioNetApi.RadioNetCallback() {

        // Lives in the callback object, not per request, and nothing here resets it. Retries are
        // therefore counted across every resume for the fragment's whole life.
        int retryCount = 0;

        @Override
        public void onResult(String value, int page, List<RadioItem> items) {
            // Hides the indicator first, so it goes away even when the result is empty.
            WAApplication.instance.showLoading(getActivity(), false, null);

            // A null or empty result leaves the previously shown list in place.
            if (items != null && items.size() > 0) {
                // Updates the field as well as the adapter, so the next onResume and row taps use
                // the new list.
                FragTop100All.this.items = items;
                adapter.setItems(FragTop100All.this.items);
                // The adapter gets the list on the callback's thread, but the redraw is posted to
                // the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onResultPaged(String value, int page, int type, List<RadioItem> items) {

        }

        @Override
        public void onError(Throwable error) {
            // Retries while the counter is 0 through 3. That is at most four retries after the
            // first failure, and the next failure sees 4, skips the retry and hides the indicator.
            if (retryCount <= 3) {
                retryCount++;
                // Passes this same callback again so the retry count keeps growing.
                dataLoader.getTop100(this, 100);
            } else {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }
    };
    /**
     * 点击事件
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back pops the fragment back stack. More opens the search screen on top.
            if (v == backButton) {
                FragmentNavigator.popBackStack(getActivity());
            } else if (v == moreButton) {
                FragSearchMain main = new FragSearchMain();
                FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, main, true);
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenu = (MessageMenuObject) data;
            // On a menu-hide message, menuAdapter is redrawn only if it has been set.
            if (messageMenu.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (menuAdapter != null)
                            menuAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
        if (data instanceof AlbumInfoMessage) {
            AlbumInfoMessage msg = (AlbumInfoMessage) data;
            // A play-status change redraws rows on the UI thread.
            if (msg.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }


    private void applyLayoutStyle() {
    }

    @Override
    protected void goBack() {
        // Inside the pager activity, going back reveals the left page. In any other host, the
        // activity is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }
}
