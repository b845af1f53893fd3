/*
 * Base fragment for music-content pages that adds back navigation, empty-state view helpers and a
 * flow for saving the current content into a preset slot through PlayQueueHelper. onCreate
 * registers the fragment with five shared observables and onDestroy removes it, so the two must
 * stay in step. A preset starts in doPresetAlbums, doPresetAlbumsNoBackup or doPresetRadios. Each
 * stores the item in mItem, builds a PresetDialog and calls showPresetDlg, which fetches the
 * current slot list and shows the dialog once it arrives. Picking a slot stamps the name, rejects
 * duplicates, rewrites the chosen slot in place and sends it. A loading overlay driven by the uihd
 * handler is hidden when the reply comes or after a timeout.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.PresetListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.qobuz.observable.QobuzObservable;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.model.tidal.obervable.TidalObservable;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.PresetDialog;
import com.galsaza.view.header.HeaderPageView;
import com.galsaza.view.header.PageViewInitializer;
import config.ThemeColors;
import org.teleal.cling.support.playqueue.callback.b.KeyMappingItem;
import org.teleal.cling.support.playqueue.callback.model.QueueItem;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements Observer only so it can be registered with the shared observables in onCreate; the
 * update method below ignores every notification.
 */
public class FragTabBackBase extends LoadingFragment implements PageViewInitializer, Observer {
    /**
     * True when attached to AlarmMusicSelectActivity; onAttach recomputes it on every attach, so
     * it reflects the most recent host.
     */
    protected boolean bAlarmMode = false;
    /**
     * UUID of the device this page works against, chosen in onAttach; stays null when the matching
     * device field on the application is null.
     */
    protected String selectedUUID = null;
    /**
     * Created lazily in initPageView, and a value already present is kept, so an assignment made
     * before the first call replaces the default HeaderPageView.
     */
    PageViewInitializer contentView = null;

    /**
     * Delegates header setup to contentView, creating a HeaderPageView on first use.
     */
    @Override
    public void initPageView(View view) {
        if (null == contentView)
            contentView = new HeaderPageView();
        contentView.initPageView(view);
    }

    /**
     * Chooses the target device by host: alarm selection uses tempDevice and any other host uses
     * selectedDevice. Both fields are reset first, so a fragment reattached to a different host
     * keeps no stale values.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AlarmMusicSelectActivity) {
            bAlarmMode = true;
            selectedUUID = null;
            if (WAApplication.instance.tempDevice != null) {
                selectedUUID = WAApplication.instance.tempDevice.uuid;
            }
        } else {
            bAlarmMode = false;
            selectedUUID = null;
            if (WAApplication.instance.selectedDevice != null)
                selectedUUID = WAApplication.instance.selectedDevice.uuid;
        }
    }

    /**
     * The three image hooks return the same banner for loading, empty URI and failure; override
     * any one to give that state its own image.
     */
    protected int getImgOnLoading() {
        return R.drawable.global_banner;
    }

    protected int getImgForEmptyUri() {
        return R.drawable.global_banner;
    }

    protected int getImgOnFail() {
        return R.drawable.global_banner;
    }

