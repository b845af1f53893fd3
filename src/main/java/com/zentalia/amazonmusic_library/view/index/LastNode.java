/*
 * Screen that shows one node's title and offers back, search and settings navigation. Callers set
 * the node and the container id before the fragment is shown. initData reads the node's title, and
 * the id is handed on so that SearchMusic and SetFragment open in the same container.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;

public class LastNode extends BaseFragment {


    /**
     * If it is null, the message keeps its text from the layout.
     */
    private NodeInfo mNodeInfo;
    /**
     * The container id that new fragments are added into. It stays 0 if setFramid is never called.
     */
    private int framid;
    private ImageView lastnode_back_btn;
    private TextView lastnode_msg;
    private ImageView lastnode_search_btn;
    private ImageView prime_logout_btn;

    public LastNode() {
    }

    public void setNodeInfo(NodeInfo nodeInfo) {
        this.mNodeInfo = nodeInfo;
    }
    public void setFramid(int framid) {
        this.framid = framid;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_lastnode;
    }

    @Override
    protected void initValues() {
        // Looks up the back, search and logout buttons and the message view by their ids in
        // frag_lastnode.
        lastnode_back_btn = (ImageView) rootView.findViewById(R.id.lastnode_back_btn);
        lastnode_search_btn = (ImageView) rootView.findViewById(R.id.lastnode_search_btn);
        lastnode_msg = (TextView) rootView.findViewById(R.id.lastnode_msg);
        prime_logout_btn = (ImageView) rootView.findViewById(R.id.prime_logout_btn);

    }

    @Override
    protected void initListener() {

        lastnode_search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchMusic searchMusic = new SearchMusic();
                // The same container id is handed on so the search screen can open further
                // fragments there.
                searchMusic.setFramid(framid);
                FragTabUtils.addFrag(getActivity(), framid, searchMusic, true);
            }
        });

        lastnode_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, and the check skips the pop
                // in that case.
                if (null != getActivity()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

        prime_logout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen opens in the same container as this fragment.
                SetFragment fragment = new SetFragment();
                fragment.setFramid(framid);
                FragTabUtils.addFrag(getActivity(), framid, fragment, true);
            }
        });

    }

    @Override
    protected void initData() {
        // Sets the message only when a node was given, using its title.
        if (mNodeInfo != null) {
            lastnode_msg.setText(mNodeInfo.getTitle());
        }
    }

}
