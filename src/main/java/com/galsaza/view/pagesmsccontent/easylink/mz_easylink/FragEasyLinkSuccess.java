/*
 * Shows the final page of the device add flow after a speaker has joined the network, then decides
 * where Next leads. onCreateView builds the page once and runs the binding steps in order. Both
 * the Next label and the goNext branch depend on whether the selected device's Name is non-blank
 * and differs from its ssidName. A named device closes the flow and may jump to the Alexa ready
 * page in the music content activity, while an unnamed one is sent to alias setting first.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.app.ActivityStack;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DlnaService;
import com.galsaza.service.DlnaServiceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;

public class FragEasyLinkSuccess extends FragEasyLinkBackBase {

	View rootView;
	
	private Button doneButton, nextButton;
	FrameLayout successBox;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept in rootView, so a recreated view reuses the first layout
		// instead of inflating again; the binding calls below still run each time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_success, null);
		}
		
		initViews();
		bindSuccessViews();
		bindClickListeners();
		setupMode();
		setupNavButtons(rootView);
		return rootView;
	}
	
	private void initViews() {
	}
	
	private void initPlaceholder() {
	}
	public void bindSuccessViews() {

		
		successBox = (FrameLayout) rootView.findViewById(R.id.vezlink_success_box);
		
		// Expects the host to be LinkDeviceAddActivity with a selected device whose Name is not
		// null; goNext repeats the same Name test to pick its branch.
		DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
		
		// Example: Name "Kitchen" with ssidName "Speaker_1" counts as already named and shows
		// Finish; a blank Name, or one equal to ssidName, shows Next because goNext will then open
		// alias setting.
		if (item.Name.trim().length() != 0 && !item.Name.equals(item.ssidName)) {
			setNextText(rootView, SkinHelper.lookupString("adddevice_Finish"));
        } else {
		setNextText(rootView, SkinHelper.lookupString("adddevice_NEXT"));
        }
		
		setTitleText(rootView, SkinHelper.lookupString("adddevice_Connected").toUpperCase());
		setPrevVisible(rootView, false);
		setTitleShown(rootView, true);
		
	}
	
	/**
	 * Mode codes compared by showModeView; only their equality matters.
	 */
	private int modeA = 0x41;
	private int modeB = 0x42;
	
	public void bindClickListeners() {
		// Returns without wiring either listener unless both button fields are set.
		if (null == doneButton || null == nextButton) {
			return;
		}
		
		doneButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Done starts a new LinkDeviceAddActivity and finishes this one, so Back does not
			// return to this page.
			if (v == doneButton) {
				Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else if (v == nextButton) {
				FragEasyConnSuccess frag = new FragEasyConnSuccess();
				((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
			}
		}
	};

	/**
	 * Both steps need successBox, which bindSuccessViews sets, so onCreateView must call this
	 * after it.
	 */
	public void setupMode() {
		showModeView();
		initPlaceholder();
	}
	
	@Override
	public void goBack() {
		super.goBack();
	}
	
	@Override
	public void goNext() {
		super.goNext();
		
		DeviceItem _deviceItem = ((LinkDeviceAddActivity) getActivity()).getSelectedDevice();
		if (_deviceItem != null) {
			if (_deviceItem.Name.trim().length() != 0 && !_deviceItem.Name.equals(_deviceItem.ssidName)) {

				// The add flow is closed before any Alexa navigation; openAlexaDevice works on the
				// music content activity held by ActivityStack, not on this host.
				ActivityStack.getInstance().finishActivity(getActivity());

				boolean isAlexa = AppConfig.ALEXA_ENABLED;
				// The Alexa check reads WAApplication.instance.tempDevice rather than the selected
				// device; nothing happens unless Alexa is enabled in AppConfig and that device's
				// alexa_ver is non-blank.
				DeviceItem deviceItem = WAApplication.instance.tempDevice;
				if (deviceItem != null) {
					AppLogger.log("AMAZON-ALEXA","deviceItem.Name: "+deviceItem.Name+"   "+deviceItem.devStatus.alexa_ver);
					if (!StringUtils.isBlank(deviceItem.devStatus.alexa_ver) && isAlexa) {
						openAlexaDevice(deviceItem);
					}
				}
			} else {
				// AliasSettingActivity reads its device from this static field, so it must be set
				// before the activity starts.
				AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", _deviceItem);
				
				Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
				intent.putExtra("fromWPS", "fromWPS");
				startActivity(intent);
				getActivity().finish();
			}
		}
	}
	
	/**
	 * Returns modeA, so showModeView takes the mode A branch.
	 */
	private int getMode() {
		int mode = 0;
		mode = modeA;
		return mode;
	}
	
	private void showModeView() {
		int mode = getMode();
		
		if (mode == modeA) {
			showModeAContent();
		} else if (mode == modeB) {
			showModeBContent();
		}
	}
	
	private void showModeAContent() {
		// Needs successBox from bindSuccessViews; the mode A block is made visible and its hint
		// filled in black.
		View topView = successBox.findViewById(R.id.vcontent_layout_modeA);
		topView.setVisibility(View.VISIBLE);
		
		TextView topHint = (TextView) topView.findViewById(R.id.vezlink_success_hinta);
		topHint.setText(SkinHelper.lookupString("adddevice_Device_is_connected_to____successfully"));
		topHint.setTextColor(Color.BLACK);
	}
	
	private void showModeBContent() {}
	
	
	 private Handler handler = new Handler();
	    /**
	     * Makes item the current device app-wide and shows the Alexa ready page in the vfrag
	     * container of the music content activity. It returns without changes if that activity is
	     * not on ActivityStack or DlnaServiceManager has no service for item.uuid. selectedDevice
	     * is set before the fragment is built because dataInfo takes its device from it.
	     */
	    private void openAlexaDevice(DeviceItem item)
	    {
	    	final MusicContentPagersActivity activity =  ActivityStack.getInstance().getMusicContentActivity();
			if (activity == null) {
				return;
			}
			DlnaService dlna = DlnaServiceManager.getInstance().getService(item.uuid);
			if (dlna == null)
				return;
	        WAApplication.instance.setPlayer(dlna);
	        WAApplication.instance.selectedDevice = item ;
	        WAApplication.instance.lastDeviceId = item.uuid;
	        MenuSlideManager.getInstance().updateUuid(item.uuid);
	        // The changed flag is cleared here, so refreshPlayerState sends the placeholder update
	        // only if the flag is set again before its worker thread checks it.
	        MenuSlideManager.getInstance().setUuidChanged(false) ;
	        
	        FragMenuContentCT.setFooterHidden(true);
	        // The back stack is cleared before the Alexa page replaces the content of vfrag.
	        activity.clearBackStack();
	        FragAmazonAlexaReadyInfo frag =  new FragAmazonAlexaReadyInfo();
	        DataInfo dataInfo = new DataInfo();
	        dataInfo.deviceItem = WAApplication.instance.selectedDevice ;
	        dataInfo.frameId = R.id.vfrag ;
	        frag.setDataInfo(dataInfo);
	        FragmentNavigator.replace(activity, R.id.vfrag,frag,false);
	        activity.showCenterPage(true);
	        activity.showCtMenu(false);
	        
	        refreshPlayerState(item);
	    }
	    
	    // Broadcasts player and album updates to the main activity after the device switch
	    private void refreshPlayerState(final DeviceItem item)
		{
			final MusicContentPagersActivity activity =  ActivityStack.getInstance().getMusicContentActivity();
			
			// The worker thread only schedules work: both runnables run on the Looper of handler,
			// which is the thread that constructed this fragment, after 10 ms and 3*60 = 180 ms.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// 10 is Process.THREAD_PRIORITY_BACKGROUND.
					android.os.Process.setThreadPriority(10);
					
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// Receivers match these action strings character for character, so
							// they must be sent exactly as written.
							activity.sendBroadcast(new Intent("play status update"));
							activity.sendBroadcast(new Intent("album info update "));
							activity.sendBroadcast(new Intent("album cover update "));
						}
					}, 10);
					
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// Runs 180 ms after posting, after the broadcasts queued for 10 ms.
							RightFragObservable.getInstance().refreshAll();
						}
					}, 3*60);
					
					// Read directly on the worker thread, not through the handler, so this check
					// runs before either delayed runnable.
					if (MenuSlideManager.getInstance().isUuidChanged())
					{
						MenuSlideManager.getInstance().sendPlaceholderUpdate();
					}
				}

			}).start();
		}
}
