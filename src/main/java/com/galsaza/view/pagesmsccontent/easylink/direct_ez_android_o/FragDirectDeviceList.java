/*
 * Lets the user pick a speaker model before direct setup. The choices come from the inherited
 * entryList, and the first entry is pre-selected when the views are built. Tapping the
 * selected-speaker label opens a dropdown popup of all entries; a pick updates the label and icon
 * and passes its position to applyEntry. Next hands over to LinkDeviceAddActivity's
 * LINK_DIRECT_SELECT_DEVICE step. Back also closes the activity unless the flow was entered from
 * the link loader.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.SpeakerInfo;
import config.ThemeColors;

import java.util.List;

public class FragDirectDeviceList extends FragDirectLinkBase {

    View rootView;
    private TextView selectedSpeakerText;
    private ImageView speakerIcon;
    private Button nextButton;
    private TextView selectHint;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logger.log("EZLINK", "FragDirectDeviceList onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only when the root is first inflated, so a recreated view keeps its earlier
        // selection and listeners instead of resetting to the first entry.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_link_select_speaker, null);
            initViews();
            bindListeners();
            initTheme();
            setupNavButtons(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDevices();
    }

    /**
     * Builds and shows the model chooser over selectedView. Its height is the anchor's measured
     * height per entry plus 20 px; for example, three entries with a 48 px anchor give 3 × 48 + 20
     * = 164. With a null or empty list no adapter is attached, the count is 0, and the popup is
     * only 20 px tall.
     */
    private void showSpeakerPopup(View selectedView) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View customView = mLayoutInflater.inflate(R.layout.pop_select_speaker, null);
        ListView listView = (ListView) customView.findViewById(R.id.vlist);
        final SpeakerAdapter adapter = new SpeakerAdapter(getActivity());

        if (entryList != null && entryList.size() > 0) {
            listView.setAdapter(adapter);
            adapter.setItems(entryList);
            // The current label text decides which row shows the checkmark, so the match is by
            // productName, not by position.
            adapter.setSelectedName(selectedSpeakerText.getText().toString());
        }
        final PopupWindow popupWindow = new PopupWindow(customView, selectedView.getMeasuredWidth(), selectedView.getMeasuredHeight() * adapter.getCount() + 20);

        // Being focusable and outside-touchable, with a background drawable set, lets a tap
        // outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The negative y offset of one anchor height places the list over the selector instead of
        // below it.
        popupWindow.showAsDropDown(selectedView, 0, -selectedView.getMeasuredHeight());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (adapter != null && adapter.getItem(position) != null) {
                    // The label, the icon looked up by productImage, and applyEntry are all
                    // updated from the picked SpeakerInfo before the popup is dismissed.
                    SpeakerInfo speakerInfo = (SpeakerInfo) adapter.getItem(position);
                    selectedSpeakerText.setText(speakerInfo.productName);
                    speakerIcon.setImageDrawable(SkinHelper.getDrawableByName(WAApplication.instance, 0, speakerInfo.productImage));
                    applyEntry(position);
                    if (popupWindow != null)
                        popupWindow.dismiss();
                }
            }

        });

    }

    public void initViews() {
        selectHint = (TextView) rootView.findViewById(R.id.select_txt);
        nextButton = (Button) rootView.findViewById(R.id.btn_connect_speaker);
        selectedSpeakerText = (TextView) rootView.findViewById(R.id.tv_select_speaker);
        speakerIcon = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);

        // Arriving from the link loader hides Back. This matches goBack, which finishes the
        // activity only in the other case.
        if (LinkDeviceAddActivity.fromLinkLoader)
            setPrevVisible(rootView, false);
        else setPrevVisible(rootView, true);
        setNextVisible(rootView, false);

        setTitleText(rootView, SkinHelper.lookupString("adddevice_Add_Device"));
        selectHint.setText(SkinHelper.lookupString("adddevice_Please_select_your_device"));
        nextButton.setText(SkinHelper.lookupString("adddevice_Next"));

        // The first entry is chosen by default, so Next works without opening the popup. With no
        // entries, the label and icon keep their layout values and applyEntry is not called.
        if (entryList != null && entryList.size() > 0) {
            SpeakerInfo speakerInfo = entryList.get(0);
            selectedSpeakerText.setText(speakerInfo.productName);
            speakerIcon.setImageDrawable(SkinHelper.getDrawableByName(WAApplication.instance, 0, speakerInfo.productImage));
            applyEntry(0);
        }
    }

    public void bindListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goNext();
            }
        });
        selectedSpeakerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSpeakerPopup(selectedSpeakerText);
            }
        });
    }

    public void initTheme() {
        applyTheme();
    }

    private void applyTheme() {
        applyTheme(rootView);
        nextButton.setTextColor(ThemeColors.buttonTextColor);
        Drawable d = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable drawable = SkinHelper.mutateDrawable(d);
        ColorStateList sl = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        Drawable tintedDrawable = SkinHelper.tintDrawableWithList(drawable, sl);
        nextButton.setBackground(tintedDrawable);
    }

    @Override
    public void goBack() {
        super.goBack();
        if (!LinkDeviceAddActivity.fromLinkLoader && getActivity() != null)
            getActivity().finish();
    }

    @Override
    public void goNext() {
        super.goNext();
        // Advances only when the host is a LinkDeviceAddActivity. A detached fragment or another
        // host gets just super.goNext.
        if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity)
            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
    }

    private void refreshDevices() {

    }

    /**
     * Adapter for the popup rows. It keeps the list given to setItems by reference, plus the name
     * to mark. Each row shows productName, and the check image is visible only when that name
     * equals selectedName exactly.
     */
    private class SpeakerAdapter extends BaseAdapter {

        private List<SpeakerInfo> items;
        private Context context;
        private String selectedName = "";

        public SpeakerAdapter(Context context) {
            this.context = context;
        }

        public void setSelectedName(String selectedName) {
            this.selectedName = selectedName;
        }

        public void setItems(List<SpeakerInfo> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? "" : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row id is 0, so rows are told apart by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and its holder stored as the tag, while a
            // reused row reads the holder back. For this reason the check image's visibility is
            // set on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.select_speaker_item, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String name = items.get(position).productName;
            holder.nameText.setText(name);
            holder.arrowImage.setBackgroundResource(R.drawable.global_choice_an);
            holder.arrowImage.setVisibility(name.equals(selectedName) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
            ImageView arrowImage;
        }

    }
}
