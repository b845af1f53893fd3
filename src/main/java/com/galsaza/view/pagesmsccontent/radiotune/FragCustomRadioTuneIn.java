/*
 * Shows a screen where the user types or picks a stream URL, sends it to the selected device and
 * keeps a persisted list of named bookmarks that can be renamed or deleted. onCreateView runs
 * initView, bindSlots and initUtils in that order: initView loads the saved items into customItems
 * and creates itemAdapter, which bindSlots then needs for its item listener. Click listeners
 * mostly change state and post keyed Messages to eventHandler, which updates the layouts, the
 * adapter and storage. While editMode is on, the bEdit and bChecked flags on each item drive
 * selection, renaming of exactly one item and deletion of checked items.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.DeviceCommands;
import com.galsaza.action.tune.CustomRadioManager;
import com.galsaza.action.tune.TuneCustomRadioAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tunein.TuneCustomRadioItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.view.dlg.InputDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragCustomRadioTuneIn extends FragTabTuneInBase {

    /**
     * Inflated only on the first onCreateView; later calls reuse the same view tree.
     */
    View rootView;

    Button backButton = null;
    Button moreButton = null;
    TextView titleView = null;

    LinearLayout normalLayout;
    LinearLayout editLayout;
    Button playButton;
    Button renameButton;
    Button deleteButton;
    EditText linkEdit;
    ListView historyList;

    /**
     * Working list of saved bookmarks. loadCustomItems replaces it, the handlers change it in
     * place, saveItems writes it back, and it is handed to the adapter again after each change.
     */
    List<TuneCustomRadioItem> customItems = new ArrayList<TuneCustomRadioItem>();
    TuneCustomRadioAdapter itemAdapter;

    /**
     * True while the list is in selection mode. It changes what item taps and the Play button do,
     * and refreshPlayEnabled treats Play as always enabled while it is set.
     */
    boolean editMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_custom_radio_tunein, container, false);
        } else {
            // A reused root may still be attached to its old container, and Android refuses to add
            // a view that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        // The order matters: bindSlots attaches a listener to itemAdapter, which initView creates,
        // and initUtils relies on linkEdit and editMode having been reset by initView.
        initView();
        bindSlots();
        initUtils();

        return rootView;
    }

    @Override
    public void initView() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        SkinHelper.resetView(titleView);

        playButton = (Button) rootView.findViewById(R.id.btn_play);
        renameButton = (Button) rootView.findViewById(R.id.btn_rename);
        deleteButton = (Button) rootView.findViewById(R.id.btn_delete);

        normalLayout = (LinearLayout) rootView.findViewById(R.id.layout_1);
        editLayout = (LinearLayout) rootView.findViewById(R.id.layout_2);
        historyList = (ListView) rootView.findViewById(R.id.list_history);

        linkEdit = (EditText) rootView.findViewById(R.id.edit_uri);

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);


        initPageView(rootView);

        // Each view creation starts in normal mode with an empty link and a freshly loaded list,
        // so any earlier selection is dropped.
        editMode = false;
        linkEdit.setText("");
        // The More button is shown as a text-only Edit/Done toggle.
        moreButton.setBackground(null);
        moreButton.setText(SkinHelper.lookupString("Edit"));

        normalLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);

        titleView.setText(SkinHelper.lookupString("Custom URL").toUpperCase());
        playButton.setText(SkinHelper.lookupString("Play"));
        renameButton.setText(SkinHelper.lookupString("Rename"));
        deleteButton.setText(SkinHelper.lookupString("Delete"));

        itemAdapter = new TuneCustomRadioAdapter(getActivity());
        itemAdapter.setItems(loadCustomItems());

        historyList.setAdapter(itemAdapter);
        // With no saved items the Edit toggle is hidden, since there would be nothing to select.
        updateMoreButton();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(linkEdit);
                FragmentNavigator.goBack(getActivity());
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // editMode is flipped right away, but the label and layout change only when
                // eventHandler processes More_Edit, which reads the new value.
                editMode = !editMode;
                Message msg = Message.obtain();
                Bundle b = new Bundle();
                b.putString("Key", "More_Edit");
                msg.setData(b);
                eventHandler.sendMessage(msg);
            }
        });
        linkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every keystroke, so in normal mode Play becomes enabled as soon
                // as the text is an http URL.
                refreshPlayEnabled();
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        itemAdapter.setOnItemClickListener(new TuneCustomRadioAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // In edit mode a tap toggles the item's check through Item_Edit. In normal mode it
                // copies the link into the box and sends it to the device at once, without the
                // bookmark prompt.
                if (editMode) {
                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("Key", "Item_Edit");
                    b.putInt("Curr_Index", position);
                    msg.setData(b);
                    eventHandler.sendMessage(msg);
                } else {
                    linkEdit.setText(customItems.get(position).link);

                    validateLink(customItems.get(position));
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this button carries the Delete label (see updatePlayButton), so it
                // removes every checked item instead of playing.
                if (editMode) {
                    removeChecked();
                } else {
                    String link = linkEdit.getText().toString();
                    // An invalid link shows a toast, and nothing is sent or saved.
                    if (!StringUtils.isHttpUrl(link)) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("Invalid URL"));
                        return;
                    }
                    TuneCustomRadioItem item = new TuneCustomRadioItem();
                    item.link = link;
                    item.bEdit = false;
                    item.bChecked = false;

                    // The new item is sent to the device first and then offered as a bookmark. It
                    // joins customItems only if the dialog is confirmed with a valid name.
                    validateLink(item);
                    promptBookmark(item);
                }
            }
        });
        renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless exactly one item is checked; see findCheckedIndex.
                renameItem();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeChecked();
            }
        });
    }

    /**
     * Sends item.link to the selected device as a string request. The callback only defers to
     * EmptyResultCallback, so the outcome of the request does not change this screen. A null item
     * sends nothing.
     */
    private void validateLink(TuneCustomRadioItem item) {
        if (item != null) {
            DeviceCommands.sendStringRequest(WAApplication.instance.selectedDevice, item.link, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    super.onSuccess(result);
                }

                @Override
                public void onFailure(Exception exception) {
                    super.onFailure(exception);
                }
            });

            withWaiting3sShowing();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the title bar while there is nothing
     * to edit.
     */
    private void updateMoreButton() {
        if(customItems == null || customItems.size() == 0) {
            moreButton.setVisibility(View.INVISIBLE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks for a name for a link that has just been sent; the dialog opens prefilled with the
     * link. If the name is blank or already used, a toast is shown and the item is not added.
     */
    private void promptBookmark(final TuneCustomRadioItem item) {
        if (item != null) {
            String title = SkinHelper.lookupString("Playing your music\nDo you want to bookmark it?");
            showInputDialog(title, item, new InputDialog.InputDialogCallback() {
                @Override
                public void onConfirm(String input) {
                    if (StringUtils.isBlank(input)) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("The name cannot be empty"));
                        return;
                    }
                    if (containsName(input)) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("The name already exists"));
                        return;
                    }
                    item.name = input;
                    // The link was already sent to the device when Play was pressed, so the
                    // bookmark is kept even if that request fails.
                    customItems.add(item);
                    // The whole list is written back. Then the box is cleared, and Rename_Edit
                    // refreshes the adapter and the Edit toggle.
                    saveItems(customItems);
                    linkEdit.setText("");

                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("Key", "Rename_Edit");
                    msg.setData(b);
                    eventHandler.sendMessage(msg);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Renames the single checked item. The dialog is prefilled with the item's link, not its
     * current name. Because containsName checks every item, confirming the item's own current name
     * unchanged is rejected as already existing.
     */
    private void renameItem() {
        int index = findCheckedIndex();
        if (index >= 0) {
            final int currIndex = index;
            final TuneCustomRadioItem item = customItems.get(currIndex);
            String title = SkinHelper.lookupString("Rename");
            showInputDialog(title, item, new InputDialog.InputDialogCallback() {
                @Override
                public void onConfirm(String input) {
                    if (StringUtils.isBlank(input)) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("The name cannot be empty"));
                        return;
                    }
                    if (containsName(input)) {
                        WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("The name already exists"));
                        return;
                    }
                    // The same object is changed in place; set only stores it back at the index
                    // captured when the dialog opened.
                    item.name = input;
                    customItems.set(currIndex, item);
                    saveItems(customItems);

                    Message msg = Message.obtain();
                    Bundle b = new Bundle();
                    b.putString("Key", "Rename_Edit");
                    msg.setData(b);
                    eventHandler.sendMessage(msg);
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Exact, case-sensitive match against every stored name. Each item must have a non-null name,
     * since equals is called on it.
     */
    private boolean containsName(String name) {
        if(customItems == null ||customItems.size() == 0) {
            return false;
        }

        int count = customItems.size();
        for(int i = 0; i < count; i++) {
            TuneCustomRadioItem item = customItems.get(i);
            if(item.name.equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens an InputDialog with the given title, the item's link as initial text, and localized
     * Cancel and Done labels; cb receives the result. Nothing opens for a null item.
     */
    private void showInputDialog(String title, TuneCustomRadioItem item, InputDialog.InputDialogCallback cb) {
        if (item != null) {
            InputDialog dialog = new InputDialog(getActivity(), R.style.CustomDialog);
            dialog.show();
            dialog.setTitleText(title);
            dialog.setInputText(item.link);
            dialog.setInputTextColor(Color.parseColor("#b0efdc"));
            dialog.setCancelText(SkinHelper.lookupString("devicelist_Cancel"));
            dialog.setCancelTextColor(ThemeColors.cancelTextColor);
            dialog.setConfirmText(SkinHelper.lookupString("devicelist_Done"));
            dialog.setConfirmTextColor(ThemeColors.confirmTextColor);
            dialog.setCallback(cb);

            // A tap outside the dialog does not dismiss it, so a stray touch does not discard the
            // typed name.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Styles Rename and Delete with one tinted background that has normal and pressed colours. It
     * also gives Play its initial enabled state and background through refreshPlayEnabled.
     */
    @Override
    public void initUtils() {
        Drawable drawable0 = WAApplication.appResources.getDrawable(R.drawable.btn_background);
        drawable0 = SkinHelper.mutateDrawable(drawable0);
        refreshPlayEnabled();

        ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        Drawable btnDrawable = SkinHelper.tintDrawableWithList(drawable0, colorList);
        if (btnDrawable != null) {
            renameButton.setBackground(btnDrawable);
            renameButton.setTextColor(ThemeColors.buttonTextColor);
            deleteButton.setBackground(btnDrawable);
            deleteButton.setTextColor(ThemeColors.buttonTextColor);
        }
    }

    /**
     * Replaces customItems with the stored list, or with an empty list when storage returns null.
     * It then clears bEdit and bChecked on every item, so a saved selection never comes back.
     */
    private List<TuneCustomRadioItem> loadCustomItems() {
        customItems = CustomRadioManager.getInstance().load();
        if(customItems == null) {
            customItems = new ArrayList<TuneCustomRadioItem>();
        }

        for(int i = 0; i < customItems.size(); i++) {
            TuneCustomRadioItem item = customItems.get(i);
            item.bEdit = false;
            item.bChecked = false;
            customItems.set(i, item);
        }

        return customItems;
    }

    /**
     * Returns the index of the only item with both bEdit and bChecked set. It returns -1 when the
     * list is empty, when no item is checked, or when more than one is. For example, checks at
     * positions 1 and 3 give a count of 2 and so -1.
     */
    private int findCheckedIndex() {
        int ret = -1;
        int checkCount = countCheckedEdits();

        if(customItems == null || customItems.size() == 0) {
            return ret;
        }

        if(checkCount > 1) {
            return ret;
        }

        int count = customItems.size();
        for(int i = 0; i < count; i++) {
            TuneCustomRadioItem item = customItems.get(i);
            if(item.bEdit && item.bChecked) {
                ret = i;
                break;
            }
        }

        return ret;
    }

    private void removeChecked() {
        if(customItems == null || customItems.size() == 0) {
            return;
        }

        // Iterator.remove lets items be dropped while walking the list without a
        // ConcurrentModificationException. Removal looks at bChecked alone.
        Iterator<TuneCustomRadioItem> it = customItems.iterator();
        while (it.hasNext()) {
            TuneCustomRadioItem item = it.next();
            if(item.bChecked) {
                it.remove();
            }
        }

        // Storage is updated in the Remove_Click handler, not here, and the message is posted even
        // if nothing was removed.
        Message msg = Message.obtain();
        Bundle b = new Bundle();
        b.putString("Key", "Remove_Click");
        msg.setData(b);
        eventHandler.sendMessage(msg);
    }

    private void saveItems(List<TuneCustomRadioItem> items) {
        CustomRadioManager.getInstance().save(items);
    }

    /**
     * Counts items that are both in edit state and checked; an empty list gives 0.
     */
    private int countCheckedEdits() {
        int ret = 0;
        if(customItems == null || customItems.size() == 0) {
            return ret;
        }

        int count = customItems.size();
        for(int i = 0; i < count; i++) {
            TuneCustomRadioItem item = customItems.get(i);
            if(item.bEdit && item.bChecked) {
                ret++;
            }
        }

        return ret;
    }

    /**
     * Sets bEdit on every item to the current editMode and clears every check, so entering or
     * leaving edit mode always starts with nothing selected.
     */
    private void resetEditState() {
        if(customItems == null || customItems.size() == 0) {
            return;
        }

        int count = customItems.size();
        for(int i = 0; i < count; i++) {
            TuneCustomRadioItem item = customItems.get(i);
            if(editMode) {
                item.bEdit = true;
                item.bChecked = false;
            } else {
                item.bEdit = false;
                item.bChecked = false;
            }
        }
    }

    /**
     * In edit mode, zero or one checked item shows the Rename/Delete bar. Two or more switch back
     * to the normal layout, where Play now reads Delete, since rename cannot apply to several
     * items. Outside edit mode the normal layout with Play is always shown.
     */
    private void updateEditLayout(int checkedCount) {
        if(editMode) {
            if(checkedCount == 0 || checkedCount == 1) {
                normalLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            } else if(checkedCount >= 2) {
                updatePlayButton();
                editLayout.setVisibility(View.GONE);
                normalLayout.setVisibility(View.VISIBLE);
            }
        } else {
            updatePlayButton();
            editLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updatePlayButton() {
        if(editMode) {
            playButton.setText(SkinHelper.lookupString("Delete"));
        } else {
            playButton.setText(SkinHelper.lookupString("Play"));
        }
        refreshPlayEnabled();
    }

    /**
     * Play is always enabled in edit mode, where it deletes. In normal mode it is enabled only for
     * an http URL in the box. When enabled it gets the tinted pressed-state background; when
     * disabled, a fixed tinted asset.
     */
    private void refreshPlayEnabled() {
        boolean enabled = false;
        if(editMode) {
            enabled = true;
        } else {
            enabled = StringUtils.isHttpUrl(linkEdit.getText().toString());
        }
        playButton.setEnabled(enabled);

        if (enabled) {
            Drawable drawable0 = WAApplication.appResources.getDrawable(R.drawable.btn_background);
            drawable0 = SkinHelper.mutateDrawable(drawable0);
            ColorStateList colorList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
            drawable0 = SkinHelper.tintDrawableWithList(drawable0, colorList);
            if (drawable0 != null) {
                playButton.setBackground(drawable0);
                playButton.setTextColor(ThemeColors.buttonTextColor);
            }
        } else {
            Drawable drawable0 = SkinHelper.getTintedDrawable("global_button_001_default_an", ThemeColors.buttonPressedColor);
            if(drawable0 != null) {
                playButton.setBackground(drawable0);
            }
        }
    }

    // UI updates for edit mode, item selection, rename and removal are posted here by key
    Handler eventHandler = new Handler() {

        // Built with the no-argument Handler constructor, so messages run on the looper of the
        // thread that created the fragment, after the posting callback has returned. Each message
        // carries its action under "Key", and unknown keys are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String key = b.getString("Key");
            // Entering edit mode gives every item bEdit and no check, so the count is 0 and the
            // Rename/Delete bar shows. Leaving clears all flags and brings back the normal layout
            // with Play.
            if (key == "More_Edit") {
                if(editMode) {
                    moreButton.setText(SkinHelper.lookupString("Done"));
                    resetEditState();

                    int checkCount = countCheckedEdits();
                    updateEditLayout(checkCount);

                    if (itemAdapter != null) {
                        itemAdapter.notifyDataSetChanged();
                    }
                } else {
                    moreButton.setText(SkinHelper.lookupString("Edit"));
                    resetEditState();
                    if (itemAdapter != null) {
                        itemAdapter.notifyDataSetChanged();
                    }

                    updateEditLayout(0);
                }

            } else if (key == "Item_Edit") {
                // Curr_Index is the tapped position. The update is skipped when the list is empty.
                int currIndex = b.getInt("Curr_Index");
                if (customItems != null && customItems.size() != 0) {
                    TuneCustomRadioItem cur_item = customItems.get(currIndex);
                    cur_item.bChecked = !cur_item.bChecked;
                    customItems.set(currIndex, cur_item);

                    // The box shows the link of the item just checked, so with several checks it
                    // holds the last one; unchecking clears it.
                    if(cur_item.bChecked) {
                        linkEdit.setText(cur_item.link);
                    } else {
                        linkEdit.setText("");
                    }

                    int checkCount = countCheckedEdits();
                    updateEditLayout(checkCount);

                    updateMoreButton();
                    if (itemAdapter != null) {
                        itemAdapter.setItems(customItems);
                        itemAdapter.notifyDataSetChanged();
                    }
                }
            } else if (key == "Rename_Edit") {
                // Shared by bookmark and rename: refreshes the Edit toggle and the list after
                // customItems has changed.
                updateMoreButton();
                if (itemAdapter != null) {
                    itemAdapter.setItems(customItems);
                    itemAdapter.notifyDataSetChanged();
                }
            } else if (key == "Remove_Click") {
                // Writes the list after removeChecked has dropped items. If edit mode leaves the
                // list empty, edit mode ends because nothing is left to select.
                saveItems(customItems);
                if (editMode && customItems.size() == 0) {
                    editMode = false;
                    moreButton.setText(SkinHelper.lookupString("Edit"));
                    updateEditLayout(0);
                }
                updateMoreButton();
                if (itemAdapter != null) {
                    itemAdapter.setItems(customItems);
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    /**
     * Clears focus and hides the soft keyboard for v's window; it is called before leaving the
     * screen.
     */
    private void hideKeyboard(View v) {
        v.clearFocus();
        InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
