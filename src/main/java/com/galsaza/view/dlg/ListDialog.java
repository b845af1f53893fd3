/*
 * Shows the caller's SelectionItem list as single-choice rows and keeps two records of the choice
 * in step: the ListView's checked position, and each item's selected flag, which a tap rewrites.
 * The constructor builds the views and checks the rows already flagged, and setCurrentName can
 * check a row by name later. Confirm reads the checked position, closes the dialog, and only then
 * calls the listener with that row's name. The items list is the caller's own, and its flags are
 * changed in place.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.SelectionItem;

import java.util.List;

/**
 * A dialog to pick one name from a list (a speaker name, say): the current name is checked at
 * first; confirm closes the dialog and reports the checked name.
 */
public class ListDialog extends Dialog {

    /** Told the name picked. */
    public interface OnItemSelectedListener {
        void onItemSelected(String name);
    }

    /**
     * The caller's list, not a copy; taps and setCurrentName change its selected flags.
     */
    private final List<SelectionItem> items;
    private final TextView titleView;
    private final ListView listView;
    private final Button confirmButton;
    private OnItemSelectedListener listener;
    private int accentColor;
    private boolean accentSet;

    public ListDialog(Context context, List<SelectionItem> items) {
        super(context);
        this.items = items;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        titleView = DialogViews.title(context);
        titleView.setVisibility(View.GONE);
        panel.addView(titleView);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // ArrayAdapter would show each item's toString, so getView puts the item's name into the
        // row instead; the accent colour is applied only once setAccentColor has run.
        listView.setAdapter(new ArrayAdapter<SelectionItem>(context, android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                if (accentSet) {
                    row.setTextColor(accentColor);
                }
                return row;
            }
        });
        // Height 0 with weight 1 lets the list take the space left between the title and the
        // buttons and scroll within it, so the confirm button stays on screen.
        panel.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        LinearLayout buttons = DialogViews.buttonRow(context);
        confirmButton = DialogViews.button(context, buttons);
        confirmButton.setText(android.R.string.ok);
        panel.addView(buttons);
        setContentView(panel);

        // In single-choice mode each setItemChecked(true) clears the previous check, so if several
        // items come in flagged, the last of them is the row left checked.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                listView.setItemChecked(i, true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < ListDialog.this.items.size(); i++) {
                    ListDialog.this.items.get(i).setSelected(i == position);
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before dismiss. With no row checked it is INVALID_POSITION and the listener
                // is not called, for example when no item started flagged and none was tapped.
                int checked = listView.getCheckedItemPosition();
                dismiss();
                if (listener != null && checked != ListView.INVALID_POSITION) {
                    listener.onItemSelected(ListDialog.this.items.get(checked).getName());
                }
            }
        });
    }

    /** Checks the row with this name. */
    public void setCurrentName(String name) {
        for (int i = 0; i < items.size(); i++) {
            // A null row name never matches, and a name equal to none of the rows leaves every row
            // unchecked and unflagged.
            boolean match = items.get(i).getName() != null && items.get(i).getName().equals(name);
            items.get(i).setSelected(match);
            listView.setItemChecked(i, match);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        DialogViews.setShown(titleView, !TextUtils.isEmpty(title));
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    /** Colour of the names and the confirm button. */
    public void setAccentColor(int color) {
        // Rows already on screen redraw in this colour once the adapter is notified below.
        accentColor = color;
        accentSet = true;
        confirmButton.setTextColor(color);
        ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
