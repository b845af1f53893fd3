/*
 * Shows a link-setup step where the user picks a speaker model from a dropdown popup and then
 * continues to a Wi-Fi notice screen. The speaker names and icon keys come from skin arrays loaded
 * in onCreateView. The chosen entry is kept in static fields of LinkDeviceAddActivity
 * (selectedSpeakerIndex, selectedSpeakerName, selectedSpeakerMode), so other steps can read it and
 * it outlives this fragment's view. onResume copies the stored index into selectedSpeakerMode and
 * then refreshes the icon. Tapping the speaker text builds a list of maps for SpeakerAdapter, and
 * a row click rewrites the same static fields, moves the "checked" mark and closes the popup.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.ResourceHelper;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragEasySelectSpeaker
  extends FragEasyLinkBackBase
{
  public static AnimationDrawable[] animationDrawables = new AnimationDrawable[1];
  /**
   * Kept across onCreateView calls so the inflated layout is built once and reused.
   */
  View rootView;
  private SpeakerAdapter adapter;
  private ListView listView;
  private ImageView speakerIcon;
  private Button connectButton;
  private TextView selectSpeakerText; // spinner
  private PopupWindow popupWindow;
  private View popupView;
  /**
   * Set from speakerNames.length in initViews and used only to size the popup height.
   */
  private int speakerCount;
  private TextView selectTextView;
  private String[] speakerIconKeys = null;
  private String[] speakerNames = null;
  private int[] selectModes = null;
  private String[] speakerSsids = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // A View can have only one parent, and adding an attached view again throws
    // IllegalStateException. The reused view is therefore detached from its old container before
    // it is returned.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.frag_link_select_speaker, null);
    } else if (rootView.getParent() != null) {
      ViewGroup parent = (ViewGroup)rootView.getParent();
      parent.removeView(rootView);
    }

    // Load the set of speakers
    speakerNames = SkinHelper.getStringArray("varo_speaker_array");
    // Names and icon keys are matched by index, so popup row i uses speakerNames[i] and
    // speakerIconKeys[i]. Both arrays must be loaded before initViews, which reads
    // speakerNames.length.
    speakerIconKeys = SkinHelper.getStringArray("varo_speaker_img_array");
    selectModes = SkinHelper.getIntArray("varo_speaker_selectmode_array");

    LinkDeviceAddActivity.linkFlag = true;

    // initViews must run first because setListeners attaches handlers to the views it finds.
    initViews();
    setListeners();
    initAdditional();
    setupNavButtons(rootView);

    return rootView;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    updateSelectedSpeaker(); // copy selected speaker information into additional fields
    updateSpeakerIcon(); // update icon with additional info; must follow previous call
    onResumeExtra();
  }

  private void onResumeExtra()
  {

  }

  private void showPopup(View parent) {
    LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService("layout_inflater");
    this.popupView = layoutInflater.inflate(R.layout.pop_select_speaker, null);
    this.listView = ((ListView)this.popupView.findViewById(R.id.vlist));
    List<Map<String, Object>> speakerList = buildSpeakerList();
    this.adapter = new SpeakerAdapter(getActivity(), speakerList);
    this.listView.setAdapter(this.adapter);
    // The popup is as wide as the speaker text view and one text-view height tall per speaker plus
    // 20 px. For example, 3 speakers with a 48 px text view give 3*48+20 = 164 px. Measured sizes
    // are only valid after layout, which is true once the text view can be tapped.
    this.popupWindow = new PopupWindow(this.popupView, this.selectSpeakerText.getMeasuredWidth(), this.selectSpeakerText.getMeasuredHeight() * this.speakerCount + 20);
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is the same list buildSpeakerList returned, so changing "checked" here changes what
        // getView draws after notifyDataSetChanged.
        List<Map<String, Object>> list = FragEasySelectSpeaker.this.adapter.getSpeakers();
        for (int i = 0; i < list.size(); i++) {
          Map map = (Map)list.get(i);
          // Only the tapped row becomes checked and every other row is reset, so exactly one arrow
          // stays visible.
          if (i == position) {
            map.put("checked", Boolean.valueOf(true));
            LinkDeviceAddActivity.selectedSpeakerName = ((String)map.get("speaker_name"));
            while (true) {
              LinkDeviceAddActivity.selectedSpeakerIndex = position;
              if (LinkDeviceAddActivity.selectedSpeakerMode == null) {
                LinkDeviceAddActivity.selectedSpeakerMode = new SpeakerSelectModeItem();
              }
              // These writes mirror updateSelectedSpeaker. mode stores the list position, not a
              // value from selectModes.
              LinkDeviceAddActivity.selectedSpeakerMode.strContext = FragEasySelectSpeaker.this.speakerNames[i];
              LinkDeviceAddActivity.selectedSpeakerMode.mode = LinkDeviceAddActivity.selectedSpeakerIndex;
              LinkDeviceAddActivity.selectedSpeakerMode.isChecked = true;
              LinkDeviceAddActivity.selectedSpeakerMode.id_icon = ResourceHelper.getDrawableId(FragEasySelectSpeaker.this.speakerIconKeys[i]);
              LinkDeviceAddActivity.selectedSpeakerMode.ssid = FragEasySelectSpeaker.this.speakerSsids[i];
              FragEasySelectSpeaker.this.selectSpeakerText.setText(LinkDeviceAddActivity.selectedSpeakerName);
              break;
            }

          } else {
            map.put("checked", Boolean.valueOf(false));
          }
        }
        // The icon is read from selectedSpeakerMode.id_icon, so it must be refreshed after the
        // item has been updated above.
        FragEasySelectSpeaker.this.updateSpeakerIcon();
        // Redraws the rows so the arrow moves to the new choice.
        FragEasySelectSpeaker.this.adapter.notifyDataSetChanged();
        if (FragEasySelectSpeaker.this.popupWindow != null)
          FragEasySelectSpeaker.this.popupWindow.dismiss();
      }
    });
    // Focusable plus outside-touchable with a background drawable lets a tap outside the popup, or
    // Back, dismiss it.
    this.popupWindow.setFocusable(true);
    this.popupWindow.setOutsideTouchable(true);
    this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
    // The negative y offset of one text height places the popup over the speaker text instead of
    // below it.
    this.popupWindow.showAsDropDown(parent, 0, -this.selectSpeakerText.getMeasuredHeight());
  }

  /**
   * Finds the entry at the stored selectedSpeakerIndex and copies its name and icon into
   * selectedSpeakerMode. If the index falls outside 0..length-1, nothing is copied and the text
   * shows whatever name is already stored.
   */
  private void updateSelectedSpeaker() {
    for (int i = 0; i < speakerNames.length; i++) {
      if (i == LinkDeviceAddActivity.selectedSpeakerIndex) {
        LinkDeviceAddActivity.selectedSpeakerName = this.speakerNames[i];
        if (LinkDeviceAddActivity.selectedSpeakerMode == null) {
          LinkDeviceAddActivity.selectedSpeakerMode = new SpeakerSelectModeItem();
        }
        LinkDeviceAddActivity.selectedSpeakerMode.strContext = this.speakerNames[i];
        LinkDeviceAddActivity.selectedSpeakerMode.mode = LinkDeviceAddActivity.selectedSpeakerIndex;
        LinkDeviceAddActivity.selectedSpeakerMode.isChecked = true;
        LinkDeviceAddActivity.selectedSpeakerMode.id_icon = ResourceHelper.getDrawableId(this.speakerIconKeys[i]);
        LinkDeviceAddActivity.selectedSpeakerMode.ssid = this.speakerSsids[i];
        break;
      }
    }
    this.selectSpeakerText.setText(LinkDeviceAddActivity.selectedSpeakerName);
  }

  /**
   * Builds one map per speaker with the keys "checked" and "speaker_name" for SpeakerAdapter. The
   * row at selectedSpeakerIndex is marked and its data rewritten into the static selection. For
   * example, 3 names with index 1 give checked flags false, true, false.
   */
  private List<Map<String, Object>> buildSpeakerList() {
    List speakerList = new ArrayList();
    for (int i = 0; i < speakerNames.length; i++) {
      Map speakerInfo = new HashMap();
      boolean checked = false;
      if (i == LinkDeviceAddActivity.selectedSpeakerIndex) {
        LinkDeviceAddActivity.selectedSpeakerIndex = i;
        LinkDeviceAddActivity.selectedSpeakerName = this.speakerNames[i];
        if (LinkDeviceAddActivity.selectedSpeakerMode == null) {
          LinkDeviceAddActivity.selectedSpeakerMode = new SpeakerSelectModeItem();
        }
        LinkDeviceAddActivity.selectedSpeakerMode.strContext = this.speakerNames[i];
        LinkDeviceAddActivity.selectedSpeakerMode.mode = LinkDeviceAddActivity.selectedSpeakerIndex;
        LinkDeviceAddActivity.selectedSpeakerMode.isChecked = true;
        LinkDeviceAddActivity.selectedSpeakerMode.id_icon = ResourceHelper.getDrawableId(this.speakerIconKeys[i]);
        LinkDeviceAddActivity.selectedSpeakerMode.ssid = this.speakerSsids[i];

        checked = true;
      }
      speakerInfo.put("checked", Boolean.valueOf(checked));
      speakerInfo.put("speaker_name", this.speakerNames[i]);
      speakerList.add(speakerInfo);
    }
    return speakerList;
  }

  public void initViews() {
    this.listView = ((ListView)this.rootView.findViewById(R.id.vlist));
    this.connectButton = ((Button)this.rootView.findViewById(R.id.btn_connect_speaker));
    this.speakerIcon = ((ImageView)this.rootView.findViewById(R.id.iv_speaker_icon));
    this.selectSpeakerText = ((TextView)this.rootView.findViewById(R.id.tv_select_speaker));
    this.selectTextView = ((TextView)this.rootView.findViewById(R.id.select_txt));

    // Null checks let layouts that omit these views still work.
    if (this.selectTextView != null) {
        this.selectTextView.setText(SkinHelper.lookupString("adddevice_Please_select_your_device"));
    }

    if (this.connectButton != null) {
        this.connectButton.setText(SkinHelper.lookupString("adddevice_Connect_Speaker"));
    }

    speakerCount = speakerNames.length;

    // Set the base fragment's navigation buttons
    setPrevText(rootView, SkinHelper.lookupString("adddevice_BACK").toUpperCase());
    // Back is shown and the bar's Next is hidden, so moving forward happens only through
    // connectButton.
    setPrevVisible(rootView, true);
    setNextVisible(rootView, false);
  }

  /**
   * Icon arrays that are missing or empty skip the update. Otherwise selectedSpeakerMode must
   * already be set, which updateSelectedSpeaker does first in onResume.
   */
  private void updateSpeakerIcon() {
    if ((speakerIconKeys == null) || (speakerIconKeys.length == 0)) {
      return;
    }

    Drawable drawable = WAApplication.appResources.getDrawable(LinkDeviceAddActivity.selectedSpeakerMode.id_icon);
    this.speakerIcon.setImageDrawable(drawable);
  }

  public void setListeners() {
    // Replaces this step with the Wi-Fi notice. That fragment's goBack pops the back stack to
    // return here.
    this.connectButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        FragEasyWiFiNotice fragEasyWiFiNotice = new FragEasyWiFiNotice();
        ((LinkDeviceAddActivity)FragEasySelectSpeaker.this.getActivity()).replaceFragment(fragEasyWiFiNotice, true);
      }
    });
    // The popup is anchored to the tapped text view itself.
    this.selectSpeakerText.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {
        FragEasySelectSpeaker.this.showPopup(FragEasySelectSpeaker.this.selectSpeakerText);
      }
    });
  }

  public void initAdditional() {
    initExtra(); // no op
  }

  // Pops this fragment off the back stack
  @Override
  public void goBack() {
    super.goBack();
    if (getActivity() != null) {
      getActivity().getSupportFragmentManager().popBackStack();
    }
  }

  @Override
  public void goNext() {
    super.goNext();
  }

  private void initExtra() {
  }

  /**
   * Adapts the list of maps to popup rows by reading "checked" and "speaker_name" from each map.
   * getItemId returns 0 for every row.
   */
  private class SpeakerAdapter extends BaseAdapter
  {
    private Context context;
    private List<Map<String, Object>> speakers;
    private LayoutInflater inflater;

    public SpeakerAdapter(Context context, List<Map<String, Object>> speakers)
    {
      this.context = context;
      this.inflater = LayoutInflater.from(this.context);
      this.speakers = speakers;
    }

    @Override
    public int getCount()
    {
      return this.speakers.size();
    }

    @Override
    public Object getItem(int id) {
      return this.speakers.get(id);
    }

    @Override
    public long getItemId(int id) {
      return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      // A recycled row carries its ViewHolder in its tag, so findViewById runs only once per row
      // view.
      if (convertView != null)
      {
        holder = (ViewHolder)convertView.getTag();
      }
      else {
        holder = new ViewHolder();
        convertView = this.inflater.inflate(R.layout.select_speaker_item, null);

        holder.container = convertView.findViewById(R.id.container);
        holder.nameView = ((TextView)convertView.findViewById(R.id.tv_name));
        holder.arrowView = ((ImageView)convertView.findViewById(R.id.iv_arrow));

        convertView.setTag(holder);
      }

      // Every map must hold a Boolean under "checked", or the cast and unboxing fail.
      // buildSpeakerList puts one in each map.
      boolean checked = ((Boolean)this.speakers.get(position).get("checked")).booleanValue();
      if (checked)
        holder.arrowView.setVisibility(View.VISIBLE);
      else {
        holder.arrowView.setVisibility(View.GONE);
      }
      holder.nameView.setText((String)this.speakers.get(position).get("speaker_name"));
      return convertView;
    }

    /**
     * Returns the adapter's own list rather than a copy, so the click handler's changes show up in
     * the rows.
     */
    public List<Map<String, Object>> getSpeakers() {
      return this.speakers;
    }

    public final class ViewHolder
    {
      public TextView nameView;
      public ImageView arrowView;
      public View container;

      public ViewHolder()
      {
      }
    }
  }
}
