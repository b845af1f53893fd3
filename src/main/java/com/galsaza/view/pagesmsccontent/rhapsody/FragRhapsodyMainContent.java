/*
 * Builds the home screen of the streaming music service as a fragment. It inflates its layout
 * once, binds the tappable views to one shared click listener, and 150 ms after the activity is
 * created requests whichever of five lists are still missing: editorial tracks, albums, artists,
 * playlists and genres. Each list callback fills a banner tile or a genre grid and then sets one
 * of six static section flags, on success or failure alike; the loading overlay is taken down once
 * every flag is true. A background thread rotates the featured banner, while per-post detail
 * requests fill a cache that the featured play button reads before falling back to a fresh
 * request. Logout, logged-out and in-use dialogs share one pattern: dismiss any earlier copy, show
 * a new one, and for logout clear the back stack and open the login fragment.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyAccountManager;
import com.galsaza.action.rhapsody.RhapsodyAccountManager.LoginCallback;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.ItemCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.RhapsodyListCallback;
import com.galsaza.action.rhapsody.RhapsodyListCache;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.adapter.rhapsody.AlbumGridAdapter;
import com.galsaza.adapter.rhapsody.GenreGridAdapter;
import com.galsaza.adapter.rhapsody.SlideMenuAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginResult;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.dlg.ConfirmDialog.ConfirmDialogListener;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Fields used here but not declared here (cview, handler, scrollView, resources, selectedUUID,
 * bAlarmMode) and helpers such as showLoading, loadImageResource, checkSubscription and
 * replaceFragment are inherited through FragRhapsodyBase.
 */
public class FragRhapsodyMainContent extends FragRhapsodyBase {
   private Button backButton = null;
   private TextView titleView = null;
   private Button moreButton = null;
   private LinearLayout slideMenuLayout = null;
   private ListView slideMenuList = null;
   private ImageView slideMenuToggle = null;
   private TextView loginUsernameView = null;
   private TextView slideMenuUsernameView = null;
   private TextView logoutView = null;
   /**
    * Container whose background is set in initRefreshModes; the lookup may return null, which that
    * method checks for.
    */
   RelativeLayout slideContent;
   /**
    * One listener serves every view wired in bindSlots and picks its action by comparing the
    * tapped view with the stored fields. A view that matches none of the comparisons falls through
    * and does nothing.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      public void onClick(View view) {
         // The back button is checked first, so it wins even if it also matched a later field.
         if(view == FragRhapsodyMainContent.this.backButton) {
            FragRhapsodyMainContent.this.goBack();
         } else {
            FragRhapsodySearch search;
            // The header's more button opens the search fragment and adds the change to the back
            // stack, so back returns here.
            if(view == FragRhapsodyMainContent.this.moreButton) {
               search = new FragRhapsodySearch();
               FragRhapsodyBase.replaceFragment(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, search, true);
            } else if(view == FragRhapsodyMainContent.this.slideMenuToggle) {
               // This toggles the slide menu. A tap on the menu backdrop also hides it.
               if(FragRhapsodyMainContent.this.slideMenuLayout.getVisibility() == View.VISIBLE) {
                  FragRhapsodyMainContent.this.slideMenuLayout.setVisibility(View.GONE);
               } else {
                  FragRhapsodyMainContent.this.slideMenuLayout.setVisibility(View.VISIBLE);
               }
            } else if(view == FragRhapsodyMainContent.this.slideMenuLayout) {
               FragRhapsodyMainContent.this.slideMenuLayout.setVisibility(View.GONE);
            } else if(view == FragRhapsodyMainContent.this.logoutView) {
               // The logout text in the slide-menu header asks for confirmation before logging
               // out; logging out only starts from that dialog's option button.
               FragRhapsodyMainContent.this.showUpgradeDialog();
            } else if(view != FragRhapsodyMainContent.this.listenerNetworkLayout && view != FragRhapsodyMainContent.this.listenerNetworkPlay) {
               // The title and play button are tested before the featured tile itself. Both act on
               // featuredSelected, which stays null until the rotator has run once.
               if(view == FragRhapsodyMainContent.this.featuredTitle) {
                  FragRhapsodyMainContent.this.openFeaturedDetail();
               } else if(view == FragRhapsodyMainContent.this.featuredPlay) {
                  FragRhapsodyMainContent.this.playFeaturedItem();
               } else {
                  FragRhapsodyFeatured featured;
                  // The view-more text and the whole featured tile lead to the same featured list
                  // fragment.
                  if(view == FragRhapsodyMainContent.this.featuredViewMore || view == FragRhapsodyMainContent.this.featuredLayout) {
                     featured = new FragRhapsodyFeatured();
                     FragRhapsodyBase.replaceFragment(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, featured, true);
                  } else if(view == FragRhapsodyMainContent.this.newForYouLayout) {
                     FragRhapsodyNewReleases releases = new FragRhapsodyNewReleases();
                     FragRhapsodyBase.replaceFragment(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, releases, true);
                  } else if(view == FragRhapsodyMainContent.this.popularLayout) {
                     FragRhapsodyPopular popular = new FragRhapsodyPopular();
                     FragRhapsodyBase.replaceFragment(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, popular, true);
                  }
               }
            } else {
               // Reached only when the tapped view is listenerNetworkLayout or
               // listenerNetworkPlay.
               FragRhapsodyMainContent.this.playTopTracks();
            }

         }
      }
   };
   private RelativeLayout listenerNetworkLayout;
   private ImageView listenerNetworkImage;
   private ImageButton listenerNetworkPlay;
   private TextView listenerNetworkTitle;
   private RelativeLayout featuredLayout;
   private ImageView featuredImage;
   private ImageButton featuredPlay;
   private TextView featuredViewMore;
   private TextView featuredTitle;
   private TextView featuredLabel;
   private RelativeLayout newForYouLayout;
   private ImageView newForYouImage;
   private TextView newForYouTitle;
   private RelativeLayout popularLayout;
   private ImageView popularImage;
   private TextView popularTitle;
   private LinearLayout browseGenresMoreLayout;
   private ExpendGridView browseGenresMoreGrid;
   private TextView browseGenresMoreTitle;
   private LinearLayout genresLayout;
   private ExpendGridView allGenresGrid;
   /**
    * Logout confirmation dialog; set to null after a forced dismiss so that a new instance is
    * built on the next request.
    */
   private ConfirmDialog logoutDialog;
   private SlideMenuAdapter slideMenuAdapter;
   /**
    * Account details for the selected device and service, fetched in onCreate; initView reads its
    * username, so it must be set before the view is built.
    */
   private RhapsodyGetUserInfoItem userInfo;
   /**
    * Tracks from the editorial-tracks request. Only the first element is used, for the
    * listener-network image. Null or empty makes onActivityCreated request them again.
    */
   List<RhapsodyTrack> topArtists;
   /**
    * Raw RhapsodyListCallback types; each callback's generic parameter is fixed where it is
    * created in the constructor.
    */
   RhapsodyListCallback topArtistsCallback;
   /**
    * Assigned only when at least three posts arrive, because the rotator always picks index % 3
    * from this list.
    */
   List<RhapsodyPost> featuredItems;
   /**
    * Post shown in the featured banner. The rotator thread writes it, and the title and play taps
    * read it on the UI side.
    */
   RhapsodyPost featuredSelected;
   RhapsodyListCallback featuredCallback;
   /**
    * Created at most once per fragment, in prefetchFeaturedImages, and stopped in onDestroy.
    */
   FragRhapsodyMainContent.FeaturedRotator featuredRotator;
   /**
    * Post id mapped to the detail post returned for it. Only details that carry at least one
    * playlist are stored.
    */
   private Map<String, RhapsodyPost> featuredCache;
   /**
    * Filled by recentAlbumsCallback; its first album supplies the new-for-you tile image.
    */
   List<RhapsodyAlbum> recentAlbums;
   RhapsodyListCallback recentAlbumsCallback;
   /**
    * Filled by newArtistsCallback; its first artist supplies the popular tile image.
    */
   List<RhapsodyArtist> newArtists;
   RhapsodyListCallback newArtistsCallback;
   /**
    * Genres shown in the browse grid: the first 8 or 12 of the genre list, depending on
    * isRhapsodyMode.
    */
   List<RhapsodyGenre> topGenres;
   /**
    * Genres past that limit, shown in the all-genres grid and also handed to RhapsodyListCache.
    */
   List<RhapsodyGenre> moreGenres;
   RhapsodyListCallback genresCallback;
   /**
    * Shown when the account turns out to be logged out and no logout was started from this screen.
    */
   ConfirmDialog loggedOutDialog;
   /**
    * Shown from dismissAllDialogs when the account is in use elsewhere.
    */
   ConfirmDialog inUseDialog;
   // The loading overlay is hidden only after every section request has finished.
   private static boolean artistsLoaded = false;
   private static boolean featuredLoaded = false;
   private static boolean albumsLoaded = false;
   private static boolean newArtistsLoaded = false;
   private static boolean topGenresLoaded = false;
   private static boolean moreGenresLoaded = false;

