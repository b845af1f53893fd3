/*
 * Lets the user choose which music sources are shown on the main screen. bindViews loads the
 * default sources into a LocalMusicEditAdapter. Each toggle flips an item's bOpen flag in memory.
 * saveSelection writes the states through MusicSourceManager when back is pressed and again in
 * onDestroyView. Setup runs only when the layout is first inflated.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.localmusic.LocalMusicEditAdapter;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.model.local_music.MusicSourceManager;

import java.util.List;
import android.graphics.Color;

public class ChinaMusicEditFragment extends Fragment{
    private View rootView;

    private Button backButton;
    private TextView titleText;
    private View header;
    TextView displayHint;

    private ListView listView;
    private LocalMusicEditAdapter adapter;

    public ChinaMusicEditFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners and theme are set up only on first inflate. A reused root is returned
        // as it is, keeping its adapter and any toggled states.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_china_music_edit, null);
            bindViews();
            initListeners();
            setupTheme();
        }
        return rootView;
    }

    public void bindViews() {
        header = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        displayHint = (TextView) rootView.findViewById(R.id.vgroup);

        if (displayHint != null) {
            displayHint.setText(SkinHelper.lookupString("setting_Select_to_display_on_main_"));
        }

        adapter = new LocalMusicEditAdapter(getActivity());
        listView.setAdapter(adapter);

        // The default source list replaces the adapter's items, and notifyDataSetChanged makes the
        // list draw them.
        List<MainItem> lists= MusicSourceManager.getDefaultSources(getActivity());
        adapter.setItems(lists);
        adapter.notifyDataSetChanged();
    }

    public void initListeners() {
        adapter.setOnItemToggleListener(new LocalMusicEditAdapter.OnItemToggleListener() {
            @Override
            public void onItemToggle(int position, List<MainItem> items) {
                MainItem item = items.get(position);
                // Only the flag on the adapter's own item changes here. It is written to storage
                // later by saveSelection.
                item.bOpen = (item.bOpen) ? false : true;
            }


        });



        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The states are saved before the activity finishes. onDestroyView also calls
                // saveSelection, so leaving by back writes the same states twice.
                saveSelection();
                getActivity().finish();
            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        saveSelection();
    }

    private void saveSelection() {
        // Without an attached activity there is no context to save with, so nothing is written.
        if (getActivity() == null) {
            return;
        }

        if (adapter != null) {
            List<MainItem> items = adapter.getItems();
            // A null or empty item list writes nothing, so previously saved states are left as
            // they were.
            if (items == null || items.size() == 0) {
                return;
            }

            MusicSourceManager.saveSourceStates(getActivity(), adapter.getItems());
        }
    }

    public void setupTheme() {
        applyTheme();
    }

    private void applyTheme() {
        // The header is transparent, so it shows the page behind it.
        header.setBackgroundColor(Color.TRANSPARENT);
        titleText.setText(SkinHelper.lookupString("More...").toUpperCase());
        // getDimensionPixelSize already returns pixels, so the size is given in PX to avoid
        // scaling it a second time.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX , getResources().getDimensionPixelSize(R.dimen.font_18));

    }
}
