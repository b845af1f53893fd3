package com.galsaza.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Releases the views of a closing page that the system input method service still holds, so the
 * page can be garbage collected.
 */
public class InputMethodUtils {

    /**
     * Hidden InputMethodManager fields read by reflection; any of them may be absent.
     */
    private static final String[] VIEW_FIELDS = {"mCurRootView", "mServedView", "mNextServedView"};

    public static void clearInputMethodLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager == null) {
            return;
        }
        for (String name : VIEW_FIELDS) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(manager);
                // Only views of this context are cleared; views of other windows are left in
                // place.
                if (value instanceof View && ((View) value).getContext() == context) {
                    field.set(manager, null);
                }
            } catch (Exception e) {
                // the field is not there on this Android version
            }
        }
    }
}
