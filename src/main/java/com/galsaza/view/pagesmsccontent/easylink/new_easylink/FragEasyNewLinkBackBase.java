/*
 * Base fragment for the steps of the device-linking flow. It gives subclasses helpers that set the
 * text and visibility of the shared back, next and title views, each looked up by id under a given
 * root. setupButtons wires the back and next buttons to the overridable onPrevClicked and
 * onNextClicked hooks. When immersive mode is on, it also defers the header adjustment until the
 * first layout pass.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.galsaza.action.log.AppLog;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyNewLinkBackBase extends Fragment {
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The log line carries the concrete subclass name from getLogTag, e.g.
		// "FragEasyNewLinkConfig onCreate".
		AppLog.d("EZLINK",getLogTag()+"onCreate");
	}
	/**
	 * The given view must contain this id and it must be a Button, or the cast or setText fails.
	 */
	public void setPrevText(View view, String text){
		View btnPrev = view.findViewById(R.id.veasy_link_prev);
		Button btn = ((Button) btnPrev);
		btn.setText(text);
	}
	public void setNextText(View view, String text){
		View btnPrev = view.findViewById(R.id.veasy_link_next);
		Button btn = ((Button) btnPrev);
		btn.setText(text);
	}
	public void setTitleText(View view, String text){
		View btnPrev = view.findViewById(R.id.vtxt_title);
		TextView btn = ((TextView) btnPrev);
		btn.setText(text);
	}
	public void setupButtons(final View root){
		if (shouldTranslateHeader()) {
			root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself first, so the header translation runs only once,
					// on the first layout, when sizes are known.
					root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					LinkDeviceAddActivity.translateHeaderMenu(root);
				}
			});
		}

		root.findViewById(R.id.easy_link_step_btm);
		View btnPrev = root.findViewById(R.id.veasy_link_prev);
		// Layouts without a back or next button are allowed; the null checks just skip wiring that
		// button.
		if (btnPrev != null){
			btnPrev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onPrevClicked();
				}
			});
		}
		View btnNext= root.findViewById(R.id.veasy_link_next);
		if (btnNext != null){
			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onNextClicked();
				}
			});
		}
	}
	public void setPrevVisible(View view, boolean visible){
		View btnPrev = view.findViewById(R.id.veasy_link_prev);
		applyVisibleOrGone(btnPrev, visible);
	}
	public void setNextVisible(View view, boolean visible){
		View btnNext = view.findViewById(R.id.veasy_link_next);
		applyVisibleOrGone(btnNext, visible);
	}
	public void setTitleVisible(View view, boolean visible){
		View btnNext = view.findViewById(R.id.vtxt_title);
		applyVisibleOrGone(btnNext, visible);
	}
	/**
	 * INVISIBLE keeps the button's space in the layout, unlike the GONE used by setPrevVisible and
	 * setNextVisible.
	 */
	public void setPrevVisibleOrInvisible(View view, boolean visible){
		View btnPrev = view.findViewById(R.id.veasy_link_prev);
		applyVisibleOrInvisible(btnPrev, visible);
	}
	public void setNextVisibleOrInvisible(View view, boolean visible){
		View btnNext = view.findViewById(R.id.veasy_link_next);
		applyVisibleOrInvisible(btnNext, visible);
	}
	private void applyVisibleOrInvisible(View v, boolean visible){
		if (visible){
			v.setVisibility(View.VISIBLE);
		}else{
			v.setVisibility(View.INVISIBLE);
		}
	}
	private void applyVisibleOrGone(View v, boolean visible){
		if (visible){
			v.setVisibility(View.VISIBLE);
		}else{
			v.setVisibility(View.GONE);
		}
	}
	/**
	 * Empty hooks; subclasses override them to react to the buttons wired in setupButtons.
	 */
	public void onPrevClicked(){}
	public void onNextClicked(){}
	protected boolean shouldTranslateHeader(){
		return LinkDeviceAddActivity.isImmersiveEnabled();
	}
	public String getLogTag(){
		// Returns the simple class name plus a trailing space, so callers can append text
		// directly.
		String ret = getClass() == null? " " : (getClass().getSimpleName() == null ? " " : getClass().getSimpleName() + " ");
		return ret;
	}
}
