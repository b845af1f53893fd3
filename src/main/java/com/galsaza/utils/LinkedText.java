/*
 * Makes one span of a text clickable. Callers set the text, an optional highlight substring with
 * its color, and underlining, then call applyClickableSpan and read the result with getSpannable.
 * The span reads the color, size and underline fields when it is drawn, so changing them later
 * alters how an existing span looks.
 */
package com.galsaza.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import config.ThemeColors;

public class LinkedText {
    private String text = "";
    private String highlightText = "";
    private int highlightColor = ThemeColors.primaryColor; //default link color
    private boolean underlined = false;
    /**
     * Zero leaves the paint's text size as the view set it.
     */
    private float textSize = 0;//default text size

    public void setText(String s) {
        this.text = s;
    }

    public void setHighlight(String highlite, int color){
        this.highlightText = highlite;
        this.highlightColor = color;
    }

    public void setUnderlined(boolean underlined){
        this.underlined = underlined;
    }

    /**
     * Stays null until applyClickableSpan runs with non-blank text.
     */
    SpannableString spannable;

    public SpannableString getSpannable() {
        return spannable;
    }

    public interface ClickCallback{
        void onClick2();
    }

    public void applyClickableSpan(final ClickCallback callback) {
        if (StringUtils.isBlank(this.text)) {
            return;
        }
        if (StringUtils.isBlank(this.highlightText)) {
            // A blank highlight makes the whole text the link.
            this.highlightText = this.text;
        }
        spannable = new SpannableString(this.text.toString());
        // Only the first occurrence is linked: text "Read the terms" with highlight "terms" gives
        // start 9 and end 14.
        int start = this.text.indexOf(this.highlightText);
        int end;
        // a highlight that is missing makes the whole text clickable
        if (start < 0) {
            start = 0;
            end = this.text.length();
        } else {
            end = start + this.highlightText.length();
        }
        ClickableSpan cs = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(highlightColor);
                if(textSize != 0){
                    ds.setTextSize(textSize);
                }
                ds.setUnderlineText(underlined);
            }

            @Override
            public void onClick(View widget) {
                // A null callback leaves the link styled but inert.
                if (callback != null) {
                    callback.onClick2();
                }
            }
        };
        spannable.setSpan(cs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

}
