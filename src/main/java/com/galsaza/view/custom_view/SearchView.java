/*
 * Builds a search bar in code: a single-line field that takes the spare width, and a cancel
 * button. The keyboard's search action, or an Enter key press, hands the current text to the
 * search listener. Cancel calls the cancel listener or, when none is set, dismisses the popup
 * given to setParentContext. The remaining methods set the field's text, hint and selection and
 * show or hide the soft keyboard for it.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A search bar: a text field that reports its text on the keyboard's search key, and a cancel
 * button. Without a cancel listener, cancel closes the popup the bar sits in.
 */
public class SearchView extends LinearLayout {

    /** Told the text to search. */
    public interface OnSearchListener {
        void onSearch(String text);
    }

    /** Told that cancel was pressed. */
    public interface OnCancelListener {
        void onCancel();
    }

    private final EditText inputEdit;
    private OnSearchListener searchListener;
    private OnCancelListener cancelListener;
    /**
     * Used only when no cancel listener is set.
     */
    private PopupWindow parentPopup;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        inputEdit = new EditText(context);
        inputEdit.setSingleLine(true);
        // Makes the soft keyboard show a search key in place of Enter.
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Zero width with weight 1 lets the field fill whatever the cancel button leaves.
        addView(inputEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Also accepts a hardware or soft Enter key, but only on its down press, so one
                // press does not search twice.
                boolean search = actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN);
                if (search && searchListener != null) {
                    searchListener.onSearch(getInputText());
                }
                // Only search actions are consumed; other actions keep their default handling.
                return search;
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener takes precedence; with neither a listener nor a popup, cancel does
                // nothing.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                } else if (parentPopup != null) {
                    parentPopup.dismiss();
                }
            }
        });
    }

    public void setSearchListener(OnSearchListener listener) {
        this.searchListener = listener;
    }

    public void setCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /** The popup this bar sits in. */
    public void setParentContext(PopupWindow popup) {
        this.parentPopup = popup;
    }

    public String getInputText() {
        return inputEdit.getText().toString();
    }

    public void setInputText(String text) {
        inputEdit.setText(text);
        // Puts the cursor after the text; null text skips this step.
        if (text != null) {
            inputEdit.setSelection(text.length());
        }
    }

    /** Puts the last search in the field, selected, so typing replaces it. */
    public void setLastSearchText(String text) {
        inputEdit.setText(text);
        // Selecting the whole text lets the first key typed replace it.
        inputEdit.selectAll();
    }

    public void setEditTextHinterStr(String hint) {
        inputEdit.setHint(hint);
    }

    public void showSoftKeyboard() {
        // The field is focused first so the keyboard has a view to type into.
        inputEdit.requestFocus();
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideSoftKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }
}
