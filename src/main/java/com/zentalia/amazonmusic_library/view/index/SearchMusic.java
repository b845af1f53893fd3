/*
 * Runs a music search screen: pressing the keyboard's search action sends the typed text to
 * PrimeNodePresenter, records it in a typed search history and hides both the keyboard and the
 * history panel. Results come back through the INodeView callbacks: setNodeData feeds them to the
 * result list, and tapping an item opens a detail fragment in the container set by setFramid. The
 * history panel lists saved keys plus a trailing clear row. showErrorView swaps the result list
 * for an error view, and hideErrorView swaps them back and repeats the search with the current
 * text.
 */
package com.zentalia.amazonmusic_library.view.index;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.base.BaseFragment;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PrimeMusicSearchHistoryItem;
import com.zentalia.amazonmusic_library.presenter.PrimeNodePresenter;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.PrimeMusicSearchHelper;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.INodeView;
import com.zentalia.amazonmusic_library.view.adapter.ListNodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.zentalia.amazonmusic_library.view.adapter.SearchAdapter;

import java.util.List;

public class SearchMusic extends BaseFragment implements INodeView {

    private static String TAG="SearchMusic";
    private PrimeNodePresenter primeNodePresenter;
    private RecyclerView search_prime_content_rv;
    private NodeItemAdapter nodeItemAdapter;
    private LinearLayout parentview;
    private View error_view;
    private ImageView search_back_btn;
    private int framid;
    private EditText frag_search_ed;
    private SearchAdapter searchAdapter;
    private RecyclerView search_history_rv;
    private PrimeMusicSearchHelper primeMusicSearchHelper;
    private LinearLayout search_history_ll;

    /**
     * Container id that item clicks pass to FragTabUtils.addFrag and to the opened fragments, so
     * it must be set before results are tapped.
     */
    public void setFramid(int framid){
        this.framid = framid;
    }
    @Override
    protected int getLayoutId() {
        return R.layout.frag_search;
    }

    @Override
    protected void initValues() {


        primeMusicSearchHelper=new PrimeMusicSearchHelper();

        // The presenter reports back to this fragment through the INodeView methods below
        // (setNodeData, showLoading, showErrorView and the rest).
        primeNodePresenter =new PrimeNodePresenter(getActivity(),this);
        search_prime_content_rv= (RecyclerView) rootView.findViewById(R.id.search_prime_content_rv);
        search_prime_content_rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        search_history_ll= (LinearLayout) rootView.findViewById(R.id.search_history_ll);
        search_history_rv = (RecyclerView) rootView.findViewById(R.id.search_history_rv);
        parentview = (LinearLayout) rootView.findViewById(R.id.search_ll);
        search_history_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        frag_search_ed = (EditText) rootView.findViewById(R.id.frag_search_ed);
        search_back_btn = (ImageView) rootView.findViewById(R.id.search_back_btn);
        // The history panel starts visible; hideSoftKeyboard and the clear action are what hide
        // it.
        search_history_ll.setVisibility(View.VISIBLE);
        Log.d("SEARCHVIEW11","打开了searchView");


    }


    /**
     * Also hides the history panel, so every path that starts a search (keyboard action or history
     * tap) ends with only the results showing.
     */
    public void hideSoftKeyboard(){
        frag_search_ed.clearFocus();
        InputMethodManager imm = (InputMethodManager) frag_search_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(frag_search_ed.getWindowToken(), 0);
        search_history_ll.setVisibility(View.GONE);

    }