    /**
     * Makes the given view act as a back button by routing its clicks to goBack.
     */
    protected void bindSlotsForBackView(View view) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBack();
            }

        });
    }

    /**
     * Inside MusicContentPagersActivity, going back shows the left page instead of closing; in any
     * other host the activity is finished. Requires the fragment to be attached, because
     * getActivity() is dereferenced directly.
     */
    protected void goBack() {
        if (getActivity() instanceof MusicContentPagersActivity)
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        else
            getActivity().finish();
    }

    /**
     * Does nothing unless the host is MusicContentPagersActivity, where it calls
     * openDefaultCtMenu; the instanceof test also covers a detached fragment.
     */
    protected void withWaiting3sShowing() {
        FragmentActivity act = getActivity();
        if (act != null && act instanceof MusicContentPagersActivity)
            ((MusicContentPagersActivity) act).openDefaultCtMenu();
    }

    /**
     * Same host check as above: only MusicContentPagersActivity gets scheduleLoadTimeout, and
     * other or missing hosts are ignored.
     */
    protected void setPlayStatus() {
        FragmentActivity act = getActivity();
        if (act != null && act instanceof MusicContentPagersActivity)
            ((MusicContentPagersActivity) act).scheduleLoadTimeout();
    }

    /**
     * Shows the wait overlay and schedules its removal 5 * 1000 = 5000 ms later as a fallback. The
     * three preset wrappers below clear all messages on uihd when a reply arrives, which cancels
     * this pending hide.
     */
    protected void presetKeyLoadingPreparing() {
        WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("content_Please_wait"));
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 5 * 1000);
    }

    /**
     * Saves the preset through PlayQueueHelper and hands the result back on uihd's thread. Both
     * outcomes first drop every queued message on uihd, including the fallback hide, and a null
     * callback is allowed. If uihd is null, the reply is discarded and the callback is never
     * invoked.
     */
    protected void backUpRadio(PresetModeItem item, final ServiceCallback callback) {
        PlayQueueHelper.savePreset(item, new ServiceCallback() {

            @Override
            public void onSuccess(final Map data) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // The stack trace is printed only when a callback exists, just
                                // before it receives the error.
                                error.printStackTrace();
                                callback.onFailure(error);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Inserts the given slot list through insertQueueItems at index. The reply is returned on uihd
     * with the same clearing and null rules as backUpRadio.
     */
    protected void presetKeyMapping(final QueueItem item, final List<KeyMappingItem> tracklist, int index, final ServiceCallback callback) {
        PlayQueueHelper.insertQueueItems(item, tracklist, index, new ServiceCallback() {

            @Override
            public void onSuccess(final Map data) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                error.printStackTrace();
                                callback.onFailure(error);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Replaces queue items with albumlist and trackList at index. The result comes back on uihd
     * with the same clearing and null rules as backUpRadio.
     */
    protected void presetMusics(final QueueItem item, final List<AlbumInfo> albumlist, final List<KeyMappingItem> trackList, int index,
                                final ServiceCallback callback) {
        PlayQueueHelper.replaceQueueItems(item, albumlist, trackList, index, new ServiceCallback() {

            @Override
            public void onSuccess(final Map data) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(data);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(final Throwable error) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                error.printStackTrace();
                                callback.onFailure(error);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Registration here must match the five deleteObserver calls in onDestroy.
     * java.util.Observable holds its observers in a list, so a missing removal keeps the destroyed
     * fragment reachable. mResource comes from the application, not the host activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuSlideManager.getInstance().addObserver(this);
        AlbumInfoObservable.getInstance().addObserver(this);
        TidalObservable.getInstance().addObserver(this);
        RightFragObservable.getInstance().addObserver(this);
        QobuzObservable.getInstance().addObserver(this);
        mResource = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideManager.getInstance().deleteObserver(this);
        AlbumInfoObservable.getInstance().deleteObserver(this);
        TidalObservable.getInstance().deleteObserver(this);
        RightFragObservable.getInstance().deleteObserver(this);
        QobuzObservable.getInstance().deleteObserver(this);
        // Pairs with the bindFragment call in showPresetDlg, so the unbind also happens when the
        // fragment is destroyed without the dialog being dismissed.
        FragmentNavigator.unbindFragment(getActivity());
    }

    protected void bindListViewOnScrollListener(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        int start = listView.getFirstVisiblePosition();
                        int end = listView.getLastVisiblePosition();
                        if (end > listView.getAdapter().getCount()) {
                            end = end - 1;
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
    }

    /**
     * Works on cview; like the parent-taking overloads, it does nothing when that view is null.
     */
    public void showEmptyView(boolean bShow) {
        showEmptyView(cview, bShow);
    }

    protected void setEmptyText(String text) {
        setEmptyText(cview, text);
    }

    protected void setEmptyText(int id) {
        setEmptyText(cview, id);
    }

    /**
     * Looks up emtpy_textview under parent. A null text leaves the view unchanged; otherwise both
     * the text and the theme's empty-text color are applied. A missing parent or view makes this a
     * silent no-op.
     */
    protected void setEmptyText(View parent, String text) {
        if (parent == null)
            return;
        View view = parent.findViewById(R.id.emtpy_textview);
        if (view != null) {
            TextView tv = (TextView) view;
            if (text != null) {
                tv.setText(text);
                tv.setTextColor(ThemeColors.emptyTextColor);
            }
        }
    }

    /**
     * Returns null when parent is null or holds no emtpy_textview, so callers must check the
     * result.
     */
    protected TextView getEmptyTextView(View parent) {
        if (parent == null)
            return null;
        View view = parent.findViewById(R.id.emtpy_textview);
        if (view != null) {
            TextView tv = (TextView) view;
            return tv;
        }
        return null;
    }

    /**
     * Resource-id variant; unlike the String version, it sets only the text and keeps the current
     * color.
     */
    protected void setEmptyText(View parent, int id) {
        if (parent == null)
            return;
        View view = parent.findViewById(R.id.emtpy_textview);
        if (view != null) {
            TextView tv = (TextView) view;
            tv.setText(id);
        }
    }

    protected void setEmptyViewColor(View parent, int color) {
        if (parent == null)
            return;
        View view = parent.findViewById(R.id.emtpy_textview);
        if (view != null) {
            TextView tv = (TextView) view;
            tv.setTextColor(color);
        }
    }

    /**
     * Reapplies the theme's empty background on each call. Hiding uses GONE rather than INVISIBLE,
     * so the hidden layout takes no space.
     */
    protected void showEmptyView(View parent, boolean bShow) {
        if (parent == null)
            return;
        View view = parent.findViewById(R.id.emtpy_layout);
        if (view != null) {
            view.setBackgroundColor(ThemeColors.emptyBackgroundColor);
            if (bShow) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void updateThemeWisound() {
    }

    /**
     * Notifications from all five observables arrive here and are ignored in this class; an
     * override decides what to react to.
     */
    @Override
    public void update(Observable arg0, Object arg1) {
    }

    /**
     * Item currently being preset. Each doPreset call replaces it and the dialog callbacks read it
     * when they fire, so they see only the latest request.
     */
    private PresetModeItem mItem = null;
    /**
     * A new dialog is created by each doPreset call; showPresetDlg and the reply callbacks act on
     * whichever instance is current.
     */
    private PresetDialog dlgPreset;
    private Resources mResource = null;

    /**
     * Album preset path: the chosen slot is sent together with the album list through
     * presetMusics, and the QueueItem also carries the login user name. Nothing happens when item
     * is null.
     */
    public void doPresetAlbums(final PresetModeItem item) {
        mItem = item;
        if (mItem != null) {
            dlgPreset = new PresetDialog(mItem.activity);
            dlgPreset.setTitle(mItem.title);
            dlgPreset.setOnPresetClickListener(new PresetListAdapter.PresetClickListener() {
                @Override
                public void onPresetClick(final int position, final List<KeyMappingItem> list) {
                    // Runs before the duplicate check, so the comparison uses the name after its
                    // time stamp has been added or refreshed.
                    addNewTimeStamp();
                    boolean bPresetAlb = true;
                    // Rejects the pick when another slot already holds this name. The second test
                    // depends only on position, so a match is let through only when the chosen
                    // slot itself already has the name. Example: slots [A, B], name A. Picking
                    // slot 1 fails because slot 0 matches and slot 1 is B; picking slot 0 passes.
                    for (int i = 0; i < list.size(); i++) {
                        String queueName = mItem.queueName;
                        if (queueName.equals(list.get(i).name) && !queueName.equals(list.get(position).name)) {
                            bPresetAlb = false;
                            break;
                        }
                    }
                    if (!bPresetAlb) {
                        WAApplication.instance.showToast(mItem.activity, true, SkinHelper.lookupString("mymusic_Songs_already_exists"));
                        return;
                    }
                    QueueItem item = new QueueItem(mItem.queueName, mItem.sourceType, mItem.searchUrl);
                    item.userName = mItem.loginUserName;
                    item.setPages(mItem.search_page, mItem.page_count);
                    // The old name and picture are kept for setReplacedPreset on success, because
                    // the slot entry is overwritten below before the request is sent.
                    final String oldName = list.get(position).name;
                    final String oldImgUrl = list.get(position).picUrl;
                    // When the slot's current source is Douban or Pandora, the previous name sent
                    // is empty; otherwise the slot's old name goes with the request.
                    if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDoubanOrPandora(list.get(position).source)) {
                        item.setPreviousName("");
                    } else {
                        item.setPreviousName(oldName);
                    }
                    // The slot entry is changed in place, and this modified list is what
                    // presetMusics sends.
                    list.get(position).name = mItem.queueName;
                    list.get(position).source = mItem.sourceType;
                    list.get(position).picUrl = mItem.strImgUrl;
                    list.get(position).isRadio = mItem.isRadio;
                    presetKeyLoadingPreparing();
                    // position is zero-based in the dialog list, but the helper receives position
                    // + 1, so the first row is sent as index 1.
                    presetMusics(item, mItem.albumlist, list, position + 1, new ServiceCallback() {

                        @Override
                        public void onSuccess(Map data) {
                            // Runs on uihd's thread, because presetMusics posts it there.
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity, true, SkinHelper.lookupString("preset_Preset_OK"));
                            dlgPreset.setReplacedPreset(oldName, oldImgUrl);
                            dlgPreset.updatePreset(list.get(position));
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity, true, SkinHelper.lookupString("preset_Fail"));
                            // On failure, the slot is blanked rather than restored to oldName, and
                            // the dialog row at position is redrawn with the empty entry.
                            list.get(position).name = "";
                            list.get(position).picUrl = "";
                            list.get(position).source = "";
                            list.get(position).isRadio = false;
                            dlgPreset.updatePresetAt(list.get(position), position);
                        }
                    });
                }
            });
            showPresetDlg();
        }
    }

    /**
     * Same selection flow as doPresetAlbums, but the edited slot list goes straight to
     * PlayQueueHelper.setSpotifyPreset, and no user name is set on the QueueItem.
     */
    public void doPresetAlbumsNoBackup(final PresetModeItem item) {
        mItem = item;

        if (mItem != null) {
            dlgPreset = new PresetDialog(mItem.activity);
            dlgPreset.setTitle(mItem.title);
            dlgPreset.setOnPresetClickListener(new PresetListAdapter.PresetClickListener() {
                @Override
                public void onPresetClick(final int position, final List<KeyMappingItem> list) {

                    addNewTimeStamp();
                    boolean bPresetAlb = true;
                    for (int i = 0; i < list.size(); i++) {
                        String queueName = mItem.queueName;
                        if (queueName.equals(list.get(i).name) && !queueName.equals(list.get(position).name)) {
                            bPresetAlb = false;
                            break;
                        }
                    }
                    if (!bPresetAlb) {
                        WAApplication.instance.showToast(mItem.activity, true, SkinHelper.lookupString("mymusic_Songs_already_exists"));
                        return;
                    }
                    QueueItem item = new QueueItem(mItem.queueName, mItem.sourceType, mItem.searchUrl);
                    item.setPages(mItem.search_page, mItem.page_count);
                    final String oldName = list.get(position).name;
                    final String oldImgUrl = list.get(position).picUrl;
                    if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDoubanOrPandora(list.get(position).source)) {
                        item.setPreviousName("");
                    } else {
                        item.setPreviousName(oldName);
                    }
                    list.get(position).name = mItem.queueName;

                    list.get(position).source = mItem.sourceType;
                    list.get(position).picUrl = mItem.strImgUrl;
                    list.get(position).isRadio = mItem.isRadio;

                    presetKeyLoadingPreparing();
                    // This call is not routed through a wrapper like presetMusics. Its callbacks
                    // therefore post the dialog updates to uihd themselves, and nothing here
                    // clears the five-second fallback hide.
                    PlayQueueHelper.setSpotifyPreset(list, position + 1, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map data) {
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity, true, SkinHelper.lookupString("preset_Preset_OK"));
                            if (uihd != null) {
                                uihd.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dlgPreset.setReplacedPreset(oldName, oldImgUrl);
                                        dlgPreset.updatePreset(list.get(position));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity, true, SkinHelper.lookupString("preset_Fail"));
                            // The slot entry is blanked only when uihd exists, together with the
                            // posted redraw of that row.
                            if (uihd != null) {
                                list.get(position).name = "";
                                list.get(position).picUrl = "";
                                list.get(position).source = "";
                                list.get(position).isRadio = false;
                                uihd.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dlgPreset.updatePresetAt(list.get(position), position);
                                    }
                                });
                            }

                        }
                    });
                }
            });
            showPresetDlg();
        }
    }

    /**
     * Radio preset path: besides name, source, picture and radio flag, the slot also receives url
     * and metadata from the item before presetKeyMapping inserts the list.
     */
    public void doPresetRadios(final PresetModeItem item) {
        mItem = item;
        if (mItem != null) {
            dlgPreset = new PresetDialog(mItem.activity);
            dlgPreset.setTitle(mItem.title);
            dlgPreset.setOnPresetClickListener(new PresetListAdapter.PresetClickListener() {
                @Override
                public void onPresetClick(final int position, final List<KeyMappingItem> list) {

                    addNewTimeStamp();
                    boolean bPresetAlb = true;
                    for (int i = 0; i < list.size(); i++) {
                        String queueName = mItem.queueName;
                        if (queueName.equals(list.get(i).name) && !queueName.equals(list.get(position).name)) {
                            bPresetAlb = false;
                            break;
                        }
                    }
                    if (!bPresetAlb) {
                        WAApplication.instance.showToast(mItem.activity, true, SkinHelper.lookupString("mymusic_Songs_already_exists"));
                        return;
                    }
                    QueueItem item = new QueueItem(mItem.queueName, mItem.sourceType, mItem.searchUrl);
                    item.setPages(mItem.search_page, mItem.page_count);
                    final String oldName = list.get(position).name;
                    final String oldImgUrl = list.get(position).picUrl;
                    if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDoubanOrPandora(list.get(position).source)) {
                        item.setPreviousName("");
                    } else {
                        item.setPreviousName(oldName);
                    }
                    list.get(position).url = mItem.Url;
                    list.get(position).name = mItem.queueName;
                    list.get(position).source = mItem.sourceType;
                    list.get(position).picUrl = mItem.strImgUrl;
                    list.get(position).isRadio = mItem.isRadio;
                    list.get(position).metadata = mItem.Metadata;

                    presetKeyLoadingPreparing();
                    // Same index rule as the album path: the zero-based position is sent as
                    // position + 1.
                    presetKeyMapping(item, list, position + 1, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map data) {
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity, true, SkinHelper.lookupString("preset_Preset_OK"));
                            dlgPreset.setReplacedPreset(oldName, oldImgUrl);
                            dlgPreset.updatePreset(list.get(position));
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity, true, SkinHelper.lookupString("preset_Fail"));
                            list.get(position).name = "";
                            list.get(position).picUrl = "";
                            list.get(position).source = "";
                            list.get(position).isRadio = false;
                            dlgPreset.updatePresetAt(list.get(position), position);
                        }
                    });
                }
            });
            showPresetDlg();
        }
    }

    /**
     * Refreshes the time suffix on mItem.queueName, changing the shared item in place. A name that
     * splits on "_#~" into exactly two parts, whose second part is 19 characters containing a
     * hyphen and a colon, is rebuilt as the first part followed by getLocalFormatTime(). An empty
     * name is left alone.
     */
    private void addNewTimeStamp() {
        if (!TextUtils.isEmpty(mItem.queueName)) {
            String[] aNames = mItem.queueName.split("_#~");
            if (aNames != null && aNames.length == 2) {
                if (aNames[1] != null && aNames[1].length() == 19 && aNames[1].indexOf("-") != -1 && aNames[1].indexOf(":") != -1) {
                    mItem.queueName = aNames[0] + PresetModeItem.getLocalFormatTime();
                }
            } else if (!TextUtils.isEmpty(mItem.sourceType) && !mItem.sourceType.equals("Pandora") && !mItem.sourceType.equals("Douban")) {
                if (mItem.queueName.indexOf("-") == -1 || mItem.queueName.indexOf(":") == -1) {
                    mItem.queueName += PresetModeItem.getLocalFormatTime();
                }
            }
        }
    }

    /**
     * Shows a wait overlay with a ten-second fallback hide, then asks PlayQueueHelper for the
     * current slot list. A loaded reply clears uihd's messages, which cancels the fallback, and
     * posts the showing of the dialog centred on mItem.parent. Requires mItem, dlgPreset and uihd
     * to be set.
     */
    void showPresetDlg() {
        WAApplication.instance.showLoading(mItem.activity, true, SkinHelper.lookupString("content_Please_wait"));
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(mItem.activity, false, null);
            }
        }, 10 * 1000);
        PlayQueueHelper.fetchQueueContext(new PlayQueueHelper.TrackListCallback() {
            @Override
            public void onTracksLoaded(List<KeyMappingItem> tracks) {
                WAApplication.instance.showLoading(mItem.activity, false, null);
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    final List<KeyMappingItem> tracksx = tracks;
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is shown only if it is not already visible and there is a
                            // parent view to anchor it; otherwise the loaded list is dropped.
                            if (dlgPreset != null && !dlgPreset.isShowing()
                                    && mItem.parent != null) {
                                // Binding happens only when the dialog is actually shown; the
                                // dismiss listener and onDestroy undo it.
                                FragmentNavigator.bindFragment(getActivity(), FragTabBackBase.this);
                                dlgPreset.setPresetList(tracksx);
                                dlgPreset.showAtLocation(mItem.parent,
                                        Gravity.CENTER, 0, 0);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable throwable) {
                WAApplication.instance.showLoading(mItem.activity, false, null);
                // Cancels the ten-second fallback after hiding the overlay; the dialog is not
                // shown on error.
                uihd.removeCallbacksAndMessages(null);
            }
        });
        // Unbinds on every dismissal, pairing with the bindFragment call made when the dialog is
        // shown.
        dlgPreset.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragmentNavigator.unbindFragment(getActivity());
            }
        });
    }

}
