/*
 * Shows one node's tracks as a paged list, loading them through PrimeNodePresenter, which calls
 * back into setNodeData, showErrorView and hideErrorView through INodeView. The caller must call
 * setNodeInfo and setFramid before the fragment's init hooks run, because initData reads mNodeInfo
 * and path_url, and the search and settings buttons open their screens into framid. The loadType
 * field, set by the pull listener, tells setNodeData whether a result is appended or replaces the
 * list. The play-all, shuffle and item-tap handlers all hand off to ToolUtils.gotoPlay with the
 * most recently received batch and currentPage.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.custom.pullLoadMoreRecyclerView.PullLoadMoreRecyclerView;
import com.zentalia.amazonmusic_library.presenter.PrimeNodePresenter;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.LoadType;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.INodeView;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SongListAdapter;

import java.util.List;
import java.util.Random;

public class SongListFragment extends BaseFragment implements INodeView{
    private PullLoadMoreRecyclerView songlist_rv;
    private NodeItemAdapter nodeItemAdapter;
    private PrimeNodePresenter primeNodePresenter;
    private RelativeLayout songlist_play_all,songlist_shuffle_all;
    private ImageView songlist_back_btn,songlist_search_btn;
    private TextView songlist_title;
    private NodeInfo mNodeInfo;
    private String path_url;
    private int framid;//跳转使用的布局framelayout
    private List<NodeInfo> mNodeInfos;
    private LinearLayout songlist_play_ll;
    private int currentPage;//当前在第几页
    /**
     * Next-page path from the last response; the first request, a refresh and the initial load all
     * pass an empty string instead.
     */
    private String nextpage_path = "";
    private ImageView prime_logout_btn;
    private View error_view;
    private LinearLayout parentview,songlist_content_ll;
    /**
     * Stays null until a pull gesture, so the initial load counts as a replace; any value other
     * than LoadMore makes setNodeData replace the list.
     */
    private LoadType loadType;
    /**
     * With an empty description the node's URL is used unchanged; otherwise its query string is
     * cut and the suffix from ToolUtils.GetUrlByDesc is appended, so "host/tracks?a=1" becomes
     * "host/tracks" followed by that suffix.
     */
    public void setNodeInfo(NodeInfo nodeInfo){
        this.mNodeInfo=nodeInfo;
        String url=nodeInfo.getCurrentUrl();
        if(nodeInfo.getDescription().equals("")){
            path_url=url;
        }else {
            if(url.contains("?")){
                url=url.substring(0,url.indexOf("?"));
            }
            //Track查询
            String desc_url =ToolUtils.GetUrlByDesc(nodeInfo.getDescription());
            path_url=url+desc_url;
        }
        Log.d("PRIMEPATH", path_url+"   SongList path_url");
    }
    public void setFramid(int framid){
        this.framid=framid;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.frag_songlist;
    }

    @Override
    protected void initValues() {
        primeNodePresenter=new PrimeNodePresenter(getActivity(),this);
        songlist_rv=(PullLoadMoreRecyclerView)rootView.findViewById(R.id.songlist_rv);
        songlist_play_ll=(LinearLayout) rootView.findViewById(R.id.songlist_play_ll);
        songlist_play_all=(RelativeLayout)rootView.findViewById(R.id.songlist_play_all);
        songlist_shuffle_all=(RelativeLayout)rootView.findViewById(R.id.songlist_shuffle_all);
        songlist_back_btn=(ImageView)rootView.findViewById(R.id.songlist_back_btn);
        songlist_search_btn=(ImageView)rootView.findViewById(R.id.songlist_search_btn);
        songlist_title=(TextView)rootView.findViewById(R.id.songlist_title);
        parentview=(LinearLayout)rootView.findViewById(R.id.songlist_ll);
        songlist_content_ll=(LinearLayout) rootView.findViewById(R.id.songlist_content_ll);
        prime_logout_btn=(ImageView)rootView.findViewById(R.id.prime_songlist_logout_btn);

        songlist_rv.setLinearLayout();
        // The field is typed as the base NodeItemAdapter, and the settings button hands this same
        // instance to SetFragment.
        nodeItemAdapter=new SongListAdapter(getActivity());
        songlist_rv.setPullRefreshEnable(false);
    }

    @Override
    protected void initListener() {
        songlist_rv.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Refresh resets the page to 0 and sends an empty next-page path, asking from the
                // start of path_url as initData does.
                loadType=LoadType.Refresh;
                currentPage=0;
                primeNodePresenter.getNodeData(path_url,"");
            }

            @Override
            public void onLoadMore() {
                // The page counter moves before the response arrives, and the next-page path from
                // the previous response is sent; setNodeData then appends.
                loadType=LoadType.LoadMore;
                currentPage++;
                primeNodePresenter.getNodeData(path_url,nextpage_path);
            }
        });
        //随机播放全部
        songlist_shuffle_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MYTOTOLEPAGE", "totlepage=" + mNodeInfo.getTotlePage());
                // Uses only the latest batch: a random index in 0..size-1 picks the start track,
                // so size 10 gives 0 to 9, and the total page count comes from the first item. If
                // that throws, the call is repeated with index 0; with no batch it passes "1" as
                // the page count and index 0. The third argument here is 1, where play-all passes
                // 0 and an item tap -1.
                if(mNodeInfos!=null&&mNodeInfos.size()>0){
                    try{
                        Random rand = new Random();
                        int nod=rand.nextInt(mNodeInfos.size());
                        ToolUtils.gotoPlay(getActivity(), mNodeInfo, false, 1, currentPage,mNodeInfos.get(0).getTotlePage(),nod,mNodeInfo.getTitle());
                    }catch (Exception e){
                        e.printStackTrace();
                        ToolUtils.gotoPlay(getActivity(), mNodeInfo, false, 1, currentPage,mNodeInfos.get(0).getTotlePage(), 0,mNodeInfo.getTitle());
                    }
                } else {
                    ToolUtils.gotoPlay(getActivity(), mNodeInfo, false, 1, currentPage, "1", 0,mNodeInfo.getTitle());
                }
            }
        });
        //播放全部
        songlist_play_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same call as shuffle but with 0 in the third argument and always starting at
                // index 0.
                if(mNodeInfos!=null&&mNodeInfos.size()>0){
                    ToolUtils.gotoPlay(getActivity(), mNodeInfo, false, 0,currentPage,mNodeInfos.get(0).getTotlePage(), 0,mNodeInfo.getTitle());
                } else {
                    ToolUtils.gotoPlay(getActivity(), mNodeInfo, false, 0,currentPage, "1", 0,mNodeInfo.getTitle());
                }
                Log.d("MYTOTOLEPAGE", "totlepage=" + mNodeInfo.getTotlePage());
            }
        });
        //搜索
        songlist_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMusic search_music = new SearchMusic();
                search_music.setFramid(framid);
                // Search is added into the same framid container, with true as the last argument,
                // as the settings button does.
                FragTabUtils.addFrag(getActivity(), framid, search_music, true);
            }
        });
        //返回键
        songlist_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so the pop is skipped
                // then.
                if(getActivity()!=null){
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
                //logout按钮
        prime_logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("MYexplicit", "nodeItemAdapter=" + String.valueOf(nodeItemAdapter));
                SetFragment setFragment = new SetFragment();
                setFragment.setFramid(framid);
                setFragment.setNodeItemAdapter(nodeItemAdapter);
                FragTabUtils.addFrag(getActivity(), framid, setFragment, true);
            }
        });

    }

    @Override
    protected void initData() {
        // The adapter is attached before the request so the first response has a list to fill.
        songlist_rv.setAdapter(nodeItemAdapter);
        //get tracks_url
        primeNodePresenter.getNodeData(path_url, "");
        // Reads mNodeInfo, so setNodeInfo must have been called first.
        songlist_title.setText(mNodeInfo.getTitle());
    }

    @Override
    public void setNodeData(List<NodeInfo> nodeInfos, NodeType nodeType, boolean isLoadMore, String nextPage_url) {
        // The play bar is only re-evaluated on a replacing load: fewer than two items hides it, so
        // a single-track list shows no play or shuffle buttons, while appended pages never change
        // it.
        if(loadType!=LoadType.LoadMore){
        if(nodeInfos.size()<2){
            songlist_play_ll.setVisibility(View.GONE);
        }else{
            songlist_play_ll.setVisibility(View.VISIBLE);
        }}
        // Holds only this batch, not the whole list, so after a load-more the play handlers see
        // just the newest page.
        mNodeInfos = nodeInfos;
        if (nodeInfos != null && nodeInfos.size() > 0) {
            //取nodeInfos集合内部第一个对象的url
            path_url = nodeInfos.get(0).getCurrentUrl();
        }
        nextpage_path=nextPage_url;
        // Once a response reports no further pages, load-more is switched off and nothing here
        // switches it back on.
        if (!isLoadMore) {
            songlist_rv.setIsLoadMore(false);
            songlist_rv.setPushRefreshEnable(false);
        }
        if (loadType == LoadType.LoadMore) {
            // Load-more appends and notifies; a replacing load goes through addTop and sets the
            // adapter again so the list redraws from its new contents.
            nodeItemAdapter.addLast(nodeInfos);
            nodeItemAdapter.notifyDataSetChanged();
        } else {
            nodeItemAdapter.addTop(nodeInfos);
            songlist_rv.setAdapter(nodeItemAdapter);
        }
        // Ends the loading indicator on both paths.
        songlist_rv.setPullLoadMoreCompleted();
        // Reinstalled on every response. Items that need buying open the buy screen; others play
        // from position i with -1 in the third argument and the parent node's title.
        nodeItemAdapter.setOnNodeItemClickListener(new NodeItemAdapter.NodeItemClickListener() {
            @Override
            public void onClick(NodeInfo nodeInfo, int i) {
                Log.d("MYTOTOLEPAGE", "totlepage=" + nodeInfo.getTotlePage());
                //判断是否需要购买
                if (nodeInfo.isNeedBuy()) {
                    showBuyDialog(nodeInfo.getExplanation());
                } else {
                    ToolUtils.gotoPlay(getActivity(), nodeInfo, false, -1, currentPage,nodeInfo.getTotlePage(), i,mNodeInfo.getTitle());
                }
            }
        });
    }

    @Override
    public void showMsg(String msg) {

    }

    @Override
    public void showLoading() {
        show(null);
    }

    @Override
    public void hideLoading() {
        hide();
    }

    @Override
    public void showErrorView() {
        // A previous error view is removed first, so repeated errors leave at most one in place.
        if(error_view!=null && parentview!=null){
            parentview.removeView(error_view);
        }
        error_view= LayoutInflater.from(getActivity()).inflate(R.layout.error_view,null);
        LinearLayout.LayoutParams error_params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        error_view.setLayoutParams(error_params);
        if(parentview!=null){
            // The content is detached rather than hidden; hideErrorView puts it back.
            parentview.removeView(songlist_content_ll);
            if(parentview.indexOfChild(error_view)<0){
                parentview.addView(error_view);
                // An empty listener makes the error view clickable, so it consumes taps.
                error_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
        }
    }

    @Override
    public void showBuyDialog(String explanation) {
        ToolUtils.GotoBuy(getActivity(), explanation);
    }

    @Override
    public void hideErrorView() {
        if(parentview!=null){
            if(songlist_content_ll!=null){
                // Re-adds the content only when absent, so a call with no error showing adds
                // nothing twice.
                if(parentview.indexOfChild(songlist_content_ll)<0){
                    parentview.addView(songlist_content_ll);
                }
            }
            if(error_view!=null){
                parentview.removeView(error_view);
            }
        }
        // Retries the request: local nodes go through getNodeDataByLocal, others use the current
        // path_url and nextpage_path, so a failed load-more retries that same page.
        if(mNodeInfo.isLocalNode()){
            primeNodePresenter.getNodeDataByLocal(mNodeInfo);
        }else{
            primeNodePresenter.getNodeData(path_url, nextpage_path);
        }

    }
}
