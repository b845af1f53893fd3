/*
 * Lets the user pick or type a new name for the device held in WAApplication.instance.tempDevice,
 * sends the rename to the device and, when opened from the WPS flow, then checks whether the
 * device is signed in to Alexa, DuerOS or TVS. The list is built in initViews, and row clicks, the
 * Custom dialog and the adapter listener all record the choice in newName. confirmName sends that
 * choice through submitName to renameDevice or renameSlaveDevice. Success, too many failures or
 * the 15-second timer all end in finishRenameFlow, which either leaves the page or starts
 * startLinkCheck, which has its own 20-second limit. Timers, the retry counter and the static
 * currentDevice are shared by all these steps.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.FontManager;
import com.zalsabex.SkinHelper;
import com.galsaza.action.SlaveDeviceActions;
import com.galsaza.action.alexa.AlexaActions;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.background.ViewBackgrounds;
import com.galsaza.adapter.SelectableAliasAdapter;
import com.galsaza.app.ActivityStack;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaLoginResult;
import com.galsaza.service.DeviceGroupManager;
import com.galsaza.service.DeviceRegistry;
import com.galsaza.utils.AudioUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.InputDialog;
import com.galsaza.view.dlg.dlg_options.DlgSettingsOptions;
import com.galsaza.view.pagesmsccontent.baiduvoice.dueros.DuerosAccountApi;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.action.TencentTVSAction;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSCallbackImp;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSLoginInfo;
import config.AppConfig;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class AliasSettingActivity extends Activity {

	RelativeLayout layoutContent;
	ImageView cancelButton;
	TextView moreButton;
	Button backButton;
	View headerView;
	TextView titleView = null;
	TextView selectNameView = null;
	ListView nameList;
	InputDialog renameDialog;
	SelectableAliasAdapter aliasAdapter;
	String[] nameOptions;
	private Handler handler = new Handler();
	/**
	 * Static copy of WAApplication.instance.tempDevice, refreshed in onCreate and onResume;
	 * finishRenameFlow and startLinkCheck dereference it without a null check.
	 */
	public static DeviceItem currentDevice;
	/**
	 * Non-blank only when the intent carries "fromWPS"; every "from WPS" branch in this class
	 * tests for non-blank after trimming rather than for null.
	 */
	public String fromWps = "";
	private Resources resources = null;

	/**
	 * Failures counted across all rename calls on this activity instance and never reset here;
	 * with maxRetries at 3 the send is tried with counts 0, 1, 2 and 3, so four attempts in all,
	 * and the fifth call gives up.
	 */
	private int retryCount = 0;
	private final int maxRetries = 3;
	private boolean pendingFlag = false;

	/**
	 * Set only when the intent has "fromOption" and no "fromWPS", since the extras are checked
	 * with else-if.
	 */
	private boolean fromOption = false;
	/**
	 * Holds the chosen name until confirmName; stays null if nothing was picked, which submitName
	 * treats as "leave without renaming".
	 */
	private String newName = null;

	/**
	 * The adapter reports row picks here, and the Custom dialog calls onItemSelected with position
	 * -1 after adding a typed name.
	 */
	SelectableAliasAdapter.AliasSelectionListener aliasListener = new SelectableAliasAdapter.AliasSelectionListener() {
		@Override
		public void onItemSelected(int position, String item) {
			newName = item;
		}

		@Override
		public void onItemRejected(int position, String item) {
			WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinHelper.lookupString("adddevice_Name_exists"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_rename);
		// Read before initViews because the list marks the device's current name as checked and
		// filters it out of the presets.
		currentDevice = WAApplication.instance.tempDevice;
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("fromWPS")) {
				fromWps = intent.getStringExtra("fromWPS");
			} else if (intent.hasExtra("fromOption")) {
				fromOption = true;
			}
		}

		AppLog.logger.log("ALIAS", "SETTING fromWPS: " + fromWps);
		// fromWps must be read first, since initViews hides the back button and makes rows
		// selectable only in the WPS flow; setupRenameDialog comes after because setupTitleBar
		// styles views found in initViews.
		initViews();
		bindListeners();
		setupRenameDialog();

		// Paired with ActivityStack.pop in exitPage.
		ActivityStack.getInstance().push(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a tempDevice that changed while this page was in the background.
		currentDevice = WAApplication.instance.tempDevice;
	}

	/**
	 * Every exit from the rename step comes through here. The 15-second rename timer is cancelled
	 * and set to null so it cannot fire again later, and renameDevice then skips restarting it. A
	 * device without devStatus, or any flow not from WPS, just leaves. The WPS flow goes on to the
	 * voice-service login check.
	 */
	private void finishRenameFlow() {
		if (deviceNameTimer != null) {
			deviceNameTimer.cancel();
			deviceNameTimer = null;
		}
		if (currentDevice.devStatus == null) {
			exitPage();
		} else if (fromWps != null && !fromWps.trim().equals("")) {
			// from wps case
			startLinkCheck();
		} else {
			exitPage();
		}
	}

	public void initViews() {
		resources = WAApplication.instance.getResources();
		layoutContent = (RelativeLayout) findViewById(R.id.vcontent);
		headerView = findViewById(R.id.vheader);
		backButton = (Button) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.vtitle);
		selectNameView = (TextView) findViewById(R.id.tv_alias_select_name);
		selectNameView.setText(SkinHelper.lookupString("devicelist_Select_a_new_name_"));

		moreButton = (TextView) findViewById(R.id.vmore);
		cancelButton = (ImageView) findViewById(R.id.valias_editor_cancel);
		nameList = (ListView) findViewById(R.id.vlist);
		// The filter set starts with only the current device name, so the list begins with that
		// name and then lists the presets without it.
		nameOptions = SkinHelper.getStringArray("pure_devicerename_list");
		Set<String> nameFilterSet = new HashSet<String>(20);
		Set<String> disabledSet = new TreeSet<String>();
		if (WAApplication.instance.tempDevice != null) {
			nameFilterSet.add(WAApplication.instance.tempDevice.Name);
		}
		Vector<String> nameVec = new Vector<String>(20);
		nameVec.addAll(nameFilterSet);

		if (fromWps != null && !fromWps.trim().equals("")) {
			backButton.setVisibility(View.INVISIBLE);
		}

		// Passing null sorts in natural String order; at this point the vector holds at most the
		// one current name.
		Collections.sort(nameVec, null);

		// Presets are resolved through SkinHelper and compared by their display text. For example,
		// if the device is already named after one preset, that text is skipped here and the
		// remaining presets are sorted alphabetically after the current name.
		Vector<String> list2 = new Vector<String>(20);
		for (int i = 0; i < nameOptions.length; i++) {
			boolean error = false;
			for (String one : nameFilterSet) {
				if (one.equals(SkinHelper.lookupString(nameOptions[i]))) {
					error = true;
					break;
				}
			}
			if (error == false)
				list2.add(SkinHelper.lookupString(nameOptions[i]));
		}
		Collections.sort(list2);
		nameVec.addAll(list2);
		// Added after the list is built, so it only feeds checkedStates below and does not filter
		// anything.
		for (int i = 0; i < nameOptions.length; i++) {
			nameFilterSet.add(SkinHelper.lookupString(nameOptions[i]));
		}

		List<String> disabledList = new ArrayList<String>();
		Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
		disabledList.addAll(disabledSet);
		// Every preset and the current name start unchecked; the current name is switched on after
		// the Custom row is added.
		for (String one : nameFilterSet) {
			checkedStates.put(one, false);
		}

		aliasAdapter = new SelectableAliasAdapter(this);
		boolean flag = false;
		if (fromWps != null && !fromWps.trim().equals("")) {
			flag = true;
		}
		aliasAdapter.setSelectable(flag);

		String ss = SkinHelper.lookupString("adddevice_Custom___");
		// Custom always sits at index 0, which is what the row click handler and the dialog's
		// uncheck loop (starting at 1) depend on.
		nameVec.add(0, ss);
		checkedStates.put(ss, false);

		DeviceItem deviceItem = WAApplication.instance.tempDevice;
		if (deviceItem != null) {
			checkedStates.put(deviceItem.Name, true);
		}

		aliasAdapter.setItems(nameVec);
		aliasAdapter.setCheckedStates(checkedStates);
		aliasAdapter.setDisabledItems(disabledList);
		aliasAdapter.setListener(aliasListener);
		nameList.setAdapter(aliasAdapter);

		// For long lists this scrolls so the current name appears about seven rows from the top;
		// e.g. a match at index 12 selects row 5, and matches at index 7 or below leave the list
		// unscrolled.
		if (deviceItem != null && nameVec.size() > 20) {
			for (int i = 0; i < nameVec.size(); i++) {
				if (nameVec.get(i).equals(deviceItem.Name)) {
					if (i > 7)
						nameList.setSelection(i - 7);
					break;
				}

			}
		}

		applyDecorSkin();
		configureFinishLabel();
	}

	public void bindListeners() {
		cancelButton.setOnClickListener(finishClickListener);
		nameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View rowView, int position, long id) {
				// Row 0 is the Custom entry, which opens the input dialog instead of selecting;
				// reset clears any earlier text before it is shown again.
				if (position == 0) {
					if (!renameDialog.isShowing()) {
						renameDialog.reset();
						renameDialog.show();
					}
				} else {
					// The adapter decides whether the row can be taken and answers through
					// aliasListener, which updates newName or shows the "name exists" toast.
					aliasAdapter.select(position);
				}
			}
		});

		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmName();
			}
		});
	}

	/**
	 * Checks are applied in order: no device leaves the page; a non-blank name equal to the
	 * current one skips the send; a name used by any known device (case-insensitive) only shows a
	 * toast and stays on the page; anything else, including a null newName, goes to submitName,
	 * which ends the flow for null or empty names.
	 */
	final void confirmName() {
		if (currentDevice == null) {
			exitPage();
		} else if (!StringUtils.isBlank(newName) && newName.equals(currentDevice.Name)) {
			// do not submit, just finish the flow
			finishRenameFlow();
		} else if (nameExists(newName)) {
			WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinHelper.lookupString("adddevice_Name_exists"));
		} else {
			submitName(newName);
		}
	}

	View.OnClickListener finishClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			if (view == cancelButton) {
				finishRenameFlow();
				return;
			}
		}
	};
	/**
	 * Caps the Alexa/DuerOS/TVS login check started by startLinkCheck at 20 seconds; ticks are
	 * ignored and exitPage cancels it.
	 */
	private CountDownTimer userInfoTimer = new CountDownTimer(20000L, 1000L) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			if (AliasSettingActivity.this != null) {
				AppLog.logger.log("MUZO-UI", "---AliasSettingActivity getUserInfotimer超时");
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				// On timeout the result always reports Alexa as not logged in, whichever service
				// was being checked.
				setResult(2, new Intent().putExtra("Alexa", false));
				exitPage();
			}
		}
	};

	/**
	 * Started or restarted by renameDevice to cap a device rename at 15 seconds; on expiry the
	 * loading indicator is hidden and the flow ends as if the rename had finished.
	 */
	private CountDownTimer deviceNameTimer = new CountDownTimer(15000L, 1000L) {

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
			AppLog.logger.log("MUZO-UI", "---AliasSettingActivity setDeviceNameTimer超时");
			WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
			finishRenameFlow();
		}
	};

	public void setupRenameDialog() {

		renameDialog = new InputDialog(this);
		renameDialog.setHint(SkinHelper.lookupString("adddevice_Please_enter_name"));
		renameDialog.setCancelText(SkinHelper.lookupString("devicelist_Cancel"));
		renameDialog.setConfirmText(SkinHelper.lookupString("devicelist_Confirm"));
		renameDialog.setCallback(new InputDialog.InputCallback() {
			@Override
			public void onConfirm(Dialog dialog, String text) {
				// Blank or whitespace-only input is rejected here, so the length check below is
				// always true once reached.
				if (StringUtils.isBlank(text)) {
					WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinHelper.lookupString("adddevice_The_name_of_device_is_empty_"));
					return;
				}
				// The list check is case-sensitive, while nameExists ignores case against all
				// known devices.
				if (aliasAdapter.getItems().contains(text) || nameExists(text)) {
					WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinHelper.lookupString("adddevice_Name_exists"));
					return;
				}
				if (text.trim().length() > 0) {
					// Unchecks every row after Custom so the typed name becomes the only checked
					// entry.
					for (int i = 1; i < aliasAdapter.getItems().size(); i++) {
						String item = aliasAdapter.getItems().get(i);
						aliasAdapter.getCheckedStates().put(item, false);
					}

					// The typed name is appended at the end and scrolled into view, and is not
					// sent to the device until the user confirms.
					aliasAdapter.getItems().add(text);
					aliasAdapter.getCheckedStates().put(text, true);
					aliasAdapter.notifyDataSetChanged();
					nameList.setSelection(aliasAdapter.getCount() - 1);
					if (aliasListener != null) {
						// Position -1 marks a typed name; this stores it in newName just as a row
						// pick does.
						aliasListener.onItemSelected(-1, text);
					}
					dialog.dismiss();
				}
			}
		});
		// Styling, volume keys and the title bar are set up here, so they depend on this running
		// after initViews.
		ViewUtils.applyStyle((ViewGroup) getWindow().getDecorView());
		AudioUtils.setMusicVolumeControl(this);

		setupTitleBar();
	}

	private void applyTheme() {

		// In the WPS flow the header uses the flow color and the content keeps its layout
		// background.
		if (headerView != null) {
			if (fromWps != null && !fromWps.trim().equals("")) {
				headerView.setBackgroundColor(ThemeColors.flowHeaderColor);
			} else {
				headerView.setBackgroundColor(ThemeColors.headerColor);
			}
		}
		if (titleView != null) {
			titleView.setTextColor(ThemeColors.titleTextColor);
		}

		if (layoutContent != null) {
			if (fromWps != null && !fromWps.trim().equals("")) {
			} else {
				layoutContent.setBackgroundColor(ThemeColors.contentBgColor);
			}
		}

		// Builds a pressed-state color list (title color normally, tint color when pressed) and
		// tints the back icon with it for the cancel button.
		int color = ThemeColors.titleTextColor;
		int color2 = ThemeColors.tintColor;
		Drawable icon = WAApplication.instance.getResources().getDrawable(R.drawable.global_deviceaddflow_back_default);
		ColorStateList list = null;
		list = SkinHelper.createPressedColorList(color, color2);
		Drawable icon2 = null;
		icon2 = SkinHelper.tintDrawableWithList(icon, list);

		if (icon2 != null && cancelButton != null) {
			cancelButton.setBackground(icon2);
		}
	}

	private void setupTitleBar() {

		applyTheme();
		if (fromWps != null && !fromWps.trim().equals("")) {
			cancelButton.setVisibility(View.INVISIBLE);
		}

		nameList.setDivider(null);
		nameList.setDividerHeight(0);
		// These overwrite the header and content colors chosen in applyTheme, so both always end
		// up in the page background color.
		headerView.setBackgroundColor(ThemeColors.pageBackgroundColor);

		layoutContent.setBackgroundColor(ThemeColors.pageBackgroundColor);

		FontManager.setTextWithStyle(titleView, SkinHelper.lookupString("devicelist_Rename_speaker"), Typeface.BOLD);
		// Hides the header action button, including any "Finish" styling from
		// configureFinishLabel; the finish view below becomes the confirm control.
		moreButton.setVisibility(View.GONE);

		TextView view2 = (TextView) findViewById(R.id.finish);
		if (view2 != null) {
			view2.setText(SkinHelper.lookupString("adddevice_Continue"));
			view2.setBackground(SkinHelper.getStateDrawable("btn_background", ThemeColors.buttonColor, ThemeColors.buttonColor));
			view2.setVisibility(View.VISIBLE);
			// Runs the same checks as the header action button.
			view2.setOnClickListener(v -> confirmName());
		}
	}

	/**
	 * Compares the name case-insensitively with every device in DeviceRegistry and in
	 * DeviceGroupManager. Entries with an empty name are skipped, and an exception while reading
	 * an entry only skips that entry. A null name returns false.
	 */
	public boolean nameExists(String name) {
		boolean existFlag = false;
		if (name != null) {
			List<DeviceItem> itemsRouter = DeviceRegistry.getInstance().getAllDevices();
			DeviceItem[] deviceBySlave = DeviceGroupManager.getInstance().getAllDevices().toArray(new DeviceItem[0]);
			int s = itemsRouter.size();
			for (int i = 0; i < s; i++) {
				try {
					DeviceItem tempDevice = itemsRouter.get(i);
					if (tempDevice != null && tempDevice.Name.length() > 0 && name.equalsIgnoreCase(tempDevice.Name)) {
						existFlag = true;
						break;
					}
				} catch (Exception e) {

				}
			}
			for (int i = 0; i < deviceBySlave.length; i++) {
				try {
					DeviceItem tempDevice = deviceBySlave[i];
					if (tempDevice != null && tempDevice.Name.length() > 0 && name.equalsIgnoreCase(tempDevice.Name)) {
						existFlag = true;
						break;
					}
				} catch (Exception e) {

				}
			}
		}
		return existFlag;
	}

	/**
	 * Routes the rename by the device's pendSlave role. A master, or a slave while the app is
	 * offline, is renamed directly. An online slave is renamed through its router, found by the
	 * Router field, and only if DeviceGroupManager knows the slave. In the remaining cases the
	 * loading indicator is hidden and the page stays open. A null tempDevice does nothing at all.
	 */
	private void submitName(String name) {
		if (name != null && name.length() != 0) {
			DeviceItem deviceItem = WAApplication.instance.tempDevice;
			if (deviceItem != null) {

				WAApplication.instance.showLoading(this, true, SkinHelper.lookupString("devicelist_Please_wait"));

				if (deviceItem.pendSlave.equals("slave")) {
					if (!WAApplication.instance.isOnline) {
						renameDevice(deviceItem, name);
					} else {
						if (DeviceGroupManager.getInstance().getDevice(deviceItem.uuid) != null) {
							// rename the slave through its router device
							DeviceItem routerItem = DeviceRegistry.getInstance().findDevice(deviceItem.Router);
							if (routerItem != null) {
								renameSlaveDevice(routerItem, deviceItem, name);
							} else {
								WAApplication.instance.showLoading(this, false, null);
							}
						} else {
							WAApplication.instance.showLoading(this, false, null);
						}
					}
				} else if (deviceItem.pendSlave.equals("master")) {
					// Rename the master
					renameDevice(deviceItem, name);
				} else {
					WAApplication.instance.showLoading(this, false, null);
				}
			}
		} else {
			finishRenameFlow();
		}
	}

	private void renameDevice(final DeviceItem device, final String name) {
		// retryCount is shared with renameSlaveDevice, so failures on either path count toward the
		// same limit.
		if (retryCount > maxRetries) {
			// too many failed attempts
			WAApplication.instance.showLoading(this, false, null);
			finishRenameFlow();
		} else {
			// Cancel then start restarts the 15-second countdown on each attempt; after
			// finishRenameFlow has set the timer to null, retries run without it.
			if (deviceNameTimer != null) {
				deviceNameTimer.cancel();
				deviceNameTimer.start();
			}

			SlaveDeviceActions.sendEncodedCommand(device, name, new EmptyResultCallback() {
				@Override
				public void onSuccess(final Object response) {
					// The reply is ignored once the activity is closing, so no rename result or
					// state is saved after leaving.
					if (isFinishing())
						return;

					HttpResponse httpResponse = (HttpResponse) response;
					String renameResult = "" + httpResponse.body;
					Log.d("renameresult", renameResult);
					WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);

					// The device's body text "Operation not allowed" still counts as done in the
					// WPS flow; outside it the text is shown as a toast and the user stays on the
					// page.
					if (renameResult.equals("Operation not allowed")) {
						if (fromWps != null && !fromWps.trim().equals("")) {
							finishRenameFlow();
							saveAlias(name, device);
						} else {
							WAApplication.instance.showToast(AliasSettingActivity.this, true, renameResult);
						}

					} else {
						finishRenameFlow();
						saveAlias(name, device);
					}
				}

				@Override
				public void onFailure(Exception error) {
					if (isFinishing()) {
						return;
					} else {
						// Each failure retries at once with the same name until the count passes
						// maxRetries.
						retryCount++;
						renameDevice(device, name);

					}
				}
			});
		}
	}

	private void renameSlaveDevice(final DeviceItem master, final DeviceItem slave, final String name) {
		// Same limit as renameDevice but with no 15-second timer; the loading indicator is hidden
		// on each failure before retrying.
		if (retryCount > maxRetries) {
			// too many failed attempts
			WAApplication.instance.showLoading(this, false, null);
			finishRenameFlow();
		} else {
			SlaveDeviceActions.setSlaveDeviceName(master, slave, name, new EmptyResultCallback() {
				@Override
				public void onSuccess(final Object response) {
					WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
					finishRenameFlow();

					saveAlias(name, slave);
				}

				@Override
				public void onFailure(Exception error) {
					WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
					retryCount++;
					renameSlaveDevice(master, slave, name);
				}
			});
		}
	}

	private void saveAlias(String alias, DeviceItem item) {
		// An empty alias or a null device leaves the stored state unchanged.
		if (alias.equals("") || item == null) {
			return;
		}
		// Updates the shared object in place and re-registers it by uuid so other screens reading
		// DeviceRegistry see the new name.
		item.Name = alias;
		DeviceRegistry.itemsByUuid.put(item.uuid, item);
		// The related devices are the group members whose Router is item's uuid.
		List<DeviceItem> deItem = DeviceGroupManager.getInstance().getDevicesByRouter(item.uuid);
		for (int i = 0; i < deItem.size(); i++) {
			DeviceItem dItem = deItem.get(i);
			dItem.RouterAlias = alias;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In the WPS flow the back key is consumed and does nothing, so the user must finish
			// naming.
			if (fromWps != null && !fromWps.trim().equals("")) {
				// from wps case
				return true;
			} else {
				finish();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	private void applyDecorSkin() {
		ViewBackgrounds.setBackground(getWindow().getDecorView(), R.color.content_bg, 0);
	}

	private void configureFinishLabel() {
		// Only styles the header button as "Finish" when opened from the options dialog;
		// setupTitleBar runs later and sets the button to GONE.
		if (fromOption) {
			moreButton.setText(SkinHelper.lookupString("adddevice_Finish"));
			moreButton.setTextColor(Color.WHITE);
			moreButton.setScaleX(1);
			moreButton.setBackgroundDrawable(null);
			moreButton.setPadding(20, 0, 20, 0);
		}

	}

	/**
	 * Runs one login check, chosen in the order Alexa, DuerOS, TVS, based on which version string
	 * in devStatus is set and which service AppConfig enables. Each check hides the loading
	 * indicator, stores a result with code 2 and leaves the page. With no matching service the
	 * page is left at once with no result set.
	 */
	private void startLinkCheck() {
		boolean hasTimerStarted = false;
		DeviceItem deviceItem = WAApplication.instance.tempDevice;
		if (deviceItem == null) {
			exitPage();
			return;
		} else {
			WAApplication.instance.showLoading(this, true, null);
		}
		// The Alexa test reads devStatus from currentDevice while the others read it from
		// tempDevice.
		if (AppConfig.alexaEnabled && !StringUtils.isBlank(currentDevice.devStatus.alexa_ver)) {
			checkAlexaLogin(deviceItem);
			hasTimerStarted = true;
		} else if (AppConfig.duerosEnabled && !StringUtils.isBlank(deviceItem.devStatus.dueros_ver)) {
			checkDuerosLogin(deviceItem);
			hasTimerStarted = true;
		} else if (AppConfig.tvsEnabled && !StringUtils.isBlank(deviceItem.devStatus.tvs_ver)) {
			checkTvsLogin(deviceItem);
			hasTimerStarted = true;
		} else {
			WAApplication.instance.showLoading(this, false, null);
			exitPage();
		}
		// The timeout starts only when a check was sent, so its onFinish can end the page if no
		// callback arrives.
		if (hasTimerStarted && userInfoTimer != null) {
			userInfoTimer.start();
		}
	}

	private void checkTvsLogin(DeviceItem device) {
		TencentTVSAction.getUserInfo(device, "ALEXA", new TVSCallbackImp() {

			@Override
			public void onSuccess(Object msg) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				// Any other reply type leaves loading shown and the page open until the 20-second
				// timer fires.
				if (msg instanceof TVSLoginInfo) {
					TVSLoginInfo result = (TVSLoginInfo) msg;
					// A status other than "login" or "not login" sets no result but still leaves
					// the page.
					if (result.msg.equals("login")) {
						setResult(2, new Intent().putExtra("tvs", true));
					} else if (result.msg.equals("not login")) {

						setResult(2, new Intent().putExtra("tvs", false));
					}
					exitPage();
				}
			}

			@Override
			public void onFailure(final int errorCode, final Exception e) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);

				WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinHelper.lookupString("adddevice_Fail"));

				exitPage();
			}
		});
	}

	private void checkDuerosLogin(DeviceItem device) {
		DuerosAccountApi.getUserInfo(device, "ALEXA", new DuerosAccountApi.DuerosLoginCallback() {
			@Override
			public void onLoginInfo(DuerosLoginInfo msg) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				// The result extra key is "DUEROS" here, "tvs" for TVS and "Alexa" for Alexa.
				if (msg.msg.equals("login")) {
					setResult(2, new Intent().putExtra("DUEROS", true));
				} else if (msg.msg.equals("not login")) {
					setResult(2, new Intent().putExtra("DUEROS", false));
				}
				exitPage();
			}

			@Override
			public void onError(final int errorCode, final Exception e) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);

				WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinHelper.lookupString("adddevice_Fail"));

				exitPage();
			}
		});
	}

	private void checkAlexaLogin(DeviceItem device) {
		AlexaActions.getUserInfo(device, "ALEXA", new AlexaActions.AlexaCallback() {
			@Override
			public void onSuccess2(AlexaLoginResult msg) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);
				if (msg.msg.equals("login")) {
					setResult(2, new Intent().putExtra("Alexa", true));
				} else if (msg.msg.equals("not login")) {

					setResult(2, new Intent().putExtra("Alexa", false));
				}
				exitPage();
			}

			@Override
			public void onError(final int errorCode, final Exception e) {
				WAApplication.instance.showLoading(AliasSettingActivity.this, false, null);

				// Only the Alexa error path reports a result; the DuerOS and TVS error paths just
				// show a toast and leave.
				setResult(2, new Intent().putExtra("Alexa", false));

				WAApplication.instance.showToast(AliasSettingActivity.this, true, SkinHelper.lookupString("adddevice_Fail"));

				exitPage();
			}
		});
	}

	/**
	 * Cancels the login timeout first so it cannot fire after leaving, then pops this activity
	 * from ActivityStack and sets the slide transition.
	 */
	private void exitPage() {
		if (userInfoTimer != null)
			userInfoTimer.cancel();
		ActivityStack.getInstance().pop(this);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Lets an open settings options popup refresh the device name it shows after a rename.
		if (DlgSettingsOptions.settingsPopup != null) {
			DlgSettingsOptions.settingsPopup.refreshName();
		}
	}
}
