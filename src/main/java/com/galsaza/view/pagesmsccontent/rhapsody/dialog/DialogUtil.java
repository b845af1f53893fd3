/*
 * Shows one confirm or option dialog at a time through a single static ConfirmDialog. Each show
 * call first dismisses and drops any dialog still showing, then creates a new dialog, shows it,
 * and fills in its title, message, buttons and listener. dismissDialog closes the current dialog
 * from anywhere.
 */
package com.galsaza.view.pagesmsccontent.rhapsody.dialog;

import android.content.Context;
import android.view.View;

import com.pure.discovr.R;
import com.galsaza.view.dlg.ConfirmDialog;

import config.ThemeColors;

public class DialogUtil {
	
	/**
	 * Only one dialog is referenced. A dialog that is no longer showing is simply overwritten by
	 * the next show call.
	 */
	private static ConfirmDialog dialog;
	
	public static void showConfirm(final Context context, final String string 
			, String content, String confirmText, final View.OnClickListener listener){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
		dialog = new ConfirmDialog(context , R.style.CustomDialog);
        // The dialog is shown before its title, message and buttons are set, so these setters act
        // on a dialog that is already visible.
        dialog.show();
        dialog.setTitle(string);
        dialog.setMessage(content);
        dialog.setConfirmButton(confirmText, ThemeColors.primaryColor);
        dialog.setTwoButtons(false);
        dialog.setCanceledOnTouchOutside(false);
        // Touching outside or pressing back does not close this dialog.
        dialog.setCancelable(false);
        dialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is allowed; the click is then ignored.
				if(listener != null) 
					listener.onClick(v);
			}
		});
	}
	
	public static void showOptions(final Context context, final String string 
			, String content, String canceltext, String optiontext, final ConfirmDialog.ConfirmDialogListener listener){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
		
		dialog = new ConfirmDialog(context , R.style.CustomDialog);
        dialog.show();
        dialog.setTitle(string);
        dialog.setMessage(content);
        dialog.setCancelText(canceltext);
        dialog.setOptionButton(optiontext, ThemeColors.primaryColor);
        dialog.setTwoButtons(true);
        // Unlike showConfirm, this method does not call setCancelable(false), so cancelability
        // stays as the dialog sets it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
        		@Override
        		public void clickOption() {
        			if(listener != null)
        				listener.clickOption();
        		}
        		@Override
        		public void clickCancel() {
        			if(listener != null)
        				listener.clickCancel();
        		}
        	});
	}
	
	public static void dismissDialog(){
		// Does nothing when no dialog is showing, so it can be called at any time.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}
}
