/*
 * Searches the phone's songs, artists and albums for the text typed into a search box, and shows
 * up to three matches per section with a "More" link to the full match list. Each keystroke with
 * non-blank text restarts a 100 ms delay on uiHandler. When the delay ends, the song, artist and
 * album searches run one after another on new worker threads, and each posts its adapter updates
 * back to the main thread. Each search step loads items from LocalMusicScanner, caches pinyin
 * spellings, sorts them and filters them by case-insensitive substring. Every step also reports
 * its match count to countHandler, which shows or hides the empty view once all three sections
 * have reported; a last step then fills in cover URLs. The filtered lists in songs, artists and
 * albums are shared between the worker threads, the main-thread callbacks and the click handlers
 * that open other fragments.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.adapter.localmusic.AlbumInfoAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.cache.PinyinCache;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.InputValidator;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.pinyin.PinyinComparator;
import com.galsaza.utils.pinyin.PinyinUtil;
import com.galsaza.view.custom_view.ClearEditText;
import com.galsaza.view.dlg.LoadingDialog;
import com.galsaza.view.dlg.ToastHelper;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtUtils;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.CharacterParser;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.source.PlayQueueSources;
import org.lanvalia.mediaserver.LocalMusicScanner;
import org.lanvalia.mediaserver.MusicSplitPageItem;

/**
 * Inherits the cview root field and the menu and empty-view helpers used below (setAlbumInfos,
 * showDlg, showEmptyView and the option setters) rather than defining them here.
 */
