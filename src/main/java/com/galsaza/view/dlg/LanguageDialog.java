package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.model.alexa.AlexaLanguage;
import com.galsaza.view.pagesmsccontent.amazon.AlexaDeviceUtils;
import com.zalsabex.SkinHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog to pick a language. Made with a {@link LanguageSelectListener}, it lists the Alexa
 * languages and reports the one tapped; else it lists the speaker's prompt languages, marks the
 * current one, and reports the code of the one tapped to a {@link LanguageCallback}.
 */
public class LanguageDialog extends Dialog {

    /** Told the speaker language code picked, or told of cancel. */
    public interface LanguageCallback {
        void onCancel(Dialog dialog);

        void onLanguageSelected(Dialog dialog, String code);
    }

    /** The speaker's prompt language codes, and the text keys of their names. */
    private static final String[][] DEVICE_LANGUAGES = {
            {"zh_cn", "content_Chinese"},
            {"en_us", "content_English"},
            {"Ger_de", "content_German"},
            {"spanish", "content_Spanish"},
            {"french", "content_French"},
            {"portuguese", "content_Portuguese"},
            {"italian", "content_Italian"},
    };

    private final TextView titleView;
    private final ListView listView;
    /**
     * Kept in step with the rows: the code at index i belongs to row i. Only the speaker-language
     * constructor fills it, so on the Alexa form it stays empty.
     */
    private final List<String> codes = new ArrayList<String>();
    /**
     * When null, cancel just closes the dialog. When set, neither a row nor cancel closes it, so
     * the callback must dismiss the dialog it is given.
     */
    private LanguageCallback callback;

    /**
     * Speaker-language form: single-choice rows in the order of DEVICE_LANGUAGES, with names
     * looked up by their text keys, and a cancel button.
     */
    public LanguageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        titleView = DialogViews.title(context);
        titleView.setVisibility(View.GONE);
        panel.addView(titleView);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        panel.addView(listView);
        LinearLayout buttons = DialogViews.buttonRow(context);
        Button cancel = DialogViews.button(context, buttons);
        cancel.setText(android.R.string.cancel);
        panel.addView(buttons);
        setContentView(panel);

        List<String> names = new ArrayList<String>();
        for (String[] language : DEVICE_LANGUAGES) {
            codes.add(language[0]);
            names.add(SkinHelper.lookupString(language[1]));
        }
        // The single-choice row layout is what lets setCurrentLanguage show a check mark.
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap checks the row and reports its code, but leaves the dialog open.
                if (callback != null) {
                    callback.onLanguageSelected(LanguageDialog.this, codes.get(position));
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a callback, closing is up to it; without one, cancel closes the dialog
                // here.
                if (callback != null) {
                    callback.onCancel(LanguageDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Alexa form: no cancel button, no choice mode and no code list. A tap closes the dialog and
     * reports the language of that row.
     */
    public LanguageDialog(Context context, final LanguageSelectListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout panel = DialogViews.panel(context);
        titleView = DialogViews.title(context);
        titleView.setVisibility(View.GONE);
        panel.addView(titleView);
        listView = new ListView(context);
        panel.addView(listView);
        setContentView(panel);

        // Final, so the click maps a position onto the same list the rows were built from.
        final List<AlexaLanguage> languages = AlexaDeviceUtils.getAlexaLocales();
        List<String> names = new ArrayList<String>();
        for (AlexaLanguage language : languages) {
            names.add(language.name);
        }
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed before the listener hears of the pick.
                dismiss();
                if (listener != null) {
                    listener.onLanguageSelected(languages.get(position));
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // The title row takes no space while the title is empty or null.
        DialogViews.setShown(titleView, !TextUtils.isEmpty(title));
    }

    /** Marks the language with this code as the current one. */
    public void setCurrentLanguage(String code) {
        // An unknown code leaves the check as it was, and so does any code on the Alexa form,
        // where the code list is empty.
        int index = codes.indexOf(code);
        if (index >= 0) {
            listView.setItemChecked(index, true);
        }
    }

    public void setCallback(LanguageCallback callback) {
        this.callback = callback;
    }
}
