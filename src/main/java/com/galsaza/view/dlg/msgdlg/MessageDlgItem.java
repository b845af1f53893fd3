/*
 * Plain serializable bundle of settings for a message dialog. Text fields start empty, dlgStyle
 * starts at -1, and both button colors copy the ThemeColors dialog values current when the item is
 * built.
 */
package com.galsaza.view.dlg.msgdlg;

import android.app.Activity;

import config.ThemeColors;

import java.io.Serializable;

public class MessageDlgItem implements Serializable
{
  public Activity activity;
  public int dlgStyle = -1;
  public String title = "";
  public String message = "";
  public String btnCancelText = "";
  public int btnCancelColor = ThemeColors.dialogCancelColor;
  public String btnConfimText = "";
  public int btnConfimColor = ThemeColors.dialogConfirmColor;
}
