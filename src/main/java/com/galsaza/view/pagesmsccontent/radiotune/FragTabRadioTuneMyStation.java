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
import org.teleal.cling.support.playqueue.callback.source.d;
import org.teleal.cling.support.playqueue.callback.source.e;
import org.teleal.cling.support.playqueue.callback.m;

import config.ThemeColors;

public class FragTabRadioTuneMyStation extends FragTabTuneInBase
{
    Button backButton;
    Button moreButton;
    TextView titleView;
    ListView stationList = null;
    TextView emptyLabel = null;
    AlbumFavoriteAction stationRepo = null;
    private AlbumInfo selectedStation = null;
    View headerView;
    Handler handler = new Handler();
    private Resources resources = null;

    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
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
        this.moreButton.setVisibility(View.VISIBLE);
        initPageView(this.cview);
        this.titleView.setText(SkinHelper.lookupString("tunein_My_Station").toUpperCase());
        this.emptyLabel.setText(SkinHelper.lookupString("tunein_No_stations"));
        this.emptyLabel.setVisibility(View.GONE);
    }

    public void onActivityCreated(Bundle paramBundle)
    {
        super.onActivityCreated(paramBundle);
        showContentView(true);
        refreshStations();
    }

    public void bindSlots()
    {
		this.moreButton.setOnClickListener(new View.OnClickListener()
		{
    public void onClick(View paramView)
    {
        FragTabRadioTunePageSearchMain localFragTabRadioTunePageSearchMain = new FragTabRadioTunePageSearchMain();
        FragmentNavigator.addFragment(FragTabRadioTuneMyStation.this.getActivity(), R.id.vfrag, localFragTabRadioTunePageSearchMain, true);
        FragmentNavigator.hideFragment(FragTabRadioTuneMyStation.this.getActivity(), FragTabRadioTuneMyStation.this);
    }
});
this.backButton.setOnClickListener(new View.OnClickListener()
{
    public void onClick(View paramView)
    {
        FragmentNavigator.goBack(FragTabRadioTuneMyStation.this.getActivity());
    }
});
this.stationList.setOnItemClickListener(new AdapterView.OnItemClickListener()
{
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
    {
        // The adapter is read back from the list rather than kept in a field, so the click always
        // indexes the album list currently bound.
        List localList = ((MyStationAdapter) FragTabRadioTuneMyStation.this.stationList.getAdapter()).getAlbums();
        String str = ((AlbumInfo)localList.get(paramInt)).title;
        // The title is taken from the unfixed list first; the fixed list is what goes to the
        // queue, starting at the clicked position.
        List localList2 = AlbumRepository.fixAlbumUrls(localList);
        SourceItemBase localSourceItemBase = new SourceItemBase();
        localSourceItemBase.Name = str;
        localSourceItemBase.Source = "TuneIn";
        localSourceItemBase.SearchUrl = "";
        localSourceItemBase.isRadio = true;
        // The whole saved list is queued, so playback can move on to the other saved stations
        // after the clicked one.
        PlayQueueHelper.replaceQueueFromIndex(localSourceItemBase, localList2, paramInt, new Object[0]);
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

    // This key selects which saved album list is shown; stations saved under any other key will
    // not appear here.
    List localList = this.stationRepo.getAlbumList("@TuneInStation5_@_2_@_0Default");
    // An empty list still gets an adapter, so a list that had entries is cleared rather than left
    // showing stale rows.
    if (localList.size() == 0)
    {
        this.emptyLabel.setText(SkinHelper.lookupString("tunein_No_stations"));
        this.emptyLabel.setVisibility(View.VISIBLE);
    }
    else
    {
        this.emptyLabel.setVisibility(View.GONE);
    }
    MyStationAdapter localMyStationAdapter = new MyStationAdapter(getActivity());
    localMyStationAdapter.setAlbums(localList);
    // The adapter is bound here and again by refreshStations with the returned value; both set the
    // same instance.
    this.stationList.setAdapter(localMyStationAdapter);
    localMyStationAdapter.setListener(new MyStationAdapter.OnMyStationMoreListener()
    {
        public void onMoreClicked(int paramInt, List<AlbumInfo> paramList)
        {
            // The more button presets the tapped station instead of playing it; the selection is
            // held in a field because playSelectedStation reads it from there.
            FragTabRadioTuneMyStation.this.selectedStation = paramList.get(paramInt);
            FragTabRadioTuneMyStation.this.playSelectedStation();
        }
    });
    return localMyStationAdapter;
}

public void refreshStations()
{
    // Skipped when initView has not run yet, since createStationAdapter writes to the list and the
    // empty label.
    if (this.stationList != null) {
        this.stationList.setAdapter(createStationAdapter());
    }

}

public void update(Observable paramObservable, Object paramObject)
{
    super.update(paramObservable, paramObject);
    if ((paramObject instanceof MessageMenuObject))
    {
        MessageMenuObject localMessageMenuObject = (MessageMenuObject)paramObject;
        MessageMenuType localMessageMenuType1 = localMessageMenuObject.getType();
    		// The list is reloaded when a fragment-hide message arrives, so stations added from
    		// the search page show up on return.
    		if (localMessageMenuType1 == MessageMenuType.TYPE_FRAGMENT_HIDE)
    		{
    			// Posted to the main thread because observers may be notified from another thread
    			// and the adapter change touches views.
    			this.handler.post(new Runnable()
    			{
                public void run()
                {
                    FragTabRadioTuneMyStation.this.refreshStations();
                }
            });
    		}
    	}
    else if ((paramObject instanceof SkinInstaller.SkinMessage)) {
        updateThemeWisound();
    }
}

/**
 * This mutates the stored AlbumInfo in place, so the credit and source changes persist in the list
 * the adapter holds.
 */
private void playSelectedStation()
{
    AlbumInfo selectedStation = this.selectedStation;
    selectedStation.creator = "TuneIn";
    selectedStation.artist = selectedStation.creator;
    selectedStation.playUri = this.selectedStation.playUri;
    selectedStation.sourceType = "TuneIn";
    // The metadata is built after creator, artist and sourceType are set, so it carries the TuneIn
    // values.
    String Metadata = d.a(selectedStation, true);
    PresetModeItem localPresetModeItem = new PresetModeItem();
    localPresetModeItem.activity = getActivity();
    localPresetModeItem.parent = this.cview;
    localPresetModeItem.search_id = 0L;
    localPresetModeItem.searchUrl = "";
    localPresetModeItem.title = this.selectedStation.title;
    localPresetModeItem.search_page = 0;
    localPresetModeItem.page_count = 0;
    localPresetModeItem.strImgUrl = this.selectedStation.albumArtURI;
    localPresetModeItem.albumlist = null;
    // The queue name is derived from the station title, so two stations with the same title
    // produce the same queue name.
    localPresetModeItem.queueName = e.a(this.selectedStation.title);
    localPresetModeItem.sourceType = "TuneIn";
    localPresetModeItem.Url = m.a_2.a(this.selectedStation.playUri);
    localPresetModeItem.Metadata = Metadata;
    localPresetModeItem.isRadio = true;
    doPresetRadios(localPresetModeItem);
}
}
