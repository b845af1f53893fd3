/*
 * Builds a tab bar from a shared layout that has six radio buttons. It keeps one radio per entry
 * in tabTitles, hides the rest, and swaps the matching page fragment into the container when a tab
 * is tapped. onCreateView builds the view once, running initView, bindSlots and initUtils in that
 * order; the last two need the tabs array that initView fills. On each resume the page counts the
 * checked entries in the static genres list and shows that number in the genre count label.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.genres.FragMainGenres;

import config.ThemeColors;

import java.util.List;

/**
 * The user's favourites in three tabs (albums, artists, tracks), filtered by the genres chosen
 * under the "more" button.
 */
public class FragQobuzFavorites extends FragQobuzBase {

    /** The genres the lists are filtered by (FragMainGenres edits them); null or empty: all. */
    public static List<QobuzBaseItem> genres = null;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    private TextView genreCountView = null;
    private RadioButton[] tabs = null;
    /**
     * String keys resolved through SkinHelper. The number of keys sets how many of the six radios
     * are used, here three.
     */
    private final String[] tabTitles = {"qobuz_Albums", "qobuz_Artists", "qobuz_Tracks"};
    /**
     * Holds one page per tab, in the same order as tabTitles and tabs. The pages are created once
     * in initView and the same instances are reused on every switch.
     */
    private Fragment[] pages = null;
    private int selectedTab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds only on the first call. Later calls return the existing view with its listeners
        // and selected tab unchanged.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_main_content, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts again on every resume because the genre page can change the bChecked flags while
        // this page is behind it.
        showGenreCount();
    }

    @Override
    public void initView() {
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        genreCountView = (TextView) cview.findViewById(R.id.vgenre_count);
        cview.findViewById(R.id.layout_slide_menu).setVisibility(View.GONE);
        cview.findViewById(R.id.viv_slidemenu).setVisibility(View.GONE);
        cview.findViewById(R.id.vcombox_list).setVisibility(View.GONE);

        // The loop walks all six ids, not just the titles. For example, with three titles, radios
        // one to three get text and radios four to six are set to GONE; tabs is only written for i
        // below its length.
        int[] radioIds = {R.id.radio_one, R.id.radio_two, R.id.radio_three, R.id.radio_four, R.id.radio_five, R.id.radio_six};
        tabs = new RadioButton[tabTitles.length];
        for (int i = 0; i < radioIds.length; i++) {
            RadioButton radio = (RadioButton) cview.findViewById(radioIds[i]);
            if (i < tabTitles.length) {
                tabs[i] = radio;
                radio.setText(SkinHelper.lookupString(tabTitles[i]));
            } else {
                radio.setVisibility(View.GONE);
            }
        }

        titleView.setText(SkinHelper.lookupString("qobuz_Favorites").toUpperCase());
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        // Must run before showTab(0), because showTab indexes into pages.
        pages = new Fragment[]{new FragFavoriteAlbums(), new FragFavoriteArtists(), new FragFavoriteTracks()};
        showTab(0);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
        // The "more" button opens the genre filter of this page's lists.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragMainGenres frag = new FragMainGenres();
                frag.setSourceType(1);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
        // The loop index is copied into a final local so that each listener keeps its own tab
        // number.
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
    }

    @Override
    public void initUtils() {
        genreCountView.setTextColor(ThemeColors.accentColor);
        for (RadioButton tab : tabs) {
            // Each tab's text colour depends on its checked state, which showTab sets.
            tab.setTextColor(SkinHelper.createCheckedColorList(ThemeColors.textColor, ThemeColors.highlightColor));
        }
    }

    private void showTab(int index) {
        selectedTab = index;
        for (int i = 0; i < tabs.length; i++) {
            // Checks the chosen tab and unchecks every other tab by hand.
            tabs[i].setChecked(i == index);
        }
        // Puts the same fragment instance for this tab into R.id.container each time, so the page
        // object keeps its fields across tab switches.
        FragmentNavigator.replaceFragment(getActivity(), R.id.container, pages[index], false);
    }

    /** The number of checked genres when only some are checked; nothing when all or none are. */
    private void showGenreCount() {
        int checked = 0;
        if (genres != null) {
            for (QobuzBaseItem item : genres) {
                // Counts only GenresItem entries whose bChecked is set. Any other item type is
                // skipped but still counts toward genres.size().
                if (item instanceof com.galsaza.model.qobuz.playlist.GenresItem && ((com.galsaza.model.qobuz.playlist.GenresItem) item).bChecked) {
                    checked++;
                }
            }
        }
        // Example: with 10 genres, 3 checked shows "3", while 0 or 10 checked hides the label.
        if (genres != null && checked > 0 && checked < genres.size()) {
            genreCountView.setText(checked + "");
            genreCountView.setVisibility(View.VISIBLE);
        } else {
            genreCountView.setText("");
            // Uses INVISIBLE rather than GONE, so the label keeps its space in the layout.
            genreCountView.setVisibility(View.INVISIBLE);
        }
    }
}
