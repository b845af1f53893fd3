/*
 * Mirrors the DeviceRegistry menu adapter into two parallel lists on every resume: servers holds
 * the Device objects, and the ArrayAdapter holds their display names at the same positions. A row
 * tap looks up the Device by position and opens FragTabMusicRemoteDetailsMulti for it with a null
 * parent item, titled with the row's name. Back leaves through FragmentNavigator.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.model.DeviceRegistry;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.teleal.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The media servers found on the LAN ("home music share"), by name; a server opens its root
 * folder in {@link FragTabMusicRemoteDetailsMulti}.
 */
public class FragTabMusicRemote extends FragTabLocBase {

    private ListView listView;
    private TextView titleView;
    private Button backButton;
    /**
     * Read only in initView, so it must be set before the view is created.
     */
    private String title = "";
    /**
     * Kept in step with adapter: index i in both lists refers to the same server, which the click
     * handler relies on.
     */
    private final List<Device> servers = new ArrayList<Device>();
    private ArrayAdapter<String> adapter;

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view is detached from its old parent before it is returned again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The server list is rebuilt on every resume, picking up servers found or lost in the
        // meantime.
        loadServers();
    }

    @Override
    public void initView() {
        listView = (ListView) cview.findViewById(R.id.vlist);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView.setText(title == null ? "" : title.toUpperCase());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores any position that has no matching entry in servers.
                if (position < 0 || position >= servers.size()) {
                    return;
                }
                Device server = servers.get(position);
                FragTabMusicRemoteDetailsMulti frag = new FragTabMusicRemoteDetailsMulti();
                frag.setDevice(server);
                frag.setParentItem(null);
                // The details title is the same text shown in the row, either the friendly name or
                // the toString fallback.
                frag.setTitleText(adapter.getItem(position));
                FragmentNavigator.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void initUtils() {
    }

    private void loadServers() {
        // Copies only the registry's current items; later registry changes appear at the next
        // resume.
        ArrayAdapter<Device> registry = DeviceRegistry.getInstance().getMenuAdapter();
        servers.clear();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < registry.getCount(); i++) {
            Device server = registry.getItem(i);
            servers.add(server);
            // A device without details, or whose friendly name is null, is listed by its toString
            // text.
            String name = server.getDetails() == null ? null : server.getDetails().getFriendlyName();
            names.add(name == null ? server.toString() : name);
        }
        // clear followed by addAll replaces every row, and notifyDataSetChanged redraws the list.
        adapter.clear();
        adapter.addAll(names);
        adapter.notifyDataSetChanged();
    }
}
