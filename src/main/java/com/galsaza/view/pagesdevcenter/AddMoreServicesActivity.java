/*
 * Shows a settings screen where the user picks which music sources appear on the main menu, and
 * opens logo, quality and feedback screens from it. onCreate runs initViews, then setListeners,
 * then initData; the adapter is built in initViews so setListeners can attach item callbacks to
 * it. Toggling a source only flips it in memory and records the list. The back button, the more
 * button and the hardware back key all go through saveAndClose, which saves the recorded states,
 * refreshes the slide menu's services and finishes the activity.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.services.MainItemAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.local_music.LocalMusicPage;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.model.local_music.MusicSourceManager;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.view.header.HeaderPageView;
import com.galsaza.view.header.PageViewInitializer;
import com.galsaza.view.pagesdevcenter.local.FeedackFragment;
import com.galsaza.view.pagesdevcenter.local.FragQualityChooser;
import com.galsaza.view.pagesdevcenter.local.LogoFragment;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

public class AddMoreServicesActivity extends FragmentActivity implements PageViewInitializer {

    View headerView;
    LinearLayout contentLayout;

    private ListView listView;
    private Button backButton;
    private Button moreButton;
    private MainItemAdapter adapter;

    private TextView titleView = null;
    private Resources resources = null;
    RelativeLayout backgroundLayout = null;

    List<LocalMusicPage> serviceItems = new ArrayList<LocalMusicPage>();
    private RelativeLayout feedbackItem;
    private TextView feedbackName;

    /**
     * Set only when an item is toggled; saveAndClose skips saving entirely while this stays false.
     */
    private boolean itemsChanged = false;
    /**
     * Holds the adapter's item list from the latest toggle, so the last toggled list is what gets
     * saved.
     */
    private List<MainItem> changedItems = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_more_services);
        // Order matters: setListeners only registers item callbacks when the adapter already
        // exists, and initViews is where it is created.
        initViews();
        setListeners();
        initData();
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        headerView = findViewById(R.id.vheader);

        titleView = (TextView) findViewById(R.id.vtitle);

        backgroundLayout = (RelativeLayout) findViewById(R.id.vbglayout);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        listView = (ListView) findViewById(R.id.vlist);

        backButton = (Button) findViewById(R.id.vback);
        moreButton = (Button) findViewById(R.id.vmore);
        
        feedbackName = (TextView) findViewById(R.id.feedback_name);
        feedbackItem = (RelativeLayout) findViewById(R.id.feedback_item);
        
        titleView.setText(SkinHelper.lookupString("content_Add_More_Services").toUpperCase());
        if (feedbackName != null) {
            feedbackName.setText(SkinHelper.lookupString("setting_Send_us_feedback"));
        }
        
        View header = findViewById(R.id.vparentview);
        initPageView(header);
        
        // Appends exactly one page, so the list is non-empty here and the adapter is created on
        // each run of initViews.
        addServiceItem();

        if (serviceItems != null && !serviceItems.isEmpty()) {
            adapter = new MainItemAdapter(this);
            adapter.setItems(serviceItems);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void initPageView(View header) {
        PageViewInitializer initializer = new HeaderPageView();

        if (initializer != null) {
            initializer.initPageView(header);
        }
    }

    public void setListeners() {
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FeedackFragment fr = new FeedackFragment();
                // Fragments from this screen go into R.id.vcontent and, like the other two, are
                // shown through FragmentNavigator with the same true flag.
                FragmentNavigator.showFragment(AddMoreServicesActivity.this, R.id.vcontent, fr, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndClose();
            }
        });

        if (adapter != null) {
            adapter.setListener(new MainItemAdapter.AdapterItemListener() {
                @Override
                public void onItemSelected(int position) {
                    // Position 0 opens the logo screen and position 1 the quality chooser; any
                    // other position is ignored.
                    if (position == 0) {
                        LogoFragment fr = new LogoFragment();
                        FragmentNavigator.showFragment(AddMoreServicesActivity.this, R.id.vcontent, fr, true);
                    } else if (position == 1) {
                    	FragQualityChooser fr = new FragQualityChooser();
                        FragmentNavigator.showFragment(AddMoreServicesActivity.this, R.id.vcontent, fr, true);
                    }
                }

                @Override
                public void onItemToggled(int position, List<MainItem> newItems) {
                	itemsChanged = true;
                	MainItem item = newItems.get(position);
                	// Flips the open flag on the item inside the list passed in by the adapter;
                	// that same list is kept as the one to save.
                	item.bOpen = !item.bOpen;
                	changedItems = newItems;
                }
            });
        }
    }

    public void initData() {
        setupPlaceholder();
    }

    private void addServiceItem() {
        // All configured sources go into a single multi-select page at position 0, marked as
        // already loaded, with the skin's prompt string stored in folderPath.
        List<MainItem> configureSources = MusicSourceManager.getConfiguredSources(this);
        LocalMusicPage page = new LocalMusicPage();
        page.position = 0;
        page.multiSelect = true;
        page.loaded = true;
        page.folderPath = SkinHelper.lookupString("setting_Select_to_display_on_main_");
        page.items = configureSources;
        serviceItems.add(page);
    }

    public void saveAndClose() {
    	// With no toggle since opening, nothing is written and the activity just finishes.
    	if (itemsChanged) {
            // Called from click and key handlers on the UI thread, so runOnUiThread runs the save
            // at once, before finish below; saving comes before the menu refresh so the refresh
            // reads the new states.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MusicSourceManager.saveSourceStates(AddMoreServicesActivity.this, getChangedItems());
                    MenuSlideManager.getInstance().refreshServices();
                }
            });
        }

        finish();
    }

    private List<MainItem> getChangedItems() {
        List<MainItem> changedItemsList = new ArrayList<MainItem>();
        // Falls back to an empty list instead of null; from saveAndClose this case is not reached,
        // because a toggle sets both fields together.
        return changedItems != null ? changedItems : changedItemsList;
    }

    private void setupPlaceholder() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves through saveAndClose instead of the default back handling; every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndClose();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
