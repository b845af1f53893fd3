/*
 * Lists a given set of posts in a pull-to-refresh list and opens a detail page for the post the
 * user taps. The view is built once in onCreateView, then initView wires the header, buttons and
 * adapter, bindSlots attaches the listeners, and onActivityCreated fills the adapter. setPosts has
 * to be called before the activity is created, because the posts reach the adapter only then and
 * the tap handler indexes the same field.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.rhapsody.RhapsodyPostAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;

public class FragRhapsodyRelatedPosts extends FragRhapsodyBase {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    /**
     * Source for both the adapter and the tap handler; null or empty leaves the list blank and
     * makes taps do nothing.
     */
    private List<RhapsodyPost> posts = null;

    public FragRhapsodyRelatedPosts() {
    }

    public void setPosts(List<RhapsodyPost> posts) {
        this.posts = posts;
    }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
        // Setup runs only when no view exists yet; otherwise the built view is returned as is.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    View header;
    RhapsodyPostAdapter adapter;

    @Override
    public void initView() {
        header = (View) cview
                .findViewById(R.id.vheader);
        header.setVisibility(View.VISIBLE);
        backButton = (Button) cview
                .findViewById(R.id.vback);
        titleView = (TextView) cview
                .findViewById(R.id.vtitle);
        moreButton = (Button) cview
                .findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Related_Posts").toUpperCase());

        listView = (PTRListView) cview.findViewById(R.id.vlist);

        adapter = new RhapsodyPostAdapter(this);
        listView.setAdapter(adapter);
        // A transparent divider with zero height leaves no visible gap between rows.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        listView.getRefreshableView().setDividerHeight(0);
    }

    @Override
    public void bindSlots() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (posts == null || posts.size() == 0)
                    return;

                // the list's first row is its header
                position -= 1;

                // Tapping the first post row, position 1, gives index 0; the header, now -1, and
                // any row past the last post fail this check and open nothing.
                if (position >= 0 && position < posts.size()) {
                    FragRhapsodyPostDetail frag = new FragRhapsodyPostDetail();
                    frag.setPost(posts.get(position));
                    FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                }
            }
        });
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        initRefreshModes();
    }

    private void initRefreshModes() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null or empty posts skip the adapter entirely, leaving it as it was built in initView.
        if (posts != null && posts.size() > 0) {
            adapter.setPosts(posts);
        }
    }

    /**
     * Shared by both header buttons: back goes back through FragmentNavigator, and more opens a
     * new search page in R.id.vfrag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };
}
