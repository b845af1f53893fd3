/*
 * Wraps a FragNewNormalLocalPhoneMusicMainSearch in a Runnable whose run calls the fragment's
 * static access$7700 with it. create returns a new wrapper on each call, since the constructor is
 * private.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

final class SearchRunnable
  implements Runnable
{
  private final FragNewNormalLocalPhoneMusicMainSearch search;
  
  private SearchRunnable(FragNewNormalLocalPhoneMusicMainSearch paramFragNewNormalLocalPhoneMusicMainSearch)
  {
    this.search = paramFragNewNormalLocalPhoneMusicMainSearch;
  }
  
  public static Runnable create(FragNewNormalLocalPhoneMusicMainSearch paramFragNewNormalLocalPhoneMusicMainSearch)
  {
    return new SearchRunnable(paramFragNewNormalLocalPhoneMusicMainSearch);
  }
  
  @Override
  public void run()
  {
    FragNewNormalLocalPhoneMusicMainSearch.access$7700(this.search);
  }
}
