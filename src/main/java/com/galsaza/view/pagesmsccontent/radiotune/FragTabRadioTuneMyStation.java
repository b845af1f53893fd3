/*
 * Shows the saved TuneIn stations, plays or presets one of them, and opens the TuneIn search page.
 * onCreate creates the repository before onActivityCreated calls refreshStations, which reads the
 * stored list and installs a new MyStationAdapter. When a fragment-hide message arrives, update()
 * posts another refresh through the handler, so the list is rebuilt after another page is hidden.
 * A row tap replaces the play queue with every saved station, starting at the tapped one. The
 * adapter's more callback stores the chosen station in selectedStation and then builds a preset
 * request from it.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.AlbumFavoriteAction;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.MyStationAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.AlbumRepository;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.source.TrackMetadata;
import org.teleal.cling.support.playqueue.callback.source.QueueNameUtil;
import org.teleal.cling.support.playqueue.callback.QueueContextBuilder;

import config.ThemeColors;

public class FragTabRadioTuneMyStation extends FragTabTuneInBase
{
    Button backButton;
    Button moreButton;
    TextView titleView;
    ListView stationList = null;
    TextView emptyLabel = null;
    /**
     * Source of the saved station list; it is created in onCreate, so it exists before
     * refreshStations first runs in onActivityCreated.
     */
    AlbumFavoriteAction stationRepo = null;
    /**
     * Null until the adapter's more callback sets it, immediately before playSelectedStation reads
     * it.
     */
    private AlbumInfo selectedStation = null;
    View headerView;
    /**
     * Bound to the thread that constructs the fragment; update() posts through it so the list
     * rebuild runs on that thread, whichever thread sends the notification.
     */
    Handler handler = new Handler();
    private Resources resources = null;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.stationRepo = new AlbumFavoriteAction();
    }

    protected int getLayoutId()
    {
        return R.layout.frag_tunein_mystation;
    }

    public void initView()
    {
        this.resources = WAApplication.instance.getResources();
        this.headerView = this.cview.findViewById(R.id.vheader);
        this.emptyLabel = ((TextView)this.cview.findViewById(R.id.id_lable_empty));
        this.stationList = ((ListView)this.cview.findViewById(R.id.vlist));
        this.titleView = ((TextView)this.cview.findViewById(R.id.vtitle));
        this.backButton = ((Button)this.cview.findViewById(R.id.vback));
        this.moreButton = ((Button)this.cview.findViewById(R.id.vmore));
        // Kept visible because on this page the more button opens the search page.
        this.moreButton.setVisibility(View.VISIBLE);
        initPageView(this.cview);
        this.titleView.setText(SkinHelper.lookupString("tunein_My_Station").toUpperCase());
        this.emptyLabel.setText(SkinHelper.lookupString("tunein_No_stations"));
        // Stays hidden until createStationAdapter finds the stored list empty.
        this.emptyLabel.setVisibility(View.GONE);
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        showContentView(true);
        // Runs after initView has assigned stationList, so the null guard in refreshStations
        // passes on this first load.
        refreshStations();
    }

    public void bindSlots()
    {
		this.moreButton.setOnClickListener(new View.OnClickListener()
		{
    public void onClick(View view)
    {
        FragTabRadioTunePageSearchMain searchFragment = new FragTabRadioTunePageSearchMain();
        FragmentNavigator.addFragment(FragTabRadioTuneMyStation.this.getActivity(), R.id.vfrag, searchFragment, true);
        // This page is hidden rather than removed, so its views and adapter stay in place under
        // the search page.
        FragmentNavigator.hideFragment(FragTabRadioTuneMyStation.this.getActivity(), FragTabRadioTuneMyStation.this);
    }
});
this.backButton.setOnClickListener(new View.OnClickListener()
{
    public void onClick(View view)
    {
        FragmentNavigator.goBack(FragTabRadioTuneMyStation.this.getActivity());
    }
});
this.stationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
{
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Reads the list held by the adapter currently set, so position indexes the same entries
        // the user sees.
        List stations = ((MyStationAdapter) FragTabRadioTuneMyStation.this.stationList.getAdapter()).getAlbums();
        // The queue name comes from the tapped entry in the list as read from the adapter, before
        // fixAlbumUrls runs.
        String str = ((AlbumInfo)stations.get(position)).title;
        // The whole list is queued; e.g. tapping the third row (position 2) queues all saved
        // stations and starts playback at index 2.
        List fixedStations = AlbumRepository.fixAlbumUrls(stations);
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.Name = str;
        sourceItem.Source = "TuneIn";
        sourceItem.SearchUrl = "";
        sourceItem.isRadio = true;
        PlayQueueHelper.replaceQueueFromIndex(sourceItem, fixedStations, position, new Object[0]);
        FragTabRadioTuneMyStation.this.withWaiting3sShowing();
        FragTabRadioTuneMyStation.this.setPlayStatus();
    }
});
}