   /**
    * The constructor only prepares the list callbacks and empty state. All network work starts
    * later, in onActivityCreated.
    */
   public FragRhapsodyMainContent() {
      this.logoutDialog = null;
      this.topArtists = null;
      // A non-empty result is stored and its first track's artist image is loaded. Null, empty or
      // failed results only mark the section as finished, so one failing section never holds the
      // overlay open.
      this.topArtistsCallback = new RhapsodyListCallback<RhapsodyTrack>() {
         @Override
         public void onSuccess(List<RhapsodyTrack> list) {
            if(list != null && list.size() != 0) {
               FragRhapsodyMainContent.this.topArtists = list;
               FragRhapsodyMainContent.this.loadTopArtistImage();
               FragRhapsodyMainContent.artistsLoaded = true;
               FragRhapsodyMainContent.this.hideLoadingIfReady();
            } else {
               FragRhapsodyMainContent.artistsLoaded = true;
               FragRhapsodyMainContent.this.hideLoadingIfReady();
            }

         }

         @Override
         public void onFailure(Throwable error) {
            FragRhapsodyMainContent.artistsLoaded = true;
            FragRhapsodyMainContent.this.hideLoadingIfReady();
         }
      };
      this.featuredItems = null;
      this.featuredSelected = null;
      // The threshold of three matches the rotator's index % 3. For example, a reply of two posts
      // leaves featuredItems null, the rotator never starts, and the banner keeps its layout
      // defaults.
      this.featuredCallback = new RhapsodyListCallback<RhapsodyPost>() {
         @Override
         public void onSuccess(List<RhapsodyPost> list) {
            if(list != null && list.size() >= 3) {
               FragRhapsodyMainContent.this.featuredItems = list;
               // Starts the rotator and requests details for every post so the play button can
               // work from the cache.
               FragRhapsodyMainContent.this.prefetchFeaturedImages();
               FragRhapsodyMainContent.featuredLoaded = true;
               FragRhapsodyMainContent.this.hideLoadingIfReady();
            } else {
               FragRhapsodyMainContent.featuredLoaded = true;
               FragRhapsodyMainContent.this.hideLoadingIfReady();
            }

         }

         @Override
         public void onFailure(Throwable error) {
            FragRhapsodyMainContent.featuredLoaded = true;
            FragRhapsodyMainContent.this.hideLoadingIfReady();
         }
      };
      this.featuredRotator = null;
      this.featuredCache = new HashMap();
      this.recentAlbums = null;
      // The list is stored even when it is null or empty; loadRecentAlbumImage guards against
      // both.
      this.recentAlbumsCallback = new RhapsodyListCallback<RhapsodyAlbum>() {
         @Override
         public void onSuccess(List<RhapsodyAlbum> list) {
            FragRhapsodyMainContent.this.recentAlbums = list;
            FragRhapsodyMainContent.this.loadRecentAlbumImage();
            FragRhapsodyMainContent.albumsLoaded = true;
            FragRhapsodyMainContent.this.hideLoadingIfReady();
         }

         @Override
         public void onFailure(Throwable error) {
            FragRhapsodyMainContent.albumsLoaded = true;
            FragRhapsodyMainContent.this.hideLoadingIfReady();
         }
      };
      this.newArtists = null;
      // Same pattern as the album callback: store, load the first image if there is one, then mark
      // the section finished.
      this.newArtistsCallback = new RhapsodyListCallback<RhapsodyArtist>() {
         @Override
         public void onSuccess(List<RhapsodyArtist> list) {
            FragRhapsodyMainContent.this.newArtists = list;
            FragRhapsodyMainContent.this.loadNewArtistImage();
            FragRhapsodyMainContent.newArtistsLoaded = true;
            FragRhapsodyMainContent.this.hideLoadingIfReady();
         }

         @Override
         public void onFailure(Throwable error) {
            FragRhapsodyMainContent.newArtistsLoaded = true;
            FragRhapsodyMainContent.this.hideLoadingIfReady();
         }
      };
      this.topGenres = null;
      this.moreGenres = null;
      // One genre list feeds both grids. showTopGenres keeps the head of the list and
      // showMoreGenres the tail, and each sets its own flag.
      this.genresCallback = new RhapsodyListCallback<RhapsodyGenre>() {
         @Override
         public void onSuccess(List<RhapsodyGenre> list) {
            FragRhapsodyMainContent.this.showTopGenres(list);
            FragRhapsodyMainContent.this.showMoreGenres(list);
         }

         @Override
         public void onFailure(Throwable error) {
            // On failure neither show method runs, so both genre flags are set here; otherwise the
            // overlay would wait on them.
            FragRhapsodyMainContent.topGenresLoaded = true;
            FragRhapsodyMainContent.moreGenresLoaded = true;
            FragRhapsodyMainContent.this.hideLoadingIfReady();
         }
      };
      this.loggedOutDialog = null;
      this.inUseDialog = null;
   }