public class FragNewNormalLocalPhoneMusicMainSearch extends FragTabLocBase {
   // Pinyin spelling of titles, artists and albums, used for sorting
   public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<>());
   private TextView albumHeader;
   private ListView songListView;
   ListView artistListView;
   AlbumInfoAdapter2 fragNewNormalLocalPhoneMusicSong;
   AlbumInfoAdapter2 fragNewNormalLocalPhoneMusicArtist;
   AlbumInfoAdapter2 fragNewNormalLocalPhoneMusicAlbum;
   /**
    * If set before the view is built, initUtils opens the search bar at once, and the cancel text
    * then leaves the page instead of only closing the bar.
    */
   boolean searchShown;
   private CharacterParser sortHelper;
   private boolean songLoading;
   boolean artistLoading;
   private boolean albumLoading;
   /**
    * Per-section counts of reports received by countHandler. The empty-view check waits until each
    * count is above zero, then all three go back to zero.
    */
   private int songReadyCount;
   private int artistReadyCount;
   private Button backButton;
   private Button searchButton;
   private View headerView;
   private MusicSplitPageItem songPageItem;
   private MusicSplitPageItem artistPageItem;
   private MusicSplitPageItem albumPageItem;
   private TextView searchHintView;
   private TextView searchHintView2;
   private ImageView searchImage;
   private TextView songMoreText;
   private TextView artistMoreText;
   private TextView albumMoreText;
   private RelativeLayout searchToast;
   private RelativeLayout resultLayout;
   private RelativeLayout searchBox;
   RelativeLayout searchContainer;
   private ClearEditText searchInput;
   private TextView songHeader;
   private TextView artistHeader;
   private Button moreButton = null;
   private TextView titleView = null;
   protected TextView emptyText = null;
   private Resources resources = null;
   private Button btnBack = null;
   private TextView cancelText = null;
   private int currentIndex = 0;
   /**
    * These briefly hold the full scanner list during a search step, then only the matches. The
    * matches are what loadCovers, the More links and scheduleCovers read.
    */
   List<AlbumInfo> songs = null;
   List<AlbumInfo> artists = null;
   List<AlbumInfo> albums = null;
   private ViewGroup contentContainer = null;
   ListView albumListView = null;
   /**
    * Raised by hideSearch so that its own setText("") does not reach the text watcher's
    * blank-input toast; showSearch lowers it again.
    */
   private boolean suppressTextWatch = false;
   /**
    * Chooses where goBack goes: the pager's left page when true, the fragment back stack when
    * false.
    */
   private boolean fromPager = false;
   /**
    * The run methods lock the Runnable, but the search methods they call are synchronized on the
    * fragment. As a result, song, artist and album searches never overlap even if two of their
    * threads exist at once.
    */
   private Runnable searchSongsTask = new Runnable() {
      @Override
      public synchronized void run() {
         FragNewNormalLocalPhoneMusicMainSearch.this.searchSongs();
      }
   };
   private Runnable searchArtistsTask = new Runnable() {
      @Override
      public synchronized void run() {
         FragNewNormalLocalPhoneMusicMainSearch.this.searchArtists();
      }
   };
   private Runnable searchAlbumsTask = new Runnable() {
      @Override
      public synchronized void run() {
         FragNewNormalLocalPhoneMusicMainSearch.this.searchAlbums();
      }
   };
   private Runnable loadCoversTask = new Runnable() {
      @Override
      public synchronized void run() {
         FragNewNormalLocalPhoneMusicMainSearch.this.loadCovers();
      }
   };
   // Starts each search step on its own worker thread
   Handler uiHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         // Values 0 to 3 start the song, artist, album and cover steps. Each step ends by posting
         // the next value, so one message 0 drives the whole chain in that order. Every message
         // gets a fresh thread, which keeps scanning and sorting off the main thread.
         switch(msg.what) {
         case 0:
            (new Thread(FragNewNormalLocalPhoneMusicMainSearch.this.searchSongsTask)).start();
            break;
         case 1:
            (new Thread(FragNewNormalLocalPhoneMusicMainSearch.this.searchArtistsTask)).start();
            break;
         case 2:
            (new Thread(FragNewNormalLocalPhoneMusicMainSearch.this.searchAlbumsTask)).start();
            break;
         case 3:
            (new Thread(FragNewNormalLocalPhoneMusicMainSearch.this.loadCoversTask)).start();
            break;
         default:
            break;
         }
      }
   };
   /**
    * Applies msg.what directly as a View visibility, so the search steps send 8 (View.GONE) from
    * their worker threads to hide resultLayout. It is built without a Looper argument, so it runs
    * on the looper of the thread that constructs the fragment.
    */
   private Handler visibilityHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         FragNewNormalLocalPhoneMusicMainSearch.this.resultLayout.setVisibility(msg.what);
      }
   };
   private int albumReadyCount = 0;
   // Once all three result sections are ready, the covers get loaded
   @SuppressLint("HandlerLeak")
   private Handler countHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         switch(msg.what) {
         // arg1 is the visibility of the section's More row: 0 (VISIBLE) with matches, 8 (GONE)
         // without. arg2 is the match count. For example, 5 matches give arg1 0 and arg2 5, so the
         // row shows and, since 5 > 3, so does the More text; 2 matches show the row but not the
         // text.
         case 0:
            FragNewNormalLocalPhoneMusicMainSearch.this.songReadyCount++;
            FragNewNormalLocalPhoneMusicMainSearch.this.cview.findViewById(R.id.rl_song_more).setVisibility(msg.arg1);
            FragNewNormalLocalPhoneMusicMainSearch.this.songMoreText.setVisibility(msg.arg2 > 3?0:8);
            break;
         case 1:
            FragNewNormalLocalPhoneMusicMainSearch.this.artistReadyCount++;
            FragNewNormalLocalPhoneMusicMainSearch.this.cview.findViewById(R.id.rl_artist_more).setVisibility(msg.arg1);
            FragNewNormalLocalPhoneMusicMainSearch.this.artistMoreText.setVisibility(msg.arg2 > 3?0:8);
            break;
         case 2:
            FragNewNormalLocalPhoneMusicMainSearch.this.albumReadyCount++;
            FragNewNormalLocalPhoneMusicMainSearch.this.cview.findViewById(R.id.rl_album_more).setVisibility(msg.arg1);
            FragNewNormalLocalPhoneMusicMainSearch.this.albumMoreText.setVisibility(msg.arg2 > 3?0:8);
            break;
         default:
            break;
         }

         // Fires only after every section has reported at least once since the last reset; a
         // repeated report from one section just raises its own count. scheduleCovers then
         // re-checks the empty view, and the counters restart for the next search.
         if(FragNewNormalLocalPhoneMusicMainSearch.this.songReadyCount > 0 && FragNewNormalLocalPhoneMusicMainSearch.this.artistReadyCount > 0 && FragNewNormalLocalPhoneMusicMainSearch.this.albumReadyCount > 0) {
            FragNewNormalLocalPhoneMusicMainSearch.this.scheduleCovers();
            FragNewNormalLocalPhoneMusicMainSearch.this.songReadyCount = 0;
            FragNewNormalLocalPhoneMusicMainSearch.this.artistReadyCount = 0;
            FragNewNormalLocalPhoneMusicMainSearch.this.albumReadyCount = 0;
         }
      }
   };

   public void setFromPager(boolean shown) {
      this.fromPager = shown;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Spelling source for assignSortLetters; it must be set before any search step runs.
      this.sortHelper = CharacterParser.getInstance();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The inflated root is kept in cview, so only the first call inflates. initView, bindSlots
      // and initUtils still run on every call and rebind all views and listeners. Inflating with a
      // null parent leaves the root's XML layout params unresolved against container.
      if(this.cview == null) {
         this.cview = inflater.inflate(R.layout.frag_new_normal_local_music_search, null);
      }

      // The order matters: bindSlots and initUtils use the views and adapters that initView looks
      // up.
      this.initView();
      this.bindSlots();
      this.initUtils();
      return this.cview;
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // The song item is built with the scanner's audio-file count, while the artist and album
      // items use 50. The search steps read these fields, so a search can only run after this
      // method.
      this.songPageItem = new MusicSplitPageItem(true, LocalMusicScanner.countAudioFiles(), 1, 2);
      this.artistPageItem = new MusicSplitPageItem(true, 50, 1, 0);
      this.albumPageItem = new MusicSplitPageItem(true, 50, 1, 1);
   }

   @Override
   public void initView() {
      this.resources = WAApplication.instance.getResources();
      // One adapter per section. Each is later given a search type, 0, 1 or 2, which matches the
      // click types handled in bindAdapter.
      this.fragNewNormalLocalPhoneMusicSong = new AlbumInfoAdapter2(this.getActivity());
      this.fragNewNormalLocalPhoneMusicArtist = new AlbumInfoAdapter2(this.getActivity());
      this.fragNewNormalLocalPhoneMusicAlbum = new AlbumInfoAdapter2(this.getActivity());
      this.headerView = this.cview.findViewById(R.id.vheader);
      this.backButton = (Button)this.cview.findViewById(R.id.vback);
      this.resultLayout = (RelativeLayout)this.cview.findViewById(R.id.relayout1);
      this.searchButton = (Button)this.cview.findViewById(R.id.vearch_btn);
      this.titleView = (TextView)this.cview.findViewById(R.id.vtitle);
      this.moreButton = (Button)this.cview.findViewById(R.id.vmore);
      // The button keeps its space in the header bar but is not shown.
      this.moreButton.setVisibility(View.INVISIBLE);
      this.initPageView(this.cview);
      this.searchToast = (RelativeLayout)this.cview.findViewById(R.id.vsearch_Toast);
      this.searchHintView = (TextView)this.cview.findViewById(R.id.vsearch_msg);
      this.searchHintView2 = (TextView)this.cview.findViewById(R.id.vsearch_msg_2);
      this.searchImage = (ImageView)this.cview.findViewById(R.id.vsearch_img);
      this.emptyText = (TextView)this.cview.findViewById(R.id.emtpy_textview);
      this.songHeader = (TextView)this.cview.findViewById(R.id.search_song_header);
      this.artistHeader = (TextView)this.cview.findViewById(R.id.search_artist_header);
      this.albumHeader = (TextView)this.cview.findViewById(R.id.search_album_header);
      this.songMoreText = (TextView)this.cview.findViewById(R.id.tv_song_more);
      this.artistMoreText = (TextView)this.cview.findViewById(R.id.tv_artist_more);
      this.albumMoreText = (TextView)this.cview.findViewById(R.id.tv_album_more);
      String strSearch = SkinHelper.lookupString("search_Find_your_favorite_music");
      this.contentContainer = (ViewGroup)this.cview.findViewById(R.id.line_content);
      this.songListView = (ListView)this.cview.findViewById(R.id.list_view_song);
      this.artistListView = (ListView)this.cview.findViewById(R.id.list_view_artist);
      this.albumListView = (ListView)this.cview.findViewById(R.id.list_view_album);
      String strSearch2 = SkinHelper.lookupString("search_Search_for_songs__artists_and_albums");
      // Builds two HTML lines, the main prompt, then a break, then the second prompt in grey.
      // applyTheme, which runs later through initUtils, replaces this text with theme colours.
      String strSearch1 = String.format("%s <br> %s", new Object[]{strSearch, "<font color=#999999>" + strSearch2 + "</font>"});
      this.searchHintView.setText(Html.fromHtml(strSearch1));
      // The prompt area starts visible; showSearch hides it and hideSearch brings it back.
      this.searchToast.setVisibility(View.VISIBLE);
      this.searchBox = (RelativeLayout)this.cview.findViewById(R.id.vsearch_box);
      this.titleView.setText(SkinHelper.lookupString("search_Search"));
      this.setEmptyText(this.cview, SkinHelper.lookupString("search_No_search_result"));
      this.showEmptyView(false);
      this.searchButton.setText(SkinHelper.lookupString("search_Search"));
      this.songHeader.setText(SkinHelper.lookupString("search_Song"));
      this.artistHeader.setText(SkinHelper.lookupString("search_Artist"));
      this.albumHeader.setText(SkinHelper.lookupString("search_Album"));
      this.songMoreText.setText(SkinHelper.lookupString("search_More") + " >");
      this.artistMoreText.setText(SkinHelper.lookupString("search_More") + " >");
      this.albumMoreText.setText(SkinHelper.lookupString("search_More") + " >");
      this.initSearchViews();
   }

   /**
    * Must run after backButton has been found, because it sets that button's icon.
    */
   private void initSearchViews() {
      this.searchContainer = (RelativeLayout)this.cview.findViewById(R.id.rl_search_container);
      this.btnBack = (Button)this.cview.findViewById(R.id.btn_back);
      this.cancelText = (TextView)this.cview.findViewById(R.id.tv_cancel);
      this.searchInput = (ClearEditText)this.cview.findViewById(R.id.et_input);
      this.backButton.setBackgroundResource(R.drawable.select_icon_menu_back);
      this.searchInput.setVisibility(View.VISIBLE);
      this.searchInput.setHint(SkinHelper.lookupString("search_Search"));
      this.cancelText.setText(SkinHelper.lookupString("setting_Cancel"));
   }

   @Override
   public void bindSlots() {
      this.backButton.setOnClickListener((view) -> {
         this.goBack();
      });
      this.cancelText.setOnClickListener((view) -> {
         // If the page was opened straight into search, cancelling leaves the page. Otherwise it
         // only closes the bar and returns to the prompt.
         if(this.searchShown) {
            this.goBack();
         } else {
            this.hideSearch();
         }
      });
      this.searchBox.setOnClickListener((view) -> {
         this.showSearch();
      });
      // Opens the whole match list for the section, not just the three rows shown, because after a
      // search this.songs holds every match. This fragment is hidden after the list fragment is
      // shown.
      this.songMoreText.setOnClickListener((view) -> {
         this.hideKeyboard();
         FragNormalLocalMusicSearchListByType listFragment = new FragNormalLocalMusicSearchListByType();
         // The search types 0, 1 and 2 mean songs, artists and albums, the same values the section
         // adapters use.
         listFragment.setSearchType(0);
         listFragment.setAlbumList(this.songs);
         FragmentNavigator.showFragment(this.getActivity(), R.id.vfrag, listFragment, true);
         FragmentNavigator.hideFragment(this.getActivity(), this);
      });
      this.artistMoreText.setOnClickListener((view) -> {
         this.hideKeyboard();
         FragNormalLocalMusicSearchListByType listFragment = new FragNormalLocalMusicSearchListByType();
         listFragment.setSearchType(1);
         listFragment.setAlbumList(this.artists);
         FragmentNavigator.showFragment(this.getActivity(), R.id.vfrag, listFragment, true);
         FragmentNavigator.hideFragment(this.getActivity(), this);
      });
      this.albumMoreText.setOnClickListener((view) -> {
         this.hideKeyboard();
         FragNormalLocalMusicSearchListByType listFragment = new FragNormalLocalMusicSearchListByType();
         listFragment.setSearchType(2);
         listFragment.setAlbumList(this.albums);
         FragmentNavigator.showFragment(this.getActivity(), R.id.vfrag, listFragment, true);
         FragmentNavigator.hideFragment(this.getActivity(), this);
      });
      // Hides only the search bar; the text, results and keyboard are left as they are.
      this.btnBack.setOnClickListener((view) -> {
         this.searchContainer.setVisibility(View.GONE);
      });
      this.searchInput.setOnEditorActionListener((view, actionId, event) -> {
         // search, next or done
         if(actionId == 4 || actionId == 5 || actionId == 6) {
            this.hideKeyboard();
         }
         // Returning false leaves the action to the field's default handling after the keyboard
         // has been hidden.
         return false;
      });
      this.searchInput.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Nothing happens while hideSearch clears the field. Empty or spaces-only text shows a
            // toast instead of searching, and text failing InputValidator's length check shows a
            // different toast. Only the remaining cases schedule a search.
            if(!FragNewNormalLocalPhoneMusicMainSearch.this.suppressTextWatch) {
               String search = s.toString();
               if(search != null && search.trim().length() != 0) {
                  if(!InputValidator.isValidLength(search)) {
                     ToastHelper.showToast(SkinHelper.lookupString("mymusic_The_length_of_name_is_too_long"));
                  } else {
                     FragNewNormalLocalPhoneMusicMainSearch.this.scheduleSearch();
                  }
               } else {
                  ToastHelper.showToast(SkinHelper.lookupString("search_Please_enter_a_key"));
               }
            }
         }

         @Override
         public void afterTextChanged(Editable s) {
         }
      });
   }

   public void setSearchShown(boolean on) {
      this.searchShown = on;
   }

   /**
    * Opens the search bar over an empty result area. The prompt and old results are hidden, text
    * watching is turned back on, and the field takes focus before the keyboard is requested.
    */
   final void showSearch() {
      this.suppressTextWatch = false;
      this.searchContainer.setVisibility(View.VISIBLE);
      this.contentContainer.setVisibility(View.VISIBLE);
      this.searchToast.setVisibility(View.GONE);
      this.resultLayout.setVisibility(View.GONE);
      this.showEmptyView(this.cview, false);
      this.searchInput.setFocusableInTouchMode(true);
      this.searchInput.requestFocus();
      this.showKeyboardDelayed();
   }

   /**
    * suppressTextWatch is raised before setText("") so clearing the field does not trigger the
    * blank-input toast. It stays raised until showSearch runs. clearResults then empties the lists
    * and detaches the adapters, and the prompt area returns.
    */
   final void hideSearch() {
      this.suppressTextWatch = true;
      this.searchInput.setText("");
      this.clearResults();
      this.hideKeyboard();
      this.searchInput.clearFocus();
      this.searchContainer.setVisibility(View.GONE);
      this.contentContainer.setVisibility(View.GONE);
      this.searchToast.setVisibility(View.VISIBLE);
      this.resultLayout.setVisibility(View.VISIBLE);
      this.showEmptyView(this.cview, false);
   }

   /**
    * With fromPager set, nothing happens unless the host activity is a MusicContentPagersActivity.
    */
   protected final void goBack() {
      this.hideKeyboard();
      if(this.fromPager) {
         if(this.getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity)this.getActivity()).showLeftPage(true);
         }
      } else {
         FragmentNavigator.popBackStack(this.getActivity());
      }
   }

   /**
    * Shows the keyboard 300 ms later on the Timer's own thread; flag 2 is
    * InputMethodManager.SHOW_FORCED. The delay places the request after the focus request that
    * showSearch makes just before calling this.
    */
   private void showKeyboardDelayed() {
      Timer t = new Timer();
      TimerTask action = new TimerTask() {
         @Override
         public void run() {
            InputMethodManager imm = (InputMethodManager)FragNewNormalLocalPhoneMusicMainSearch.this.searchInput.getContext().getSystemService("input_method");
            imm.showSoftInput(FragNewNormalLocalPhoneMusicMainSearch.this.searchInput, 2);
         }
      };
      t.schedule(action, 300L);
   }

   /**
    * Uses the decor view's window token, so the keyboard is hidden for the whole window whichever
    * view has focus. The fragment must be attached to an activity.
    */
   final void hideKeyboard() {
      InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService("input_method");
      if(imm != null) {
         imm.hideSoftInputFromWindow(this.getActivity().getWindow().getDecorView().getWindowToken(), 0);
      }
   }

   /**
    * Empties the three result lists, hides each section's More row and detaches its adapter. The
    * list checks are separate from the list-view checks, so a null list does not stop its section
    * view from being reset. Any exception is printed and stops the remaining steps.
    */
   private void clearResults() {
      try {
         if(this.songs != null) {
            this.songs.clear();
         }

         if(this.artists != null) {
            this.artists.clear();
         }

         if(this.albums != null) {
            this.albums.clear();
         }

         if(this.songListView != null) {
            this.cview.findViewById(R.id.rl_song_more).setVisibility(View.GONE);
            this.songListView.setAdapter(null);
         }

         if(this.artistListView != null) {
            this.cview.findViewById(R.id.rl_artist_more).setVisibility(View.GONE);
            this.artistListView.setAdapter(null);
         }

         if(this.albumListView != null) {
            this.cview.findViewById(R.id.rl_album_more).setVisibility(View.GONE);
            this.albumListView.setAdapter(null);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void initUtils() {
      this.applyTheme();
      if(this.searchShown) {
         this.showSearch();
      }
   }

   /**
    * Recolours the headers and More links with the highlight colour and rebuilds both prompt lines
    * as HTML font tags in the primary and secondary colours. It also tints the search icon with
    * the secondary colour; the icon is left as it was if the drawable cannot be found or tinted.
    */
   private void applyTheme() {
      this.songHeader.setTextColor(ThemeColors.textColorHighlight);
      this.artistHeader.setTextColor(ThemeColors.textColorHighlight);
      this.albumHeader.setTextColor(ThemeColors.textColorHighlight);
      this.songMoreText.setTextColor(ThemeColors.textColorHighlight);
      this.artistMoreText.setTextColor(ThemeColors.textColorHighlight);
      this.albumMoreText.setTextColor(ThemeColors.textColorHighlight);
      String color1 = HtmlTips.toHexColor(ThemeColors.textColorPrimary);
      String color2 = HtmlTips.toHexColor(ThemeColors.textColorSecondary);
      String str = SkinHelper.lookupString("search_Find_your_favorite_music");
      this.searchHintView.setText(Html.fromHtml("<font color=" + color1 + ">" + str + "</font>"));
      str = SkinHelper.lookupString("search_Search_for_");
      String str2 = SkinHelper.lookupString("search_songs__artists_and_albums");
      this.searchHintView2.setText(Html.fromHtml("<font color=" + color2 + ">" + str + str2 + "</font>"));
      int color = ThemeColors.textColorSecondary;
      Drawable drawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "icon_available_search_an");
      if(drawable != null) {
         drawable = SkinHelper.tintDrawable(WAApplication.instance, drawable, color);
         if(drawable != null) {
            this.searchImage.setImageDrawable(drawable);
         }
      }
   }

   /**
    * Hides the page body and results, cancels everything pending on uiHandler, then posts a fresh
    * start 100 ms later. For example, typing "abc" quickly queues a start per keystroke, but each
    * one removes the last, so one search runs 100 ms after "c". The removal also drops any step or
    * adapter update still queued from a search already in progress.
    */
   private void scheduleSearch() {
      this.cview.findViewById(R.id.vbody).setVisibility(View.GONE);
      this.resultLayout.setVisibility(View.GONE);
      if(this.uiHandler != null) {
         this.uiHandler.removeCallbacksAndMessages(null);
         this.uiHandler.postDelayed(() -> {
            this.uiHandler.sendEmptyMessage(0);
         }, 100L);
      }
   }

   /**
    * Runs on a worker thread started by uiHandler message 0 and holds the fragment lock, so no
    * other search step runs at the same time. The search text is read from the field here, not at
    * scheduling time.
    */
   private synchronized void searchSongs() {
      this.songLoading = true;
      this.visibilityHandler.sendEmptyMessage(8);
      Collection<AlbumInfo> songDatas = LocalMusicScanner.loadSplitPageItems(this.songPageItem);
      // When the scanner returns null, songs keeps its current contents, which are sorted and
      // filtered again.
      if(songDatas != null) {
         List<AlbumInfo> newSongs = new ArrayList<>();
         // Copied first, so the list the adapter may still show is never changed here.
         newSongs.addAll(songDatas);
         if(this.songs == null) {
            this.songs = newSongs;
         } else {
            this.songs = newSongs;
         }

         // The cache is filled before sorting so the comparator can use the stored spellings
         // instead of computing them per comparison.
         this.cachePinyin(this.songPageItem, songDatas);
      }

      Comparator<AlbumInfo> songComparator = this.songComparator();
      if(songComparator != null && this.songs != null) {
         Collections.sort(this.songs, songComparator);
      }

      List<AlbumInfo> matchedSongs = new ArrayList<>();
      String search = this.searchInput.getText().toString();
      if(!TextUtils.isEmpty(search) && this.songs != null && this.songs.size() > 0) {
         for(AlbumInfo info : this.songs) {
            // Case-insensitive substring match on the title. For a search of "lo", "Hello" matches
            // because "hello".indexOf("lo") is 3. Items with a null or empty title never match,
            // and an empty search leaves matchedSongs empty.
            if(!TextUtils.isEmpty(info.getTitle()) && info.getTitle().toLowerCase().indexOf(search.toLowerCase()) != -1) {
               matchedSongs.add(info);
            }
         }
      }

      this.fragNewNormalLocalPhoneMusicSong.setSearchType(0);
      final List<AlbumInfo> sortedSongs = this.assignSortLetters(matchedSongs);
      // From here on, songs holds only the matches, now carrying sort letters.
      this.songs = sortedSongs;
      this.uiHandler.post(new Runnable() {
         @Override
         public void run() {
            // The adapter gets at most three rows. With 5 matches it receives a new list of the
            // first three; with 3 or fewer it receives sortedSongs itself.
            FragNewNormalLocalPhoneMusicMainSearch.this.fragNewNormalLocalPhoneMusicSong.setAlbumList(sortedSongs.size() > 3?new ArrayList<>(sortedSongs.subList(0, 3)):sortedSongs);
            FragNewNormalLocalPhoneMusicMainSearch.this.fragNewNormalLocalPhoneMusicSong.setMoreEnabled(false);
         }
      });
      Message msg = Message.obtain();
      msg.what = 0;
      msg.arg1 = sortedSongs.size() > 0?0:8;
      msg.arg2 = sortedSongs.size();
      this.countHandler.sendMessage(msg);
      // The click listeners are set on this worker thread, before the attach posted below runs on
      // the main thread.
      this.bindAdapter(this.fragNewNormalLocalPhoneMusicSong);
      this.uiHandler.post(new Runnable() {
         @Override
         public void run() {
            FragNewNormalLocalPhoneMusicMainSearch.this.songListView.setAdapter(FragNewNormalLocalPhoneMusicMainSearch.this.fragNewNormalLocalPhoneMusicSong);
            FragNewNormalLocalPhoneMusicMainSearch.this.fragNewNormalLocalPhoneMusicSong.notifyDataSetChanged();
            // Cleared on the UI thread only after the adapter is attached.
            FragNewNormalLocalPhoneMusicMainSearch.this.songLoading = false;
         }
      });
      // continue with the artist search
      this.uiHandler.post(() -> {
         // Sending through a post keeps the artist step queued behind the adapter updates posted
         // above, so those reach the main thread first.
         this.uiHandler.sendEmptyMessage(1);
      });
   }

   /**
    * Follows searchSongs on the artist field, with two differences: a null scanner result gives an
    * empty list rather than keeping the previous artists, and no sort letters are assigned.
    */
   private synchronized void searchArtists() {
      this.artistLoading = true;
      this.visibilityHandler.sendEmptyMessage(8);
      Collection<AlbumInfo> artistDatas = LocalMusicScanner.loadSplitPageItems(this.artistPageItem);
      List<AlbumInfo> allArtists = new ArrayList<>();
      if(artistDatas != null) {
         allArtists.addAll(artistDatas);
         this.cachePinyin(this.artistPageItem, artistDatas);
      }

      Comparator<AlbumInfo> artistComparator = this.artistComparator();
      if(artistComparator != null) {
         Collections.sort(allArtists, artistComparator);
      }

      this.artists = allArtists;
      final List<AlbumInfo> newArtists = new ArrayList<>();
      String search = this.searchInput.getText().toString();
      if(!TextUtils.isEmpty(search) && this.artists.size() > 0) {
         for(AlbumInfo info : this.artists) {
            // Same case-insensitive substring rule as for titles, applied to the artist name.
            if(!TextUtils.isEmpty(info.getArtist()) && info.getArtist().toLowerCase().indexOf(search.toLowerCase()) != -1) {
               newArtists.add(info);
            }
         }
      }

      this.artists = newArtists;
      this.fragNewNormalLocalPhoneMusicArtist.setSearchType(1);
      this.uiHandler.post(new Runnable() {
         @Override
         public void run() {
            FragNewNormalLocalPhoneMusicMainSearch.this.fragNewNormalLocalPhoneMusicArtist.setAlbumList(newArtists.size() > 3?new ArrayList<>(newArtists.subList(0, 3)):newArtists);
            FragNewNormalLocalPhoneMusicMainSearch.this.fragNewNormalLocalPhoneMusicArtist.setMoreEnabled(false);
         }
      });
      Message msg = Message.obtain();
      msg.what = 1;
      msg.arg1 = newArtists.size() > 0?0:8;
      msg.arg2 = newArtists.size();
      this.countHandler.sendMessage(msg);
      this.bindAdapter(this.fragNewNormalLocalPhoneMusicArtist);
      this.uiHandler.post(() -> {
         this.artistListView.setAdapter(this.fragNewNormalLocalPhoneMusicArtist);
         this.fragNewNormalLocalPhoneMusicArtist.notifyDataSetChanged();
         this.artistLoading = false;
      });
      // continue with the album search
      this.uiHandler.post(() -> {
         this.uiHandler.sendEmptyMessage(2);
      });
   }

   /**
    * Follows searchArtists on the album field. Unlike the other two steps, albumLoading is cleared
    * on this worker thread before the posted attach has run.
    */
   private synchronized void searchAlbums() {
      this.albumLoading = true;
      this.visibilityHandler.sendEmptyMessage(8);
      Collection<AlbumInfo> albumDatas = LocalMusicScanner.loadSplitPageItems(this.albumPageItem);
      List<AlbumInfo> allAlbums = new ArrayList<>();
      if(albumDatas != null) {
         allAlbums.addAll(albumDatas);
         this.cachePinyin(this.albumPageItem, albumDatas);
      }

      Comparator<AlbumInfo> albumComparator = this.albumComparator();
      if(albumComparator != null) {
         Collections.sort(allAlbums, albumComparator);
      }

      this.albums = allAlbums;

      final List<AlbumInfo> newAlbums = new ArrayList<>();
      String search = this.searchInput.getText().toString();
      if(!TextUtils.isEmpty(search) && this.albums.size() > 0) {
         for(AlbumInfo info : this.albums) {
            if(!TextUtils.isEmpty(info.getAlbum()) && info.getAlbum().toLowerCase().indexOf(search.toLowerCase()) != -1) {
               newAlbums.add(info);
            }
         }
      }

      this.albums = newAlbums;
      this.fragNewNormalLocalPhoneMusicAlbum.setSearchType(2);
      this.uiHandler.post(new Runnable() {
         @Override
         public void run() {
            FragNewNormalLocalPhoneMusicMainSearch.this.fragNewNormalLocalPhoneMusicAlbum.setAlbumList(newAlbums.size() > 3?new ArrayList<>(newAlbums.subList(0, 3)):newAlbums);
            FragNewNormalLocalPhoneMusicMainSearch.this.fragNewNormalLocalPhoneMusicAlbum.setMoreEnabled(false);
         }
      });
      Message msg = Message.obtain();
      msg.what = 2;
      msg.arg1 = newAlbums.size() > 0?0:8;
      msg.arg2 = newAlbums.size();
      this.countHandler.sendMessage(msg);
      this.bindAdapter(this.fragNewNormalLocalPhoneMusicAlbum);
      this.albumLoading = false;
      this.uiHandler.post(() -> {
         this.albumListView.setAdapter(this.fragNewNormalLocalPhoneMusicAlbum);
         this.fragNewNormalLocalPhoneMusicAlbum.notifyDataSetChanged();
      });
      // then load the covers
      this.uiHandler.postDelayed(() -> {
         // Message 3 makes uiHandler start loadCovers on a new thread. By then songs, artists and
         // albums all hold the current search's matches.
         this.uiHandler.sendEmptyMessage(3);
      }, 100L);
   }

   // Resolves the cover of the first three results of each section
   private void loadCovers() {
      // A section is handled only if its list has items, and at most three covers are resolved per
      // section, matching the rows the adapters show.
      if(this.songs != null && this.songs.size() > 0) {
         List<AlbumInfo> songsToLoad = this.songs.size() > 3?new ArrayList<>(this.songs.subList(0, 3)):this.songs;

         for(int i = 0; i < songsToLoad.size(); ++i) {
            // Indexes the full list rather than the slice; for i below the slice size both give
            // the same item.
            AlbumInfo info = this.songs.get(i);
            if(info != null) {
               // albumArtURI is set on the AlbumInfo objects the adapter rows use, so the notify
               // posted below redraws them with covers.
               info.albumArtURI = AlbumArtUtils.getAlbumArtUrl(info);
            }
         }

         this.uiHandler.post(() -> {
            this.fragNewNormalLocalPhoneMusicSong.notifyDataSetChanged();
         });
      }

      if(this.artists != null && this.artists.size() > 0) {
         List<AlbumInfo> artistsToLoad = this.artists.size() > 3?new ArrayList<>(this.artists.subList(0, 3)):this.artists;

         for(int i = 0; i < artistsToLoad.size(); ++i) {
            AlbumInfo info = this.artists.get(i);
            if(info != null) {
               info.albumArtURI = AlbumArtUtils.getAlbumArtUrl(info);
            }
         }

         this.uiHandler.post(() -> {
            this.fragNewNormalLocalPhoneMusicArtist.notifyDataSetChanged();
         });
      }

      if(this.albums != null && this.albums.size() > 0) {
         List<AlbumInfo> albumsToLoad = this.albums.size() > 3?new ArrayList<>(this.albums.subList(0, 3)):this.albums;

         for(int i = 0; i < albumsToLoad.size(); ++i) {
            AlbumInfo info = this.albums.get(i);
            if(info != null) {
               info.albumArtURI = AlbumArtUtils.getAlbumArtUrl(info);
            }
         }

         this.uiHandler.post(() -> {
            this.fragNewNormalLocalPhoneMusicAlbum.notifyDataSetChanged();
         });
      }
   }

   /**
    * Replaces the play queue with albumInfos starting at position, tagged as a local source with
    * an empty search URL and not a radio. The host activity must be a MusicContentPagersActivity,
    * because it is cast directly to show the control menu.
    */
   protected void playAlbum(int position, List<AlbumInfo> albumInfos) {
      this.hideKeyboard();
      SourceItemBase sourceItemBase = new SourceItemBase();
      sourceItemBase.Name = PlayQueueSources.REMOTE_LOCAL;
      sourceItemBase.Source = PlayQueueSources.REMOTE_LOCAL;
      sourceItemBase.SearchUrl = "";
      sourceItemBase.isRadio = false;
      PlayQueueHelper.replaceQueueFromIndex(sourceItemBase, albumInfos, position, new Object[0]);
      MusicContentPagersActivity contentActivity = (MusicContentPagersActivity)this.getActivity();
      contentActivity.showCtMenu(true);
   }

   public void showItemMenu(int position, List<AlbumInfo> infos) {
      this.hideKeyboard();
      this.setAlbumInfos(infos, position);
      this.setDelOption(false);
      this.setFavoriteOption();
      AlbumInfo albumInfo = infos.get(position);
      // The singer option is offered only for a real name: null, blank or "<UNKNOWN>" in any case
      // turn it off. For example, "<unknown>" uppercases to "<UNKNOWN>", so the option is
      // disabled. The album option below follows the same rule.
      if(albumInfo.artist != null && !albumInfo.artist.toUpperCase().equals("<UNKNOWN>") && albumInfo.artist.trim().length() != 0) {
         this.setSingerOption(true);
      } else {
         this.setSingerOption(false);
      }

      if(albumInfo.album != null && !albumInfo.album.toUpperCase().equals("<UNKNOWN>") && albumInfo.album.trim().length() != 0) {
         this.setAlbumOption(true);
      } else {
         this.setAlbumOption(false);
      }

      // The menu is always shown against songListView, whichever section the item came from; the
      // delete option is never offered here.
      this.showDlg(this.songListView);
   }

   private void bindAdapter(AlbumInfoAdapter2 adapter) {
      if(adapter != null) {
         // Type 0 shows a loading dialog and plays the list from the clicked row. Type 1 opens
         // artist details for that row's artist, and type 2 opens album details keyed by its
         // album. Any other type does nothing.
         adapter.setOnItemClickListener((position, type, list) -> {
            if(type == 0) {
               new LoadingDialog(this.getActivity()).show();
               this.playAlbum(position, list);
            } else if(type == 1) {
               FragNormalLocalMusicArtistDetails details = new FragNormalLocalMusicArtistDetails();
               details.setArtistName(list.get(position).artist);
               FragmentNavigator.showFragment(this.getActivity(), R.id.vfrag, details, true);
               FragmentNavigator.hideFragment(this.getActivity(), this);
            } else if(type == 2) {
               FragNormalLocalMusicAlbumDetails details = new FragNormalLocalMusicAlbumDetails();
               details.setKeyword(list.get(position).album);
               FragmentNavigator.showFragment(this.getActivity(), R.id.vfrag, details, true);
               FragmentNavigator.hideFragment(this.getActivity(), this);
            }
         });
         adapter.setOnMoreClickListener((position, list) -> {
            this.showItemMenu(position, list);
         });
      }
   }

   /**
    * When both titles are in pinyinCache, compares their cached spellings ignoring case; otherwise
    * both raw titles go to PinyinComparator. A null item on either side counts as equal.
    */
   protected Comparator<AlbumInfo> songComparator() {
      return (first, second) -> {
         if(first != null && second != null) {
            String firstPinyin = pinyinCache.get(first.title);
            String secondPinyin = pinyinCache.get(second.title);
            return firstPinyin != null && secondPinyin != null?firstPinyin.compareToIgnoreCase(secondPinyin):PinyinComparator.comparePinyin(first.title, second.title);
         }
         return 0;
      };
   }

   /**
    * Same rule as songComparator, applied to the album field.
    */
   protected Comparator<AlbumInfo> albumComparator() {
      return (first, second) -> {
         if(first != null && second != null) {
            String firstPinyin = pinyinCache.get(first.album);
            String secondPinyin = pinyinCache.get(second.album);
            return firstPinyin != null && secondPinyin != null?firstPinyin.compareToIgnoreCase(secondPinyin):PinyinComparator.comparePinyin(first.album, second.album);
         }
         return 0;
      };
   }

   /**
    * Same rule as songComparator, applied to the artist field.
    */
   protected Comparator<AlbumInfo> artistComparator() {
      return (first, second) -> {
         if(first != null && second != null) {
            String firstPinyin = pinyinCache.get(first.artist);
            String secondPinyin = pinyinCache.get(second.artist);
            return firstPinyin != null && secondPinyin != null?firstPinyin.compareToIgnoreCase(secondPinyin):PinyinComparator.comparePinyin(first.artist, second.artist);
         }
         return 0;
      };
   }

   /**
    * classify picks the field: 2 gives title, 0 artist, 1 album, and any other value gives
    * nothing. Strings already in pinyinCache are skipped. Otherwise the app-wide PinyinCache is
    * tried first, and PinyinUtil computes a spelling with no separator only on a miss; the result
    * is stored in both caches. A null spelling is stored in neither, so it is computed again next
    * time.
    */
   private void cachePinyin(MusicSplitPageItem pageItem, Collection<AlbumInfo> list) {
      for(AlbumInfo albumInfo : list) {
         if(pageItem != null && albumInfo != null) {
            String str = null;
            int classify = pageItem.classify;
            if(classify == 2) {
               str = albumInfo.title;
            } else if(classify == 0) {
               str = albumInfo.artist;
            } else if(classify == 1) {
               str = albumInfo.album;
            }

            if(str != null && !pinyinCache.containsKey(str)) {
               String pinyin = PinyinCache.get(str);
               if(pinyin == null) {
                  pinyin = PinyinUtil.toPinyinWithSeparator(str, "");
                  if(pinyin != null) {
                     PinyinCache.put(str, pinyin);
                  }
               }

               if(pinyin != null) {
                  pinyinCache.put(str, pinyin);
               }
            }
         }
      }
   }

   /**
    * Returns a new list holding the same AlbumInfo objects, each changed in place: its name
    * becomes its title, and its sort letter becomes the first character of the spelling,
    * uppercased. For example, a spelling "hello" gives "H", while a blank spelling or one starting
    * with a digit gives "#". Null input returns null.
    */
   private List<AlbumInfo> assignSortLetters(List<AlbumInfo> songs) {
      if(songs == null) {
         return null;
      } else {
         List<AlbumInfo> mSortList = new ArrayList<>();

         for(int i = 0; i < songs.size(); ++i) {
            AlbumInfo sortModel = songs.get(i);
            sortModel.setName(songs.get(i).getTitle());
            String pinyin = this.sortHelper.getSpelling(songs.get(i).getTitle());
            String sortString = "";
            if(!StringUtils.isBlank(pinyin)) {
               sortString = pinyin.substring(0, 1).toUpperCase();
            }

            if(sortString.matches("[A-Z]")) {
               sortModel.setSortLatters(sortString.toUpperCase());
            } else {
               sortModel.setSortLatters("#");
            }

            mSortList.add(sortModel);
         }

         return mSortList;
      }
   }

   // Shows the empty view when no section has results while the search box is open
   private void scheduleCovers() {
      if(this.uiHandler != null) {
         this.uiHandler.post(() -> {
            // Runs on the main thread and reads whatever the three lists hold at that moment. The
            // empty view shows only when all three are null or empty and the search bar is
            // visible, so the prompt page never shows it.
            boolean noResults = (this.songs == null || this.songs.isEmpty())
                  && (this.artists == null || this.artists.isEmpty())
                  && (this.albums == null || this.albums.isEmpty());
            if(noResults && this.searchContainer != null && this.searchContainer.getVisibility() == View.VISIBLE) {
               this.showEmptyView(true);
            } else {
               this.showEmptyView(false);
            }
         });
      }
   }

   @Override
   public void update(Observable observable, Object data) {
      // Only the fragment-hide menu message is recognised, and no action is taken for it.
      if(data instanceof MessageMenuObject && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
      }
   }
}
