package com.galsaza.view.dlg;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.adapter.PresetListAdapter;
import com.utils.glide.GlideMgtUtil;

import org.teleal.cling.support.playqueue.callback.b.KeyMappingItem;

import java.util.List;

/**
 * A popup listing the speaker's preset slots, to save the current music into one: a tap on a
 * slot reports it to the {@link PresetListAdapter.PresetClickListener}. After a save the popup
 * shows which preset was replaced.
 */
public class PresetDialog extends PopupWindow {

    /** Separator between a preset queue's name and the time stamp the app appends to it. */
    private static final String TIME_STAMP_SEPARATOR = "_#~";

    private final Activity activity;
    private final TextView titleView;
    private final LinearLayout replacedRow;
    private final ImageView replacedImage;
    private final TextView replacedText;
    private final PresetListAdapter adapter;
    private PresetListAdapter.PresetClickListener listener;

    public PresetDialog(Activity activity) {
        this(activity, null);
    }

    /** A preset popup for music of the given source, whose name is shown under the title. */
    public PresetDialog(Activity activity, String sourceType) {
        super(activity);
        this.activity = activity;
        LinearLayout panel = DialogViews.panel(activity);
        titleView = DialogViews.title(activity);
        panel.addView(titleView);
        // The source line is added only when a source type is given.
        if (!TextUtils.isEmpty(sourceType)) {
            TextView sourceView = DialogViews.message(activity);
            sourceView.setText(sourceType);
            panel.addView(sourceView);
        }

        replacedRow = DialogViews.buttonRow(activity);
        replacedImage = new ImageView(activity);
        int size = DialogViews.dp(activity, 40);
        replacedRow.addView(replacedImage, new LinearLayout.LayoutParams(size, size));
        replacedText = DialogViews.message(activity);
        replacedRow.addView(replacedText);
        // Stays hidden until setReplacedPreset receives a non-empty name.
        replacedRow.setVisibility(View.GONE);
        panel.addView(replacedRow);

        ListView list = new ListView(activity);
        adapter = new PresetListAdapter(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The listener gets the tapped position together with the adapter's whole
                    // list.
                    listener.onPresetClick(position, adapter.getPresets());
                }
            }
        });
        // Height 0 with weight 1 lets the list fill the space left below the title and the rows
        // above it.
        panel.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));

        setContentView(panel);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so that, together with the focusable and outside-touchable
        // flags, a touch outside or the back key dismisses the popup on older platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** A preset queue name as shown: the name without the time stamp the app appends. */
    public static String formatTitle(String name) {
        if (name == null) {
            return "";
        }
        // The name is cut at the first separator, so "Morning_#~123" shows as "Morning". A name
        // without the separator is kept whole.
        int separator = name.indexOf(TIME_STAMP_SEPARATOR);
        return separator >= 0 ? name.substring(0, separator) : name;
    }

    /**
     * This and the other one-line name methods below all return formatTitle(name).
     */
    public static String formatPresetTitle(String name) {
        return formatTitle(name);
    }

    public static String getDisplayName(String name) {
        return formatTitle(name);
    }

    public static String formatPresetName(String name) {
        return formatTitle(name);
    }

    public static String formatName(String name) {
        return formatTitle(name);
    }

    public static String resolveName(String name) {
        return formatTitle(name);
    }

    /** The first slots of the list, as many as the speaker has preset keys. */
    public static List<KeyMappingItem> limitPresets(List<KeyMappingItem> presets, int count) {
        // Always a new list, never null. A null list or a count of zero or less gives an empty
        // list; for example, 6 slots and a count of 4 give the first 4.
        List<KeyMappingItem> limited = new java.util.ArrayList<KeyMappingItem>();
        if (presets != null) {
            for (int i = 0; i < presets.size() && i < count; i++) {
                limited.add(presets.get(i));
            }
        }
        return limited;
    }

    /**
     * Same as limitPresets.
     */
    public static List<KeyMappingItem> filterPresets(List<KeyMappingItem> presets, int count) {
        return limitPresets(presets, count);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        DialogViews.setShown(titleView, !TextUtils.isEmpty(title));
    }

    public void setPresetList(List<KeyMappingItem> presets) {
        adapter.setPresets(presets);
    }

    public void setPresetItems(List<KeyMappingItem> presets) {
        setPresetList(presets);
    }

    /** Shows the preset that a save just replaced, by name and image. */
    public void setReplacedPreset(String name, String imageUrl) {
        replacedText.setText(formatTitle(name));
        // An empty name hides the whole row.
        replacedRow.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(imageUrl)) {
            GlideMgtUtil.loadStringRes(activity, replacedImage, imageUrl, GlideMgtUtil.defConfig, null);
        } else {
            // Without an address the image is cleared, so an earlier preset's image does not stay.
            replacedImage.setImageDrawable(null);
        }
    }

    public void updatePresetInfo(String name, String imageUrl) {
        setReplacedPreset(name, imageUrl);
        adapter.notifyDataSetChanged();
    }

    /** Shows a slot's new content. */
    public void updatePreset(KeyMappingItem preset) {
        adapter.notifyDataSetChanged();
    }

    public void updatePresetItem(KeyMappingItem preset) {
        updatePreset(preset);
    }

    public void refreshPresetItem(KeyMappingItem preset, int position) {
        updatePresetAt(preset, position);
    }

    /** Puts the slot's content at the position and shows it. */
    public void updatePresetAt(KeyMappingItem preset, int position) {
        List<KeyMappingItem> presets = adapter.getPresets();
        // A position outside the list changes nothing, but the list is still redrawn.
        if (presets != null && position >= 0 && position < presets.size()) {
            presets.set(position, preset);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnPresetClickListener(PresetListAdapter.PresetClickListener listener) {
        this.listener = listener;
    }

    public void setPresetClickListener(PresetListAdapter.PresetClickListener listener) {
        setOnPresetClickListener(listener);
    }
}
