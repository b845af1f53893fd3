package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.model.EasyLinkGroupItem;

import java.util.List;

/**
 * A dialog to set up a group of speakers: the group's name, and a check box per speaker (the
 * group's master first, not changeable). Confirm reports the list, with the boxes as ticked, and
 * the name to the {@link GroupSelectListener}.
 */
public class GroupSelectDialog extends Dialog {

    /** Told the speakers with their new selection and the group name. */
    public interface GroupSelectListener {
        void onGroupsSelected(List<EasyLinkGroupItem> items, String groupName);
    }

    private final List<EasyLinkGroupItem> items;
    private final EditText nameEdit;
    private GroupSelectListener listener;

    public GroupSelectDialog(Context context, List<EasyLinkGroupItem> items) {
        super(context);
        this.items = items;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        nameEdit = DialogViews.input(context);
        if (!items.isEmpty() && items.get(0).getDevice() != null && items.get(0).getDevice().groupName != null) {
            nameEdit.setText(items.get(0).getDevice().groupName);
        }
        panel.addView(nameEdit);
        ListView list = new ListView(context);
        list.setAdapter(new GroupAdapter());
        panel.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
        LinearLayout buttons = DialogViews.buttonRow(context);
        Button cancel = DialogViews.button(context, buttons);
        Button confirm = DialogViews.button(context, buttons);
        cancel.setText(android.R.string.cancel);
        confirm.setText(android.R.string.ok);
        panel.addView(buttons);
        setContentView(panel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGroupsSelected(GroupSelectDialog.this.items, nameEdit.getText().toString().trim());
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setListener(GroupSelectListener listener) {
        this.listener = listener;
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(parent.getContext());
            final EasyLinkGroupItem item = items.get(position);
            DeviceItem device = item.getDevice();
            box.setOnCheckedChangeListener(null);
            box.setText(device == null ? "" : device.Name);
            box.setChecked(item.isSelected());
            box.setEnabled(item.isEditable());
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSelected(isChecked);
                }
            });
            return box;
        }
    }
}