public void initUtils()
    {
        applyEmptyTextColor();
    }

private void applyEmptyTextColor()
{
    this.emptyLabel.setTextColor(ThemeColors.hintTextColor);
}

public void updateThemeWisound()
{
}

private MyStationAdapter createStationAdapter()
{

    // Loads the stations stored under this fixed key on every refresh.
    List stations = this.stationRepo.getAlbumList("@TuneInStation5_@_2_@_0Default");
    // With no stations, the empty label is shown, but an empty adapter is still installed so the
    // list is cleared.
    if (stations.size() == 0)
    {
        this.emptyLabel.setText(SkinHelper.lookupString("tunein_No_stations"));
        this.emptyLabel.setVisibility(View.VISIBLE);
    }
    else
    {
        this.emptyLabel.setVisibility(View.GONE);
    }
    MyStationAdapter stationAdapter = new MyStationAdapter(getActivity());
    stationAdapter.setAlbums(stations);
    this.stationList.setAdapter(stationAdapter);
    // The adapter reports its more action with its own list and position; the chosen entry then
    // goes through playSelectedStation.
    stationAdapter.setListener(new MyStationAdapter.OnMyStationMoreListener()
    {
        public void onMoreClicked(int position, List<AlbumInfo> stations)
        {
            FragTabRadioTuneMyStation.this.selectedStation = stations.get(position);
            FragTabRadioTuneMyStation.this.playSelectedStation();
        }
    });
    return stationAdapter;
}

public void refreshStations()
{
    // update() can reach this before initView has assigned stationList; in that case nothing is
    // rebuilt.
    if (this.stationList != null) {
        this.stationList.setAdapter(createStationAdapter());
    }

}

public void update(Observable observable, Object data)
{
    super.update(observable, data);
    if ((data instanceof MessageMenuObject))
    {
        MessageMenuObject menuMessage = (MessageMenuObject)data;
        MessageMenuType messageType = menuMessage.getType();
    		// Only hide messages rebuild the list; other menu message types are ignored.
    		if (messageType == MessageMenuType.TYPE_FRAGMENT_HIDE)
    		{
    			this.handler.post(new Runnable()
    			{
                public void run()
                {
                    FragTabRadioTuneMyStation.this.refreshStations();
                }
            });
    		}
    	}
    else if ((data instanceof SkinInstaller.SkinMessage)) {
        // Skin messages go to updateThemeWisound, which is empty in this class.
        updateThemeWisound();
    }
}

private void playSelectedStation()
{
    // This is the AlbumInfo object held in the adapter's list, so the fields set below change that
    // list entry in place.
    AlbumInfo selectedStation = this.selectedStation;
    selectedStation.creator = "TuneIn";
    selectedStation.artist = selectedStation.creator;
    selectedStation.playUri = this.selectedStation.playUri;
    selectedStation.sourceType = "TuneIn";
    // Metadata is built after the TuneIn creator, artist and source type are set, so it carries
    // those values.
    String Metadata = TrackMetadata.createMetadata(selectedStation, true);
    PresetModeItem presetItem = new PresetModeItem();
    presetItem.activity = getActivity();
    presetItem.parent = this.cview;
    presetItem.search_id = 0L;
    presetItem.searchUrl = "";
    presetItem.title = this.selectedStation.title;
    presetItem.search_page = 0;
    presetItem.page_count = 0;
    presetItem.strImgUrl = this.selectedStation.albumArtURI;
    // A single-station preset: there are no search fields, page counts or album list.
    presetItem.albumlist = null;
    presetItem.queueName = QueueNameUtil.fromTitle(this.selectedStation.title);
    presetItem.sourceType = "TuneIn";
    // The play URI is passed through escapeMarkup before it is stored as the preset URL.
    presetItem.Url = QueueContextBuilder.XmlText.escapeMarkup(this.selectedStation.playUri);
    presetItem.Metadata = Metadata;
    presetItem.isRadio = true;
    doPresetRadios(presetItem);
}
}
