/*
 * Shows a pull-to-refresh list of the entries under a Deezer playlist container, and turns a tap
 * on an entry into either a create-playlist request or an add-to-playlist request. A caller hands
 * in the container through setPlaylist. onResume fetches it through DeezerAuth.fetchEntry, and
 * onPlaylistLoaded puts the first child's items into PlaylistItemAdapter. A tap then goes through
 * the listener set in bindSlots to addTrackToPlaylist. An item whose id contains "new" goes to
 * CreatePlaylistCallback, which opens a name dialog and then sends a request handled by
 * AddToPlaylistCallback; any other item goes straight to AddToPlaylistCallback, whose success
 * shows a toast and navigates back. The playlist field is shared by all these steps and is
 * replaced by each loaded result.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.deezer.DeezerAuth;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.deezer.AdapterListeners;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerParam;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.InputDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.net.URLEncoder;
import java.util.List;

/**
 * 详情页面, 显示歌曲加入Playlist的列表
 */
public class FragDeezerAddToPlaylist extends FragDeezerBase {

    /** header显示 */
    View headerView;

    /** title显示 */
    private TextView titleView;

    /** back按钮 */
    private Button backButton;

    /** more按钮 */
    private Button moreButton;


    /** selected playlist DeezerEntry */
    private DeezerEntry playlist = null;


    /** listview item adapter */
    PlaylistItemAdapter adapter = null;

    /*
     *@descriptions 设置playlist (非空时), 在onResume时再去加载
     */
    public void setPlaylist(DeezerEntry playlist) {
        // A null argument leaves any earlier entry in place; nothing is fetched here, since
        // onResume does the loading.
        if (playlist != null) {
            this.playlist = playlist;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across view re-creation, so inflating, looking up views and binding
        // listeners happen only on the first call; later calls return the same tree.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    /*
    *@description 为View对象赋值显示属性
    */
    @Override
    public void initView() {
        headerView = (View) cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Add_to_Playlist").toUpperCase());

        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // The more button is hidden on this page, although bindSlots still gives it the shared
        // listener that opens search.
        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);

        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDividerHeight(0);
        adapter = new PlaylistItemAdapter();
        listView.setAdapter(adapter);
    }

    /*
    *@description 设置赋值后的View对象事件
    */
    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        // The adapter passes the tapped position with its whole item list; the playlist field is
        // read when the tap happens, not when this listener is bound.
        adapter.setClickListener(new AdapterListeners.ItemClickListener<DeezerParam>() {

            @Override
            public void onItemClick(int itemIndex, List<DeezerParam> items) {
                DeezerParam track = items.get(itemIndex);
                if (track != null) {
                    addTrackToPlaylist(track, playlist);
                }
            }
        });
    }

    private void addTrackToPlaylist(DeezerParam track, DeezerEntry playlist) {
        if (track != null && playlist != null) {
            // Ids are matched case-insensitively by substring, so "NEW" or "new_list" both take
            // the create path. Both paths send the item id as the p query parameter on the current
            // playlist url, e.g. url u and id 42 give "u?p=42".
            if (track.id.toLowerCase().contains("new")) {
                String userPlaylistUrl = String.format("%s?p=%s", playlist.url, track.id);
                DeezerAuth.fetchEntry(userPlaylistUrl, new CreatePlaylistCallback(userPlaylistUrl));
            } else {
                String userPlaylistUrl = String.format("%s?p=%s", playlist.url, track.id);
                DeezerAuth.fetchEntry(userPlaylistUrl, new AddToPlaylistCallback(userPlaylistUrl));
            }
        }
    }

