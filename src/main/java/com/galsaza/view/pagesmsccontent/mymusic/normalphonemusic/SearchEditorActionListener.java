/*
 * Turns an editor action on a TextView of the search fragment into a call to the fragment's static
 * access$7600. The view, action id and key event are passed on unchanged, and the boolean it
 * returns becomes the listener's result.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorActionListener
  implements TextView.OnEditorActionListener
{
  private final FragNewNormalLocalPhoneMusicMainSearch search;
  
  private SearchEditorActionListener(FragNewNormalLocalPhoneMusicMainSearch paramFragNewNormalLocalPhoneMusicMainSearch)
  {
    this.search = paramFragNewNormalLocalPhoneMusicMainSearch;
  }
  
  /**
   * This is the only way to get an instance, because the constructor is private; each call builds
   * a new listener for the given fragment.
   */
  public static TextView.OnEditorActionListener create(FragNewNormalLocalPhoneMusicMainSearch paramFragNewNormalLocalPhoneMusicMainSearch)
  {
    return new SearchEditorActionListener(paramFragNewNormalLocalPhoneMusicMainSearch);
  }
  
  @Override
  public boolean onEditorAction(TextView paramTextView, int paramInt, KeyEvent paramKeyEvent)
  {
    return FragNewNormalLocalPhoneMusicMainSearch.access$7600(this.search, paramTextView, paramInt, paramKeyEvent);
  }
}