    @Override
    protected void initListener() {

        frag_search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled; any other action returns false so the editor
                // keeps its default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // The presenter gets the raw text while the history key below is trimmed, so
                    // typing "  jazz " searches with the spaces but is saved as "jazz".
                    primeNodePresenter.getNodeDataBySearch(frag_search_ed.getText().toString());


                    PrimeMusicSearchHistoryItem primeMusicSearchHistoryItem=new PrimeMusicSearchHistoryItem();
                    primeMusicSearchHistoryItem.searchDate=System.currentTimeMillis();
                    primeMusicSearchHistoryItem.searchKey=frag_search_ed.getText().toString().trim();
                    primeMusicSearchHistoryItem.searchType= Constants.SearchType;
                    // The helper decides whether a matching entry exists; if so that entry is
                    // updated with this item, otherwise a new one is added.
                    if(primeMusicSearchHelper.hasHistoryItem(primeMusicSearchHistoryItem)){
                        primeMusicSearchHelper.updateHistoryItem(primeMusicSearchHistoryItem);
                    }else{
                        primeMusicSearchHelper.addHistoryItem(primeMusicSearchHistoryItem);
                    }

                    hideSoftKeyboard();
                    return true;
                }
                return false;
            }
        });

        // Dereferences searchAdapter, which only initData creates, so initData must already have
        // run when this line executes.
        searchAdapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onClick(String searchkey) {

                primeNodePresenter.getNodeDataBySearch(searchkey);
                // Putting the key into the field keeps the text in step with the shown results,
                // which matters because hideErrorView retries with whatever the field holds.
                frag_search_ed.setText(searchkey);
                hideSoftKeyboard();
            }

            @Override
            public void onClearClick() {
                // Clears the stored history for this search type and hides the panel; the
                // adapter's in-memory list is left as it is.
                primeMusicSearchHelper.clearHistory(Constants.SearchType);
                search_history_ll.setVisibility(View.GONE);


            }
        });

        search_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached; the keyboard is hidden
                // either way because the field is still held.
                if(getActivity()!=null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
              hideSoftKeyboard();
            }
        });



    }

    @Override
    protected void initData() {


        List<PrimeMusicSearchHistoryItem> historyItems=primeMusicSearchHelper.queryAllHistory(Constants.SearchType);
        Log.d("SEARCHVIEW11","historyItems.size="+historyItems.size());
        // The clear row is appended only when history exists, so an empty history shows no clear
        // row; with 3 saved keys the list gets 4 rows, the last being the clear label with no date
        // or type set.
        if(historyItems.size()>0){
            PrimeMusicSearchHistoryItem primeMusicSearchHistoryItem=new PrimeMusicSearchHistoryItem();
            primeMusicSearchHistoryItem.searchKey=getActivity().getResources().getString(R.string.Amazon_Music_Clear_Search_History);
            historyItems.add(primeMusicSearchHistoryItem);
        }
        search_history_ll.setVisibility(View.VISIBLE);
        searchAdapter=new SearchAdapter(getActivity(),historyItems);
        search_history_rv.setAdapter(searchAdapter);
        nodeItemAdapter =new ListNodeItemAdapter(getActivity());
        search_prime_content_rv.setAdapter(nodeItemAdapter);

    }


    @Override
    public void setNodeData(List<NodeInfo> list, NodeType topType, boolean isShowSubNodes, final String node_objid) {

        // Hands every result batch to the adapter and redraws; the click listener is set again on
        // each call, replacing the previous one.
        nodeItemAdapter.addTop(list);
        nodeItemAdapter.notifyDataSetChanged();
        nodeItemAdapter.setOnNodeItemClickListener(new NodeItemAdapter.NodeItemClickListener() {
            @Override
            public void onClick(NodeInfo nodeInfo, int position) {


                // Only ListNode and SongSet open a new screen (NodeFragment and SongListFragment
                // in framid); SongList and SongStation only log, and any other type does nothing.
                switch (nodeInfo.getNodeType()){
                    case ListNode:

                        NodeFragment nodeFragment=new NodeFragment();
                        nodeFragment.setNodeInfo(nodeInfo);
                        nodeFragment.setFramid(framid);
                        FragTabUtils.addFrag(getActivity(),framid,nodeFragment,true);


                        break;
                    case SongList:

                        Log.d(TAG,"点击了songlist");


                        break;
                    case SongSet:
                        Log.d(TAG,"点击了songset");
                        SongListFragment songListFragment=new SongListFragment();
                        songListFragment.setFramid(framid);
                        songListFragment.setNodeInfo(nodeInfo);
                        FragTabUtils.addFrag(getActivity(),framid,songListFragment,true);



                        break;
                    case SongStation:
                        Log.d(TAG,"点击了 SongStation");


                        break;

                }


            }
        });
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
        // Each call inflates a new error view and stores it in error_view, replacing any error
        // view left from an earlier call, so hideErrorView removes the only one shown.
        if(error_view!=null){
            parentview.removeView(error_view);
        }
        error_view= LayoutInflater.from(getActivity()).inflate(R.layout.error_view,null);
        // MATCH_PARENT lets the error view fill the space the result list is removed from just
        // below.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        error_view.setLayoutParams(lp);
        if(search_prime_content_rv!=null){
            parentview.removeView(search_prime_content_rv);
        }
        parentview.addView(error_view);
        // Giving the error view a click listener makes it clickable, so taps on it are consumed
        // rather than passed to views behind it.
        error_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    @Override
    public void showBuyDialog(String url) {
        ToolUtils.GotoBuy(getActivity(),url);

    }

    @Override
    public void hideErrorView() {

        if(parentview!=null) {
            if (search_prime_content_rv != null) {
                // Adding the list again only when it is not already a child avoids addView failing
                // on a view that already has a parent; when re-added it goes to the end of
                // parentview.
                if(parentview.indexOfChild(search_prime_content_rv)<0){
                    parentview.addView(search_prime_content_rv);
                }
            }

            if (error_view != null) {
                parentview.removeView(error_view);
            }
        }

        // Retries with the current field text, untrimmed, the same way the keyboard search does.
        primeNodePresenter.getNodeDataBySearch(frag_search_ed.getText().toString());
    }



    @Override
    public void showMsg(String msg) {

    }
}
