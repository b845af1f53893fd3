/*
 * A batch-edit screen for a list of albums passed in the intent under "recently_list". loadItems
 * wraps each AlbumInfo in a RecentlyMgtInfo that holds a checked flag, and RecentlyMgtAdapter
 * shows the wrappers. Row taps and the adapter's check callbacks toggle those flags.
 * updateSelectionState then recounts them to set the select-all label, the title, and whether the
 * remove and add buttons are enabled. Remove deletes checked albums from the passed list, and from
 * AlbumRepository when "recently_key" is 0, then rebuilds the wrappers. Add hands the checked
 * items to TabAdd2PlayListMgtActivity. onScroll records which wrappers currently own a row view so
 * that refreshCheckedIcons can repaint their check icons.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.RecentlyMgtAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.RecentlyMgtInfo;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.utils.AlbumRepository;
import com.galsaza.view.header.HeaderPageView;
import com.galsaza.view.header.PageViewInitializer;

import config.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as a scroll listener that tracks visible rows, and as the header initializer for its
 * own layout.
 */
public class TabMusicRecentlyMgtActivity extends Activity implements AbsListView.OnScrollListener, PageViewInitializer {

    RelativeLayout contentLayout;
    View header;

    private TextView titleText = null;
    private TextView selectAllText = null,moreText=null;;

    private TextView emptyLabel = null;

    private ListView listView = null;
    private RelativeLayout bottomLayout;
    private Button removeButton = null;
    private Button downloadButton = null;
    private Button addButton = null;

    /**
     * recentlyList wraps each album with a checked flag and the row view showing it. albumList is
     * the list received from the intent, and removal edits it directly.
     */
    RecentlyMgtAdapter adapter = null;
    List<RecentlyMgtInfo> recentlyList = null;
    List<AlbumInfo> albumList = null;
    /**
     * True when every row is checked; recomputed by updateSelectionState.
     */
    private boolean allSelected = false;

    /**
     * 0, also the default when the extra is missing, makes removal delete from AlbumRepository
     * too. 1 removes only from this screen.
     */
    private int sourceKey = 0;

