/*
 * Shows one level of a browsable node tree as a header bar over a load-more list, with the whole
 * view built in code. A caller must call setNodeInfo and setFramid before the fragment reaches
 * onActivityCreated, because initData reads mNodeInfo and path_url to ask the PrimeNodePresenter
 * for data, either local or remote. The presenter answers through the INodeView callbacks.
 * setNodeData picks or keeps an adapter by node type, appends pages on load-more, and wires item
 * clicks that push further fragments into container framid. path_url, nextpage_path, loadType and
 * currentPage are shared between the request side and the response side.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView.PullLoadMoreRecyclerView;
import com.zentalia.amazonmusic_library.presenter.PrimeNodePresenter;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.LoadType;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.INodeView;
import com.zentalia.amazonmusic_library.view.adapter.ListNodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SongListAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SongSetAdapter;

import java.util.List;

public class NodeFragment extends Fragment implements INodeView {

    private static String TAG = "NodeFragment";

    private PullLoadMoreRecyclerView prime_index_rv;
    private View error_view;

    private TextView head_title;

    private ImageView head_back_btn;

    private ImageView head_search_btn;

    private ImageView prime_logout_btn;

    private PrimeNodePresenter primeIndexPresenter;

    private NodeItemAdapter nodeItemAdapter;

    /**
     * Container id that every child fragment opened from here is added into through
     * FragTabUtils.addFrag.
     */
    private int framid;
    private LinearLayout parentview;

    private NodeInfo mNodeInfo;
    /**
     * URL sent to the presenter. It is first derived in setNodeInfo, then replaced by the first
     * item's current URL on each non-empty response.
     */
    private String path_url;
    /**
     * Paging path from the last response. It starts empty, so the first request asks for the first
     * page, and setNodeData compares the next response's path with it.
     */
    private String nextpage_path = "";
    private NodeType nodeType;

    /**
     * Stays null until a pull gesture fires, so the initial load is treated as a non-load-more
     * load and builds a fresh adapter.
     */
    private LoadType loadType;
    /**
     * Reset to 0 on refresh and raised by one on each load-more, then handed to ToolUtils.gotoPlay
     * when an item is played.
     */
    private int currentPage;
    private String navigationlab = null;

    /**
     * Derives path_url from the node. With an empty description the current URL is used as is.
     * Otherwise any query part is cut off and the result of GetUrlByDesc is appended, so "a/b?x=1"
     * becomes "a/b" plus that suffix. The description must be non-null, because equals is called
     * on it.
     */
    public void setNodeInfo(NodeInfo nodeInfo) {
        mNodeInfo = nodeInfo;
        String url = mNodeInfo.getCurrentUrl();
        if (mNodeInfo.getDescription().equals("")) {
            path_url = url;
        } else {
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            path_url = url + ToolUtils.GetUrlByDesc(mNodeInfo.getDescription());
        }
        if (mNodeInfo.getNodeType() == NodeType.tracks_see_more || mNodeInfo.getNodeType() == NodeType.see_more || mNodeInfo.getNodeType() == NodeType.stations_seemore) {
            // Keeps the text after the first '#', so "abc#Top" gives "Top". With no '#', indexOf
            // returns -1 and the +1 makes it 0, so the whole description is kept.
            navigationlab = mNodeInfo.getDescription().substring(mNodeInfo.getDescription().indexOf("#") + 1);
        }
        Log.d("PRIMEPATH", navigationlab + "   navigationlab");
        Log.d("PRIMEPATH", path_url + "   path_url");

    }


    public void setFramid(int framid) {
        this.framid = framid;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView();
    }

    /**
     * initValues must run first, because initData calls the presenter it creates. initData runs
     * last, after the listeners are attached.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initValues();
        initListener();
        initData();
    }

    protected void initValues() {
        primeIndexPresenter = new PrimeNodePresenter(getActivity(), this);
    }

    /**
     * The header is inflated from frag_head and the list is added below it. Both share one
     * MATCH_PARENT params object inside a vertical LinearLayout.
     */
    private View createView() {
        parentview = new LinearLayout(getActivity());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        parentview.setLayoutParams(layoutParams);
        parentview.setBackgroundColor(getActivity().getResources().getColor(R.color.prime_black));
        parentview.setOrientation(LinearLayout.VERTICAL);
        View head_view = LayoutInflater.from(getActivity()).inflate(R.layout.frag_head, null);
        head_back_btn = head_view.findViewById(R.id.head_back_btn);
        head_title = head_view.findViewById(R.id.head_title);
        head_search_btn = head_view.findViewById(R.id.head_search_btn);
        prime_logout_btn = head_view.findViewById(R.id.prime_logout_btn);
        parentview.addView(head_view);

        prime_index_rv = new PullLoadMoreRecyclerView(getActivity());
        prime_index_rv.setLayoutParams(layoutParams);
        parentview.addView(prime_index_rv);
        // Starts as a linear list. setNodeData switches it to a two-column grid for set and
        // station types.
        prime_index_rv.setLinearLayout();
        // Pull-to-refresh is turned off at creation, leaving the load-more gesture as the one the
        // list offers.
        prime_index_rv.setPullRefreshEnable(false);

        return parentview;
    }

    protected void initListener() {
        // Refresh restarts at page 0 with an empty page path. Load-more passes the nextpage_path
        // saved from the last response, so the two must stay in step.
        prime_index_rv.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {//下拉刷新
                loadType = LoadType.Refresh;
                currentPage = 0;
                primeIndexPresenter.getNodeData(path_url, "");
            }

            @Override
            public void onLoadMore() {//上拉加载
                loadType = LoadType.LoadMore;
                currentPage++;
                primeIndexPresenter.getNodeData(path_url, nextpage_path);
            }
        });

        head_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMusic searchMusic = new SearchMusic();
                searchMusic.setFramid(framid);
                FragTabUtils.addFrag(getActivity(), framid, searchMusic, true);
            }
        });

        head_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        prime_logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MYexplicit", "11nodeItemAdapter=" + nodeItemAdapter);
                // Hands over the current adapter, which is still null if no data has arrived yet.
                SetFragment setFragment = new SetFragment();
                setFragment.setFramid(framid);
                setFragment.setNodeItemAdapter(nodeItemAdapter);
                FragTabUtils.addFrag(getActivity(), framid, setFragment, true);
            }
        });
    }

    /**
     * Local nodes are read through getNodeDataByLocal. The three see-more types add navigationlab
     * as an extra request argument. The title is set in every case.
     */
    protected void initData() {
        if (mNodeInfo.isLocalNode()) {
            primeIndexPresenter.getNodeDataByLocal(mNodeInfo);
        } else {
            if (mNodeInfo.getNodeType() == NodeType.tracks_see_more || mNodeInfo.getNodeType() == NodeType.see_more || mNodeInfo.getNodeType() == NodeType.stations_seemore) {
                primeIndexPresenter.getNodeData(path_url, navigationlab, nextpage_path);
            } else {
                primeIndexPresenter.getNodeData(path_url, nextpage_path);
            }
        }
        head_title.setText(mNodeInfo.getTitle());

    }

    /**
     * Handles each presenter response. It updates path_url, decides whether more pages can load,
     * ends the loading indicator, and then either redirects to LastNode or fills an adapter.
     */
    @Override
    public void setNodeData(List<NodeInfo> nodeInfos, NodeType nodeType, boolean isHavNext, String nextpage_path) {
        if (nodeInfos != null && nodeInfos.size() > 0) {
            path_url = nodeInfos.get(0).getCurrentUrl();
        }

        // Receiving the same page path twice means paging made no progress, so load-more is turned
        // off. For example, if the first response returns "", it matches the initial "" and
        // disables load-more at once.
        if (this.nextpage_path.equals(nextpage_path)) {
            prime_index_rv.setIsLoadMore(false);
            prime_index_rv.setPushRefreshEnable(false);
        }
        this.nextpage_path = nextpage_path;
        Log.d(TAG, "isHavNext=" + isHavNext);
        if (!isHavNext) {
            prime_index_rv.setIsLoadMore(false);
            prime_index_rv.setPushRefreshEnable(false);
        }
        // Ends the loading indicator before any adapter work, including the LastNode early return.
        prime_index_rv.setPullLoadMoreCompleted();
        // Remembered so the append branch below can tell that the adapter was kept rather than
        // rebuilt.
        NodeItemAdapter previousAdapter = nodeItemAdapter;
        if (nodeType != null) {
            // A LastNode response replaces this fragment: it is popped and a LastNode fragment
            // showing the first item is pushed in its place. nodeInfos must be non-null on this
            // path.
            if (nodeType == NodeType.LastNode) {
                getActivity().getSupportFragmentManager().popBackStack();
                LastNode lastNode = new LastNode();
                lastNode.setFramid(framid);
                if (nodeInfos.size() > 0) {
                    lastNode.setNodeInfo(nodeInfos.get(0));
                }
                FragTabUtils.addFrag(getActivity(), framid, lastNode, true);
                return;
            }
            // Each response with a type builds a fresh adapter, except a load-more response
            // while an adapter exists: that keeps the adapter, so its page is appended below.
            // Any type not listed keeps the previous adapter.
            this.nodeType = nodeType;
            if (loadType != LoadType.LoadMore || nodeItemAdapter == null) {
                switch (NodeFragment.this.nodeType) {
                    case SongSet:
                    case SongStation:
                    case stations_search:
                        nodeItemAdapter = new SongSetAdapter(getActivity());
                        prime_index_rv.setGridLayout(2);
                        break;
                    case SongList:
                    case library_tracks_search:
                    case catalog_tracks_search:
                    case Songs:
                        nodeItemAdapter = new SongListAdapter(getActivity());
                        break;
                    case ListNode:
                        nodeItemAdapter = new ListNodeItemAdapter(getActivity());
                        break;

                }
            }
        }
        // When the response carries no type, the existing adapter is reused. If there is none yet,
        // nothing is shown.
        if (nodeItemAdapter != null) {
            Log.d(TAG, "nodeInfos=" + nodeInfos + "   listNodeType=" + nodeType + "  nodeItemAdapter=" + nodeItemAdapter);
            // Load-more into the existing adapter appends and only notifies, leaving the scroll
            // position as it is. Any other load replaces the contents and attaches the adapter again.
            if (loadType == LoadType.LoadMore && nodeItemAdapter == previousAdapter) {
                nodeItemAdapter.addLast(nodeInfos);
                nodeItemAdapter.notifyDataSetChanged();
            } else {
                nodeItemAdapter.addTop(nodeInfos);
                prime_index_rv.setAdapter(nodeItemAdapter);
            }
            // The click listener is attached again on every response. It routes on the clicked
            // item's own type, not the fragment's, and unlisted types do nothing.
            nodeItemAdapter.setOnNodeItemClickListener(new NodeItemAdapter.NodeItemClickListener() {
                @Override
                public void onClick(NodeInfo nodeInfo, int position) {
                    Log.d(TAG, "nodeType=" + NodeFragment.this.nodeType + "   nodeInfo=" + nodeInfo.isLocalNode());
                    switch (nodeInfo.getNodeType()) {
                        case SongSet:
                            Log.d(TAG, "点击了songset");
                            SongListFragment songListFragment = new SongListFragment();
                            songListFragment.setFramid(framid);
                            songListFragment.setNodeInfo(nodeInfo);
                            FragTabUtils.addFrag(getActivity(), framid, songListFragment, true);
                            break;
                        case stations_search:
                        case SongStation:
                            Log.d(TAG, "点击了 SongStation");
                            // Items that need a purchase show their explanation through
                            // showBuyDialog. Others start playback with the current page, the
                            // item's total pages, its position and this node's title.
                            if (nodeInfo.isNeedBuy()) {
                                showBuyDialog(nodeInfo.getExplanation());
                            } else {
                                ToolUtils.gotoPlay(getActivity(), nodeInfo, false, 0, currentPage, nodeInfo.getTotlePage(), position, mNodeInfo.getTitle());
                            }
                            break;
                        case SongList:
                        case catalog_tracks_search:
                        case library_tracks_search:
                            Log.d(TAG, "点击了songlist    nodeInfo.getNodeType()=" + nodeInfo.getNodeType());
                            if (nodeInfo.isNeedBuy()) {
                                showBuyDialog(nodeInfo.getExplanation());
                            } else {
                                ToolUtils.gotoPlay(getActivity(), nodeInfo, false, 0, currentPage, nodeInfo.getTotlePage(), position, mNodeInfo.getTitle());
                            }
                            break;
                        // List and song nodes open another NodeFragment one level deeper. Its own
                        // setNodeInfo derives the URL from the clicked node.
                        case ListNode:
                        case Songs:
                            NodeFragment primeIndex = new NodeFragment();
                            primeIndex.setNodeInfo(nodeInfo);
                            primeIndex.setFramid(framid);
                            FragTabUtils.addFrag(getActivity(), framid, primeIndex, true);
                            break;
                        case tracks_see_more:
                        case see_more:
                        case stations_seemore:
                            // See-more items open a NodeFragment too. Its setNodeInfo extracts the
                            // '#' label, and its initData uses the three-argument request.
                            NodeFragment seeaudiomore = new NodeFragment();
                            seeaudiomore.setNodeInfo(nodeInfo);
                            seeaudiomore.setFramid(framid);
                            FragTabUtils.addFrag(getActivity(), framid, seeaudiomore, true);
                            break;

                    }
                }
            });
        }
    }


    @Override
    public void showLoading() {
        // Both loading calls toggle one progress dialog through ToolUtils, with true to show and
        // false to hide.
        ToolUtils.showProgDlg(getActivity(), true, null);
    }

    @Override
    public void hideLoading() {
        ToolUtils.showProgDlg(getActivity(), false, null);
    }


    @Override
    public void showErrorView() {
        if (error_view != null && parentview != null) {
            parentview.removeView(error_view);
        }
        // The error view is inflated without a parent, so the layout params from its XML are
        // dropped. They are set in code on the next lines.
        error_view = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        error_view.setLayoutParams(layoutParams);
        // The list is removed and the new error view added; any error view from an earlier call
        // was removed above, so only one is shown.
        if (parentview != null) {
            parentview.removeView(prime_index_rv);
            if (parentview.indexOfChild(error_view) < 0) {
                parentview.addView(error_view);
                error_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        }
    }

    @Override
    public void showBuyDialog(String explanation) {
        ToolUtils.GotoBuy(getActivity(), explanation);
    }

    /**
     * Puts the list back if showErrorView removed it, removes the error view, and then retries.
     * Local nodes reload from local data, and others request the current path_url and
     * nextpage_path through the two-argument call.
     */
    @Override
    public void hideErrorView() {
        if (parentview != null) {
            if (prime_index_rv != null && parentview.indexOfChild(prime_index_rv) < 0) {
                parentview.addView(prime_index_rv);
            }
            if (error_view != null) {
                parentview.removeView(error_view);
            }
        }
        if (mNodeInfo.isLocalNode()) {
            primeIndexPresenter.getNodeDataByLocal(mNodeInfo);
        } else {
            primeIndexPresenter.getNodeData(path_url, nextpage_path);
        }
    }

    @Override
    public void showMsg(String msg) {

    }
}
