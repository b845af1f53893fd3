/*
 * Shows a dialog of the device's preset slots and writes the current album, Spotify selection or
 * radio station into the slot the user taps. Each of the three public entry points stores its
 * PresetModeItem in the shared presetItem field, builds a PresetDialog with a click listener, then
 * calls showPresetDlg. showPresetDlg fetches the slot list from the device and shows the dialog
 * filled with it. On a tap, the listener refreshes the name's time suffix, rejects a name already
 * used by another slot, overwrites the tapped KeyMappingItem in place and sends it to the device.
 * The result callback then either confirms and updates the dialog or blanks that slot.
 */
package com.galsaza.view.pagesmsccontent.preset;

import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.zalsabex.SkinHelper;
import com.galsaza.adapter.PresetListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.view.dlg.PresetDialog;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.teleal.cling.support.playqueue.callback.b.KeyMappingItem;
import org.teleal.cling.support.playqueue.callback.model.QueueItem;

import java.util.List;
import java.util.Map;

// 播放列表管理， 播放列表更改部分实现
public class PubPresetFuc extends FragTabFavoriteBase {
    // 播放列表选择界面
    private PresetDialog presetDialog;

    private Resources resources = null;
    /**
     * Shared by every listener and callback below; they read this field, not the item they were
     * created with, so a later doPreset call changes what earlier dialogs' listeners see.
     */
    private PresetModeItem presetItem = null;
    /**
     * Created with no Looper argument, so posted runnables run on the thread that constructed this
     * object; it also carries the 10-second loading timeout that showPresetDlg cancels.
     */
    private Handler handler = new Handler();

    public PubPresetFuc() {
        resources = WAApplication.instance.getResources();
    }

