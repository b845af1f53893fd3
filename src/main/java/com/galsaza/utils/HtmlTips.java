/*
 * Builds HTML tip strings that embed inline img tags whose src is a numeric drawable resource id.
 * It also supplies Html.ImageGetter implementations that turn such a src back into a sized, tinted
 * drawable. Each tip fills a localized SkinHelper template with one img tag through String.format.
 * The text must be rendered through Html.fromHtml with one of these getters for the icon to
 * appear.
 */
package com.galsaza.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;

import config.ThemeColors;

public class HtmlTips {

    public static String getIconImageTag() {
        return " <img src='2130838540'/> ";
    }

    public static String getFavoriteBrowseTip() {
        // If the looked-up template has no format specifier, String.format ignores the extra
        // argument and the icon tag is lost.
        return String.format(SkinHelper.lookupString("favorite_1_When_browse_the_songs_you_could_tap___to_add_the_song_to_My_Favorite"), " <img src='2130838925'/> ");
    }

    public static String getFavoriteNowPlayTip() {
        return String.format(SkinHelper.lookupString("favorite_2_In_Now_Play_screen_you_could_tap___to_add_the_song_to_My_Favorite"), " <img src='2130838926'/> ");
    }

    public static String getAlarmTip() {
        return String.format(SkinHelper.lookupString("alarm_Please_tap_the___button_to_add_one"), " <img src='2130838951'/> ");
    }

    public static String getMyMusicEditTip() {
        return String.format(SkinHelper.lookupString("mymusic_Please_press___Edit___then___on_top_to_create_your_personal_playlist"), "<img src='2130838951'/>");
    }

    public static String getContentPlaylistTip(){
        return String.format(SkinHelper.lookupString("content_Please_press___on_top_to_create_your_personal_playlist"), "<img src='2130838951'/>");
    }

    public static String getMyMusicAddSongTip() {
        return String.format(SkinHelper.lookupString("mymusic_Please_tap_the___button_to_add_a_song_to_the_playlist_when_you_browse_the_music"), "<img src='2130838925'/>");
    }

    /**
     * "%x" prints the unsigned 32-bit value in lowercase hex with no leading zeros. For example,
     * 0xFF336699 gives "#ff336699", which is nine characters, so the alpha byte is cut to leave
     * "#336699". Shorter results are returned as formatted.
     */
    public static String toHexColor(int color) {
        String hex = String.format("#%x", color);
        if (StringUtils.isBlank(hex)) {
            hex = "";
        } else {
            if (hex.length() == 9) {
                hex = "#" + hex.substring(3);
            }
        }
        return hex;
    }

    public static Html.ImageGetter createDrawableImageGetter(final Context context) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = 0;
                Drawable d;
                // the img source holds a drawable resource id
                id = Integer.parseInt(source);
                // An id with no matching resource makes getDrawable throw
                // Resources.NotFoundException; a non-numeric src has already failed in parseInt.
                d = context.getResources().getDrawable(id);
                d = SkinHelper.tintDrawable(WAApplication.instance,d,ThemeColors.primaryColor);
                if(d != null) {
                    // Html places drawables by their bounds, so without this the icon would take
                    // up no space.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                }
                return d;
            }
        };
    }


    /**
     * Works like createDrawableImageGetter but tints with the caller's color instead of the
     * theme's primary color.
     */
    public static Html.ImageGetter createTintedImageGetter(final Context context, final int color) {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                int id = 0;
                Drawable d;
                id = Integer.parseInt(source);
                d = context.getResources().getDrawable(id);
                d = SkinHelper.tintDrawable(WAApplication.instance, d, color);
                if(d != null) {
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                }
                return d;
            }
        };
    }
}
