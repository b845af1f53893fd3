/*
 * Builds and shows the My Music menu as a list of bars with counts. The bars cover phone music,
 * the selected device's USB disk or TF card, home music share, up to two recent playlists, all
 * playlists and recently played. onCreateView inflates the layout and wires the adapter over the
 * barItems list. onResume, and any TYPE_LOC_MUSIC_BARS menu message, rebuild that list through
 * loadBarItems. When the device reports USB or TF storage, loadUsbTracks browses the player's
 * current queue asynchronously and retries failures, posting adapter refreshes through the static
 * handler. Taps reach MyMusicBarListener, which opens the matching page and hides this fragment;
 * menu messages are observed from onCreate until onDestroy.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.AlbumFavoriteAction;
import com.galsaza.action.LastPlayedDao;
import com.galsaza.action.MusicFolderDao;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.MyMusicBarAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceRegistry;
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaService;
import com.galsaza.utils.InputMethodUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMain;

import config.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.lanvalia.mediaserver.LocalMusicScanner;

public class FragTabMyMusicBar extends FragTabLocBase {
    /**
     * Number of failed queue browses in a row after which the external disk bar is given capacity
     * 0 and marked invalid.
     */
    private final int maxRetries = 5;
    View headerView;
    TextView titleView;
    Button backButton, moreButton;
    View headerView2;
    ListView listView;
    MusicFolderDao playlistManager;
    LastPlayedDao recentPlayedManager;
    AlbumFavoriteAction songListManager;
    /**
     * loadBarItems clears and refills this same list object, which initView passed to the adapter,
     * then calls refreshItems to redraw.
     */
    List<MyMusicBarItem> barItems = new ArrayList();
    MyMusicBarAdapter adapter = null;
    /**
     * Static, so it is shared by every instance. Callbacks and observer updates post adapter
     * refreshes and reloads through it instead of touching the adapter from the calling thread.
     */
    static Handler handler = new Handler();
    private Resources resources = null;
    /**
     * Consecutive browse failures counted by loadUsbTracks. It is reset to 0 on any success, so
     * maxRetries limits a single streak of failures.
     */
    private int retryCount = 0;

    public FragTabMyMusicBar() {
    }

    /**
     * Creates the three data access objects before any view exists, because loadBarItems in
     * onResume queries them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.playlistManager = new MusicFolderDao();
        this.recentPlayedManager = new LastPlayedDao();
        this.songListManager = new AlbumFavoriteAction();
        // Paired with deleteObserver in onDestroy so the manager stops notifying this fragment
        // once it is destroyed.
        MenuSlideManager.getInstance().addObserver(this);
        // checkSelfPermission returns 0 when the permission is granted, so any other value
        // triggers the request. Request code 10 is the one onRequestPermissionsResult checks.
        if (ContextCompat.checkSelfPermission(this.getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            this.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 10);
        }

    }

    public void onDestroy() {
        super.onDestroy();
        MenuSlideManager.getInstance().deleteObserver(this);
        InputMethodUtils.clearInputMethodLeak(this.getActivity());
    }

    /**
     * Order matters here. initView must create the buttons and the adapter before bindSlots
     * attaches listeners to them.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.headerView = inflater.inflate(R.layout.frag_menu_mymusic_bar, (ViewGroup) null);
        this.initView();
        this.bindSlots();
        this.initUtils();
        return this.headerView;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == 0) {
        }

    }

    public void initView() {
        this.resources = WAApplication.instance.getResources();
        this.headerView2 = this.headerView.findViewById(R.id.vheader);
        this.listView = (ListView) this.headerView.findViewById(R.id.vlist);
        this.titleView = (TextView) this.headerView.findViewById(R.id.vtitle);
        this.backButton = (Button) this.headerView.findViewById(R.id.vback);
        this.moreButton = (Button) this.headerView.findViewById(R.id.vmore);
        this.initPageView(this.headerView);
        String title = SkinHelper.lookupString("mymusic_My_Music");
        this.titleView.setText(title.toUpperCase());
        this.moreButton.setText(SkinHelper.lookupString("mymusic_Edit"));
        // The edit button keeps its space in the header but cannot be tapped.
        this.moreButton.setVisibility(View.INVISIBLE);
        // The adapter receives barItems while it is still empty; the list is filled on onResume.
        this.adapter = new MyMusicBarAdapter(this.getActivity(), this.barItems);
        this.listView.setAdapter(this.adapter);
    }

    public void bindSlots() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                FragTabMyMusicBar.this.goBack();
            }
        });
        this.adapter.setListener(new MyMusicBarListener());
    }

    public void initUtils() {
        this.initContentLayout();
    }

    private void initContentLayout() {
        RelativeLayout content = (RelativeLayout) this.headerView.findViewById(R.id.vcontent);
    }

    /**
     * Rebuilds the bars every time the fragment resumes, so counts reflect changes made on the
     * pages opened from here.
     */
    public void onResume() {
        super.onResume();
        this.loadBarItems();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds every possible bar first, then appends the ones that apply in a fixed order: phone,
     * external disk, optional WLAN, blank row, zero to two recent playlists, all playlists, blank
     * row, recently played, blank row. Counts are set after the items are added, and they show
     * once refreshItems runs. Example: with two recent folders and home share shown, the list
     * holds 10 items.
     */
    private void loadBarItems() {
        String localPhoneName = SkinHelper.lookupString("content_Phone");
        MyMusicBarItem localPhoneItem = new MyMusicBarItem(MyMusicBarType.TYPE_LOCAL_PHONE, localPhoneName, R.drawable.icon_mymusic_phone, "icon_mymusic_phone");
        String usbDisk = SkinHelper.lookupString("mymusic_USB_Disk");
        MyMusicBarItem externalDiskItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, usbDisk, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
        String usbTitle = SkinHelper.lookupString("mymusic_Home_Music_Share");
        MyMusicBarItem wlanItem = new MyMusicBarItem(MyMusicBarType.TYPE_WLAN, usbTitle, R.drawable.icon_mymusic_wlan, "icon_mymusic_wlan");
        // Blank-named TYPE_EMPTY rows follow each group of bars.
        MyMusicBarItem emptyItem = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n, "icon_local_more_n");
        String s51 = SkinHelper.lookupString("mymusic_My_Playlists");
        MyMusicBarItem mdsTracks1 = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, s51, R.drawable.icon_mymusic_define_song, "icon_mymusic_define_song");
        String s52 = SkinHelper.lookupString("mymusic_My_Playlists");
        MyMusicBarItem mdsTracks2 = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_SONG_LIST, s52, R.drawable.icon_mymusic_define_song, "icon_mymusic_define_song");
        String s53 = SkinHelper.lookupString("mymusic_My_Playlists");
        MyMusicBarItem mdsItem = new MyMusicBarItem(MyMusicBarType.TYPE_DEFINED_ALL, s53, R.drawable.icon_mymusic_define_song, "icon_mymusic_define_song");
        MyMusicBarItem mdsEmpty = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n, "icon_local_more_n");
        String s6 = SkinHelper.getLocalizedString(WAApplication.instance, 0, "mymusic_Recently_Played");
        MyMusicBarItem lastPlayedItem = new MyMusicBarItem(MyMusicBarType.TYPE_LAST_PLAYED, s6, R.drawable.icon_mymusic_lastplayed, "icon_mymusic_lastplayed");
        MyMusicBarItem lastPlayedEmpty = new MyMusicBarItem(MyMusicBarType.TYPE_EMPTY, "", R.drawable.icon_local_more_n, "icon_local_more_n");
        this.barItems.clear();
        this.barItems.add(localPhoneItem);
        // Without a selected device, the external disk bar keeps its default USB form and its
        // valid flag is never set here.
        DeviceItem selectedDevice = WAApplication.instance.selectedDevice;
        if (selectedDevice != null) {
            // pick the USB or TF card entry depending on what the selected device reports
            String all_usb_text = SkinHelper.lookupString("mymusic_USB_Disk");
            // With both modes on, the TF check runs second, so when both result strings contain
            // their markers the TF card bar is the one kept. When neither contains its marker, the
            // default USB item is kept unchanged.
            if (selectedDevice.usbMode && selectedDevice.tfMode) {
                if (selectedDevice.usbResult.contains("AXX+USB+001")) {
                    externalDiskItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, all_usb_text, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                    externalDiskItem.valid = true;
                }

                if (selectedDevice.tfResult.contains("AXX+MMC+001")) {
                    all_usb_text = SkinHelper.lookupString("mymusic_TF_Card");
                    externalDiskItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, all_usb_text, R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                    externalDiskItem.valid = true;
                }
            } else if (selectedDevice.usbMode && !selectedDevice.tfMode) {
                externalDiskItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, all_usb_text, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                externalDiskItem.valid = true;
            } else if (!selectedDevice.usbMode && selectedDevice.tfMode) {
                all_usb_text = SkinHelper.lookupString("mymusic_TF_Card");
                externalDiskItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, all_usb_text, R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                externalDiskItem.valid = true;
            } else {
                externalDiskItem.valid = false;
            }

            // The play medium overrides the mode checks above. songlist-local forces a valid USB
            // bar, and songlist-local_tf forces a valid TF bar.
            if (selectedDevice.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local")) {
                all_usb_text = SkinHelper.lookupString("mymusic_USB_Disk");
                externalDiskItem = new MyMusicBarItem(MyMusicBarType.TYPE_USB_DISK, all_usb_text, R.drawable.icon_mymusic_usb, "icon_mymusic_usb");
                externalDiskItem.valid = true;
            }

            if (selectedDevice.devInfoExt.getDlnaPlayMedium().equalsIgnoreCase("songlist-local_tf")) {
                all_usb_text = SkinHelper.lookupString("mymusic_TF_Card");
                externalDiskItem = new MyMusicBarItem(MyMusicBarType.TYPE_TF_CARD, all_usb_text, R.drawable.icon_mymusic_tf, "icon_mymusic_tf");
                externalDiskItem.valid = true;
            }

            // Capacity -1 is set for every selected device, whichever bar was chosen.
            // onExternalDiskSelected opens the folder only for a capacity above zero.
            externalDiskItem.barCapacity = -1;
        }

        this.barItems.add(externalDiskItem);
        // When AppConfig hides home music share, the WLAN bar is neither added here nor counted
        // below.
        if (!AppConfig.hideHomeMusicShare) {
            this.barItems.add(wlanItem);
        }

        emptyItem.setValid(true);
        this.barItems.add(emptyItem);
        // Only one or two recent folder names produce playlist bars. An empty list, or three or
        // more names, adds none.
        List<String> props = this.playlistManager.queryRecentFolderNames();
        String lastPlayedName;
        if (props.size() == 1) {
            lastPlayedName = props.get(0);
            mdsTracks1.barName = lastPlayedName;
            // The bar's capacity is the number of songs stored under that folder name.
            int s7 = this.songListManager.countSongs(lastPlayedName);
            mdsTracks1.setBarCapacity(s7);
            mdsTracks1.setValid(true);
            this.barItems.add(mdsTracks1);
        } else if (props.size() == 2) {
            lastPlayedName = props.get(0);
            mdsTracks1.barName = lastPlayedName;
            String contact_name = props.get(1);
            mdsTracks2.barName = contact_name;
            int playedCount = this.songListManager.countSongs(mdsTracks1.barName);
            int songCount = this.songListManager.countSongs(mdsTracks2.barName);
            mdsTracks1.setBarCapacity(playedCount);
            mdsTracks2.setBarCapacity(songCount);
            mdsTracks1.setValid(true);
            mdsTracks2.setValid(true);
            this.barItems.add(mdsTracks1);
            this.barItems.add(mdsTracks2);
        }

        mdsItem.setValid(true);
        mdsEmpty.setValid(true);
        this.barItems.add(mdsItem);
        this.barItems.add(mdsEmpty);
        lastPlayedItem.setValid(true);
        lastPlayedEmpty.setValid(true);
        this.barItems.add(lastPlayedItem);
        this.barItems.add(lastPlayedEmpty);
        // The phone bar is always valid, and its count comes from the local audio scan.
        localPhoneItem.setBarCapacity(LocalMusicScanner.countAudioTracks());
        localPhoneItem.setValid(true);
        List folders = this.playlistManager.queryFolderNames();
        // The all-playlists bar counts folder names, not songs.
        mdsItem.setBarCapacity(folders.size());
        int s4 = this.recentPlayedManager.countLastPlayed();
        lastPlayedItem.setBarCapacity(s4);
        if (!AppConfig.hideHomeMusicShare) {
            int s3 = DeviceRegistry.getInstance().getMenuDeviceCount();
            wlanItem.setBarCapacity(s3);
            // With no devices in the registry, the home share bar is marked invalid.
            if (s3 == 0) {
                wlanItem.setValid(false);
            } else {
                wlanItem.setValid(true);
            }
        }

        this.adapter.refreshItems();
        // The queue browse starts after the first refresh, so the list appears at once and the
        // external bar updates when the callback returns. Only a valid bar on a device in USB or
        // TF mode is browsed.
        if (selectedDevice != null && (selectedDevice.usbMode || selectedDevice.tfMode) && externalDiskItem.isValid()) {
            this.loadUsbTracks(externalDiskItem);
        }

    }

    /**
     * Asks the player's DLNA service for its current queue; nothing happens when no player is set.
     * On success, the tracks are stored on the bar. On failure, it sleeps one second on the
     * callback's thread and calls itself again until retryCount reaches maxRetries.
     */
    private void loadUsbTracks(final MyMusicBarItem barItem) {
        DlnaService player = WAApplication.instance.getPlayer();
        if (player != null) {
            player.browseCurrentQueue(new DlnaService.QueueCallback() {
                @Override
                public void onSuccess(SourceCurrentQueueItem sourceCurrentQueueItem) {
                    retryCount = 0;
                    List<AlbumInfo> items = sourceCurrentQueueItem.tracksList;
                    if (items != null) {
                        // A non-empty queue marks the bar valid. An empty queue leaves the flag as
                        // it was, but its list is still stored.
                        if (items.size() > 0) {
                            barItem.setValid(true);
                        }
                        for (AlbumInfo albumInfo : items) {
                            // Tags each track so later screens know it came from the device's USB
                            // queue.
                            albumInfo.sourceType = "USBDiskQueue";
                        }
                        barItem.setAlbumInfos(items);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.refreshItems();
                        }
                    });
                }

                @Override
                public void onFailure(Throwable throwable) {
                    retryCount++;
                    // Example: with maxRetries 5, the first four failures retry, and the fifth
                    // sets capacity 0 and marks the bar invalid.
                    if (retryCount >= maxRetries) {
                        barItem.setBarCapacity(0);
                        barItem.valid = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refreshItems();
                            }
                        });
                    } else {
                        // wait a second and query the queue again
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        loadUsbTracks(barItem);
                    }

                }
            });
        }

    }

    /**
     * Shows the history page in R.id.vfrag with the flag true, then hides this fragment. Nothing
     * happens while the fragment is detached from its activity.
     */
    private void openRecentlyPlayed() {
        String title = SkinHelper.getLocalizedString(WAApplication.instance, 0, "mymusic_Recently_Played");
        FragTabMusicHistory frag = new FragTabMusicHistory();
        if (frag != null && this.getActivity() != null) {
            frag.setTitleText(title);
            FragmentNavigator.showFragment(this.getActivity(), R.id.vfrag, frag, true);
            FragmentNavigator.hideFragment(this.getActivity(), this);
        }

    }

    /**
     * TYPE_MDS_CHANGED updates only the WLAN count. TYPE_LOC_MUSIC_BARS reloads every bar through
     * the handler. The skin branch runs only for data that is both a MessageMenuObject and a
     * SkinMessage and matched neither type above.
     */
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject aData = (MessageMenuObject) data;
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_MDS_CHANGED) {
                this.refreshWlanCapacity();
            } else if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_LOC_MUSIC_BARS) {
                handler.post(new Runnable() {
                    public void run() {
                        loadBarItems();
                    }
                });
            } else if (data instanceof SkinInstaller.SkinMessage) {
                this.updateThemeWisound();
            }
        }

    }

    public void updateThemeWisound() {
    }

    /**
     * Finds the first TYPE_WLAN item among the adapter's items, sets its capacity to the
     * registry's device count and posts a refresh. Its valid flag is not recomputed, so it keeps
     * the value from the last loadBarItems. Any exception is caught and printed.
     */
    private void refreshWlanCapacity() {
        try {
            if (this.adapter != null) {
                List allItems = this.adapter.getAllItems();
                Iterator iterator = allItems.iterator();

                while (iterator.hasNext()) {
                    MyMusicBarItem musicBarItem = (MyMusicBarItem) iterator.next();
                    if (musicBarItem.musicBarType == MyMusicBarType.TYPE_WLAN) {
                        int count = DeviceRegistry.getInstance().getMenuDeviceCount();
                        musicBarItem.setBarCapacity(count);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                adapter.refreshItems();
                            }
                        });
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the adapter's tap callbacks, one per bar type. Each opens its page in R.id.vfrag
     * and hides this fragment, but only while an activity is attached.
     */
    private class MyMusicBarListener implements MyMusicBarAdapter.OnMusicBarListener {
        private MyMusicBarListener() {
        }

        @Override
        public void onLocalPhoneSelected(MyMusicBarItem item) {
            FragNormalLocalPhoneMusicMain main = new FragNormalLocalPhoneMusicMain();
            main.setFolderTabEnabled(true);
            // The folder tab is enabled first and then turned off when config hides local music
            // options.
            if (AppConfig.hideLocalMusicOptions) {
                main.setFolderTabEnabled(false);
            }

            if (FragTabMyMusicBar.this.getActivity() != null) {
                FragmentNavigator.showFragment(FragTabMyMusicBar.this.getActivity(), R.id.vfrag, main, true);
                FragmentNavigator.hideFragment(FragTabMyMusicBar.this.getActivity(), FragTabMyMusicBar.this);
            }

        }

        @Override
        public void onExternalDiskSelected(MyMusicBarItem item) {
            // Only a bar with capacity above zero opens. The folder page receives the album infos
            // stored by loadUsbTracks.
            if (item.barCapacity > 0) {
                FragTabMusicUSBFolder folder = new FragTabMusicUSBFolder();
                if (folder != null && FragTabMyMusicBar.this.getActivity() != null) {
                    folder.setTrackList(item.albumInfos);
                    FragmentNavigator.showFragment(FragTabMyMusicBar.this.getActivity(), R.id.vfrag, folder, true);
                    FragmentNavigator.hideFragment(FragTabMyMusicBar.this.getActivity(), FragTabMyMusicBar.this);
                }
            }

        }

        @Override
        public void onWlanSelected(MyMusicBarItem item) {
            String title = SkinHelper.lookupString("mymusic_Home_Music_Share");
            FragTabMusicRemote remote = new FragTabMusicRemote();
            if (remote != null && FragTabMyMusicBar.this.getActivity() != null) {
                remote.setTitle(title);
                FragmentNavigator.showFragment(FragTabMyMusicBar.this.getActivity(), R.id.vfrag, remote, true);
                FragmentNavigator.hideFragment(FragTabMyMusicBar.this.getActivity(), FragTabMyMusicBar.this);
            }

        }

        @Override
        public void onSongListSelected(MyMusicBarItem item) {
            // The recent folder name serves as the queue name, the detail title and the folder
            // name of the opened page.
            String name = item.barName;
            if (name != null && name != null) {
                FragTabMusicFolderList l = new FragTabMusicFolderList();
                if (l != null && FragTabMyMusicBar.this.getActivity() != null) {
                    l.setQueueName(name);
                    l.setDetailTitle(name);
                    l.setFolderName(name);
                    FragmentNavigator.showFragment(FragTabMyMusicBar.this.getActivity(), R.id.vfrag, l, true);
                    FragmentNavigator.hideFragment(FragTabMyMusicBar.this.getActivity(), FragTabMyMusicBar.this);
                }

            }
        }

        @Override
        public void onDefinedAllSelected(MyMusicBarItem item) {
            String title = SkinHelper.lookupString("mymusic_My_Playlists");
            FragTabMyLocalFolder frag = new FragTabMyLocalFolder();
            if (frag != null && FragTabMyMusicBar.this.getActivity() != null) {
                frag.setTitle(title);
                FragmentNavigator.showFragment(FragTabMyMusicBar.this.getActivity(), R.id.vfrag, frag, true);
                FragmentNavigator.hideFragment(FragTabMyMusicBar.this.getActivity(), FragTabMyMusicBar.this);
            }

        }

        @Override
        public void onLastPlayedSelected(MyMusicBarItem item) {
            FragTabMyMusicBar.this.openRecentlyPlayed();
        }

        /**
         * Taps on blank rows also open the recently played page.
         */
        @Override
        public void onEmptySelected(MyMusicBarItem item) {
            FragTabMyMusicBar.this.openRecentlyPlayed();
        }
    }
}