   /**
    * The user info is looked up only while the field is still null, so an instance that is
    * re-created keeps its first lookup.
    */
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(this.userInfo == null) {
         this.userInfo = AccountProvider.getInstance().getUserInfo(this.selectedUUID, this.getServiceName());
      }

   }

   /**
    * The view is built once per instance and returned again when the fragment comes back from the
    * back stack, so the listeners and the loaded data survive. initView must run before bindSlots,
    * because bindSlots attaches listeners to the views that initView looks up.
    */
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      if(this.cview == null) {
         // A null root returns the inflated tree unattached, which lets the same view be handed
         // back on later calls.
         this.cview = inflater.inflate(R.layout.frag_rhapsody_main, (ViewGroup)null);
         this.initView();
         this.bindSlots();
         this.initUtils();
      }

      return this.cview;
   }

   /**
    * Looks up every view, sets the localized labels and builds the slide menu. It reads
    * userInfo.username, so onCreate must already have set userInfo.
    */
   public void initView() {
      this.backButton = (Button)this.cview.findViewById(R.id.vback);
      this.titleView = (TextView)this.cview.findViewById(R.id.vtitle);
      this.moreButton = (Button)this.cview.findViewById(R.id.vmore);
      this.scrollView = (PTRScrollView)this.cview.findViewById(R.id.main_view);
      this.slideMenuLayout = (LinearLayout)this.cview.findViewById(R.id.layout_slide_menu);
      this.slideContent = (RelativeLayout)this.cview.findViewById(R.id.vslidecontent);
      this.slideMenuList = (ListView)this.cview.findViewById(R.id.slide_menu_list);
      this.slideMenuToggle = (ImageView)this.cview.findViewById(R.id.slide_menu);
      this.loginUsernameView = (TextView)this.cview.findViewById(R.id.login_username);
      // Lets the username label take focus in touch mode as well.
      this.loginUsernameView.setFocusable(true);
      this.loginUsernameView.setFocusableInTouchMode(true);
      this.listenerNetworkLayout = (RelativeLayout)this.cview.findViewById(R.id.listener_network);
      this.listenerNetworkImage = (ImageView)this.cview.findViewById(R.id.listener_network_img);
      this.listenerNetworkImage.setScaleType(ScaleType.FIT_XY);
      this.listenerNetworkPlay = (ImageButton)this.cview.findViewById(R.id.listener_network_play);
      this.listenerNetworkTitle = (TextView)this.cview.findViewById(R.id.tv_listener_network);
      // Section labels come from SkinHelper with localization keys, not from Android string
      // resources.
      this.listenerNetworkTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_LISTENER_NETWORK"));
      this.featuredLayout = (RelativeLayout)this.cview.findViewById(R.id.featured);
      this.featuredImage = (ImageView)this.cview.findViewById(R.id.featured_img);
      this.featuredImage.setScaleType(ScaleType.FIT_XY);
      this.featuredPlay = (ImageButton)this.cview.findViewById(R.id.featured_play);
      this.featuredViewMore = (TextView)this.cview.findViewById(R.id.featured_view_more);
      this.featuredTitle = (TextView)this.cview.findViewById(R.id.featured_title);
      this.featuredLabel = (TextView)this.cview.findViewById(R.id.tv_featured);
      this.featuredLabel.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Featured").toUpperCase());
      this.featuredViewMore.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_VIEW_MORE_FEATURED_MUSIC"));
      this.newForYouLayout = (RelativeLayout)this.cview.findViewById(R.id.new_for_you);
      this.newForYouImage = (ImageView)this.cview.findViewById(R.id.new_for_you_img);
      this.newForYouImage.setScaleType(ScaleType.FIT_XY);
      this.newForYouTitle = (TextView)this.cview.findViewById(R.id.tv_newforyou);
      this.newForYouTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_NEW_FOR_YOU"));
      this.popularLayout = (RelativeLayout)this.cview.findViewById(R.id.popular);
      this.popularImage = (ImageView)this.cview.findViewById(R.id.popular_img);
      this.popularImage.setScaleType(ScaleType.FIT_XY);
      this.popularTitle = (TextView)this.cview.findViewById(R.id.tv_popular);
      this.popularTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_POPULAR"));
      // The header title is a fixed service name, upper-cased, chosen by isRhapsodyMode.
      if(this.isRhapsodyMode()) {
         this.titleView.setText("Napster".toUpperCase());
      } else {
         this.titleView.setText("Aldi Life Musik".toUpperCase());
      }

      this.moreButton.setVisibility(View.VISIBLE);
      // The cast assumes the more button sits in a RelativeLayout. A value of -2 is
      // LayoutParams.WRAP_CONTENT, so the button sizes itself to its content.
      LayoutParams layoutParams = (LayoutParams)this.moreButton.getLayoutParams();
      layoutParams.width = -2;
      layoutParams.height = -2;
      this.moreButton.setLayoutParams(layoutParams);
      // The base class sets up its shared page views from the same root.
      this.initPageView(this.cview);
      View headerView = View.inflate(this.getActivity(), R.layout.rhapsody_slidemenu_header, null);
      // The header is added before setAdapter and marked not selectable. It shifts every list
      // position by one, which the item click handler subtracts again.
      this.slideMenuList.addHeaderView(headerView, null, false);
      this.loginUsernameView.setText(this.userInfo.username);
      this.slideMenuAdapter = new SlideMenuAdapter();
      this.slideMenuList.setAdapter(this.slideMenuAdapter);
      // The username and logout views live in the list header, so they are looked up there rather
      // than in cview.
      this.slideMenuUsernameView = (TextView)headerView.findViewById(R.id.slidemenu_login_username);
      this.logoutView = (TextView)headerView.findViewById(R.id.logout);
      this.logoutView.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Logout").toLowerCase());
      this.slideMenuUsernameView.setText(this.userInfo.username);
   }

   /**
    * Attaches the shared click listener and the slide-menu item handler. It must run after
    * initView, because every field it uses is looked up there.
    */
   public void bindSlots() {
      this.backButton.setOnClickListener(this.clickListener);
      this.moreButton.setOnClickListener(this.clickListener);
      this.slideMenuToggle.setOnClickListener(this.clickListener);
      this.logoutView.setOnClickListener(this.clickListener);
      this.slideMenuLayout.setOnClickListener(this.clickListener);
      this.slideMenuList.setOnItemClickListener(new OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            // Turns a list position into a menu index by subtracting the header count. With one
            // header, position 1 gives index 0 (My Music) and position 2 gives index 1 (Featured);
            // the header gives -1 and any index above 1 does nothing.
            int menuIndex = position - FragRhapsodyMainContent.this.slideMenuList.getHeaderViewsCount();
            FragRhapsodyMyMusic myMusic;
            if(menuIndex >= 0) {
               FragRhapsodyFeatured featured;
               if(menuIndex == 0) {
                  // The adapter is told the selected title before the fragment is replaced, so
                  // that the menu shows the current page.
                  FragRhapsodyMainContent.this.slideMenuAdapter.setSelectedTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_My_Music"));
                  myMusic = new FragRhapsodyMyMusic();
                  FragRhapsodyBase.replaceFragment(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, myMusic, true);
               } else if(menuIndex == 1) {
                  FragRhapsodyMainContent.this.slideMenuAdapter.setSelectedTitle(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Featured"));
                  featured = new FragRhapsodyFeatured();
                  FragRhapsodyBase.replaceFragment(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, featured, true);
               }
            }

         }
      });
      this.listenerNetworkLayout.setOnClickListener(this.clickListener);
      this.listenerNetworkPlay.setOnClickListener(this.clickListener);
      this.featuredLayout.setOnClickListener(this.clickListener);
      this.featuredPlay.setOnClickListener(this.clickListener);
      this.featuredViewMore.setOnClickListener(this.clickListener);
      this.featuredTitle.setOnClickListener(this.clickListener);
      this.newForYouLayout.setOnClickListener(this.clickListener);
      this.popularLayout.setOnClickListener(this.clickListener);
   }

   /**
    * The only setup step at present is the slide-content background.
    */
   public void initUtils() {
      this.initRefreshModes();
   }

   private void initRefreshModes() {
      if(this.slideContent != null) {
         // The drawable comes from the inherited resources; it is applied only if both the
         // container and the drawable exist.
         Drawable background = this.resources.getDrawable(R.drawable.sourcemanage_iheartregistered_007_1);
         if(background != null) {
            this.slideContent.setBackground(background);
         }
      }

   }

   /**
    * Builds the logout confirmation. Any copy still showing is dismissed first, so only one logout
    * dialog is ever on screen.
    */
   private void showUpgradeDialog() {
      if(this.logoutDialog != null && this.logoutDialog.isShowing()) {
         this.logoutDialog.dismiss();
         this.logoutDialog = null;
      }

      this.logoutDialog = new ConfirmDialog(this.getActivity(), R.style.CustomDialog);
      // show() runs before the texts and buttons are set; the setters then change the dialog that
      // is already visible.
      this.logoutDialog.show();
      this.logoutDialog.setTitleText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Logout"));
      this.logoutDialog.setMessageText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Would_you_like_to_log_out_"));
      this.logoutDialog.setCancelButton(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Cancel"), ThemeColors.dialogButtonColor);
      this.logoutDialog.setOptionButton(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Log_Out"), ThemeColors.dialogButtonColor);
      this.logoutDialog.setCancelVisible(true);
      // Touching outside does not close the dialog; only Cancel or Log Out does.
      this.logoutDialog.setCanceledOnTouchOutside(false);
      this.logoutDialog.setDialogListener(new ConfirmDialogListener() {
         public void clickCancel() {
            FragRhapsodyMainContent.this.logoutDialog.dismiss();
         }

         public void clickOption() {
            // Setting the flag before logging out tells dismissDialogs that this logout was
            // started by the user. That method then clears the flag instead of showing the
            // logged-out dialog.
            ServiceUrls.enabled = true;
            FragRhapsodyMainContent.this.logout();
            FragRhapsodyMainContent.this.logoutDialog.dismiss();
         }
      });
   }

   /**
    * Shows a logging-out overlay with a 10000 ms timeout, then asks the account manager for the
    * login status. Any result, whatever it holds, leads to the login screen; an error only hides
    * the overlay and shows a toast.
    */
   private void logout() {
      this.showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Logging_out___"), true, 10000L);
      RhapsodyAccountManager.getInstance().getLoginStatus(this.selectedUUID, this.getServiceName(), new LoginCallback() {
         @Override
         public void onLoginResult(RhapsodyLoginResult result) {
            WAApplication.instance.showLoading(FragRhapsodyMainContent.this.getActivity(), false, (String)null);
            // The fragment change is posted through the handler rather than done inside the
            // account callback.
            FragRhapsodyMainContent.this.handler.post(new Runnable() {
               public void run() {
                  // The cast depends on bAlarmMode: the host must be AlarmMusicSelectActivity in
                  // alarm mode and MusicContentPagersActivity otherwise.
                  if(FragRhapsodyMainContent.this.bAlarmMode) {
                     ((AlarmMusicSelectActivity)FragRhapsodyMainContent.this.getActivity()).clearBackStack();
                  } else {
                     ((MusicContentPagersActivity)FragRhapsodyMainContent.this.getActivity()).clearBackStack();
                  }

                  FragRhapsodyLogin login = new FragRhapsodyLogin();
                  // The login fragment replaces this one without a back-stack entry, so back
                  // cannot return to the logged-out home screen.
                  FragmentNavigator.navigateTo(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, login, false);
               }
            });
         }

         @Override
         public void onLoginError(Throwable error) {
            WAApplication.instance.showLoading(FragRhapsodyMainContent.this.getActivity(), false, (String)null);
            WAApplication.instance.showToast(FragRhapsodyMainContent.this.getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Log_out_failed"));
            // Resetting the flag means a later dismissDialogs call will show the logged-out dialog
            // again.
            ServiceUrls.enabled = false;
         }
      });
   }

   /**
    * Shows the footer, then waits 150 ms before requesting each section whose data is missing.
    * When the fragment returns from the back stack with every list filled, it sends no request and
    * shows no overlay.
    */
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      FragMenuContentCT.setFooterHidden(false);
      this.handler.postDelayed(new Runnable() {
         public void run() {
            RhapsodyListCallback listCallback;
            // Each section decides for itself. The overlay is shown again for each request, all
            // with the same text and 10-second timeout, and hideLoadingIfReady takes it down.
            if(FragRhapsodyMainContent.this.topArtists == null || FragRhapsodyMainContent.this.topArtists.size() == 0) {
               FragRhapsodyMainContent.this.showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Please_wait"), true, 10000L);
               listCallback = FragRhapsodyMainContent.this.topArtistsCallback;
               RhapsodyApi.getEditorialTracks(1, 0, listCallback);
            }

            // Uses the same threshold of three as featuredCallback, so a short featured reply is
            // requested again on the next visit.
            if(FragRhapsodyMainContent.this.featuredItems == null || FragRhapsodyMainContent.this.featuredItems.size() < 3) {
               FragRhapsodyMainContent.this.showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Please_wait"), true, 10000L);
               listCallback = FragRhapsodyMainContent.this.featuredCallback;
               RhapsodyApi.getEditorialAlbums(3, 0, listCallback);
            }

            if(FragRhapsodyMainContent.this.recentAlbums == null || FragRhapsodyMainContent.this.recentAlbums.size() == 0) {
               FragRhapsodyMainContent.this.showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Please_wait"), true, 10000L);
               listCallback = FragRhapsodyMainContent.this.recentAlbumsCallback;
               RhapsodyApi.getEditorialArtists(1, 0, listCallback);
            }

            if(FragRhapsodyMainContent.this.newArtists == null || FragRhapsodyMainContent.this.newArtists.size() == 0) {
               FragRhapsodyMainContent.this.showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Please_wait"), true, 10000L);
               listCallback = FragRhapsodyMainContent.this.newArtistsCallback;
               RhapsodyApi.getEditorialPlaylists(1, 0, listCallback);
            }

            // Only topGenres is checked, so one genres request refreshes both grids.
            if(FragRhapsodyMainContent.this.topGenres == null || FragRhapsodyMainContent.this.topGenres.size() == 0) {
               FragRhapsodyMainContent.this.showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Please_wait"), true, 10000L);
               listCallback = FragRhapsodyMainContent.this.genresCallback;
               RhapsodyApi.getGenres(listCallback);
            }

         }
      }, 150L);
   }

   /**
    * Builds the artist image URL from the first track's artistId and loads it into the
    * listener-network tile. It does nothing when the list is empty or the first track or its
    * artist is null.
    */
   private void loadTopArtistImage() {
      if(this.topArtists != null && this.topArtists.size() != 0) {
         RhapsodyTrack track = this.topArtists.get(0);
         if(track != null && track.artist != null) {
            String imageUrl = String.format("http://direct.rhapsody.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1", new Object[]{track.artistId});
            this.loadImageResource(this.listenerNetworkImage, imageUrl);
         }
      }

   }

   /**
    * Turns a playable source into an alarm selection: its search URL goes into a QueueItem, which
    * is wrapped in a ListItem titled with the source name. The cast means this only works when the
    * host is AlarmMusicSelectActivity.
    */
   private void addToAlarm(SourceItemBase source) {
      org.teleal.cling.support.playqueue.callback.model.QueueItem queueItem = new org.teleal.cling.support.playqueue.callback.model.QueueItem();
      queueItem.searchUrl = source.SearchUrl;
      ListItem listItem = new ListItem(this.getServiceName(), queueItem);
      listItem.setTitle(source.Name);
      ((AlarmMusicSelectActivity)this.getActivity()).notifySelection(listItem);
   }

   /**
    * Runs in alarm mode, or otherwise only when checkSubscription() returns false. The top-tracks
    * list must hold a non-null first track before anything is queued.
    */
   private void playTopTracks() {
      if(this.bAlarmMode || !this.checkSubscription()) {
         if(this.topArtists != null && this.topArtists.size() != 0 && this.topArtists.get(0) != null) {
            NapsterSourceItem sourceItem = new NapsterSourceItem();
            sourceItem.Name = "rhapsody top tracks";
            sourceItem.Source = this.getServiceName();
            // The user info is looked up again here rather than read from the userInfo field.
            sourceItem.loginUserName = AccountProvider.getInstance().getUserInfo(this.selectedUUID, this.getServiceName()).username;
            // Fills the service's top-tracks URL template with the fixed string argument, a count
            // of 100 and an offset of 0.
            sourceItem.SearchUrl = String.format(ServiceUrls.getRhapsodyTopTracksUrl(), new Object[]{"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", Integer.valueOf(100), Integer.valueOf(0)});
            if(this.bAlarmMode) {
               this.addToAlarm(sourceItem);
            } else {
               // Replaces the play queue from index 0 with this source and a single empty
               // AlbumInfo, then shows the overlay while playback starts.
               PlayQueueHelper.replaceQueueFromIndex(sourceItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0, new Object[0]);
               this.showLoadingOverlay(true);
            }
         }
      }

   }

   /**
    * Starts the banner rotator the first time at least three posts are known. It then requests
    * details for every post, not only the three that rotate, with autoPlay off, so that the
    * replies only fill featuredCache.
    */
   private void prefetchFeaturedImages() {
      if(this.featuredItems != null && this.featuredItems.size() >= 3) {
         if(this.featuredRotator == null) {
            this.featuredRotator = new FragRhapsodyMainContent.FeaturedRotator();
            this.featuredRotator.start();
         }

         for(int index = 0; index < this.featuredItems.size(); ++index) {
            RhapsodyApi.getPostDetail(this.featuredItems.get(index).id, new FragRhapsodyMainContent.FeaturedLoadCallback(false), true);
         }

      }
   }

   /**
    * Opens the detail page of the post that is in the banner right now. A tap before the rotator's
    * first pass does nothing.
    */
   private void openFeaturedDetail() {
      if(this.featuredSelected != null) {
         FragRhapsodyPostDetail detail = new FragRhapsodyPostDetail();
         detail.setPost(this.featuredSelected);
         replaceFragment(this.getActivity(), R.id.vfrag, detail, true);
      }

   }

   /**
    * Plays the first playlist of the banner post. A cached detail plays at once; without one, the
    * detail is requested with autoPlay on and FeaturedLoadCallback plays it when it arrives. The
    * same subscription and alarm-mode check as for top tracks applies.
    */
   private void playFeaturedItem() {
      if(this.featuredSelected != null && (this.bAlarmMode || !this.checkSubscription())) {
         // Only details with a non-empty playlist list are cached, so a cache hit passes the
         // playlist check below unless that list changed after it was cached.
         if(this.featuredCache.get(this.featuredSelected.id) != null) {
            RhapsodyPost post = this.featuredCache.get(this.featuredSelected.id);
            if(post.playlists != null && post.playlists.size() != 0) {
               NapsterSourceItem sourceItem = new NapsterSourceItem();
               sourceItem.Name = post.name;
               sourceItem.Source = this.getServiceName();
               sourceItem.loginUserName = AccountProvider.getInstance().getUserInfo(this.selectedUUID, this.getServiceName()).username;
               // The playlist-tracks URL template takes the first playlist's id and the same fixed
               // string that the top-tracks request uses.
               sourceItem.SearchUrl = String.format(ServiceUrls.getRhapsodyPlaylistTracksUrl(), new Object[]{post.playlists.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi"});
               if(this.bAlarmMode) {
                  this.addToAlarm(sourceItem);
               } else {
                  PlayQueueHelper.replaceQueueFromIndex(sourceItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0, new Object[0]);
                  this.showLoadingOverlay(true);
               }

               // The return keeps a cache hit from also sending the network request below.
               return;
            }
         }

         // Reached on a cache miss. If the reply carries no playlists, the callback neither caches
         // nor plays it, so the tap has no visible effect.
         FragRhapsodyMainContent.FeaturedLoadCallback loadCallback = new FragRhapsodyMainContent.FeaturedLoadCallback(true);
         String postId = this.featuredSelected.id;
         RhapsodyApi.getPostDetail(postId, loadCallback, false);
         return;
      }

   }

   /**
    * Loads the first album's image, built from its id, into the new-for-you tile. It does nothing
    * when that album or its images field is null.
    */
   private void loadRecentAlbumImage() {
      if(this.recentAlbums != null && this.recentAlbums.size() != 0) {
         RhapsodyAlbum album = this.recentAlbums.get(0);
         if(album != null && album.images != null) {
            String imageUrl = String.format("http://direct.rhapsody.com/imageserver/v2/albums/%s/images/500x500.png?montage=1x1", new Object[]{album.id});
            this.loadImageResource(this.newForYouImage, imageUrl);
         }
      }

   }

   /**
    * Loads the first artist's image, built from its id, into the popular tile.
    */
   private void loadNewArtistImage() {
      if(this.newArtists != null && this.newArtists.size() != 0) {
         RhapsodyArtist artist = this.newArtists.get(0);
         if(artist != null) {
            String imageUrl = String.format("http://direct.rhapsody.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1", new Object[]{artist.id});
            this.loadImageResource(this.popularImage, imageUrl);
         }
      }

   }

   /**
    * Inflates the all-genres section from its ViewStub. A stub can be inflated only once, so
    * callers check genresLayout for null before calling.
    */
   private void inflateGenres() {
      ((ViewStub)this.cview.findViewById(R.id.viewstub_genres)).inflate();
      this.genresLayout = (LinearLayout)this.cview.findViewById(R.id.genres);
      this.allGenresGrid = (ExpendGridView)this.cview.findViewById(R.id.all_genres_grid);
      this.allGenresGrid.setFocusable(false);
      this.allGenresGrid.setOnItemClickListener(new OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            FragRhapsodyTagDetail detail = new FragRhapsodyTagDetail();
            // The position indexes moreGenres, the same list the grid's GenreGridAdapter was built
            // from, so the tapped cell and the genre match.
            detail.setTagInfo(FragRhapsodyMainContent.this.moreGenres.get(position));
            FragRhapsodyBase.replaceFragment(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, detail, true);
         }
      });
   }

   /**
    * Inflates the browse-genres section from its ViewStub once; showTopGenres checks
    * browseGenresMoreLayout for null before calling.
    */
   private void inflateBrowseGenresMore() {
      ((ViewStub)this.cview.findViewById(R.id.viewstub_browse_genres_more)).inflate();
      this.browseGenresMoreLayout = (LinearLayout)this.cview.findViewById(R.id.browse_genres_more);
      this.browseGenresMoreGrid = (ExpendGridView)this.cview.findViewById(R.id.browse_genres_more_grid);
      this.browseGenresMoreTitle = (TextView)this.cview.findViewById(R.id.tv_title);
      this.browseGenresMoreGrid.setFocusable(false);
      this.browseGenresMoreTitle.setTextColor(ThemeColors.titleTextColor);
      this.browseGenresMoreTitle.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_BROWSE_GENRES___MORE"));
      this.browseGenresMoreGrid.setOnItemClickListener(new OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            FragRhapsodyTagDetail detail = new FragRhapsodyTagDetail();
            // The position indexes topGenres, the list behind this grid's AlbumGridAdapter.
            detail.setTagInfo(FragRhapsodyMainContent.this.topGenres.get(position));
            FragRhapsodyBase.replaceFragment(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, detail, true);
         }
      });
   }

   /**
    * Keeps the first 8 genres in one mode and 12 in the other, and shows them in the browse grid.
    * With 20 genres and a limit of 8, topGenres becomes a new list of items 0 to 7. A null or
    * empty list only marks the section finished.
    */
   private void showTopGenres(List<RhapsodyGenre> genres) {
      if(genres != null && genres.size() != 0) {
         if(this.topGenres != null) {
            // Empties the earlier top list before the field is pointed at the new one.
            this.topGenres.clear();
         }

         byte limit;
         if(this.isRhapsodyMode()) {
            limit = 8;
         } else {
            limit = 12;
         }

         // With fewer genres than the limit, such as 5 against 8, the caller's list itself is
         // stored rather than a copy.
         if(genres.size() < limit) {
            this.topGenres = genres;
         } else {
            this.topGenres = new ArrayList(genres.subList(0, limit));
         }

         // The browse section is inflated on the first non-empty reply; later replies reuse the
         // views already found.
         if(this.browseGenresMoreLayout == null) {
            this.inflateBrowseGenresMore();
         }

         AlbumGridAdapter genreAdapter = new AlbumGridAdapter(this.topGenres, -1);
         this.browseGenresMoreGrid.setAdapter(genreAdapter);
         topGenresLoaded = true;
         this.hideLoadingIfReady();
      } else {
         topGenresLoaded = true;
         this.hideLoadingIfReady();
      }

   }

   /**
    * Shows only the genres past the limit. With 20 genres and a limit of 8, moreGenres holds items
    * 8 to 19. With 8 or fewer, the all-genres section is never inflated and only the flag is set.
    */
   private void showMoreGenres(List<RhapsodyGenre> genres) {
      if(genres != null && genres.size() != 0) {
         byte limit;
         if(this.isRhapsodyMode()) {
            limit = 8;
         } else {
            limit = 12;
         }

         int size = genres.size();
         if(size <= limit) {
            moreGenresLoaded = true;
            this.hideLoadingIfReady();
            return;
         }

         if(this.genresLayout == null) {
            this.inflateGenres();
         }

         if(this.moreGenres != null) {
            this.moreGenres.clear();
         }

         // A new list copy, so later changes to the caller's list do not reach the grid.
         this.moreGenres = new ArrayList(genres.subList(limit, size));
         // The tail is also handed to the shared RhapsodyListCache, which onDestroy clears.
         RhapsodyListCache.getInstance().cacheGenres(this.moreGenres);
         // The adapter is given this fragment as well as the list.
         this.allGenresGrid.setAdapter(new GenreGridAdapter(this, this.moreGenres));
         moreGenresLoaded = true;
         this.hideLoadingIfReady();
      } else {
         moreGenresLoaded = true;
         this.hideLoadingIfReady();
      }

   }

   /**
    * Runs only while attached to an activity. If the user started the logout, the flag is cleared
    * and nothing else happens. Otherwise any logout confirmation is closed and the logged-out
    * notice is shown.
    */
   @Override
   protected void dismissDialogs() {
      if(this.getActivity() != null) {
         super.dismissDialogs();
         if(ServiceUrls.enabled) {
            ServiceUrls.enabled = false;
         } else {
            if(this.logoutDialog != null && this.logoutDialog.isShowing()) {
               this.logoutDialog.dismiss();
               this.logoutDialog = null;
            }

            this.showLoggedOutDialog();
         }
      }

   }

   /**
    * Non-cancelable notice that the account is logged out; its only button clears the back stack
    * and opens the login fragment without a back-stack entry.
    */
   private void showLoggedOutDialog() {
      if(this.getActivity() != null) {
         if(this.loggedOutDialog != null && this.loggedOutDialog.isShowing()) {
            this.loggedOutDialog.dismiss();
            this.loggedOutDialog = null;
         }

         this.loggedOutDialog = new ConfirmDialog(this.getActivity(), R.style.CustomDialog);
         this.loggedOutDialog.show();
         this.loggedOutDialog.setTitleText((String)null);
         String messageKey = "napster_Napster_account_has_logout";
         // The message comes from SkinHelper.lookupString, with the key chosen by isRhapsodyMode.
         String message = SkinHelper.lookupString(messageKey);
         if(!this.isRhapsodyMode()) {
            message = "napster_Aldi_Life_account_has_logout";
            message = SkinHelper.lookupString(message);
         }

         this.loggedOutDialog.setMessageText(message);
         this.loggedOutDialog.setConfirmButton(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_I_got_it"));
         this.loggedOutDialog.setCancelVisible(false);
         this.loggedOutDialog.setCanceledOnTouchOutside(false);
         // Neither the back key nor an outside touch can close the notice; the confirm button is
         // the only way out.
         this.loggedOutDialog.setCancelable(false);
         this.loggedOutDialog.setConfirmClickListener(new OnClickListener() {
            public void onClick(View view) {
               FragRhapsodyMainContent.this.loggedOutDialog.dismiss();
               if(FragRhapsodyMainContent.this.bAlarmMode) {
                  ((AlarmMusicSelectActivity)FragRhapsodyMainContent.this.getActivity()).clearBackStack();
               } else {
                  ((MusicContentPagersActivity)FragRhapsodyMainContent.this.getActivity()).clearBackStack();
               }

               FragRhapsodyLogin login = new FragRhapsodyLogin();
               FragmentNavigator.navigateTo(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, login, false);
            }
         });
      }
   }

   /**
    * Runs only while attached. It closes the logout confirmation first, so it cannot sit on top of
    * the in-use notice, and then shows that notice.
    */
   @Override
   protected void dismissAllDialogs() {
      if(this.getActivity() != null) {
         super.dismissAllDialogs();
         if(this.logoutDialog != null && this.logoutDialog.isShowing()) {
            this.logoutDialog.dismiss();
            this.logoutDialog = null;
         }

         this.showInUseDialog();
      }

   }

   /**
    * Non-cancelable notice that the account is in use elsewhere. Unlike the logged-out notice,
    * confirming only dismisses it and stays on this screen.
    */
   private void showInUseDialog() {
      if(this.getActivity() != null) {
         if(this.inUseDialog != null && this.inUseDialog.isShowing()) {
            this.inUseDialog.dismiss();
            this.inUseDialog = null;
         }

         this.inUseDialog = new ConfirmDialog(this.getActivity(), R.style.CustomDialog);
         this.inUseDialog.show();
         this.inUseDialog.setTitleText((String)null);
         String messageKey = "content_Napster_account_is_in_use_in_another_location_";
         String message = SkinHelper.lookupString(messageKey);
         if(!this.isRhapsodyMode()) {
            message = "napster_Aldi_Life_account_is_in_use_in_another_location_";
            message = SkinHelper.lookupString(message);
         }

         this.inUseDialog.setMessageText(message);
         this.inUseDialog.setConfirmButton(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Confirm"));
         this.inUseDialog.setCancelVisible(false);
         this.inUseDialog.setCanceledOnTouchOutside(false);
         this.inUseDialog.setCancelable(false);
         this.inUseDialog.setConfirmClickListener(new OnClickListener() {
            public void onClick(View view) {
               FragRhapsodyMainContent.this.inUseDialog.dismiss();
            }
         });
      }
   }

   /**
    * Hides the global loading overlay only when all six section flags are true. For example, if
    * the genres succeed and the featured request fails, featuredCallback still sets its flag, so
    * the overlay goes away once the other sections report.
    */
   private void hideLoadingIfReady() {
      if(artistsLoaded && featuredLoaded && albumsLoaded && newArtistsLoaded && topGenresLoaded && moreGenresLoaded) {
         WAApplication.instance.showLoading(this.getActivity(), false, (String)null);
      }

   }

   /**
    * Clears the shared genre cache and asks the rotator to stop. The thread sees the cleared flag
    * at its next loop check, after its current five-second sleep.
    */
   public void onDestroy() {
      super.onDestroy();
      RhapsodyListCache.getInstance().clear();
      if(this.featuredRotator != null) {
         this.featuredRotator.setRunning(false);
         this.featuredRotator = null;
      }

   }

   /**
    * Handles the reply to one post-detail request. autoPlay is false for the prefetch in
    * prefetchFeaturedImages and true when the user taps play without a cached detail.
    */
   class FeaturedLoadCallback implements ItemCallback<RhapsodyPost, String> {
      private final boolean autoPlay;

      public FeaturedLoadCallback(boolean autoPlay) {
         this.autoPlay = autoPlay;
      }

      @Override
      public void onSuccess(RhapsodyPost post, String postId) {
         if(post.playlists != null && post.playlists.size() != 0) {
            // Keyed by the postId passed with the reply, which is the id playFeaturedItem looks
            // up.
            FragRhapsodyMainContent.this.featuredCache.put(postId, post);
            if(this.autoPlay) {
               NapsterSourceItem sourceItem = new NapsterSourceItem();
               sourceItem.Name = post.name;
               sourceItem.Source = FragRhapsodyMainContent.this.getServiceName();
               sourceItem.loginUserName = AccountProvider.getInstance().getUserInfo(FragRhapsodyMainContent.this.selectedUUID, FragRhapsodyMainContent.this.getServiceName()).username;
               // Builds the same playlist source as the cache-hit path in playFeaturedItem.
               sourceItem.SearchUrl = String.format(ServiceUrls.getRhapsodyPlaylistTracksUrl(), new Object[]{post.playlists.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi"});
               if(FragRhapsodyMainContent.this.bAlarmMode) {
                  FragRhapsodyMainContent.this.addToAlarm(sourceItem);
               } else {
                  PlayQueueHelper.replaceQueueFromIndex(sourceItem, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0, new Object[0]);
                  FragRhapsodyMainContent.this.showLoadingOverlay(true);
               }
            }
         }

      }

      /**
       * Failures are ignored: a prefetch that fails just leaves no cache entry, and a tap that
       * fails plays nothing.
       */
      @Override
      public void onFailure(Throwable error, String postId) {
      }
   }

   // Cycles the featured banner through the first three posts every five seconds.
   class FeaturedRotator extends Thread {
      /**
       * Checked once per loop pass; setRunning(false) from onDestroy ends the loop.
       */
      private boolean running;

      FeaturedRotator() {
         this.running = true;
      }

      public void setRunning(boolean running) {
         this.running = running;
      }

      /**
       * Picks post index % 3, so the banner shows posts 0, 1, 2, 0 and so on; for example, index 4
       * selects post 1. The three-post minimum in featuredCallback keeps these indexes valid.
       */
      public void run() {
         super.run();
         int index = 0;

         while(this.running) {
            if(FragRhapsodyMainContent.this.featuredItems != null) {
               // The field is written on this thread before the update is posted. The posted
               // runnable reads the field when it runs on the handler, not a value captured here.
               FragRhapsodyMainContent.this.featuredSelected = FragRhapsodyMainContent.this.featuredItems.get(index % 3);
               (FragRhapsodyMainContent.this.handler).post(new Runnable() {
                  public void run() {
                     // The title and image are set through the handler rather than directly from
                     // this thread.
                     FragRhapsodyMainContent.this.featuredTitle.setText(FragRhapsodyMainContent.this.featuredSelected.name);
                     FragRhapsodyMainContent.this.loadImageResource(FragRhapsodyMainContent.this.featuredImage, FragRhapsodyMainContent.this.featuredSelected.imageUrl);
                  }
               });

               try {
                  // An interrupt cuts the wait short; the stack trace is printed and the loop goes
                  // on.
                  Thread.sleep(5000L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               // Advances to the next post only after a post has been shown.
               ++index;
            }
         }

      }
   }
}
