/*
 * Shows the Qobuz genre list with an "all genres" header row and a confirm button, and lets the
 * user check or uncheck genres to build a filter. On resume, loadGenres takes the saved selection,
 * and requestGenres then fetches the full genre list and merges the saved check marks into it.
 * Clicks on the header or on a row are sent as messages to the handler, which changes the bChecked
 * flags in items and keeps the header icon and allChecked in step. On confirm, the selection goes
 * to the favorites or purchases static list, or to the local store for other source types. An
 * ObservableMessage is then published and the activity closes.
 */
package com.galsaza.view.pagesmsccontent.qobuz.genres;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzApi;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.adapter.qobuz.GenresAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.model.qobuz.observable.QobuzObservable;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.options.favorites.FragQobuzFavorites;
import com.galsaza.view.pagesmsccontent.qobuz.options.purchases.FragQobuzPurchases;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragMainGenres extends FragQobuzBase {

    /**
     * 1 selects favorites and 2 selects purchases, and any other value uses the local store; it
     * picks where the list is read from and written to, and which message type is published.
     * onResume reads it, so it must be set before the fragment resumes.
     */
    private int sourceType = 0;
    private ListView genresList = null;
    private TextView confirmButton = null;
    private Resources resources = null;
    private GenresAdapter adapter = null;
    private RelativeLayout noneLayout = null;
    private RelativeLayout headerLayout = null;
    private View headerView = null;
    private ImageView checkIcon = null;
    private TextView headerText = null;

    /**
     * For source types 1 and 2, loadGenres makes this the very list object held in the static
     * genres field, so toggles change that list directly; once mergeGenres runs, it holds the
     * server's list.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    /**
     * Mirrors the header check icon; the header click flips it before the handler applies it to
     * every item.
     */
    private boolean allChecked = false;

    public void setSourceType(int type) {
        sourceType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused when onCreateView is called
        // again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_main_genres, null);

            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved selection is loaded first so that mergeGenres can copy its check marks onto
        // the fetched list.
        loadGenres();
        requestGenres();
    }

    // 加载已保存的类别数据，无记录时视为全选
    private void loadGenres() {
        allChecked = false;

        if (sourceType == 1) {
            items = FragQobuzFavorites.genres;
        } else if (sourceType == 2) {
            items = FragQobuzPurchases.genres;
        } else {
            items = QobuzLocalStore.getInstance().getGenres();
        }

        if (items != null) {
            // When only some genres are checked, the header is cleared; when all or none are
            // checked, it counts as "all genres".
            if (isPartiallyChecked()) {
                allChecked = false;
                checkIcon.setVisibility(View.INVISIBLE);
            } else {
                allChecked = true;
                checkIcon.setVisibility(View.VISIBLE);

                // 收藏和购买页面需要选上所有的genre
                if (sourceType == 2 || sourceType == 1) {
                    // For favorites and purchases, the "all" state is made concrete so that a list
                    // with nothing checked ends up fully checked.
                    checkAllGenres();
                }
            }

            refreshAdapter();
        } else {
            // With no saved list there is nothing to mark, so the header alone shows the "all"
            // state.
            allChecked = true;
            checkIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        genresList = (ListView)cview.findViewById(R.id.vlist);
        confirmButton = (TextView)cview.findViewById(R.id.vconfirm);

        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_genres_header, null);
        noneLayout = (RelativeLayout)headerView.findViewById(R.id.vnonelayout);
        headerLayout = (RelativeLayout)headerView.findViewById(R.id.vheaderlayout);
        headerText = (TextView)headerView.findViewById(R.id.vtxt1);
        checkIcon = (ImageView)headerView.findViewById(R.id.vicon);
        headerText.setText(SkinHelper.lookupString("qobuz_All_Genres").toUpperCase());
        // The header row is added before setAdapter is called.
        genresList.addHeaderView(headerView);

        confirmButton.setText(SkinHelper.lookupString("qobuz_Confirm"));
        adapter = new GenresAdapter(getActivity());
        genresList.setAdapter(adapter);

        initPageView(cview);
    }

    @Override
    public void bindSlots() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });

        noneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without saving or publishing anything, so the stored selection
                // stays as it was.
                getActivity().finish();
            }
        });

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allChecked is flipped here, on click, and the handler then applies the new value
                // to every item.
                allChecked = !allChecked;
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "All_Genres");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        adapter.setListener(new GenresAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "Other_Genre");
                // pos is used directly as an index into items when the handler receives the
                // message.
                bundle.putInt("Curr_Index", pos);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
        confirmButton.setBackgroundColor(ThemeColors.accentColor);
    }

    /**
     * Hands over the current selection and then lets sendResult publish it and close the screen.
     * For the main page, an empty list causes an early return, so nothing is published and the
     * screen stays open.
     */
    private void confirmSelection() {
        ObservableMessage msg = null;
        if (sourceType == 1) {
            msg = new ObservableMessage(MessageType.Type_Favorites_Filter_Genres);
            // This static field is what FragFavoriteAlbums reads to filter the list, so it is set
            // before the message is published.
            FragQobuzFavorites.genres = items;
        } else if (sourceType == 2) {
            msg = new ObservableMessage(MessageType.Type_Purchases_Filter_Genres);
            FragQobuzPurchases.genres = items;
        } else {
            msg = new ObservableMessage(MessageType.Type_MainPage_Filter_Genres);
            if (items == null || items.size() <= 0) {
                return;
            }

            // 至少要选择一次，否则就是全选
            int count = 0;
            for (int index = 0; index < items.size(); index++) {
                if(((GenresItem)items.get(index)).bChecked) {
                    count++;
                }
            }
            if(count <= 0){
                checkAllGenres();
            }

            QobuzLocalStore.getInstance().saveGenres(items);

        }

        sendResult(msg);
    }

    private void sendResult(final ObservableMessage notice) {
        // Publishing and finishing are deferred by 100 ms and run on the handler's thread.
        // Observers are notified before the activity finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                QobuzObservable.getInstance().publish(notice);
                getActivity().finish();
            }
        }, 100);
    }

    // Loads genres list.
    private void requestGenres() {
        QobuzApi.searchAllGenres(new QobuzApi.ListCallback() {
            @Override
            public void onSuccess(List<QobuzBaseItem> viewData) {
                // A null or empty response keeps the current list, but the adapter is still
                // refreshed.
                if (viewData != null && viewData.size() > 0) {
                    mergeGenres(viewData);
                }

                refreshAdapter();
            }

            // Errors are ignored, and the locally loaded list stays on screen.
            @Override
            public void onError(Throwable error, int errorCode) {

            }
        });
    }

    /**
     * The server list replaces items, and each entry takes bChecked from the local entry with an
     * equal id. For example, if local is {5 checked, 9 unchecked} and the server returns {5, 9,
     * 12}, then 5 and 9 keep their states and 12 keeps whatever flag it arrived with. Local genres
     * that the server does not return are dropped. Every element is cast to GenresItem.
     */
    private void mergeGenres(List<QobuzBaseItem> viewData) {
        if (viewData != null && viewData.size() > 0) {
            if (items != null && items.size() > 0) {
                for (int i = 0; i < viewData.size(); ++i) {
                    GenresItem genresItem = (GenresItem)viewData.get(i);

                    for (int j = 0; j < items.size(); ++j) {
                        GenresItem localGenresItem = (GenresItem)items.get(j);

                        if (genresItem.id.equals(localGenresItem.id)) {
                            genresItem.bChecked = localGenresItem.bChecked;
                            viewData.set(i, genresItem);
                            break;
                        }
                    }
                }

                items = viewData;
            } else {
                items = viewData;
            }
        }
    }

    private void refreshAdapter() {
        // The adapter is updated inside a runnable posted to the handler, because the API callback
        // may call this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void checkAllGenres() {
        // Null or empty lists are left as they are.
        if (items != null && items.size() > 0) {
            for (int index = 0; index < items.size(); index++) {
                GenresItem item = (GenresItem)items.get(index);
                item.bChecked = true;
                items.set(index, item);
            }
        }
    }

    /**
     * Returns true only when some genres, but not all of them, are unchecked. For example, with 5
     * items, 2 unchecked gives true, while 0 or 5 unchecked gives false. Null or empty lists give
     * false.
     */
    private boolean isPartiallyChecked() {
        boolean isChecked = false;
        if (items != null && items.size() > 0) {
            int count = items.size();
            int unCheckCount = 0;
            for (int index = 0; index < count; index++) {
                GenresItem item = (GenresItem)items.get(index);
                if (!item.bChecked) {
                    unCheckCount++;
                }
            }

            if (unCheckCount == 0 || unCheckCount >= count) {
                isChecked = false;
            } else {
                isChecked = true;
            }
        }

        return isChecked;
    }

    /**
     * Created when the fragment is constructed, so it runs messages and runnables on that thread's
     * looper; the "Key" string in each message chooses the branch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle dataBundle = msg.getData();
            String tag = dataBundle.getString("Key");
            if (tag.equals("All_Genres")) {
                // With an empty list, neither the items nor the header icon change, even though
                // allChecked has already been flipped.
                if (items != null && items.size() > 0) {
                    int count = items.size();
                    for (int index = 0; index < count; index++) {
                        QobuzBaseItem item = items.get(index);
                        if (item instanceof GenresItem) {
                            GenresItem genresItem = (GenresItem)item;
                            if (allChecked) {
                                checkIcon.setVisibility(View.VISIBLE);
                                genresItem.bChecked = true;
                            } else {
                                checkIcon.setVisibility(View.INVISIBLE);
                                genresItem.bChecked = false;
                            }
                            items.set(index, genresItem);
                        }
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            } else if (tag.equals("Other_Genre")) {
                int i = dataBundle.getInt("Curr_Index");
                if (items != null && items.size() > 0) {
                    GenresItem genresItem = (GenresItem)items.get(i);
                    genresItem.bChecked = !genresItem.bChecked;
                    items.set(i, genresItem);

                    // Unchecking the last checked genre makes the unchecked count equal the size,
                    // so this returns false and the header switches to "all".
                    if (isPartiallyChecked()) {
                        allChecked = false;
                        checkIcon.setVisibility(View.INVISIBLE);
                    } else {
                        allChecked = true;
                        checkIcon.setVisibility(View.VISIBLE);
                    }

                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

}
