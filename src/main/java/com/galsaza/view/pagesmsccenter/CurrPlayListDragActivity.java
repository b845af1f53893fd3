/*
 * Shows the selected device's current play queue as a drag-sortable list. From the list a track
 * can be played, reordered locally, removed one at a time, or the whole queue cleared. Each resume
 * posts refreshView, which reads the device's play medium and then does one of three things: shows
 * a Spotify title header, shows an empty state, or calls loadPlayQueue to fetch the tracks.
 * Network callbacks post their results to the shared handler, which rebuilds the adapter over the
 * playList field and restores the scroll position. Queue-changed notifications from
 * MenuSlideManager reload the queue for the matching device; the observer is registered in
 * onCreate and removed in onDestroy.
 */
package com.galsaza.view.pagesmsccenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.dslv.DragSortListView;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaService;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.utils.AlbumRepository;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.WifiInfoUtils;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.header.HeaderPageView;
import com.galsaza.view.header.PageViewInitializer;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;

/**
 * Implements Observer so MenuSlideManager can push menu and queue messages into update; the
 * PageViewInitializer side only delegates header setup to HeaderPageView.
 */
public class CurrPlayListDragActivity extends Activity implements
        PageViewInitializer, Observer {
    /**
     * Shown when the medium is not a song list or the loaded queue is empty, and hidden while a
     * queue loads or once it has tracks.
     */
    private TextView emptyText = null;
    /**
     * Cached in initViews and used for colors in the clear dialog and in row binding.
     */
    private Resources resources = null;

    /**
     * Created as a field while the activity is built on the main thread, so every runnable posted
     * to it, including those from network callbacks, runs there. Message 1 is sent by the edit
     * button after it flips editMode; handling it swaps the button label and turns dragging on or
     * off to match.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 1) {
                if (editMode) {
                    editButton.setText(SkinHelper.lookupString(("devicelist_Confirm")));
                    // Dragging starts off in initViews, so rows only move after the first tap on
                    // Edit.
                    listView.setDragEnabled(true);
                } else {
                    editButton.setText(SkinHelper.lookupString(("Edit")));
                    listView.setDragEnabled(false);
                }

            }
        }

    };

    private Button moreButton, backButton;
    private TextView titleText;
    private DragSortListView listView;
    RelativeLayout headerLayout;
    RelativeLayout header2Layout;
    RelativeLayout middleLayout;
    LinearLayout bottomLayout;
    TextView countText;
    ImageView modeIcon;
    Button clearButton;
    Button editButton;
    /**
     * Replaced by every createAdapter call; the notifyDataSetChanged calls elsewhere reach
     * whichever instance was made last, which is also the one attached to listView.
     */
    private BaseAdapter adapter = null;
    /**
     * The one list behind the adapter; loads, drops and deletes all change it in place, and each
     * change shown runs on the main thread, either in a list callback or in a runnable posted to
     * handler.
     */
    private List<AlbumInfo> playList = new ArrayList<AlbumInfo>();
    /**
     * Set only in the Spotify branch of refreshView; saveAsPreset uses it as the preset title and
     * as the prefix of the queue name.
     */
    private String currentTitle = "";
    /**
     * One-based index of the playing track, used only for row highlighting; 0 means no known
     * position.
     */
    private int playIndex = 0;
    /**
     * Toggled by the edit button; the handler turns it into the button label and whether dragging
     * is allowed.
     */
    private boolean editMode = false;
    /**
     * First visible row, saved before a new adapter replaces the old one and restored only when it
     * is still below the new list size.
     */
    private int scrollPosition = 0;
    /**
     * Null until the first refresh that finds a Spotify source; after that it refers to the header
     * last attached to listView.
     */
    private TextView spotifyHeader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_curr_playlist_drag);
        // Paired with deleteObserver in onDestroy, so the manager stops calling update once the
        // activity is gone.
        MenuSlideManager.getInstance().addObserver(this);

        // Views must be found before bindListeners, which dereferences the buttons and listView
        // looked up in initViews.
        initViews();
        bindListeners();
        initAll();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posting rather than calling runs refreshView after onResume has returned, on the
        // handler's thread; each resume therefore refetches the queue when the medium is a song
        // list.
        handler.post(refreshTask);
    }

    @Override
    protected void onDestroy() {
        MenuSlideManager.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    final Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            refreshView();
        }
    };

    public void refreshView() {
        // With no selected device none of the branches run and the screen keeps whatever it showed
        // before.
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        if (null != deviceItem) {
            DeviceInfoExt deviceExt = deviceItem.devInfoExt;
            // Both fields are upper-cased before comparing, so a medium of "spotify" or a track
            // source of "Spotify" selects this branch too.
            if (deviceExt.getDlnaPlayMedium().toUpperCase().equals("SPOTIFY")
                    || deviceExt.getDlnaTrackSource().toUpperCase().equals("SPOTIFY")) {

                if (AppConfig.hidePresetButton) {
                    moreButton.setVisibility(View.INVISIBLE);
                } else {
                    moreButton.setVisibility(View.VISIBLE);
                }
                if (header2Layout != null)
                    header2Layout.setVisibility(View.GONE);
                // In this branch the queue is not fetched: the second header row and vline2 are
                // hidden, and the clear and edit buttons are disabled.
                setButtonsEnabled(false);
                findViewById(R.id.vline2).setVisibility(View.GONE);
                // The same title is reused by saveAsPreset.
                currentTitle = deviceExt.albumInfo.title;
                TextView textView = new TextView(this);
                textView.setText(currentTitle);

                textView.setPadding(15, 15, 15, 15);
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                textView.setTextColor(ThemeColors.textColor);
                textView.setSingleLine();
                textView.setBackgroundResource(R.drawable.select_libg);
                // The size is read as a pixel dimension, so COMPLEX_UNIT_PX keeps it from being
                // scaled a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);

                Drawable drawable = WAApplication.instance.getResources()
                        .getDrawable(R.drawable.icon_current_playqueue_spotify);
                // setCompoundDrawables draws nothing without bounds, so the drawable's minimum
                // size is used as its bounds.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                textView.setCompoundDrawables(drawable, null, null, null);
                // The header from an earlier refresh is removed first, so repeated resumes
                // while on Spotify keep a single header.
                if (spotifyHeader != null) {
                    listView.removeHeaderView(spotifyHeader);
                }
                spotifyHeader = textView;
                listView.addHeaderView(textView);

                // The new adapter wraps the same playList object; this branch neither clears nor
                // reloads it.
                listView.setAdapter(createAdapter());
                return;
            }

            // Outside the Spotify branch the preset button is always hidden.
            moreButton.setVisibility(View.INVISIBLE);
            // The three song-list media are exact, case-sensitive matches; only QPLAY is compared
            // after upper-casing. The bitwise | evaluates all four comparisons.
            boolean isSongList = false;
            isSongList = isSongList | deviceExt.getDlnaPlayMedium().equals("SONGLIST-LOCAL");
            isSongList = isSongList | deviceExt.getDlnaPlayMedium().equals("SONGLIST-LOCAL_TF");
            isSongList = isSongList | deviceExt.getDlnaPlayMedium().equals("SONGLIST-NETWORK");
            isSongList = isSongList | deviceExt.getDlnaPlayMedium().toUpperCase().equals("QPLAY");

            if (isSongList) {
                emptyText.setVisibility(View.INVISIBLE);
                if (playList != null) {
                    playList.clear();
                }

                // Setting an adapter over the just-emptied list removes stale rows while the fetch
                // runs.
                listView.setAdapter(createAdapter());

                WAApplication.instance.showLoading(this, true,
                        SkinHelper.lookupString(("playview_Loading____")));
                // Reset before the fetch; the success path reads the first visible row again
                // before replacing the list.
                scrollPosition = 0;
                loadPlayQueue();
            } else {
                // Any other medium shows zero songs, hides the play-mode icon and leaves an empty
                // list.
                countText.setText("0 " + SkinHelper.lookupString(("mymusic__Song")));
                setButtonsEnabled(false);
                modeIcon.setVisibility(View.GONE);

                emptyText.setVisibility(View.VISIBLE);
                if (playList != null) {
                    playList.clear();
                }

                listView.setAdapter(createAdapter());
            }
        }
    }

    /**
     * 设置按钮的启用状态
     */
    private void setButtonsEnabled(boolean isEnabled) {
        if (clearButton != null)
            clearButton.setEnabled(isEnabled);
        if (editButton != null)
            editButton.setEnabled(isEnabled);
    }

    /**
     * Asks PlayQueueHelper to replace the local queue with the device's current one, then rebuilds
     * the list from the result. Both outcomes hide the loading indicator that refreshView showed,
     * and the rows are changed only inside runnables posted to handler.
     */
    private void loadPlayQueue() {
        PlayQueueHelper.replaceLocalQueueWithCurrent(false, new DlnaService.QueueCallback() {
            @Override
            public void onSuccess(final SourceCurrentQueueItem queueItem) {
                // Drops everything still queued on handler before posting this result, including a
                // pending refreshTask, an edit-mode message, or an earlier load's result.
                handler.removeCallbacksAndMessages(null);
                WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result and an empty track list end the same way: zero count,
                        // cleared list and disabled buttons.
                        if (queueItem == null) {
                            countText.setText("0 " + SkinHelper.lookupString(("mymusic__Song")));
                            if (null != playList) {
                                playList.clear();
                            }
                            adapter.notifyDataSetChanged();
                            setButtonsEnabled(false);
                        } else if (queueItem.tracksList.size() <= 0) {
                            countText.setText("0 " + SkinHelper.lookupString(("mymusic__Song")));
                            if (null != playList) {
                                playList.clear();
                            }
                            adapter.notifyDataSetChanged();
                            setButtonsEnabled(false);
                        } else {
                            // Only an all-digit LastPlayIndex is parsed; anything else leaves 0. A
                            // digit string too long for an int, such as "99999999999", makes
                            // parseInt throw, and the catch also falls back to 0.
                            try {
                                playIndex = 0;
                                if (StringUtils.isDigits(queueItem.LastPlayIndex)) {
                                    playIndex = Integer.parseInt(queueItem.LastPlayIndex);
                                }
                            } catch (Exception e) {
                                playIndex = 0;
                            }

                            if (playList != null) {
                                // Saved before clearing so that a reload keeps the user's place in
                                // the list.
                                scrollPosition = listView.getFirstVisiblePosition();
                                playList.clear();
                            } else {
                                playList = new ArrayList<AlbumInfo>();
                            }
                            // Tracks keep the order received, so list position i is queue position
                            // i + 1 in the one-based ranges that clearQueue and deleteItem send to
                            // removeQueueRange.
                            for (int i = 0; i < queueItem.tracksList.size(); i++) {
                                AlbumInfo item = queueItem.tracksList.get(i);
                                // Every track is tagged with the queue name; playItem and
                                // deleteItem later pass it to PlayQueueHelper.enqueue and
                                // test it for Spotify.
                                item.sourceType = queueItem.Name;
                                playList.add(item);
                            }

                            if (playList.size() <= 0) {
                                emptyText.setVisibility(View.VISIBLE);
                                setButtonsEnabled(false);
                            } else {
                                emptyText.setVisibility(View.GONE);
                                setButtonsEnabled(true);
                            }

                            // The plural key is used only above one track, so a one-track queue
                            // reads with the singular key.
                            if (playList.size() > 1) {
                                countText.setText(playList.size() + " " + SkinHelper.lookupString(("mymusic__Songs")));
                            } else {
                                countText.setText(playList.size() + " " + SkinHelper.lookupString(("mymusic__Song")));
                            }
                            listView.setAdapter(createAdapter());
                            // The returned index is only logged; row highlighting uses playIndex
                            // instead.
                            int itemPosition = findCurrentPosition();
                            AppLog.AppLogger.log("MUZO-UI", "selection: " + itemPosition);

                            // restore the scroll position
                            if (scrollPosition < playList.size()) {
                                listView.setSelection(scrollPosition);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable ex) {
                // Failure empties the list and disables the buttons, the same end state as an
                // empty queue.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != playList) {
                            playList.clear();
                        }
                        adapter.notifyDataSetChanged();
                        countText.setText("0 " + SkinHelper.lookupString(("mymusic__Song")));
                        setButtonsEnabled(false);
                    }
                });
                // Unlike the success path, the loading indicator is hidden here directly instead
                // of inside a posted runnable.
                WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
            }
        });
    }

    /**
     * Looks up every view and sets the fixed labels; it runs before bindListeners and before any
     * refresh, both of which dereference these fields.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();
        moreButton = (Button) findViewById(R.id.vmore);
        backButton = (Button) findViewById(R.id.vback);
        titleText = (TextView) findViewById(R.id.vtitle);
        emptyText = (TextView) findViewById(R.id.emtpy_textview);
        listView = (DragSortListView) findViewById(R.id.dslvList);

        // Hidden from the start; only the Spotify branch of refreshView can make it visible.
        moreButton.setVisibility(View.GONE);
        initPageView(findViewById(R.id.vparentview));

        moreButton.setBackgroundResource(R.drawable.select_icon_msc_preset);

        headerLayout = (RelativeLayout) findViewById(R.id.vheader);
        header2Layout = (RelativeLayout) findViewById(R.id.vheader2);
        bottomLayout = (LinearLayout) findViewById(R.id.relayout3);
        middleLayout = (RelativeLayout) findViewById(R.id.relayout2);

        countText = (TextView) findViewById(R.id.tv_num);
        modeIcon = (ImageView) findViewById(R.id.iv_mode);
        clearButton = (Button) findViewById(R.id.btn_clear);
        editButton = (Button) findViewById(R.id.btn_edit);

        clearButton.setText(SkinHelper.lookupString(("Clear")));
        editButton.setText(SkinHelper.lookupString(("Edit")));
        titleText.setText((SkinHelper.lookupString(("playview_Current"))).toUpperCase());
        emptyText.setText(SkinHelper.lookupString("playview_No_playlist_info_available"));
        // Drop and remove events come from DragSortListView, but drag starts disabled, so nothing
        // moves until edit mode is switched on.
        listView.setDropListener(onDrop);
        listView.setRemoveListener(onRemove);
        listView.setDragEnabled(false);

        // The play-mode icon is set here, once, when the screen is created.
        updatePlayModeIcon();
    }

    @Override
    public void initPageView(View view) {

        PageViewInitializer pageViewInitializer = new HeaderPageView();
        if (pageViewInitializer != null) {
            pageViewInitializer.initPageView(view);
        }
    }

    /**
     * Finds the first row whose title, album and artist all equal the now-playing track and stores
     * its one-based index in playIndex. TextUtils.equals treats two nulls as equal. When no row
     * matches, playIndex keeps its old value. Example: if the playing track sits at position 4
     * after a drop, playIndex becomes 5.
     */
    private void syncCurrentIndex() {
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        DeviceInfoExt extItem = deviceItem.devInfoExt;
        String curArtist = extItem.albumInfo.artist;
        String curAlbum = extItem.albumInfo.album;
        String curTitle = extItem.albumInfo.title;
        for (int i = 0; i < playList.size(); i++) {
            AlbumInfo info = playList.get(i);

            if (TextUtils.equals(curTitle, info.title) &&
                    TextUtils.equals(curAlbum, info.album) &&
                    TextUtils.equals(curArtist, info.artist)) {
                playIndex = i + 1;
                break;
            }
        }
    }

    /**
     * Maps the device's play mode to a skin drawable tinted with the theme's icon color. Mode 0
     * and any unlisted value use the loop-list icon, 1 uses the loop-single icon, and 2 and 3 both
     * use the shuffle icon. A missing skin drawable, or no selected device, leaves the background
     * unchanged.
     */
    private void updatePlayModeIcon() {
        if (WAApplication.instance.selectedDevice != null) {
            int mode = WAApplication.instance.selectedDevice.devInfoExt.getDlnaPlayMode();
            switch (mode) {
                case 0:
                    Drawable btn_0 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "audioplay_currlist_looplist");
                    if (btn_0 != null) {
                        Drawable btnDrawable0 = SkinHelper.tintDrawable(WAApplication.instance, btn_0, ThemeColors.iconTintColor);
                        modeIcon.setBackgroundDrawable(btnDrawable0);
                    }
                    break;
                case 1:
                    Drawable btn_1 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "audioplay_currlist_loopsingle");
                    if (btn_1 != null) {
                        Drawable btnDrawable1 = SkinHelper.tintDrawable(WAApplication.instance, btn_1, ThemeColors.iconTintColor);
                        modeIcon.setBackgroundDrawable(btnDrawable1);
                    }
                    break;
                case 2:
                    Drawable btn_2 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "audioplay_currlist_shuffle");
                    if (btn_2 != null) {
                        Drawable btnDrawable2 = SkinHelper.tintDrawable(WAApplication.instance, btn_2, ThemeColors.iconTintColor);
                        modeIcon.setBackgroundDrawable(btnDrawable2);
                    }
                    break;
                case 3:
                    Drawable btn_3 = SkinHelper.getDrawableByName(WAApplication.instance, 0, "audioplay_currlist_shuffle");
                    if (btn_3 != null) {
                        Drawable btnDrawable3 = SkinHelper.tintDrawable(WAApplication.instance, btn_3, ThemeColors.iconTintColor);
                        modeIcon.setBackgroundDrawable(btnDrawable3);
                    }
                    break;
                default:
                    Drawable btn_d = SkinHelper.getDrawableByName(WAApplication.instance, 0, "audioplay_currlist_looplist");
                    if (btn_d != null) {
                        Drawable btnDrawable4 = SkinHelper.tintDrawable(WAApplication.instance, btn_d, ThemeColors.iconTintColor);
                        modeIcon.setBackgroundDrawable(btnDrawable4);
                    }
                    break;
            }
        }
    }

    /**
     * Reorders only the local playList; this listener sends nothing to the device. For rows A, B,
     * C, D and drop(0, 2), removing A gives B, C, D, and inserting at 2 gives B, C, A, D.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                if (null != playList && playList.size() > 0) {

                    // The item is read before removal, and inserting at to after the removal
                    // leaves it at final index to.
                    AlbumInfo item = playList.get(from);
                    scrollPosition = listView.getFirstVisiblePosition();

                    playList.remove(from);
                    adapter.notifyDataSetChanged();
                    playList.add(to, item);

                    // A fresh adapter replaces the old one, so the saved first visible row is put
                    // back afterwards. syncCurrentIndex moves the highlight to wherever the
                    // playing track now sits.
                    listView.setAdapter(createAdapter());

                    syncCurrentIndex();

                    // restore the scroll position
                    if (scrollPosition < playList.size()) {
                        listView.setSelection(scrollPosition);
                    }
                }
            }
        }
    };

    /**
     * Removes queue positions 1 through the current size in one request; a 5-track list sends the
     * range 1 to 5. Success clears the local list, while failure only hides the loading indicator
     * and keeps the list.
     */
    private void clearQueue() {
        WAApplication.instance.showLoading(this, true, SkinHelper.lookupString(("playview_Loading____")));
        PlayQueueHelper.removeQueueRange(1, playList.size(), new ServiceCallback() {
            @Override
            public void onSuccess(Map response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
                        if (null != playList) {
                            playList.clear();
                        }
                        adapter.notifyDataSetChanged();
                        countText.setText("0 " + SkinHelper.lookupString(("mymusic__Song")));

                        // A successful clear closes the screen instead of showing an empty list.
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Throwable t) {
                WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
            }
        });
    }

    ConfirmDialog dialog;

    /**
     * Only a dialog that is still showing is dismissed before the new one replaces it; the field
     * always ends up pointing at the new dialog. Text, buttons and listener are all set after
     * show.
     */
    private void showClearDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        }
        dialog = new ConfirmDialog(CurrPlayListDragActivity.this, R.style.CustomDialog);
        dialog.show();
        dialog.setTitleText("");
        dialog.setDialogType(1);
        dialog.setMessage((SkinHelper.lookupString(("Clear_Queue"))));
        dialog.setMessageColor(resources.getColor(R.color.white));
        dialog.setCancelButton(SkinHelper.lookupString("content_Cancel"), resources.getColor(R.color.gray));
        dialog.setOptionButton((SkinHelper.lookupString(("Clear"))), resources.getColor(R.color.white));
        dialog.setCancelVisible(true);
        dialog.setCanceledOnTouchOutside(false);
        // Both buttons dismiss the dialog first; only the option button goes on to clearQueue.
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {

            @Override
            public void clickOption() {
                dialog.dismiss();
                clearQueue();
            }

            @Override
            public void clickCancel() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Wires the buttons and row taps; it runs after initViews because every listener target is
     * found there.
     */
    public void bindListeners() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Label and drag state follow through the handler's message 1, while
                // notifyDataSetChanged redraws the rows right away.
                editMode = !editMode;
                handler.sendEmptyMessage(1);

                adapter.notifyDataSetChanged();
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsPreset();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A row tap goes to playItem; while the Spotify header is attached, the ListView position
        // also counts that header row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playItem(position);
            }
        });
    }

    public void initAll() {
        onInitData();
    }

    private void onInitData() {
    }

    /**
     * Builds a preset from the current title, the now-playing album art and the whole playList.
     * Its queue name is the title followed by PresetModeItem.getLocalFormatTime(), and
     * PubPresetFuc receives the result. This is reached only through moreButton, which only the
     * Spotify branch of refreshView makes visible.
     */
    private void saveAsPreset() {
        // A non-null adapter means a list has been built at least once.
        if (adapter != null) {
            DeviceItem deviceItem = WAApplication.instance.selectedDevice;
            PresetModeItem item = new PresetModeItem();
            item.activity = this;
            item.parent = listView;
            item.search_id = 0;
            item.searchUrl = "";
            item.title = currentTitle;
            item.search_page = 0;
            item.page_count = 0;
            item.strImgUrl = deviceItem.devInfoExt.albumInfo.albumArtURI;
            item.albumlist = playList;
            item.queueName = currentTitle + PresetModeItem.getLocalFormatTime();
            item.sourceType = "SPOTIFY";
            item.isRadio = false;
            PubPresetFuc psFuc = new PubPresetFuc();
            psFuc.doPresetAlbumsNoBackup(item);
        }
    }

    /**
     * Rows whose sourceType contains "SPOTIFY" are ignored. Otherwise PlayQueueHelper.enqueue gets
     * the row's queue name and index, and the screen closes. An index at or past the size does
     * nothing.
     */
    private void playItem(int index) {
        if (playList.size() > index) {
            AlbumInfo item = playList.get(index);
            if (item.sourceType.contains("SPOTIFY")) {
                return;
            }
            PlayQueueHelper.enqueue(playList.get(index).sourceType, index);
            // finish is posted, so it runs after the click callback has returned.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    /**
     * Each call makes a new anonymous adapter over the shared playList and stores it in the
     * adapter field; callers then set it on listView. Row ids are positions, so they change when
     * rows move.
     */
    private BaseAdapter createAdapter() {
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return playList.size();
            }

            @Override
            public Object getItem(int position) {
                return playList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(CurrPlayListDragActivity.this).inflate(R.layout.item_curr_queue, null);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
                    holder.songNameView = (TextView) convertView.findViewById(R.id.vsong_name);
                    holder.singerNameView = (TextView) convertView.findViewById(R.id.vsinger_name);
                    holder.durationView = (TextView) convertView.findViewById(R.id.vduration);
                    holder.removeView = (ImageView) convertView.findViewById(R.id.click_remove);
                    holder.dragHandleView = (ImageView) convertView.findViewById(R.id.drag_handle);
                    holder.containerView = (RelativeLayout) convertView.findViewById(R.id.list_display_view_container);
                    holder.rootView = convertView;
                    // And we save the holder on the convertView for later.
                    convertView.setTag(holder);
                } else {
                    // We reuse the existing view, so we can get the holder.
                    holder = (ViewHolder) convertView.getTag();
                }
                // The remove icon and the skin style are applied again on every bind, not only
                // when the view is inflated.
                holder.removeView.setBackgroundResource(R.drawable.select_icon_search_del_history);
                ViewUtils.applyStyle((ViewGroup) convertView);
                final AlbumInfo info = playList.get(position);
                holder.songNameView.setText(info.title);
                holder.singerNameView.setText(info.artist + "-" + info.album);
                // Durations of 0 or 1 show blank. Other values are divided by 1000 before
                // formatting, so 215000 is formatted as 215 seconds.
                if (info.duration == 0 || info.duration == 1) {
                    holder.durationView.setText("");
                } else {
                    holder.durationView.setText(org.teleal.cling.model.ModelUtil.toTimeString(info.duration / 1000L));
                }

                DeviceItem deviceItem = WAApplication.instance.selectedDevice;
                if (deviceItem != null) {
                    DeviceInfoExt extItem = deviceItem.devInfoExt;
                    String curArtist = extItem.albumInfo.artist;
                    String curAlbum = extItem.albumInfo.album;
                    String curTitle = extItem.albumInfo.title;

                    int color = ThemeColors.highlightTextColor;
                    // Example: with playIndex 2 and four rows, only position 1 gets the highlight
                    // color and the rest are white. With playIndex 0, or a value above the list
                    // size, every row gets the highlight color.
                    if (playIndex > 0 && playIndex <= playList.size()) {
                        if (position == (playIndex - 1)) {
                            holder.songNameView.setTextColor(color);
                        } else {
                            color = resources.getColor(R.color.white);
                            holder.songNameView.setTextColor(color);
                        }
                    } else {
                        holder.songNameView.setTextColor(color);
                    }
                    // Album art loads through Glide as a bitmap, with memory caching on, the
                    // source image cached on disk, and the same drawable used as placeholder and
                    // error image.
                    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(R.drawable.global_images)
                            .setErrorResId(R.drawable.global_images)
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .build();
                    GlideMgtUtil.loadStringRes(getApplicationContext(), holder.iconView, info.albumArtURI, config, null);
                }

                return convertView;
            }
        };
        return adapter;
    }

    /**
     * Compares the device's current track URI with each row's playUri, both trimmed, and returns
     * the first matching index. It returns 0 when nothing matches, just as for a match on the
     * first row. For a REMOTE_LOCAL source, and when the phone's Wi-Fi IP is known, the URI's host
     * and port are first rewritten through AlbumRepository.rewriteHostPort.
     */
    public int findCurrentPosition() {
        int res = 0;
        String trackURI = WAApplication.instance.selectedDevice.devInfoExt.getDlnaTrackURI();

        if (WAApplication.instance.selectedDevice.devInfoExt.getDlnaTrackSource()
                .equals(org.teleal.cling.support.playqueue.callback.source.PlayQueueSources.REMOTE_LOCAL)) {
            String localIP = WifiInfoUtils.getIpAddress(WAApplication.instance);
            if (localIP != null)
                trackURI = AlbumRepository.rewriteHostPort(localIP, trackURI);
        }

        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).playUri.trim().equals(trackURI.trim())) {
                return i;
            }
        }

        return res;
    }

    /**
     * Asks the device to remove the single one-based position position + 1, then updates the local
     * list on success. If the removed row was the playing track, PlayQueueHelper.enqueue is first
     * called for the track after it, wrapping to the first track when the last row is removed.
     */
    private void deleteItem(final int position) {
        if (null != playList && playList.size() > 0) {
            WAApplication.instance.showLoading(this, true,
                    SkinHelper.lookupString(("playview_Please_wait")));
            // For position 0 the range sent is 1 to 1.
            PlayQueueHelper.removeQueueRange(position + 1, position + 1, new ServiceCallback() {
                @Override
                public void onSuccess(Map response) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);

                            // The list is checked again because this runnable runs later, by which
                            // time a reload may have emptied or replaced the list.
                            if (null == playList || playList.size() <= 0) {
                                return;
                            }

                            // A position at or past the size stops here, since playList.get below
                            // would throw and nothing in this runnable catches it.
                            if (position >= playList.size() || WAApplication.instance.selectedDevice == null ||
                                    WAApplication.instance.selectedDevice.devInfoExt == null) {
                                return;
                            }

                            // The device's now-playing track, compared below with the row being
                            // removed.
                            AlbumInfo nowPlayingItem = WAApplication.instance.selectedDevice.devInfoExt.albumInfo;

                            if (null == nowPlayingItem || null == playList || playList.size() <= 0) {
                                return;
                            }

                            if (position > playList.size()) {
                                return;
                            }

                            AlbumInfo selectedItem = playList.get(position);
                            if (null == selectedItem) {
                                return;
                            }
                            boolean isDeletingPlayingSong = false;

                            // The removed row counts as the playing track only when creator, album
                            // and title are non-null on both items and all three are equal.
                            if (nowPlayingItem.creator != null && nowPlayingItem.album != null && nowPlayingItem.title != null) {
                                if (selectedItem != null && selectedItem.creator != null && selectedItem.album != null && selectedItem.title != null) {
                                    isDeletingPlayingSong = true;
                                }
                            }
                            if (isDeletingPlayingSong) {
                                isDeletingPlayingSong = nowPlayingItem.creator.equals(selectedItem.creator)
                                        && nowPlayingItem.album.equals(selectedItem.album)
                                        && nowPlayingItem.title.equals(selectedItem.title);
                            }

                            // Chooses what plays next. A one-row list has nothing left, removing
                            // the last row wraps to the first, and otherwise the following row is
                            // used. selectPosition is the index that row will have once this one
                            // is gone. Example with 5 rows: removing position 2 reads row 3 and
                            // enqueues position 2, while removing position 4 enqueues position 0.
                            int selectPosition = -1;
                            int newPlayingItemIndex = -1;
                            if (playList.size() >= 1) {
                                if (playList.size() == 1) {
                                    newPlayingItemIndex = -1;
                                    selectPosition = -1;
                                } else if (position == playList.size() - 1) {
                                    newPlayingItemIndex = 0;
                                    selectPosition = 0;
                                } else {
                                    newPlayingItemIndex = position + 1;
                                    selectPosition = position;
                                }
                            }

                            // the playing song is being deleted, so the next one starts playing
                            if (isDeletingPlayingSong && newPlayingItemIndex > -1) {
                                try {
                                    // Read by index before the removal below; the catch keeps a
                                    // failing enqueue from stopping the local removal.
                                    AlbumInfo item = playList.get(newPlayingItemIndex);
                                    PlayQueueHelper.enqueue(item.sourceType, selectPosition);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            try {
                                // The removal comes after the enqueue above, so that lookup still
                                // saw the full list.
                                playList.remove(position);
                                if (null != playList) {
                                    if (playList.size() > 1) {
                                        countText.setText(
                                                playList.size() + " " + SkinHelper.lookupString("mymusic__Songs"));
                                        // Saved after the removal, so the selection restored below
                                        // refers to the shortened list; with one row or none left,
                                        // the scroll goes back to the top.
                                        scrollPosition = listView.getFirstVisiblePosition();
                                    } else {
                                        countText.setText(
                                                playList.size() + " " + SkinHelper.lookupString("mymusic__Song"));
                                        scrollPosition = 0;
                                    }
                                }

                                if (null == playList || playList.size() <= 0) {
                                    setButtonsEnabled(false);
                                }

                                // A fresh adapter is set in every case, including when the list is
                                // now empty.
                                listView.setAdapter(createAdapter());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (null != playList && playList.size() > 0) {
                                if (scrollPosition < playList.size()) {
                                    listView.setSelection(scrollPosition);
                                }
                                emptyText.setVisibility(View.GONE);
                            } else {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable t) {
                    // Failure leaves the list as it was and shows a toast with the delete-failed
                    // text.
                    WAApplication.instance.showLoading(CurrPlayListDragActivity.this, false, null);
                    String errStr = SkinHelper.lookupString(("playview_Delete_fail"));
                    WAApplication.instance.showToast(CurrPlayListDragActivity.this, true, errStr);
                }
            });
        }
    }

    /**
     * Passes the row index from DragSortListView unchanged to deleteItem, which turns it into a
     * one-based queue position.
     */
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(final int which) {
            if (null != playList && playList.size() > 0) {
                deleteItem(which);
            }
        }
    };

    /**
     * Holds a row's child views on the inflated view through setTag, so getView can rebind
     * recycled rows without calling findViewById. getView touches only the icon, the three text
     * views and the remove view.
     */
    class ViewHolder {
        TextView songNameView;
        TextView singerNameView;
        TextView durationView;
        ImageView iconView;
        ImageView removeView;
        ImageView dragHandleView;
        RelativeLayout containerView;
        View rootView;
    }


    @Override
    public void update(Observable arg0, Object arg1) {
        if (arg1 instanceof MessageMenuObject) {
            handleMenuMessage((MessageMenuObject) arg1);
        }
    }


    private void handleMenuMessage(MessageMenuObject message) {

        // A hide message only redraws the rows, posted to handler so that it runs on the main
        // thread.
        if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            if (handler != null) {
                handler.post(new Runnable() {
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (message.getType() == MessageMenuType.TYPE_PLAYQUEUE_CHANGED && (message.getMessage() instanceof PlayQueueMessage)) {
            try {
                DeviceItem devItem = WAApplication.instance.selectedDevice;
                PlayQueueMessage item = (PlayQueueMessage) message.getMessage();
                if (devItem.uuid.equals(item.getDeviceUuid())) {
                    // The reload saves the first visible row before replacing the list, so the
                    // user's place survives a change made elsewhere as long as the new queue is
                    // long enough.
                    loadPlayQueue();
                }
            } catch (Exception e) {

            }
        }
    }
}
