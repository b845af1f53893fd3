/*
 * Shows the app's confirm dialogs through one static ConfirmDialog. Both show methods first
 * dismiss any dialog that is already showing, so at most one is on screen. dismissDialog closes it
 * from anywhere. The click handlers forward to a caller's listener, which may be null.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.utils;

import android.content.Context;
import android.view.View;

import com.pure.discovr.R;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.ConfirmDialog.ConfirmDialogListener;

import config.ThemeColors;

public class DialogHelper {

	/**
	 * Shared by every call. It holds the latest dialog until that dialog is dismissed through this
	 * class.
	 */
	private static ConfirmDialog dialog = null;
	
	public static void showDialog(Context context,String title,String content,String btnStr,final View.OnClickListener listener) {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		
		dialog = new ConfirmDialog(context, R.style.CustomDialog);
		dialog.show();

		dialog.setTitleText(title);
		dialog.setMessageText(content);
		dialog.setConfirmButton(btnStr,
				ThemeColors.confirmColor);
		// The single-button dialog cannot be closed by the back key or by touching outside it, so
		// the user has to press the button.
		dialog.setCancelVisible(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnConfirmClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener != null) {
					listener.onClick(v);
				}
			}
		});
		
	}

	public static void showOptionDialog(Context context,String title,String content,String cancelStr,String optionStr,final ConfirmDialogListener listener) {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		
		dialog = new ConfirmDialog(context, R.style.CustomDialog);
		dialog.show();

		dialog.setTitleText(title);
		dialog.setMessageText(content);
		dialog.setCancelButton(cancelStr,
				ThemeColors.cancelColor);
		dialog.setOptionButton(optionStr,
				ThemeColors.confirmColor);
		// The option dialog blocks touches outside, but unlike showDialog it does not call
		// setCancelable(false).
		dialog.setCancelVisible(true);
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setConfirmDialogListener(new ConfirmDialogListener() {
			
			@Override
			public void clickOption() {
				if(listener != null) {
					listener.clickOption();
				}
				
			}
			
			@Override
			public void clickCancel() {
				if(listener != null) {
					listener.clickCancel();
				}
				
			}
		});
		
	}
	
	/**
	 * Does nothing when no dialog is showing. Otherwise it closes the dialog and drops the
	 * reference.
	 */
	public static void dismissDialog() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
