/*
 * Shows a menu as a pull-to-refresh list. Its rows come from a skin string array, and each row
 * opens a member-data or playlist fragment. The view is inflated once and kept in cview, and
 * initView builds the menu. Row taps go through openMenuItem's fixed position table. Back returns
 * to the home page, and the more button opens search.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.rhapsody.MenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyMenuItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.ArrayList;
import java.util.List;

public class FragRhapsodyMyMusic extends FragRhapsodyBase {
	View headerView;
	
	private Button backButton;
	
	private TextView titleView;
	
	private Button moreButton;
	
	private List<RhapsodyMenuItem> itemList = null;
	
	private MenuAdapter adapter = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (null == cview) {
			cview = inflater.inflate(
					R.layout.frag_rhapsody_listview, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}
	
	@Override 
	public void initView() {
	    headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_My_Music").toUpperCase());
        
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        
        initPageView(cview);
        
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        listView.getRefreshableView().setDividerHeight(0);
        
        // Despite the name, this builds the static menu once during setup; no refresh listener is
        // attached.
        initRefreshModes();
	}
	
	private void initRefreshModes() {
        itemList = new ArrayList<RhapsodyMenuItem>();

        // Each array entry is a key that lookupString resolves into the row title. The array index
        // becomes item.position, and openMenuItem relies on that index, so reordering the array
        // changes which screen each row opens.
        String[] content = SkinHelper.getStringArray("napster_mymusic_array");
        RhapsodyMenuItem item = null;
        for (int i = 0; i < content.length; i++) {
        	item = new RhapsodyMenuItem();
        	item.position = i;
        	item.title = SkinHelper.lookupString(content[i]);
        	itemList.add(item);
        }
        
        adapter = new MenuAdapter();
        adapter.setItems(itemList);
        listView.setAdapter(adapter);
    }
	
	@Override 
    public void bindSlots() {
	    super.bindSlots();
	    backButton.setOnClickListener(clickListener);
	    moreButton.setOnClickListener(clickListener);
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions are offset by one for a row above the items, so the first menu
				// item arrives as 1 and becomes index 0. Any tap outside 0..size-1 is ignored.
				int index = position - 1;
                if(index >= 0 && index < itemList.size()){
                    openMenuItem(index);
                }
			}
		});
	}
	
	private void openMenuItem(int position) {
		// Row index maps to content type out of order: 0→0, 1→2, 3→3, 4→4, 5→6, 6→1, while row 2
		// opens the playlists screen instead. Each screen is pushed with the back-stack flag true,
		// so back returns here. Rows past 6 do nothing.
		switch (position) {
		case 0: {
        	FragRhapsodyMemberData fragment = new FragRhapsodyMemberData();
        	fragment.setContentType(0);
        	replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        	break;
        }
        
        case 1: {
        	FragRhapsodyMemberData fragment = new FragRhapsodyMemberData();
        	fragment.setContentType(2);
        	replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        	break;
        }
        
        case 2: {
        	FragRhapsodyMyPlaylists fragment = new FragRhapsodyMyPlaylists();
        	replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        	break;
        }
        
        case 3: {
        	FragRhapsodyMemberData fragment = new FragRhapsodyMemberData();
        	fragment.setContentType(3);
        	replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        	break;
        }
        
        case 4: {
        	FragRhapsodyMemberData fragment = new FragRhapsodyMemberData();
        	fragment.setContentType(4);
        	replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        	break;
        }
        
        case 5: {
        	FragRhapsodyMemberData fragment = new FragRhapsodyMemberData();
        	fragment.setContentType(6);
        	replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        	break;
        }
        
        case 6: {
        	FragRhapsodyMemberData fragment = new FragRhapsodyMemberData();
        	fragment.setContentType(1);
        	replaceFragment(getActivity(), R.id.vfrag, fragment, true);
        	break;
        }

		default:
			break;
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if(v == backButton){
                // Back here goes straight to the home page; it does not pop the fragment stack.
                FragmentNavigator.openHome(getActivity());
            } else if (v == moreButton) {
            	FragRhapsodySearch frag = new FragRhapsodySearch();
            	replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };
    
    private void showUpgradeDialog() {
    }

    @Override
    public void initUtils() {
        super.initUtils();
        
        showUpgradeDialog();
    }
    
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
