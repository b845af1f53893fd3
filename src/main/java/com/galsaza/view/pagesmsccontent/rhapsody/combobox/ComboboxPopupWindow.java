/*
 * Builds a focusable drop-down popup that holds a pull-to-refresh list whose rows come from a
 * ComboboxAdapter. The constructor sets size, style and animation, inflates the layout, finds the
 * list and gives it the adapter, attaches the tap forwarder, and then installs the content view.
 * Items and the highlighted index pass straight through to the adapter. Row taps go to whichever
 * listener was last set.
 */
package com.galsaza.view.pagesmsccontent.rhapsody.combobox;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;

import java.util.List;

/**
 * 带滚动条的Combox
 */
public class ComboboxPopupWindow extends PopupWindow
{

    private Context context = null;
    private View contentView = null;
    private AdapterView.OnItemClickListener itemClickListener = null;

    private PTRListView listView = null;
    private ComboboxAdapter adapter = null;
    private RelativeLayout listLayout = null;

    private List<String> items = null;

    public ComboboxPopupWindow(Context context, int width, int height) {
        super(context, null, R.style.CustomDialog);
        this.context = context;
        setWidth(width);
        setHeight(height);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setOutsideTouchable(false);
        setAnimationStyle(R.style.pull_down_menu_style);

        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.dlg_commbox_item, null);
        // initListView must run before bindListeners, because bindListeners attaches to the list
        // view that initListView looks up.
        initListView();

        bindListeners();
        setContentView(contentView);
    }

    private void initListView() {
        listView = (PTRListView) contentView.findViewById(R.id.vcombox_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        adapter = new ComboboxAdapter(context);
        listView.setAdapter(adapter);

        listLayout = (RelativeLayout) contentView.findViewById(R.id.vcombox_list_layout);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so setItemClickListener may be called before
                // or after the popup is shown. With none set, taps do nothing.
                if (ComboboxPopupWindow.this.itemClickListener != null) {
                    ComboboxPopupWindow.this.itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
    }

    public void setItemClickListener(AdapterView.OnItemClickListener l) {
        itemClickListener = l;
    }

    public void setItems(List<String> list) {
        // The same list reference is kept here and stored by the adapter. Later edits to that list
        // show only after the adapter is told of a change, for example by calling setItems again.
        this.items = list;
        adapter.setItems(this.items);
    }

    public void setSelectedIndex(int index) {
        // No row matches -1 or an index outside the list, so either value highlights nothing.
        adapter.setSelectedIndex(index);
    }
}