    /**
     * Album preset: turns the album list into a queue on the device through the inherited
     * presetMusics. A null item does nothing: no dialog is built or shown.
     */
    @Override
    public void doPresetAlbums(final PresetModeItem item) {
        this.presetItem = item;
        if (this.presetItem != null) {
            presetDialog = new PresetDialog(presetItem.activity);
            presetDialog.setTitle(presetItem.title);

            // 播放列表选择回调
            presetDialog.setPresetClickListener(new PresetListAdapter.PresetClickListener()
            {
                @Override
                public void onPresetClick(int position, List<KeyMappingItem> items)
                {
                    // Runs before the duplicate check so the check compares the refreshed name,
                    // which may now end in a new time suffix.
                    updateQueueNameTime();
                    // 名字过滤，
                    for (int i = 0; i < items.size(); i++) {
                        // A name equal to any slot's name is rejected unless that slot is the one
                        // tapped. For example, with slot 2 named "Jazz" and queueName "Jazz",
                        // tapping slot 3 shows the toast and returns, while tapping slot 2
                        // overwrites it.
                        String aNewPresent = presetItem.queueName;
                        String selectedName = items.get(i).name;

                        if (aNewPresent.equals(selectedName) && !aNewPresent.equals(items.get(position).name)) {
                            WAApplication.instance.showToast(presetItem.activity, true, SkinHelper.lookupString("preset_This_playlist_already_exists"));
                            return;
                        }
                    }

                    // 取得当前的状态信息
                    QueueItem aQueueItem = new QueueItem(presetItem.queueName, presetItem.sourceType, presetItem.searchUrl);
                    // The QueueItem carries name, source, search URL, login user and paging so the
                    // device can rebuild the queue; it is built before the slot fields are
                    // overwritten below.
                    aQueueItem.userName = presetItem.loginUserName;
                    aQueueItem.setPages(presetItem.search_page, presetItem.page_count);
                    // Captured before the overwrite, so these hold the slot's old name and
                    // picture; the success callback passes these old values to updatePresetInfo.
                    final String tracksName = items.get(position).name;
                    final String tracksImg = items.get(position).picUrl;

                    // When the slot currently holds a Douban or Pandora entry, the previous name
                    // sent is empty; otherwise it is the slot's old name.
                    if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDoubanOrPandora(items.get(position).source))
                        aQueueItem.setPreviousName("");
                    else
                        aQueueItem.setPreviousName(tracksName);

                    // 更改数据
                    items.get(position).name = presetItem.queueName;
                    // The slot is overwritten locally before the device answers; a failure later
                    // blanks it rather than restoring the old values.
                    items.get(position).source = presetItem.sourceType;
                    items.get(position).picUrl = presetItem.strImgUrl;
                    items.get(position).isRadio = presetItem.isRadio;

                    // Called after the local overwrite and before the device request is sent.
                    presetKeyLoadingPreparing();

                    // The device-side slot number is 1-based, so list position 0 is sent as slot
                    // 1; the whole items list goes with it.
                    presetMusics(aQueueItem, presetItem.albumlist, items, position + 1, new ServiceCallback()
                    {
                        @Override
                        public void onSuccess(Map obj)
                        {
                            // Hides the loading indicator, confirms with a toast, then refreshes
                            // the dialog's header and the tapped row.
                            WAApplication.instance.showLoading(presetItem.activity, false, null);
                            WAApplication.instance.showToast(presetItem.activity, true, SkinHelper.lookupString("preset_Preset_OK"));
                            presetDialog.updatePresetInfo(tracksName, tracksImg);
                            presetDialog.updatePresetItem(items.get(position));
                        }

                        @Override
                        public void onFailure(Throwable error)
                        {
                            // On failure the slot's name, picture and source become empty strings
                            // and isRadio false, then only that row of the dialog is redrawn.
                            WAApplication.instance.showLoading(presetItem.activity, false, null);
                            WAApplication.instance.showToast(presetItem.activity, true, SkinHelper.lookupString("preset_Fail"));

                            items.get(position).name = "";
                            items.get(position).picUrl = "";
                            items.get(position).source = "";
                            items.get(position).isRadio = false;
                            presetDialog.refreshPresetItem(items.get(position), position);
                        }
                    });
                    return;
                }
            });

            showPresetDlg();
        }
    }

    /**
     * Same flow as doPresetAlbums, but the slot list is sent through
     * PlayQueueHelper.setSpotifyPreset instead of building a queue from an album list, and dialog
     * updates are posted to the handler's thread.
     */
    @Override
    public void doPresetAlbumsNoBackup(final PresetModeItem item) {
        this.presetItem = item;
        if (this.presetItem != null) {
            presetDialog = new PresetDialog(presetItem.activity);
            presetDialog.setTitle(presetItem.title);
            presetDialog.setPresetClickListener(new PresetListAdapter.PresetClickListener()
            {
                @Override
                public void onPresetClick(int position, final List<KeyMappingItem> items)
                {
                    // Same name refresh and duplicate rule as in doPresetAlbums: the tapped slot
                    // may keep its own name, and any other match aborts with a toast.
                    updateQueueNameTime();
                    // 名字过滤， 重名的名字不保存
                    for (int i = 0; i < items.size(); i++) {
                        String aNewPresent = presetItem.queueName;
                        String selectedName = items.get(i).name;

                        if (aNewPresent.equals(selectedName) && !aNewPresent.equals(items.get(position).name)) {
                            WAApplication.instance.showToast(presetItem.activity, true, SkinHelper.lookupString("preset_This_playlist_already_exists"));
                            return;
                        }
                    }

                    // 取得当前的状态信息
                    final QueueItem aQueueItem = new QueueItem(presetItem.queueName, presetItem.sourceType, presetItem.searchUrl);
                    // Unlike the album path, no login user name is set on this QueueItem.
                    aQueueItem.setPages(presetItem.search_page, presetItem.page_count);
                    final String tracksName = items.get(position).name;
                    final String tracksImg = items.get(position).picUrl;

                    if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDoubanOrPandora(items.get(position).source))
                        aQueueItem.setPreviousName("");
                    else
                        aQueueItem.setPreviousName(tracksName);

                    // 更改数据
                    items.get(position).name = presetItem.queueName;
                    items.get(position).source = presetItem.sourceType;
                    items.get(position).picUrl = presetItem.strImgUrl;
                    items.get(position).isRadio = presetItem.isRadio;

                    presetKeyLoadingPreparing();

                    // Only the modified items list and the 1-based slot number go to the device
                    // here.
                    PlayQueueHelper.setSpotifyPreset(items, position + 1, new ServiceCallback()
                    {
                        @Override
                        public void onSuccess(Map obj)
                        {
                            WAApplication.instance.showLoading(presetItem.activity, false, null);
                            WAApplication.instance.showToast(presetItem.activity, true, SkinHelper.lookupString("preset_Preset_OK"));
                            // Dialog methods are called inside handler.post so they run on the
                            // handler's thread, not the callback's thread.
                            if (null != handler) {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        presetDialog.updatePresetInfo(tracksName, tracksImg);
                                        presetDialog.updatePresetItem(items.get(position));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Throwable error)
                        {
                            WAApplication.instance.showLoading(presetItem.activity, false, null);
                            WAApplication.instance.showToast(presetItem.activity, true, SkinHelper.lookupString("preset_Fail"));
                            // The slot is blanked before the runnable is posted, so the row redraw
                            // reads the cleared values.
                            if (null != handler) {
                                items.get(position).name = "";
                                items.get(position).picUrl = "";
                                items.get(position).source = "";
                                items.get(position).isRadio = false;
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        presetDialog.refreshPresetItem(items.get(position), position);
                                    }
                                });
                            }
                        }
                    });
                    return;
                }
            });

            showPresetDlg();
        }
    }

    /**
     * Radio preset: besides name, source, picture and isRadio, the slot also receives the stream
     * URL and metadata, and the queue item carries a station id. It uses the inherited
     * presetKeyMapping.
     */
    @Override
    public void doPresetRadios(final PresetModeItem item) {
        this.presetItem = item;
        if (this.presetItem != null) {
            // Only the "Rhapsody" and "AldiLife" sources pass their source type to the dialog
            // constructor; sourceType must be non-null here, or equals throws.
            if (item.sourceType.equals("Rhapsody") || item.sourceType.equals("AldiLife"))
                presetDialog = new PresetDialog(presetItem.activity, item.sourceType);
            else
                presetDialog = new PresetDialog(presetItem.activity);
            presetDialog.setTitle(presetItem.title);

            presetDialog.setPresetClickListener(new PresetListAdapter.PresetClickListener()
            {
                @Override
                public void onPresetClick(int position, List<KeyMappingItem> items)
                {
                    updateQueueNameTime();
                    // 名字过滤， 重名的名字不保存
                    for (int i = 0; i < items.size(); i++) {
                        String aNewPresent = presetItem.queueName;
                        String selectedName = items.get(i).name;

                        if (aNewPresent.equals(selectedName) && !aNewPresent.equals(items.get(position).name)) {
                            WAApplication.instance.showToast(presetItem.activity, true, SkinHelper.lookupString("preset_This_playlist_already_exists"));
                            return;
                        }
                    }

                    // 取得当前的状态信息
                    QueueItem aQueueItem = new QueueItem(presetItem.queueName, presetItem.sourceType, presetItem.searchUrl);
                    // Station id and login user go with the queue item so the device can identify
                    // the station.
                    aQueueItem.stationId = presetItem.stationId;
                    aQueueItem.userName = presetItem.loginUserName;
                    aQueueItem.setPages(presetItem.search_page, presetItem.page_count);

                    // 更改数据
                    final String tracksName = items.get(position).name;
                    final String tracksImg = items.get(position).picUrl;

                    if (org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isDoubanOrPandora(items.get(position).source))
                        aQueueItem.setPreviousName("");
                    else
                        aQueueItem.setPreviousName(tracksName);

                    // On failure, url and metadata are not cleared, so a failed radio preset leaves its URL
                    // and metadata in the slot.
                    items.get(position).url = presetItem.Url;
                    items.get(position).name = presetItem.queueName;
                    items.get(position).source = presetItem.sourceType;
                    items.get(position).picUrl = presetItem.strImgUrl;
                    items.get(position).isRadio = presetItem.isRadio;
                    items.get(position).metadata = presetItem.Metadata;

                    presetKeyLoadingPreparing();

                    // As in the other paths, position + 1 is sent as the slot number, and the
                    // callback either confirms or blanks the slot.
                    presetKeyMapping(aQueueItem, items, position + 1, new ServiceCallback()
                    {
                        @Override
                        public void onSuccess(Map obj)
                        {
                            WAApplication.instance.showLoading(presetItem.activity, false, null);
                            WAApplication.instance.showToast(presetItem.activity, true, SkinHelper.lookupString("preset_Preset_OK"));
                            presetDialog.updatePresetInfo(tracksName, tracksImg);
                            presetDialog.updatePresetItem(items.get(position));
                        }

                        @Override
                        public void onFailure(Throwable error)
                        {
                            WAApplication.instance.showLoading(presetItem.activity, false, null);
                            WAApplication.instance.showToast(presetItem.activity, true, SkinHelper.lookupString("preset_Fail"));
                            // Name, picture, source and isRadio are cleared, and the row is
                            // redrawn directly on the callback's thread.
                            items.get(position).name = "";
                            items.get(position).picUrl = "";
                            items.get(position).source = "";
                            items.get(position).isRadio = false;
                            presetDialog.refreshPresetItem(items.get(position), position);
                        }
                    });

                    return;
                }
            });

            showPresetDlg();
        }
    }

    /**
     * Gives queueName a fresh time suffix from PresetModeItem.getLocalFormatTime, changing
     * presetItem in place; an empty or null name is left untouched.
     */
    private void updateQueueNameTime() {
        if (!TextUtils.isEmpty(presetItem.queueName)) {
            // 自带时间戳
            String[] nameSplit = presetItem.queueName.split("_#~");
            // split drops trailing empty parts, so "Rock_#~" yields one part and goes to the else
            // branch, while three or more parts also go there.
            if (nameSplit.length == 2) {
                // The part after "_#~" counts as an old time only if it is 19 characters long and
                // contains both '-' and ':'; then the text before the separator plus a new time
                // replaces the whole name.
                if (nameSplit[1].length() == 19 && nameSplit[1].indexOf("-") != -1 && nameSplit[1].indexOf(":") != -1) {
                    presetItem.queueName = nameSplit[0] + PresetModeItem.getLocalFormatTime();
                }
            }
            // 不固定有时间戳
            else {
                // Without a recognised "_#~" suffix, Pandora, Douban and empty source types keep
                // their name unchanged.
                if (!TextUtils.isEmpty(presetItem.sourceType) && !(presetItem.sourceType.equals("Pandora") || presetItem.sourceType.equals("Douban"))) {
                    // A time is appended only when the name lacks '-' or ':'. For example, "Rock"
                    // becomes "Rock" plus the time, while "Best-of: 80s" already has both
                    // characters and stays as it is.
                    if (presetItem.queueName.indexOf("-") == -1 || presetItem.queueName.indexOf(":") == -1) {
                        presetItem.queueName += PresetModeItem.getLocalFormatTime();
                    }
                }
            }
        }
    }

    /**
     * Must run after presetDialog and presetItem are set, since it reads both. It shows a loading
     * indicator, asks the device for its preset slots and shows the dialog once they arrive.
     */
    void showPresetDlg()
    {
        // Paired with a 10000 ms delayed hide below, so the indicator disappears even if the fetch
        // never calls back.
        WAApplication.instance.showLoading(presetItem.activity, true, SkinHelper.lookupString("preset_Loading____"));

        // 加载提示10秒后自动消失
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
            }
        }, 10000);

        // 读取设备播放队列preset
        PlayQueueHelper.fetchQueueContext(new PlayQueueHelper.TrackListCallback()
                                          {
                                              @Override
                                              public void onTracksLoaded(final List<KeyMappingItem> qist)
                                              {
                                                  // 显示列表
                                                  WAApplication.instance.showLoading(presetItem.activity, false, null);
                                                  if (null != handler) {
                                                      // Removes every pending runnable on this handler,
                                                      // including the 10-second timeout, before posting
                                                      // the dialog display.
                                                      handler.removeCallbacksAndMessages(null);
                                                      handler.post(new Runnable()
                                                      {
                                                          @Override
                                                          public void run()
                                                          {
                                                              // The dialog is shown only if it exists, is not
                                                              // already visible and has a parent view to anchor
                                                              // to; only then are the fetched slots loaded into
                                                              // it.
                                                              if (null != presetDialog && !presetDialog.isShowing() && null != presetItem.parent) {
                                                                  presetDialog.showAtLocation(presetItem.parent, Gravity.CENTER, 0, 0);
                                                                  // 初始化数据
                                                                  presetDialog.setPresetItems(qist);
                                                              }
                                                          }
                                                      });
                                                  }
                                              }

                                              @Override
                                              public void onError(Throwable error)
                                              {
                                                  // On a fetch error the dialog is never shown; the
                                                  // loading indicator is hidden and the timeout
                                                  // cancelled.
                                                  WAApplication.instance.showLoading(presetItem.activity, false, null);
                                                  handler.removeCallbacksAndMessages(null);
                                              }
                                          }
        );

        // 播放列表关闭处理
        presetDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

                                              @Override
                                              public void onDismiss()
                                              {
                                                  // Dismissing the dialog notifies FragmentNavigator
                                                  // with this fragment's current activity.
                                                  FragmentNavigator.onDialogDismissed(getActivity());
                                              }
                                          }
        );
    }

}
