/*
 * Full-width popup with a search box above a list, which shows either the stored search history
 * for one search type or suggestions delivered through the handler. Stored history comes from
 * SearchHistoryDao, keyed by the type given at construction. Each reload builds a new
 * HistoryAdapter and keeps a "remove all" footer row attached only while the list has entries,
 * tracked by footerAdded. Submitting a search, picking a row or picking a suggestion writes to the
 * history, dismisses the popup, and then hands the chosen SearchRequest to the listener. Every
 * dismiss reloads stored history, so the next showing starts from history rather than suggestions.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.SearchHistoryDao;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.HistoryAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchRequest;
import com.galsaza.utils.InputValidator;
import com.galsaza.view.custom_view.SearchView;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryPopup extends PopupWindow implements Observer
{
    Context context;
    /*content view*/
    private View contentView = null;

    private ListView listView = null;
    private Button backButton = null;
    private SearchView searchView;
    /**
     * Mirrors whether footerView is currently attached to listView, so showStoredHistory never
     * adds it twice.
     */
    private boolean footerAdded = false;
    TextView footerView;

    private Resources resources = null;

    /**
     * Set once in the constructor. It selects the stored-history rows, the footer wording and
     * whether suggestion messages are applied.
     */
    private String searchType = null;

    OnHistoryItemSelectedListener listener;

    private HistoryAdapter adapter = null;
    SearchHistoryDao history = new SearchHistoryDao();

    /**
     * Order matters here: initViews creates the first adapter and the footer, and initListeners
     * then attaches its delete listener and click handlers to them.
     */
    public SearchHistoryPopup(Context ctx, String type)
    {
        super(ctx);
        setSearchType(type);
        this.context = ctx;

        this.contentView = LayoutInflater.from(ctx).inflate(R.layout.frag_menu_search_history, null);
        this.setContentView(contentView);

        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        setAnimationStyle(R.style.dlg_favorite_anim_style);

        initViews();
        initListeners();
        applyTheme();
    }

    public String getSearchType() {
        return searchType;
    }

    private void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the popup; other threads post messages to it to change the list. Messages that
     * arrive while the popup is not showing are dropped.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            if(listView == null || context == null || !isShowing())
                return;

            switch (msg.what) {
            // suggestions delivered as a JSON string
            case 1:
                // Suggestions are applied only for the "ttpod_search" type; other types ignore
                // message 1.
                if ("ttpod_search".equals(getSearchType())) {
                    try {
                        // msg.obj must be a String holding a JSON object whose "data" member is an
                        // array of strings. For example, {"data":["a","b"]} gives two rows, "a"
                        // and "b", each stamped with the current time and this popup's type. A
                        // parse error only prints the stack trace and leaves the list as it was.
                        JSONObject json = new JSONObject((String) msg.obj);
                        if (json != null) {
                            JSONArray array = json.getJSONArray("data");
                            if (array != null) {
                                if(array.length() > 0) {
                                    List<SearchRequest> items = new ArrayList<SearchRequest>();
                                    for (int i = 0; i < array.length(); i++) {
                                        SearchRequest req = new SearchRequest();
                                        req.keyword = array.getString(i);
                                        req.timestamp = System.currentTimeMillis();
                                        req.searchType = getSearchType();
                                        items.add(req);
                                    }
                                    // Suggestion adapters are built with true and stored-history
                                    // adapters with false. The item click handler branches on
                                    // adapter.isEditMode() to either add a picked row as new
                                    // history or refresh an existing entry.
                                    adapter = new HistoryAdapter(context, items, true);
                                    listView.setAdapter(adapter);
                                    // The remove-all footer is dropped while suggestions are
                                    // shown. These adapters get no delete listener.
                                    listView.removeFooterView(footerView);
                                    footerAdded = false;
                                } else {
                                    List<SearchRequest> items = new ArrayList<SearchRequest>();
                                    adapter = new HistoryAdapter(context, items, true);
                                    listView.setAdapter(adapter);
                                    listView.removeFooterView(footerView);
                                    footerAdded = false;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // reload the stored history
            case 2:
                // Message 2 switches the list from suggestions back to stored history.
                showStoredHistory();
                break;
            }
        }
    };

    public void initViews()
    {
        resources = WAApplication.instance.getResources();
        
        listView = (ListView)contentView.findViewById(R.id.listhistory);
        backButton = (Button)contentView.findViewById(R.id.vback);
        searchView = (SearchView)contentView.findViewById(R.id.vsearch_view);
        searchView.setParentContext(this);
        backButton.setBackgroundResource(0);
        backButton.setBackgroundResource(R.drawable.select_icon_menu_back);
        searchView.setVisibility(View.VISIBLE);
        
        // The footer wording depends on the search type. The other types get the general string,
        // set with the normal font style.
        footerView = new TextView(context);
        if("tunein_search".equals(searchType)) {
            footerView.setText(SkinHelper.lookupString("tunein_Remove_all_history"));
        } else if("qingting_search".equals(searchType)) {
            footerView.setText(SkinHelper.lookupString("qingtingfm_Remove_all_history"));
        }else if("xmly_search".equals(searchType)) {
            footerView.setText(SkinHelper.lookupString("qingtingfm_Remove_all_history"));
        } else 
            FontManager.setTextWithStyle(footerView, SkinHelper.lookupString("search_Remove_all_history"), Typeface.NORMAL);
        footerView.setPadding(15, 15, 15, 15);
        // The height comes from the width_50 dimension and the text size, in pixels, from font_18,
        // so both follow the device resources.
        footerView.setHeight((int)resources.getDimension(R.dimen.width_50));
        footerView.setGravity(Gravity.CENTER);
        footerView.setTextColor(ThemeColors.contentTextColor);
        footerView.setBackgroundResource(R.drawable.select_playing_item_bg);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimensionPixelSize(R.dimen.font_18));
        
        List<SearchRequest> items = history.querySearchHistory(getSearchType());
        adapter = new HistoryAdapter(context, items, false);
        listView.setAdapter(adapter);
        // The footer is attached only when stored history is not empty.
        if (items.size() > 0) {
            listView.addFooterView(footerView);
            footerAdded = true;
        }
        if (items.size() == 0 && footerAdded) {
            listView.removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void initListeners()
    {
    	// This delete listener sits only on the first adapter; showStoredHistory installs an
    	// equivalent one on every adapter it builds.
    	adapter.setDeleteListener(new HistoryAdapter.HistoryDeleteListener() {
        @Override
        public void onDelete(int position, List<SearchRequest> items) {
          // Deletes the row from storage and from the adapter's own list, then detaches the footer
          // once the last row is gone.
          SearchRequest item = items.get(position);
          history.deleteSearchHistory(item);
          items.remove(position);
          adapter.notifyDataSetChanged();
          if (adapter.getItems().size() == 0) {
              listView.removeFooterView(footerView);
              footerAdded = false;
          }
        }
      });
    	
        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
            {
            	// The footer is itself a list row, so its click arrives here and is told apart by
            	// view identity. Clearing storage for the type and the adapter's list together
            	// keeps the two in step.
            	if(view == footerView) {
            		history.clearSearchHistoryByType(getSearchType());
            		adapter.getItems().clear();
            		adapter.notifyDataSetChanged();
            		listView.removeFooterView(footerView);
            		footerAdded = false;
                } else {
                    // There are no header rows, so position indexes the adapter's items directly;
                    // the footer comes after them.
                    SearchRequest request = null;
                    // A suggestion row is stored as a new entry. A stored row gets the current
                    // time and this type, and its date is refreshed through updateSearchDate.
                    if(adapter.isEditMode()) {
                        request = adapter.getItems().get(position);
                        history.addSearchHistory(request);
                    } else {
                        request = adapter.getItems().get(position);
                        request.timestamp = System.currentTimeMillis();
                        request.searchType = getSearchType();
                        history.updateSearchDate(request);
                    }
                    searchView.setInputText(request.keyword);
                    searchView.hideSoftKeyboard();
                    // onItemSelected dismisses first, which reloads the history including the
                    // write just made, and then calls the listener.
                    onItemSelected(request);
                }
            }
        });

        searchView.setSearchListener(new SearchView.OnSearchListener()
        {
            @Override
            public void onSearch(String str)
            {
                // Null or whitespace-only input shows a prompt toast and records nothing.
                if (str == null || str.trim().length() == 0) {
                    ToastHelper.showToast(SkinHelper.lookupString("search_Please_enter_a_key"));
                    return;
                }
                // Input that fails InputValidator's length check shows a toast. Only valid input
                // is trimmed, stored with the current time and type, and passed on.
                boolean valid = InputValidator.isValidLength(str);
                if(!valid) {
                    ToastHelper.showToast(SkinHelper.lookupString("mymusic_The_length_of_name_is_too_long"));
                }else {
                    searchView.hideSoftKeyboard();
                    SearchRequest request = new SearchRequest();
                    request.keyword = str.trim();
                    request.timestamp = System.currentTimeMillis();
                    request.searchType = getSearchType();
                    history.addSearchHistory(request);
                    onItemSelected(request);
                }
            }
        });

        searchView.setCancelListener(new SearchView.OnCancelListener()
        {
            @Override
            public void onCancel()
            {
                searchView.hideSoftKeyboard();
                dismiss();
            }
        });
    }
    
    public void applyTheme() {
        applyHeaderTheme();
    }
    
    private void applyHeaderTheme() {
        RelativeLayout header = (RelativeLayout)contentView.findViewById(R.id.vheader);
        header.setBackgroundResource(R.drawable.icon_mymusic_top_bg);
        
        contentView.setBackgroundColor(ThemeColors.contentBackgroundColor);
    }


    public String getInputText()
    {
        if(searchView == null)
            return "";
        else
            return searchView.getInputText();
    }

    /**
     * Centres the popup on the window that holds v, with zero offsets. Each showing opens the
     * keyboard and starts with an empty search box.
     */
    public void showAt(View v) {
        showAtLocation(v, Gravity.CENTER, 0, 0);
        searchView.showSoftKeyboard();
        searchView.setInputText("");
    }

    @Override
    public void dismiss() {
        // A fresh history adapter replaces any suggestion adapter.
        showStoredHistory();
        // After closing, isShowing() is false, so any suggestion message that arrives later is
        // ignored by the handler.
        super.dismiss();
    }

    /**
     * A null result from storage leaves the current adapter in place. An empty result detaches the
     * footer; otherwise the footer is attached only if it is not already.
     */
    private void showStoredHistory() {
        List<SearchRequest> items = history.querySearchHistory(getSearchType());
        if (items != null) {
            adapter = new HistoryAdapter(context, items, false);
            listView.setAdapter(adapter);
            if (adapter.getItems().size() == 0) {
                listView.removeFooterView(footerView);
                footerAdded = false;
            } else if (!footerAdded){
                listView.addFooterView(footerView);
                footerAdded = true;
            }
            // Listeners belong to the adapter rather than the list, so each new adapter needs its
            // own delete listener.
            adapter.setDeleteListener(new HistoryAdapter.HistoryDeleteListener() {
                @Override
                public void onDelete(int position, List<SearchRequest> items) {
                    SearchRequest item = items.get(position);
                    SearchHistoryPopup.this.history.deleteSearchHistory(item);
                    items.remove(position);
                    adapter.notifyDataSetChanged();
                    if (adapter.getItems().size() == 0) {
                        listView.removeFooterView(footerView);
                        footerAdded = false;
                    }
                }
            });
        }
    }

    /**
     * Dismissing before notifying means the listener sees the popup closed and the history already
     * reloaded.
     */
    private void onItemSelected(SearchRequest request) {
        this.dismiss();
        if(listener != null)
            listener.onItemSelected(request);
    }

    public void setOnHistoryItemSelectedListener(final OnHistoryItemSelectedListener listener) {
        this.listener = listener;
    }

    public void onSkinChanged() {
    }

    public interface OnHistoryItemSelectedListener {
        public void onItemSelected(SearchRequest item);
    }

    public void setHint(String hint) {
        searchView.setEditTextHinterStr(hint);
    }

    public void setLastSearchText(String text) {
        searchView.setLastSearchText(text);
    }

    /**
     * Observer callback. Only SkinInstaller.SkinMessage data is acted on; other notifications are
     * ignored.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof SkinInstaller.SkinMessage) {
            onSkinChanged();
        }
    }

}
