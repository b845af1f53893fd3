/*
 * Root screen of the library: a BaseFragment built from a layout resource, holding a list of
 * top-level nodes plus search, settings and back buttons. setFramid and setDeviceuuid also write
 * into static fields of Constants, which makes those values visible outside this fragment.
 * initData refreshes the token through the presenter and normalises the explicit-content setting.
 * The list is filled whenever the presenter calls setNodeData. Tapping an item opens a
 * NodeFragment for that node in container framid.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.presenter.PrimeNodePresenter;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.INodeView;
import com.zentalia.amazonmusic_library.view.adapter.ListNodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

import java.util.List;

/**
 * PrimeIndex页面
 */
public class PrimeIndex extends BaseFragment implements INodeView {

    private RecyclerView prime_index_rv;
    private View error_view;

    private ImageView index_search_btn;

    private ImageView prime_logout_btn;

    private ImageView prime_index_back;

    private PrimeNodePresenter primeIndexPresenter;

    private NodeItemAdapter nodeItemAdapter;

    private String deviceuuid;
    /**
     * Stays -1 until setFramid is called, and every fragment opened from here is added to this
     * container.
     */
    private int framid = -1;
    private LinearLayout parentview;

    Gson gson;

    /**
     * Also copies the id into the static Constants.framid, so the most recent caller's value is
     * the one shared.
     */
    public void setFramid(int framid) {
        this.framid = framid;
        Constants.framid = framid;
    }

    /**
     * Also copies the id into the static Constants.DEVICEUUID, so the most recent caller's value
     * is the one shared.
     */
    public void setDeviceuuid(String deviceuuid) {
        this.deviceuuid = deviceuuid;
        Constants.DEVICEUUID = deviceuuid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prime_index;
    }

    @Override
    protected void initValues() {
        primeIndexPresenter = new PrimeNodePresenter(getActivity(), this);
        // The views come from rootView of the base class, inflated from the layout named in
        // getLayoutId.
        prime_index_rv = rootView.findViewById(R.id.prime_index_rv);
        index_search_btn = rootView.findViewById(R.id.index_search_btn);
        prime_logout_btn = rootView.findViewById(R.id.prime_index_logout_btn);
        prime_index_back = rootView.findViewById(R.id.prime_index_back);
        parentview = rootView.findViewById(R.id.prime_index_ll);
        prime_index_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // One ListNodeItemAdapter serves the whole life of the fragment. initListener attaches its
        // click listener, so initValues must run before it.
        nodeItemAdapter = new ListNodeItemAdapter(getActivity());
        gson = new Gson();
    }

    @Override
    protected void initListener() {
        // Every tapped item opens a NodeFragment whatever its type. NodeFragment then derives its
        // URL from that node.
        nodeItemAdapter.setOnNodeItemClickListener(new NodeItemAdapter.NodeItemClickListener() {
            @Override
            public void onClick(NodeInfo nodeInfo,int postion) {
                NodeFragment primeIndex = new NodeFragment();
                primeIndex.setNodeInfo(nodeInfo);
                primeIndex.setFramid(framid);
                FragTabUtils.addFrag(getActivity(), framid, primeIndex, true);
            }
        });

        index_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMusic searchMusic = new SearchMusic();
                searchMusic.setFramid(framid);
                FragTabUtils.addFrag(getActivity(), framid, searchMusic, true);
            }
        });


        prime_logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike NodeFragment, no adapter is handed to the settings fragment here.
                SetFragment setFragment = new SetFragment();
                setFragment.setFramid(framid);
                FragTabUtils.addFrag(getActivity(), framid, setFragment, true);

            }
        });

        prime_index_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolUtils.indexBack(getActivity());
            }
        });
    }

    @Override
    protected void initData() {
        // Asks the presenter to refresh the token, passing true.
        primeIndexPresenter.refreshToken(true);
        // Any stored value other than 0 is rewritten as 1, so a stored 2 becomes 1, while 0 stays
        // 0.
        if (ToolUtils.getExplicit(getActivity()) == 0) {
            ToolUtils.setExplicit(getActivity(), 0);
        } else {
            ToolUtils.setExplicit(getActivity(), 1);
        }
    }

    /**
     * Ignores the node type, the has-next flag and the page path. Each response goes to addTop on
     * the same adapter, which is then attached again.
     */
    @Override
    public void setNodeData(List<NodeInfo> nodeInfos, NodeType listNodeType, boolean isHavNext, String nextpage_path) {
        nodeItemAdapter.addTop(nodeInfos);
        prime_index_rv.setAdapter(nodeItemAdapter);
    }

    @Override
    public void showLoading() {
        show(null);
    }

    @Override
    public void hideLoading() {
        hide();
    }


    /**
     * Swaps the list for a freshly inflated error view, after first removing any error view left
     * by an earlier call.
     */
    @Override
    public void showErrorView() {
        if (error_view != null && parentview != null) {
            parentview.removeView(error_view);
        }
        error_view = LayoutInflater.from(getActivity()).inflate(R.layout.error_view, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        error_view.setLayoutParams(layoutParams);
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
     * Restores the list if it was removed, drops the error view, and retries with an empty URL and
     * page path.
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
        primeIndexPresenter.getNodeData("", "");
    }

    @Override
    public void showMsg(String msg) {

    }
}
