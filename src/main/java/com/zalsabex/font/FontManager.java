/*
 * Loads typefaces from the app's assets on demand, caches them in a list and applies them to
 * views. setFont is the entry point. Under a lock, it reuses a cached item whose key contains the
 * requested path, or else creates one through createFontItem, caches it and applies it.
 */
package com.zalsabex.font;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class FontManager {

	private static FontManager instance = null;

	private List<FontInfoItem> fontItems = new ArrayList<>();

	private ReentrantLock lock = new ReentrantLock();


	private FontManager() {

	}

	/**
	 * Builds the instance lazily. The second null check inside the class lock stops two threads
	 * that both saw null from each creating a manager.
	 */
	public static FontManager getInstance() {
		if(instance == null) {
			synchronized (FontManager.class) {
				if (instance == null) {
					instance = new FontManager();
				}
			}
		}
		return instance;
	}

	private FontInfoItem createFontItem(String path) {

		FontInfoItem item = new FontInfoItem();
		
		Typeface typeface = null;
		// A missing asset is swallowed here, so the item keeps its path but has no typeface. Once
		// cached, later requests reuse it without retrying the load.
		try{
			typeface = Typeface.createFromAsset(WAApplication.instance.getAssets(), path);
		} catch (Exception e) {

		}

		item.setFont_key(path);
		if (typeface != null) {
			item.setTypeface(typeface);
		}
		
		return item;
	}

	private boolean hasFont(String key) {
		if (fontItems != null && fontItems.size() > 0) {
			for (FontInfoItem item : fontItems) {
				// Matching is by substring, not equality: a cached fonts/Poppins-Bold.ttf also
				// matches a request for Bold.ttf.
				if (item.getFont_key().contains(key)) {
					return true;
				}
			}
		}
		return false;
	}

	private FontInfoItem findFont(String key) {
		if (fontItems != null && fontItems.size() > 0) {
			FontInfoItem result = null;
			for (int i = 0; i < fontItems.size(); i ++) {
				result = fontItems.get(i);
				if (result.getFont_key().contains(key)) {
					return result;
				}
			}
			return result;
		}

		return null;
	}


	private void applyTypeface(View view, FontInfoItem item) {
		if (view == null || item == null) {
			return;
		}

		if (item.getTypeface() == null) {
			return;
		}

		if (view instanceof TextView) {
			((TextView) view).setTypeface(item.getTypeface());
		} else if (view instanceof Button) {
			((Button) view).setTypeface(item.getTypeface());
		} else if (view instanceof EditText) {
			((EditText) view).setTypeface(item.getTypeface());
		} else if (view instanceof RadioButton) {
			((RadioButton) view).setTypeface(item.getTypeface());
		}
	}


	public void setFont(View destView, String fontKey) {
		lock.lock();

		if (destView == null) {
			// The lock must be released on this early return, or every later setFont call would
			// block.
			lock.unlock();
			return;
		}

		if (hasFont(fontKey)) {
			FontInfoItem item = findFont(fontKey);
			if (item != null) {
				applyTypeface(destView, item);
			}
		} else {
			FontInfoItem item = createFontItem(fontKey);
			if (item != null) {
				if (fontItems == null) {
					fontItems = new ArrayList<>();
				}

				fontItems.add(item);
				applyTypeface(destView, item);
			}
		}

		lock.unlock();
	}

}