    private Resources resources = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.act_tabmusic_recentlymgt);
        // initViews must run first because it creates the adapter that bindListeners attaches its
        // check listener to.
        initViews();
        bindListeners();
        // Runs after initPageView, so its single header text colors replace the pressed-state
        // color lists set there.
        setupTheme();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints and recounts on return, for example from the add screen, whose launch cleared
        // the checked flags.
        refreshCheckedIcons();
        updateSelectionState();
    }

    public void initViews() {
        // Stored before initPageView, which reads a dimension from it.
        resources = WAApplication.instance.getResources();
        contentLayout = (RelativeLayout)findViewById(R.id.vcontent);
        bottomLayout = (RelativeLayout)findViewById(R.id.vbottomlayout);
        header = findViewById(R.id.vheader);
        selectAllText = (TextView) findViewById(R.id.vback);
        titleText = (TextView)findViewById(R.id.vtitle);
        moreText = (TextView)findViewById(R.id.vmore);
        emptyLabel = (TextView)findViewById(R.id.vempty_lable);
        listView = (ListView)findViewById(R.id.vlist);
        removeButton = (Button)findViewById(R.id.vbtnremove);
        downloadButton = (Button)findViewById(R.id.vbtndownload);
        addButton = (Button)findViewById(R.id.vbtnadded);
        emptyLabel.setText(SkinHelper.lookupString("mymusic_No_song"));
        moreText.setText(SkinHelper.lookupString("mymusic_Finish"));
        moreText.setVisibility(View.VISIBLE);
        selectAllText.setVisibility(View.VISIBLE);
        removeButton.setText(SkinHelper.lookupString("mymusic_Remove"));
        addButton.setText(SkinHelper.lookupString("mymusic_Add_to_playlist"));
        titleText.setText(SkinHelper.lookupString("mymusic_batch_operation").toUpperCase());

        recentlyList = new ArrayList<RecentlyMgtInfo>();
        // The list object the caller passed. Removal edits it and rebuilds the wrappers from it.
        albumList = (List<AlbumInfo>) getIntent().getSerializableExtra("recently_list");
        sourceKey = getIntent().getIntExtra("recently_key", 0);

        this.initPageView(contentLayout);

        // Nothing is checked yet, so remove and add start disabled.
        setButtonsEnabled(false);


        // Needs recentlyList from above and albumList from the intent.
        loadItems();
        updateEmptyView();

        adapter = new RecentlyMgtAdapter(this);
        adapter.setItems(recentlyList);
        listView.setAdapter(adapter);
    }

    @Override
    public void initPageView(View pageView) {
        PageViewInitializer instance = new HeaderPageView();
        if (instance != null) {
            instance.initPageView(pageView);
        }

        // The pressed-state colors apply only when a list is returned.
        ColorStateList csl = SkinHelper.createPressedColorList(ThemeColors.headerButtonColor, ThemeColors.headerButtonPressedColor);
        if (csl != null) {
            selectAllText.setTextColor(csl);
            moreText.setTextColor(csl);
        }

        selectAllText.setMinWidth(resources.getDimensionPixelOffset(R.dimen.width_60));
        selectAllText.setGravity(Gravity.CENTER);
        selectAllText.setBackground(null);
        moreText.setBackground(null);
    }

    public void bindListeners() {
        selectAllText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Flips the select-all state for every row. With an empty list nothing ends up
                // checked, so updateSelectionState sets the flag back to false.
                allSelected = !allSelected;
                setAllChecked(allSelected);
                refreshCheckedIcons();
                updateSelectionState();
            }
        });

        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the play state ready and hides the slide fragment before closing.
                MenuSlideManager.getInstance().getPlayMediumState().setReady(true);
                MenuSlideManager.getInstance().notifyFragmentHide();
                finish();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                removeSelected();
                updateSelectionState();
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the checked rows and clears their flags, so they show unchecked when
                // this screen resumes.
                List<RecentlyMgtInfo> list = new ArrayList<RecentlyMgtInfo>();
                for (RecentlyMgtInfo item : recentlyList) {
                    if (item.getChecked()) {
                        list.add(item);
                        item.setChecked(false);
                    }
                }

                Intent intent = new Intent(TabMusicRecentlyMgtActivity.this,TabAdd2PlayListMgtActivity.class);
                intent.putExtra("ADD_TO_PLAYLIST", (Serializable) list);
                startActivity(intent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView img = (ImageView) view.findViewById(R.id.item_checkedImg);
                // The pressed icon marks a checked row. Tapping a checked row shows the plain icon
                // and unchecks it, and tapping an unchecked row does the reverse.
                if (recentlyList.get(position).getChecked()) {
                    img.setImageResource(R.drawable.icon_music_checked);
                    recentlyList.get(position).setChecked(false);
                } else {
                    img.setImageResource(R.drawable.icon_music_checked_pressed);
                    recentlyList.get(position).setChecked(true);
                }
                updateSelectionState();
            }
        });

        // The same toggle, run when the adapter reports a tap on a row's own check control.
        adapter.setListener(new RecentlyMgtAdapter.OnRecentlyItemCheckListener() {
            @Override
            public void onItemChecked(int position, ImageView view) {
                if (recentlyList.get(position).getChecked()) {
                    view.setImageResource(R.drawable.icon_music_checked);
                    recentlyList.get(position).setChecked(false);
                } else {
                    view.setImageResource(R.drawable.icon_music_checked_pressed);
                    recentlyList.get(position).setChecked(true);
                }
                updateSelectionState();
            }
        });
    }

    private void updateEmptyView(){
        // The empty label shows only when there are no wrappers.
        if(recentlyList.size() == 0){
            emptyLabel.setVisibility(View.VISIBLE);
        }else{
            emptyLabel.setVisibility(View.GONE);
        }
    }

    private void setAllChecked(boolean all) {
        for (RecentlyMgtInfo info : recentlyList) {
            if (true == all) {
                info.setChecked(true);
            } else {
                info.setChecked(false);
            }

        }
    }

    /**
     * Only wrappers that onScroll flagged as visible hold a row view to repaint; the adapter is
     * then told to redraw. A null or empty list is skipped.
     */
    private void refreshCheckedIcons() {
        if (recentlyList != null && recentlyList.size() > 0) {
            for (RecentlyMgtInfo item : recentlyList) {
                if (item.getVisibleItem()) {
                    ImageView img = (ImageView) item.getItemView().findViewById(R.id.item_checkedImg);
                    if (true == item.getChecked()) {
                        img.setImageResource(R.drawable.icon_music_checked_pressed);
                    } else {
                        img.setImageResource(R.drawable.icon_music_checked);
                    }
                }

            }

            adapter.notifyDataSetChanged();
        }
    }

    private void updateSelectionState() {
        // caculate the selected count
        int selCount = 0;
        // Counts checked rows. With three rows all checked, the label switches to the
        // "mymusic_Not_all" text and the title joins "mymusic_Select_", 3 and the plural song
        // text.
        for (RecentlyMgtInfo item : recentlyList) {
            if (item.getChecked()) {
                ++selCount;
            }
        }

        // The zero check keeps an empty list from counting as fully selected.
        if (selCount >= recentlyList.size() && selCount != 0) {
            allSelected = true;
            selectAllText.setText(SkinHelper.lookupString("mymusic_Not_all"));
        } else {
            allSelected = false;
            selectAllText.setText(SkinHelper.lookupString("mymusic_All"));
        }

        // Enabled by default, then disabled again when nothing is checked.
        setButtonsEnabled(true);
        if (selCount == 0) {
            titleText.setText(SkinHelper.lookupString("mymusic_batch_operation").toUpperCase());
            setButtonsEnabled(false);
        } else if (selCount == 1) {
            titleText.setText(SkinHelper.lookupString("mymusic_Select_") + selCount +" "+SkinHelper.lookupString("mymusic__Song"));
        } else if (selCount > 1) {
            titleText.setText(SkinHelper.lookupString("mymusic_Select_") + selCount +" "+SkinHelper.lookupString("mymusic__Songs"));
        }
    }

    /**
     * Rebuilds every wrapper unchecked from albumList, dropping earlier flags and row views.
     */
    private void loadItems() {
        if (recentlyList != null) {
            recentlyList.clear();
            for (AlbumInfo album : albumList) {
                RecentlyMgtInfo info = new RecentlyMgtInfo();
                info.setAlbumInfo(album);
                info.setChecked(false);

                recentlyList.add(info);
            }
        }
    }

    private void setButtonsEnabled(boolean val) {
        if (val) {
            removeButton.setEnabled(true);
            addButton.setEnabled(true);

            removeButton.getBackground().setAlpha(255);
            removeButton.setTextColor(getResources().getColorStateList(R.color.color_icon_music_remove));

            addButton.getBackground().setAlpha(255);
            addButton.setTextColor(getResources().getColorStateList(R.color.color_icon_music_mgt));
        } else {
            removeButton.setEnabled(false);
            addButton.setEnabled(false);

            // Disabled buttons are dimmed to 120 of 255 alpha.
            removeButton.getBackground().setAlpha(120);
            removeButton.setTextColor(Color.argb(120, 255, 0, 0));

            addButton.getBackground().setAlpha(120);
            addButton.setTextColor(Color.argb(120, 0, 0, 0));
        }
    }

    private void removeSelected() {
        for (int i = 0; i < recentlyList.size(); ++i) {
            RecentlyMgtInfo info = recentlyList.get(i);
            // A null wrapper ends the scan.
            if(info == null){
                break;
            }
            if (info.getChecked()) {
                for (int j = 0; j < albumList.size(); ++j) {
                    AlbumInfo album = albumList.get(j);

                    // Matches by identity: each wrapper holds the exact object that loadItems took
                    // from albumList.
                    if (info.getAlbumInfo() == album) {
                        albumList.remove(album);
                        break;
                    }
                }


                if(sourceKey == 0) {
                    AlbumRepository.removeAlbum(info.getAlbumInfo());
                }else if(sourceKey == 1){

                }
            }
        }

        // Rebuilt after deletion, so the remaining rows come back unchecked and the following
        // updateSelectionState disables the buttons.
        loadItems();// reload datas
        updateEmptyView();
        adapter.setItems(recentlyList);
        adapter.notifyDataSetChanged();
    }

    public void setupTheme() {
        applyThemeColors();
    }

    private void applyThemeColors() {
        header.setBackgroundColor(ThemeColors.headerBackgroundColor);
        titleText.setTextColor(ThemeColors.headerTextColor);
        selectAllText.setTextColor(ThemeColors.headerTextColor);
        moreText.setTextColor(ThemeColors.headerTextColor);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing to do
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Clears every visible flag, then marks only the rows now on screen. With firstVisibleItem
        // 4 and three visible items, wrappers 4, 5 and 6 get child views 0, 1 and 2.
        for (int i = 0; i < recentlyList.size(); ++i) {
            recentlyList.get(i).setVisibleItem(false);
        }

        for (int i = 0; i < visibleItemCount; ++i) {
            View item = view.getChildAt(i);
            recentlyList.get(firstVisibleItem + i).setItemView(item);
            recentlyList.get(firstVisibleItem + i).setVisibleItem(true);
        }

        // Repaints icons so the newly attached row views show their wrappers' checked state.
        refreshCheckedIcons();
    }
}