    /*
    *@description 显示创建Playlist的Dialog
    */
    private void showCreatePlaylistDialog(final DeezerEntry chosenPlaylist) {
        // Callbacks may arrive after the fragment has left its activity, so a missing activity
        // drops the dialog instead of building it without a context.
        if (chosenPlaylist == null || getActivity() == null) {
            return;
        }
        final InputDialog2 dialog = new InputDialog2(getActivity(), R.style.CustomDialog);
        dialog.setClearText(false);

        dialog.setTitleText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Create_New_Playlist"));
        dialog.setMessageText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Please_enter_a_name"));
        dialog.setCancelButton(SkinHelper.lookupString("deezer_Cancel"), ThemeColors.buttonTextColor);
        dialog.setConfirmButton(SkinHelper.lookupString("deezer_Create"), ThemeColors.buttonTextColor);
        dialog.setClearText(false);

        // Hiding the keyboard on every dismissal, including back or outside taps, keeps it from
        // staying up after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                hideKeyboard(dialog.editText);
            }
        });

        dialog.setOnButtonListener(new InputDialog2.CreatePlaylistListener() {

            @Override
            public void onConfirm(String playlistName) {
                hideKeyboard(dialog.editText);
                dialog.dismiss();

                // The confirm button is enabled for any non-empty text, so a name made only of
                // spaces reaches this point; the trim check rejects it with a toast instead of
                // sending it.
                if (StringUtils.isBlank(playlistName.trim())) {
                    Toast.makeText(getActivity(), SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Name_can_t_be_blank"), Toast.LENGTH_SHORT)
                    .show();
                } else {
                    // The name is form-encoded, e.g. "My Mix" becomes "My+Mix" and the url becomes
                    // "<chosen url>?name=My+Mix". The base is the entry returned by the create
                    // request, not the loaded playlist.
                    String userPlaylistUrl = String.format("%s?name=%s", chosenPlaylist.url, URLEncoder.encode(playlistName).trim());
                    DeezerAuth.fetchEntry(userPlaylistUrl, new AddToPlaylistCallback(userPlaylistUrl));
                }
            }

            @Override
            public void onCancel() {
                hideKeyboard(dialog.editText);
                dialog.dismiss();
            }
        });

        dialog.setOnInputChangeListener(new InputDialog2.InputChangeListener() {

            @Override
            public void onTextChanged(CharSequence s, Button sureButton) {
                // The button state depends only on length: empty text greys out and disables it,
                // while any character, whitespace included, turns it blue and enables it.
                if (s.length() > 0) {
                    sureButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
                    sureButton.setEnabled(true);
                } else {
                    sureButton.setTextColor(WAApplication.instance.getResources().getColor(R.color.gray_light));
                    sureButton.setEnabled(false);
                }
            }
        });
        dialog.show();
    }

    /*
    *@description 隐藏键盘
    */
    protected void hideKeyboard(EditText editText) {
        // Needs the fragment to be attached, because the input service is looked up through
        // getActivity().
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /*
    *@description 对相关公用对象赋值
    */
    @Override
    public void initUtils() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads while a playlist is set; without one, the page is left as it is.
        if (playlist != null) {
            // One callback instance is reused across resumes, so its retry count carries over
            // until a non-null result resets it.
            if (loadCallback == null) {
                loadCallback = new PlaylistLoadCallback();
            }

            showLoadingWithDelay(SkinHelper.getLocalizedString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
            // fetchEntry both returns an entry directly and reports through loadCallback. The
            // direct value is shown at once, and passing true keeps the loading indicator up when
            // that value is empty, so the callback result can still close it.
            DeezerEntry userPlaylist = DeezerAuth.fetchEntry(playlist.url, loadCallback);
            onPlaylistLoaded(userPlaylist, true);
        }
    }

    /*
    *@description 加载playlist回调, 失败时最多重试3次
    */
    PlaylistLoadCallback loadCallback = null;
    /**
     * On error it refetches the playlist field's current url. Errors one to three each trigger a
     * refetch, and the fourth logs and calls loadDeezerUser(null), so at most four attempts are
     * made.
     */
    class PlaylistLoadCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private int retryCount = 0;

        @Override
        public void onResult(DeezerEntry result) {
            // A null result neither retries nor closes the loading indicator; only onError leads
            // to a retry.
            if (result != null) {
                retryCount = 0;
                onPlaylistLoaded(result, false);
            }
        }

        @Override
        public void onError(Throwable e) {
            retryCount++;
            if (retryCount <= 3) {
                DeezerAuth.fetchEntry(playlist.url, this);
            } else {
                AppLog.logger.log("MUZO-UI", "FragDeezerAddToPlaylist中获取insertAction失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    /*
    *@description 结束加载动画/对playlist赋值(加载所有playlist及歌曲)
    */
    private void onPlaylistLoaded(final DeezerEntry result, boolean cancelLoadingOnFailure) {
        // The entries are expected under the result's first child; a null or empty tree at any
        // level counts as a failed load.
        if (result != null && result.children != null && result.children.items != null && result.children.items.size() != 0) {
            WAApplication.instance.showLoading(getActivity(), false, null);  //结束加载动画
            DeezerEntry playlists = result.children.items.get(0);
            // The indicator is already closed here, so a first child without items ends loading
            // but changes neither the playlist field nor the adapter.
            if (playlists.items != null && playlists.items.size() != 0) {
                // From now on, retries, later resumes and add or create requests build their urls
                // from this result, not from the entry given to setPlaylist.
                this.playlist = result;
                adapter.setItems(playlists.items);   //读取歌曲列表,实际上为赋值Items
            }
        } else {
            // On the callback path a failed load still closes the indicator; on the direct path
            // from onResume it stays up to wait for the callback.
            if (!cancelLoadingOnFailure) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }
    }

    /*
    *@description 创建Playlist回调
    */
    class CreatePlaylistCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private String playlistUrl = null;
        /**
         * Same retry rule as PlaylistLoadCallback, but it refetches its own stored url. A blank
         * url skips the refetch yet still counts the error.
         */
        private int retryCount = 0;

        public CreatePlaylistCallback(String url) {
            playlistUrl = url;
        }

        @Override
        public void onResult(DeezerEntry result) {
            if (result != null) {
                retryCount = 0;
                // The returned entry becomes the base url for the naming request sent from the
                // dialog.
                showCreatePlaylistDialog(result);
            }
        }

        @Override
        public void onError(Throwable e) {
            retryCount++;
            if (retryCount <= 3) {
                if (!StringUtils.isBlank(playlistUrl)) {
                    DeezerAuth.fetchEntry(playlistUrl, this);
                }

            } else {
                AppLog.logger.log("MUZO-UI", "FragDeezerAddToPlaylist中createNewPlaylist失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    /*
    *@description 加入Playlist回调
    */
    class AddToPlaylistCallback implements DeezerAuth.Callback2<DeezerEntry> {

        private String playlistUrl = null;
        private int retryCount = 0;

        public AddToPlaylistCallback(String url) {
            playlistUrl = url;
        }

        @Override
        public void onResult(DeezerEntry result) {
            if (result != null) {
                retryCount = 0;
                // The message carried by the result is shown as the confirmation before the page
                // closes.
                WAApplication.instance.showToast(getActivity(), true, result.message);
                FragmentNavigator.goBack(getActivity());
            }
        }

        @Override
        public void onError(Throwable e) {
            retryCount++;
            // Up to three refetches of the same url; after the fourth error it logs and falls back
            // to loadDeezerUser(null).
            if (retryCount <= 3) {
                if (!StringUtils.isBlank(playlistUrl)) {
                    DeezerAuth.fetchEntry(playlistUrl, this);
                }

            } else {
                AppLog.logger.log("MUZO-UI", "FragDeezerAddToPlaylist中AddToPlaylistList失败超过3次");
                loadDeezerUser(null);
            }
        }
    }

    /**
     * One listener serves both header buttons and tells them apart by comparing the clicked view
     * with each field.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragmentNavigator.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch fragment = new FragDeezerSearch();
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }

    };

    class PlaylistItemAdapter extends AdapterListeners {

        private List<DeezerParam> items = null;

        public PlaylistItemAdapter() {
            super();
        }

        public void setItems(List<DeezerParam> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list, as before the first successful load, shows no rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return fixed values; taps hand the data to itemClickListener
            // as position plus list instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (vi == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                vi = inflater.inflate(R.layout.add_to_playlist_item, null);
                //锁定标题对象
                TextView tv = (TextView) vi.findViewById(R.id.title);
                // The title TextView is stored as the row's tag, so recycled rows reuse it without
                // another findViewById.
                vi.setTag(tv);
            }
            TextView text = (TextView) vi.getTag();
            // Only the first row is centred horizontally. Because rows are recycled, gravity is
            // set in both branches on every bind so a reused first row loses its centring.
            if (position == 0) {
                text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            } else {
                text.setGravity(Gravity.CENTER_VERTICAL);
            }
            text.setText(items.get(position).title);
            text.setTextColor(ThemeColors.itemTextColor);
            //监听列表项事件(实际上是把列表的点击事件传递给ItemClickListener)
            vi.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A new listener is set on each bind so it captures this row's position; taps
                    // are ignored while no listener has been set through setClickListener.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, items);
                    }
                }
            });
            vi.setBackgroundResource(R.drawable.select_playing_item_bg);
            return vi;
        }
    }
}
