/*
 * A search page fragment: the user types a query and presses the keyboard's search action, which
 * passes the text to SearchPresenter and hides the keyboard. The presenter answers through the
 * SearchView2 callbacks: onRequestStart shows a loading indicator, showResults fills the list,
 * showEmpty shows a message panel, and onFailure only ends the loading state. initView must run
 * before initData, because initData attaches listeners to the edit box and adapter that initView
 * creates. Clicking an item in the results builds a profile media URL from its id and passes it,
 * with the item's link, to ToastUtils.show.
 */
package com.zentalia.tuneIn.view.page;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.presenter.SearchPresenter;
import com.zentalia.tuneIn.model.Channels;
import com.zentalia.tuneIn.utils.ToastUtils;
import com.zentalia.tuneIn.utils.UrlConfig;
import com.zentalia.tuneIn.view.adapter.FollowingAdapter2;
import com.zentalia.tuneIn.view.adapter.FollowingChildAdapter2;
import com.zentalia.tuneIn.view.page.contract.SearchView2;

public class FragTuneInSearch extends BaseFragment implements SearchView2 {

    private EditText searchEdit;//可输入
    private TextView searchTips;//输入提示
    private RecyclerView resultRecycler;
    private FollowingAdapter2 resultAdapter;

    private SearchPresenter searchPresenter;

    private RelativeLayout noMsgLayout;
    private TextView noMsgText;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_tunein_search;
    }

    @Override
    protected void initView() {
        // The presenter is given this fragment as its SearchView2, so its answers arrive through
        // the callback methods below.
        searchPresenter = new SearchPresenter(getActivity(),this);

        searchEdit = (EditText) rootView.findViewById(R.id.search_ed);
        searchTips = (TextView) rootView.findViewById(R.id.search_tips);
        resultRecycler = (RecyclerView) rootView.findViewById(R.id.search_rv);

        noMsgLayout = (RelativeLayout) rootView.findViewById(R.id.search_no_msg_rl);
        noMsgText = (TextView) rootView.findViewById(R.id.search_no_msg_tv);

        resultAdapter = new FollowingAdapter2(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        resultRecycler.setLayoutManager(layoutManager);
        resultRecycler.setAdapter(resultAdapter);
    }

    @Override
    protected void initData() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the search action starts a query and returns true to consume the event; any
                // other action returns false and is left to the editor's default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPresenter.search(searchEdit.getText().toString());
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        // The listener goes on the adapter's childAdapter field, so clicks come from the nested
        // child list rather than from the outer adapter.
        resultAdapter.childAdapter.setClickListener(new FollowingChildAdapter2.OnChildClickListener() {
            @Override
            public void onItemClick(Channels.Channel.ChannelItem item) {

                // The item id is substituted into the profileMediaUrl format string.
                String url = String.format(UrlConfig.profileMediaUrl, item.getId());

                ToastUtils.show(getActivity(), url, item.getLink());
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void showResults(Channels result) {
        hideLoading();
        // setData replaces the adapter's contents, and notifyDataSetChanged then redraws every
        // row.
        resultAdapter.setData(result);
        resultAdapter.notifyDataSetChanged();

        // Hiding the message panel and the tips leaves only the list visible; showEmpty sets the
        // opposite visibility.
        noMsgLayout.setVisibility(View.GONE);
        searchTips.setVisibility(View.GONE);
        resultRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEmpty(Channels result) {
        hideLoading();
        noMsgLayout.setVisibility(View.VISIBLE);
        // The empty-result message is taken from the name of the first channel, so the channel
        // list must hold at least one entry or get(0) throws.
        noMsgText.setText(result.getChannels().get(0).getName());

        searchTips.setVisibility(View.GONE);
        resultRecycler.setVisibility(View.GONE);

    }

    @Override
    public void showError(Exception e, int code) {

    }

    @Override
    public void onRequestStart() {
        showLoading(null);
    }

    @Override
    public void onFailure() {
        // Only the loading state is cleared; the list, tips and message panel keep whatever
        // visibility they had before.
        hideLoading();
    }

    public void hideKeyboard(){
        // Clearing focus first keeps the field from holding the cursor; hideSoftInputFromWindow
        // with flags 0 closes the keyboard attached to this field's window.
        searchEdit.clearFocus();
        InputMethodManager manager = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }
}
