/*
 * Lists feedback-field options in a no-title dialog and reports the tapped option to a
 * SubmitRequestFragment.SelectionListener. A tap does not close the dialog; the listener has to do
 * that.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.feedback.CustomFieldOption;
import com.galsaza.view.pagesdevcenter.local.SubmitRequestFragment;

import java.util.List;

/** A dialog listing the options of a feedback form field; a tap reports the option. */
public class SelectionDialog extends Dialog {

    /**
     * Set after construction; taps made before it is set do nothing.
     */
    private SubmitRequestFragment.SelectionListener listener;

    public SelectionDialog(Context context, final List<CustomFieldOption> options) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        ListView list = new ListView(context);
        // ArrayAdapter would show toString, so getView writes each option's name into the one-line
        // row instead.
        list.setAdapter(new ArrayAdapter<CustomFieldOption>(context, android.R.layout.simple_list_item_1, options) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // position indexes the same options list the adapter shows, so it picks the
                    // tapped option; with no listener set the tap does nothing.
                    listener.onSelected(options.get(position));
                }
            }
        });
        panel.addView(list);
        setContentView(panel);
    }

    public void setSelectionListener(SubmitRequestFragment.SelectionListener listener) {
        this.listener = listener;
    }
}
