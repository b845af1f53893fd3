/*
 * Lists the user's own music folders, each with its song count, inside the alarm settings flow,
 * and can add new folders through an input dialog. onCreate builds the folder and song-count data
 * objects before any view exists. onCreateView then reuses or inflates the root view and runs
 * initView, bindSlots and initUtils in that order. initView looks up the widgets, applies the
 * theme and fills the list through setupAdapter and createAdapter, which also show or hide the
 * empty label. The back button either pops the fragment back stack or, while isCreating is set,
 * opens the dialog whose confirm handler stores a new folder and refreshes the list.
 */
package com.galsaza.view.alarm;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.AlbumFavoriteAction;
import com.galsaza.action.MusicFolderDao;
import com.galsaza.adapter.MenuEditAdapter;
import com.galsaza.adapter.MenuMusicAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.MenuMusicItem;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.InputDialog;

import java.util.ArrayList;
import java.util.List;

public class FragAlarmMyLocalFolderChooser extends FragTabAlarmBase {
    /**
     * Inflated once and kept for the life of the fragment, so a second onCreateView returns the
     * same tree with the same widgets.
     */
    View rootView;

    View headerView;

    Button backButton;
    TextView titleView;
    Button moreButton;

    ListView listView;

    TextView emptyLabel;

    MusicFolderDao folderAction;
    AlbumFavoriteAction musicAction;

    InputDialog inputDialog = null;

    List<MusicFolderItem> folderList = null;
    String listTitle = "";

    final boolean isLocked = false;

    /**
     * Chooses what the back button does: true opens the new-folder dialog, false leaves the
     * screen; initView resets it to false each time the view is built.
     */
    boolean isCreating = false;

    private boolean isBusy = false;

    public FragAlarmMyLocalFolderChooser() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderAction = new MusicFolderDao();
        musicAction = new AlbumFavoriteAction();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_mymusic, null);
        } else {
            // A reused view may still be attached to the container from the last time, and Android
            // allows a view only one parent, so it is detached before the fragment adds it again.
            ViewGroup parent = (ViewGroup) rootView.getParent();

            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // initView must run first, since bindSlots attaches listeners to the widgets it looks up.
        initView();
        bindSlots();
        initUtils();
        System.out.println("createNormalAdapter , onCreateView:");
        return rootView;
    }

    @Override
    public void initView() {

        headerView = rootView.findViewById(R.id.vheader);

        listView = (ListView) rootView.findViewById(R.id.vlist4);

        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        // initPageView gives the more button a tinted search icon, so clearing that background has
        // to come after this call.
        initPageView(rootView);
        // clear the search icon from the more button.
        moreButton.setBackground(null);

        this.emptyLabel = (TextView) rootView.findViewById(R.id.tv_playlist_label4);
        this.emptyLabel.setText(SkinHelper.lookupString("content_No_Playlist"));

        this.listTitle = SkinHelper.lookupString("content_My_Playlists");
        this.titleView.setText(this.listTitle.toUpperCase());

        inputDialog = new InputDialog(getActivity());
        this.isCreating = false;

        // Runs after emptyLabel is found, because createAdapter shows or hides that label.
        setupAdapter();
    }

    @Override
    public void bindSlots() {
        // Returning true consumes every touch on the root, so touches on empty areas do not reach
        // views lying under this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return true;
            }
        });

        bindListViewOnScrollListener(listView);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCreating) {
                    inputDialog.setTitleText(SkinHelper.lookupString("content_New_List"));
                    inputDialog.setHintText("");
                    inputDialog.setInputText("");
                    inputDialog.setCancelText(SkinHelper.lookupString("content_Cancel"));
                    inputDialog.setConfirmText(SkinHelper.lookupString("content_Confirm"));

                    inputDialog.setInputCallback(new InputDialog.InputCallback() {
                        @Override
                        public void onConfirm(Dialog dialog, String text) {
                            String folderName;

                            folderName = text;

                            // A blank name only shows a toast; returning before dismiss keeps the
                            // dialog open for another try.
                            if (StringUtils.isBlank(folderName)) {
                                WAApplication.instance.showToast(
                                        getActivity(), true, SkinHelper
                                                .lookupString("mymusic_The_name_of_new_list_is_empty_")
                                );
                                return;
                            }

                            // A name that already exists shows a toast and leaves the dialog open;
                            // a new name is stored, appended to folderList with a count of 0, and
                            // the list is redrawn.
                            if (folderName.length() > 0
                                    && !folderAction
                                    .folderExists(folderName)) {
                                folderAction
                                        .insertFolder(folderName);
                                folderList.add(new MusicFolderItem(
                                        folderName, 0));

                                ((MenuEditAdapter) listView.getAdapter())
                                        .notifyDataSetChanged();
                                dialog.dismiss();

                                setEmptyLabelVisible(folderList.size() <= 0);

                            } else {
                                WAApplication.instance.showToast(
                                        getActivity(), true, SkinHelper
                                                .lookupString("mymusic_List_name_already_exists"));
                            }
                        }
                    });

                    inputDialog.show();
                } else {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });

    }

    @Override
    public void initUtils() {

    }

    /**
     * Builds one row per stored folder name, with the fixed folder icon and the song count queried
     * for that name; folders A and B holding 3 and 0 songs give rows A (3) and B (0). With no
     * folders the empty label is shown and the adapter gets an empty list.
     */
    private MenuMusicAdapter createAdapter() {

        List<MenuMusicItem> folderItems = new ArrayList<MenuMusicItem>();

        List playlists = folderAction.queryFolderNames();
        System.out.println("createNormalAdapter , folders:" + playlists.size());
        for (int i = 0; i < playlists.size(); i++) {
            MenuMusicItem item = new MenuMusicItem((String) playlists.get(i),
                    R.drawable.icon_mymusic_define_song);
            int length = musicAction.getFolderSongCount((String) playlists.get(i));
            item.setCount(length);
            folderItems.add(item);
        }

        setEmptyLabelVisible(folderItems.size() <= 0);

        MenuMusicAdapter adapter = new MenuMusicAdapter(
                getActivity(), folderItems);

        return adapter;
    }

    /**
     * GONE removes the label from layout, unlike INVISIBLE, so it takes no space while folders are
     * listed.
     */
    public void setEmptyLabelVisible(boolean visible) {
        if (visible) {
            this.emptyLabel.setVisibility(View.VISIBLE);
        } else {
            this.emptyLabel.setVisibility(View.GONE);
        }
    }

    private void setupAdapter() {

        MenuMusicAdapter vAdapter = createAdapter();
        listView.setAdapter(vAdapter);

    }

}
