/*
 * Shows one post's detail page: title, date, header image, its web body text with tappable inline
 * links, a button to open its first playlist or album, a grid of related albums and a list of
 * related posts. After the entry animation it asks RhapsodyApi.getPostDetail for the full post,
 * and PostDetailCallback then swaps in the result and starts separate fetches for playlist tracks,
 * each album's detail and each related post's detail. The flags postLoaded, albumsLoaded and
 * relatedPostsLoaded gate showContentIfReady, which reveals the sections and hides the loading
 * indicator only when all three are set. The play button toggles the device player when one of the
 * post's tracks is current, otherwise queues the post's first playlist, and in alarm mode hands it
 * to AlarmMusicSelectActivity. setPost must be called before the view is created, because initView
 * reads post for the title and date.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog;
import com.galsaza.action.rhapsody.AccountProvider;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.ServiceUrls;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.ItemCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.ItemResultCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.RhapsodyListCallback;
import com.galsaza.adapter.rhapsody.AlbumAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyPostAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.model.rhapsody.RhapsodyPostBody;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields such as cview, handler, resources, config, scrollView and bAlarmMode are not declared
 * here, so they come from FragRhapsodyBase or its ancestors, as do helpers like replaceFragment,
 * showLoading and loadImage.
 */
public class FragRhapsodyPostDetail extends FragRhapsodyBase {
   private Button backButton = null;
   private TextView titleView = null;
   private Button moreButton = null;
   private View headerImage = null;
   private Button optionButton = null;
   private Button presetButton = null;
   private Button playButton = null;
   private ImageView headerImg = null;

   private View playlistsLayout = null;
   private TextView playlistsOrAlbumsText = null;
   private TextView postDateView = null;
   private TextView postContentView = null;
   private Button playlistsOrAlbumsButton = null;

   private View albumsLayout = null;
   private TextView viewAlbumsText = null;
   private Button allAlbumsButton = null;
   private ExpendGridView albumsGrid = null;
   private AlbumAdapter albumAdapter;

   private View relatedPostsLayout = null;
   private Button relatedPostsButton = null;
   private TextView relatedPostsText = null;
   private ExpendListView relatedPostsList = null;
   private RhapsodyPostAdapter relatedPostsAdapter = null;

   /**
    * Starts as the post passed to setPost and is replaced by the fetched detail in
    * PostDetailCallback.onSuccess. The click handlers and the album and related-post callbacks
    * read this field, so after a successful load they work on the fetched post.
    */
   private RhapsodyPost post;

   View header;

   /**
    * One listener serves every button and picks the branch by comparing view identity.
    * relatedPostsButton stays null until the related-posts stub is inflated, and only
    * initRelatedPostsSection attaches this listener to it.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         if (v == backButton) {
            FragmentNavigator.popBack(getActivity());
         } else if (v == moreButton) {
            FragRhapsodySearch fragment = new FragRhapsodySearch();
            replaceFragment(FragRhapsodyPostDetail.this.getActivity(), R.id.vfrag, fragment, true);
         } else if (v == playButton) {
            togglePlayback();
         } else if (v == playlistsOrAlbumsButton) {
            // The first playlist takes priority. The first album is used only when the post has no
            // playlists, and with neither the tap does nothing.
            if (post.playlists != null && post.playlists.size() > 0) {
               FragRhapsodyPlaylistTracks fragment = new FragRhapsodyPlaylistTracks();
               // This writes into the playlist object held by the post, so the next screen shows
               // the post title as the playlist name.
               post.playlists.get(0).name = post.title;
               fragment.setPlaylist(post.playlists.get(0));
               // playlistItems is filled by PlaylistsCallback and may still be null if the track
               // fetch has not returned or failed.
               fragment.setTracks(playlistItems);

               replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            } else if (post.albums != null && post.albums.size() > 0) {
               FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
               fragment.setAlbum(post.albums.get(0));
               replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
         } else if (v == relatedPostsButton) {
            // The button can be tapped before any related post details arrive, so an empty list is
            // ignored.
            if (relatedPosts == null || relatedPosts.size() == 0) {
               return;
            }

            FragRhapsodyRelatedPosts fragment = new FragRhapsodyRelatedPosts();
            fragment.setPosts(relatedPosts);

            replaceFragment(getActivity(), R.id.vfrag, fragment, true);
         }
      }
   };

   PlaylistsCallback playlistsCallback;
   PostDetailCallback postDetailCallback = null;
   /**
    * Holds the first playlist's tracks from PlaylistsCallback. isPostPlaying scans these ids to
    * decide whether the device is playing this post.
    */
   private List<RhapsodyTrack> playlistItems = null;

   List<RhapsodyAlbum> relatedAlbums = null;
   /**
    * Maps album id to fetched detail. A failed fetch stores a null value, so containsKey treats a
    * failure as finished and the completion check is not left waiting for it.
    */
   private HashMap<String, RhapsodyAlbum> relatedAlbumMap = null;

   RelatedAlbumCallback relatedAlbumCallback = null;

   private List<RhapsodyPost> relatedPosts = null;
   /**
    * Same scheme as relatedAlbumMap, keyed by related post id, with a null value for a failed
    * fetch.
    */
   private HashMap<String, RhapsodyPost> relatedPostMap = null;
   private RelatedPostCallback relatedPostCallback = null;

   /**
    * The three loaded flags must all be true before showContentIfReady does anything. postFailed
    * only decides whether the playlist row is shown.
    */
   private boolean postLoaded = false;
   private boolean postFailed = false;
   private boolean albumsLoaded = false;
   private boolean relatedPostsLoaded = false;

   public void setPost(RhapsodyPost newPost) {
      post = newPost;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      // cview is kept across view recreation, such as returning from a pushed fragment. Inflation,
      // lookups and listener binding therefore happen once per fragment instance, and the old view
      // and its loaded content are reused.
      if (null == cview) {
         cview = inflater.inflate(R.layout.frag_rhapsody_post_detail, null);
         initView();
         bindSlots();
         initUtils();
      }
      return cview;
   }

   @Override
   public void initView() {
      header = cview.findViewById(R.id.vheader);
      header.setVisibility(View.VISIBLE);

      backButton = (Button) cview.findViewById(R.id.vback);

      titleView = (TextView) cview.findViewById(R.id.vtitle);
      // When a post is set, its title is assumed non-null here.
      titleView.setText(post == null ? "" : post.title.toUpperCase());
      titleView.setEllipsize(TextUtils.TruncateAt.END);

      moreButton = (Button) cview.findViewById(R.id.vmore);
      moreButton.setVisibility(View.VISIBLE);

      initPageView(cview);
      scrollView = (PTRScrollView) cview.findViewById(R.id.vscroller);
      initRefreshModes();
   }

   private void initRefreshModes() {
      headerImage = cview.findViewById(R.id.image_header);
      headerImage.setLayoutParams(new LinearLayout.LayoutParams(WAApplication.instance.errorCount, resources.getDimensionPixelOffset(R.dimen.width_150)));

      headerImg = (ImageView) cview.findViewById(R.id.vcontent_header_img);

      optionButton = (Button) cview.findViewById(R.id.voption);
      presetButton = (Button) cview.findViewById(R.id.vpreset);
      playButton = (Button) cview.findViewById(R.id.vplay);

      optionButton.setVisibility(View.GONE);
      presetButton.setVisibility(View.GONE);
      // The option and preset buttons were just hidden, so the play button is pinned to the
      // parent's right edge to take their place.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      playButton.setLayoutParams(layoutParams);

      showUpgradeDialog();

      playlistsLayout = cview.findViewById(R.id.layout_view_playlists);
      // INVISIBLE keeps the row's space in the layout until showContentIfReady shows it, or keeps
      // it hidden if the detail load failed.
      playlistsLayout.setVisibility(View.INVISIBLE);

      playlistsOrAlbumsText = (TextView) cview.findViewById(R.id.txt_playlist_or_albums);
      // This raw key text is overwritten by loadPlaylists or loadRelatedAlbums once the fetched
      // post shows what it links to.
      playlistsOrAlbumsText.setText("napster_View");

      playlistsOrAlbumsButton = (Button) cview.findViewById(R.id.btn_playlists_or_albums);
      playlistsOrAlbumsButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_View") + ">");

      postDateView = (TextView) cview.findViewById(R.id.post_date);
      postDateView.setFocusable(true);
      postDateView.setFocusableInTouchMode(true);

      postContentView = (TextView) cview.findViewById(R.id.post_content);

      // The date comes from the post passed to setPost. The fetched post in PostDetailCallback
      // does not rewrite it.
      if (post != null) {
         postDateView.setText(formatDate(post.date));
      }
   }

   /**
    * Loads post.imageUrl into the header image view, skipping a null post or a blank URL. It is
    * called once here with the initial post and again with the fetched post.
    */
   private void showUpgradeDialog() {
      if (post != null && !StringUtils.isBlank(post.imageUrl)) {
         loadImage(headerImg, post.imageUrl);
      }
   }

   /**
    * Formats in English with the full month name, the day without zero padding, then a comma and a
    * four-digit year with no space. It uses the device's default time zone because
    * SimpleDateFormat is given none.
    */
   private String formatDate(long millis) {
      return new SimpleDateFormat("MMMM d,yyyy", Locale.ENGLISH).format(new Date(millis));
   }

   @Override
   public void bindSlots() {
      // relatedPostsButton is not bound here because it lives inside a ViewStub that is inflated
      // only when related posts load.
      backButton.setOnClickListener(clickListener);
      moreButton.setOnClickListener(clickListener);
      playButton.setOnClickListener(clickListener);
      playlistsOrAlbumsButton.setOnClickListener(clickListener);
   }

   @Override
   public void initUtils() {
      postDateView.setTextColor(config.ThemeColors.secondaryTextColor);
      postContentView.setTextColor(config.ThemeColors.primaryTextColor);
   }

   /**
    * Alarm-mode path. It does nothing unless the post has a playlist, builds a QueueItem whose
    * searchUrl is the playlist-tracks URL template filled with the first playlist's id and a fixed
    * second argument, then passes it to the host activity. The host must be an
    * AlarmMusicSelectActivity, or the cast throws ClassCastException.
    */
   private void playPostInAlarm() {
      if (post == null) return;
      if (post.playlists == null || post.playlists.size() == 0) return;

      org.teleal.cling.support.playqueue.callback.model.QueueItem item = new org.teleal.cling.support.playqueue.callback.model.QueueItem();
      item.searchUrl = String.format(ServiceUrls.getRhapsodyPlaylistTracksUrl(), post.playlists.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

      ListItem aItem = new ListItem(getServiceName(), item);
      aItem.setTitle(post.title);

      ((AlarmMusicSelectActivity) getActivity()).notifySelection(aItem);
   }

   /**
    * With no selected device nothing happens. If this post is what the device is playing, the tap
    * moves STOPPED or PAUSED_PLAYBACK to PLAYING and PLAYING to PAUSED_PLAYBACK. Otherwise it
    * queues the post's first playlist. For example, a device status of PLAYING calls pause(),
    * stores PAUSED_PLAYBACK locally and updates the button.
    */
   private void togglePlayback() {
      if (bAlarmMode) {
         playPostInAlarm();
         return;
      }
      DeviceItem device = WAApplication.instance.selectedDevice;
      if (device != null) {
         DeviceInfoExt devInfoExt = device.devInfoExt;
         // isPostPlaying also refreshes the button from the device status as a side effect when it
         // returns true.
         if (isPostPlaying(playlistItems)) {
            String status = devInfoExt.getDlnaPlayStatus();
            // Any status other than these three is left unchanged but is still written back and
            // passed to updatePlayButton.
            if (status.equals("STOPPED")) {
               WAApplication.instance.getPlayer().play();
               status = "PLAYING";
            } else if (status.equals("PLAYING")) {
               WAApplication.instance.getPlayer().pause();
               status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
               WAApplication.instance.getPlayer().play();
               status = "PLAYING";
            }
            // The locally stored status is updated right away, so the button and the next tap see
            // the new state without waiting for the device to report it.
            devInfoExt.setDlnaPlayStatusByLocal(status);

            updatePlayButton(status);
         } else {
            // When checkSubscription returns true, nothing is queued.
            if (checkSubscription()) return;
            if (post != null && post.playlists != null && post.playlists.size() != 0) {
               NapsterSourceItem sourceItem = new NapsterSourceItem();
               sourceItem.Name = post.title;
               sourceItem.Source = getServiceName();
               sourceItem.loginUserName = AccountProvider.getInstance().getAccount(selectedUUID, getServiceName()).username;
               sourceItem.SearchUrl = String.format(ServiceUrls.getRhapsodyPlaylistTracksUrl(), post.playlists.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
               // The queue is described by sourceItem's SearchUrl. The list passed holds one blank
               // AlbumInfo, and playback starts at index 0. The overlay stays until something else
               // dismisses it.
               PlayQueueHelper.replaceQueueFromIndex(sourceItem, Arrays.asList(new AlbumInfo()), 0);
               showLoadingOverlay(true);
            }
         }
      }
   }

   /**
    * Returns true only when the device's current track source names this service and one of the
    * given track ids is the current track. The scan stops at the first match, for example at index
    * 1 of three tracks.
    */
   private boolean isPostPlaying(List<RhapsodyTrack> items) {
      boolean playing = false;
      DeviceItem device = WAApplication.instance.selectedDevice;
      if (device != null) {
         DeviceInfoExt devInfoExt = device.devInfoExt;
         // For a track source from another service, nothing is checked, the button is left alone
         // and false is returned.
         if (devInfoExt.getDlnaTrackSource().contains(getServiceName())) {
            // When the tracks are not known yet, the button is forced to its STOPPED look.
            if (items == null || items.size() == 0) {
               updatePlayButton("STOPPED");
               return false;
            }

            for (int i=0; i<items.size(); i++) {
               if (isCurrentTrack(items.get(i).id)) {
                  playing = true;
                  break;
               }
            }

            if (playing) {
               updatePlayButton(devInfoExt.getDlnaPlayStatus());
            }
         }
      }

      return playing;
   }

   /**
    * STOPPED and PAUSED_PLAYBACK share one drawable and PLAYING uses the other. Any other status
    * leaves the button unchanged, and in alarm mode the button is never restyled.
    */
   private void updatePlayButton(String status) {
      if (bAlarmMode) return;

      if (status.equals("STOPPED")) {
         playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
      } else if (status.equals("PLAYING")) {
         playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
      } else if (status.equals("PAUSED_PLAYBACK")) {
         playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
      }
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   protected void onFragmentAnimationEnd() {
      super.onFragmentAnimationEnd();
      // Only a preset post triggers a load. Without one, the loading indicator is never shown and
      // the page stays empty.
      if (post != null) {
         showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);
         // The request is issued through the handler 150 ms after the animation ends. The callback
         // is created once and reused if the animation end fires again.
         handler.postDelayed(new Runnable() {

            @Override
            public void run() {
               if (postDetailCallback == null)
                  postDetailCallback = new PostDetailCallback();

               RhapsodyApi.getPostDetail(post.id, postDetailCallback, true);
            }
         }, 150L);
      }
   }

   /**
    * Only the first playlist's tracks are fetched. A post without playlists leaves the label and
    * playlistItems untouched.
    */
   private void loadPlaylists(RhapsodyPost post) {
      if (post == null || post.playlists == null || post.playlists.size() == 0)
         return;

      playlistsOrAlbumsText.setText(SkinHelper.lookupString("napster_View") + " " + SkinHelper.lookupString("napster_Playlists"));
      if (playlistsCallback == null)
         playlistsCallback = new PlaylistsCallback();

      // The result arrives in PlaylistsCallback. This fetch does not take part in the loaded
      // flags, so the page can be revealed before the tracks are known.
      RhapsodyApi.getTopTracks(post.playlists.get(0).id, playlistsCallback, true);
   }

   /**
    * A post without albums sets albumsLoaded at once, so the gate in showContentIfReady does not
    * wait for albums that will never be fetched.
    */
   private void loadRelatedAlbums(RhapsodyPost post) {
      if (post == null || post.albums == null || post.albums.size() == 0) {
         albumsLoaded = true;
         showContentIfReady();
         return;
      }

      // PostDetailCallback calls this after loadPlaylists. For a post with both playlists and
      // albums, the label ends up with the albums text while the button still opens the playlist.
      playlistsOrAlbumsText.setText(SkinHelper.lookupString("napster_View") + " " + SkinHelper.lookupString("napster_Albums"));
      if (relatedAlbumCallback == null)
         relatedAlbumCallback = new RelatedAlbumCallback();

      // The map is cleared so results from an earlier load cannot count toward this post's
      // completion check.
      if (relatedAlbumMap == null)
         relatedAlbumMap = new HashMap<String, RhapsodyAlbum>();
      else
         relatedAlbumMap.clear();

      for (int i = 0; i < post.albums.size(); i++) {
         RhapsodyAlbum album = post.albums.get(i);

         AppLog.AppLogger.log("MUZO-UI", "RHAPSODY related album id: " + post.albums.get(i).id);
         RhapsodyApi.getAlbumDetail(album.id, relatedAlbumCallback);
      }
   }

   /**
    * Runs after every single album response and does nothing until each non-null album in
    * post.albums has a key in the map. For example, with three albums it returns after the first
    * two responses and builds the grid on the third.
    */
   private void onRelatedAlbumsLoaded(HashMap<String, RhapsodyAlbum> albumMap, RhapsodyPost post) {
      if (post.albums == null || post.albums.size() == 0 || albumMap == null || albumMap.size() == 0)
         return;

      // Null entries in post.albums are skipped, so they never hold up completion.
      boolean loaded = true;
      for (int i = 0; i < post.albums.size(); i++) {
         RhapsodyAlbum album = post.albums.get(i);
         if (album != null && !albumMap.containsKey(album.id)) {
            loaded = false;
            break;
         }
      }

      if (loaded) {
         // Failed fetches are dropped by buildRelatedAlbums. If all of them failed, the list is
         // empty and the section is never inflated, but albumsLoaded is still set.
         relatedAlbums = buildRelatedAlbums(albumMap, post);
         if (relatedAlbums == null || relatedAlbums.size() == 0) {
            albumsLoaded = true;
            showContentIfReady();

            return;
         }

         // A ViewStub can be inflated only once, so the section is set up only while albumsLayout
         // is still null.
         if (albumsLayout == null)
            initAlbumsSection();

         albumAdapter.setItems(relatedAlbums);

         albumsLoaded = true;
         showContentIfReady();
      }
   }

   /**
    * Keeps post.albums order and swaps each entry for its fetched detail, dropping null entries
    * and failures. For example, ids a, b, c with b failed give the details for a and c. A
    * duplicated id yields the same detail twice.
    */
   private List<RhapsodyAlbum> buildRelatedAlbums(HashMap<String, RhapsodyAlbum> map, RhapsodyPost post) {
      if (post.albums == null || post.albums.size() == 0 || map == null || map.size() == 0)
         return null;

      List<RhapsodyAlbum> albums = new ArrayList<RhapsodyAlbum>();
      for (int i = 0; i < post.albums.size(); i++) {
         RhapsodyAlbum album = post.albums.get(i);
         if (album != null) {
            album = map.get(album.id);
            if (album != null)
               albums.add(album);
         }
      }

      return albums;
   }

   /**
    * Inflates the related-albums stub and wires up a two-column grid whose width wraps its
    * content, with small side padding. Taps open the album detail for that grid position.
    */
   private void initAlbumsSection() {
      ViewStub viewStub = (ViewStub) cview.findViewById(R.id.viewstub_albums);
      // After inflation the stub is removed from the hierarchy, so a second call would find no
      // stub. Callers guard this with the albumsLayout null check.
      viewStub.inflate();

      albumsLayout = cview.findViewById(R.id.layout_view_all_albums);

      viewAlbumsText = (TextView) cview.findViewById(R.id.txt_view_albums);
      viewAlbumsText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Related_Albums"));

      allAlbumsButton = (Button) cview.findViewById(R.id.btn_all_albums);
      allAlbumsButton.setText(SkinHelper.lookupString("napster_More"));
      allAlbumsButton.setVisibility(View.GONE);

      albumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_all_albums);

      LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) albumsGrid.getLayoutParams();
      lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      albumsGrid.setLayoutParams(lp);
      albumsGrid.setNumColumns(2);
      albumsGrid.setPadding((int) resources.getDimension(R.dimen.width_5), 0, (int) resources.getDimension(R.dimen.width_5), 0);

      albumAdapter = new AlbumAdapter(this);
      albumAdapter.setMode(2);
      albumsGrid.setAdapter(albumAdapter);

      albumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is checked against relatedAlbums, which may have been rebuilt since the
            // adapter was filled.
            if (relatedAlbums == null || relatedAlbums.size() == 0 || position < 0 || position >= relatedAlbums.size())
               return;

            FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
            fragment.setAlbum(relatedAlbums.get(position));
            replaceFragment(FragRhapsodyPostDetail.this.getActivity(), R.id.vfrag, fragment, true);
         }
      });
   }

   /**
    * Uses the first body whose type contains WEB in any case, replaces underscores with spaces,
    * and renders it as plain text or as text with clickable links. With no bodies, no WEB body or
    * blank text, the view keeps its current text.
    */
   private void showPostContent(RhapsodyPost post) {
      if (post.bodies == null || post.bodies.size() == 0)
         return;

      String postContent = null;
      for (int i = 0; i < post.bodies.size(); i++) {
         RhapsodyPostBody part = post.bodies.get(i);

         String label = part.type;
         // A body with a null type would throw here.
         if (label.toUpperCase().contains("WEB")) {
            postContent = part.text;
            break;
         }
      }

      if (StringUtils.isBlank(postContent))
         return;

      // The underscore replacement happens before link parsing, so link display names reach
      // extractBracketed with spaces instead of underscores.
      if (!hasLinks(postContent)) {
         postContent = postContent.replaceAll("_", " ");
         postContentView.setText(postContent);
      } else {
         postContent = postContent.replaceAll("_", " ");
         postContentView.setText(buildLinkText(postContent));
         postContentView.setMovementMethod(LinkMovementMethod.getInstance());
      }
   }

   /**
    * Maps each stamped link string to its start index in the final display text. It is rebuilt on
    * every buildLinkText call.
    */
   Map<String, Integer> linkOffsets;

   /**
    * Example: "See [Foo](art.12) now" is stamped as "See [Foo](art.12)#~77~# now". The one link
    * found starts at index 4 and collapses to "Foo", giving "See Foo now", and a LinkSpan covers
    * indexes 4 to 7. The span keeps the full stamped link string so the click can read its id.
    */
   private SpannableString buildLinkText(String postContent) {
      if (linkOffsets == null)
         linkOffsets = new HashMap<>();
      else
         linkOffsets.clear();

      String rawContent = addLinkStamps(postContent);
      List<String> links = findLinks(rawContent);
      for (int i = 0; i < links.size(); i++) {
         String linkContent = links.get(i);
         // Links are handled in order of appearance, and each replacement only shortens text after
         // its own start. An offset measured here, with earlier links already collapsed, is
         // therefore already the link's position in the final text.
         int offset = rawContent.indexOf(linkContent);

         String linkName = extractBracketed(linkContent);
         AppLog.AppLogger.log("MUZO-UI", "RHAPSODY name: " + linkName + "       linkContent: " + linkContent + "    length:" + linkName.length());
         rawContent = rawContent.replace(linkContent, linkName);
         linkOffsets.put(linkContent, offset);
      }

      SpannableString spannableString = new SpannableString(rawContent);

      for (int i = 0; i < links.size(); i++) {
         String content = links.get(i);
         String name = extractBracketed(content);
         int start = linkOffsets.get(content);
         // The span length uses the same extractBracketed result that replaced the link, so
         // underscore removal and trimming cannot shift the end.
         int end = start + name.length();
         spannableString.setSpan(new LinkSpan(content), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      return spannableString;
   }

   /**
    * Stores the full stamped link string and chooses an action from the id prefix inside it:
    * artist, album, track, playlist, or else an external URL. The prefix checks run on the whole
    * string, display name included.
    */
   class LinkSpan extends ClickableSpan {

      private String text;

      public LinkSpan(String url) {
         text = url;
      }

      @Override
      public void onClick(View v) {
         // Matches when the uppercased text contains "ART." followed by at least one digit. The id
         // passed on is the parenthesized part in its original case, for example "Art.123" from
         // "[Foo](Art.123)".
         if (text.toUpperCase().matches(".*[A][R][T][.][0-9]*[0-9].*")) {
            String artistId = extractParenthesized(text);
            String artistName = extractBracketed(text);

            RhapsodyArtist artist = new RhapsodyArtist();
            artist.id = artistId;
            artist.name = artistName;

            FragRhapsodyArtistDetail fragment = new FragRhapsodyArtistDetail();
            fragment.setArtistInfo(artist);
            replaceFragment(FragRhapsodyPostDetail.this.getActivity(), R.id.vfrag, fragment, true);
         } else if (text.toUpperCase().matches(".*[A][L][B][.][0-9]*[0-9].*")) {
            String albumId = extractParenthesized(text);
            String albumName = extractBracketed(text);

            RhapsodyAlbum album = new RhapsodyAlbum();
            album.id = albumId;
            album.name = albumName;

            FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
            fragment.setAlbum(album);
            replaceFragment(FragRhapsodyPostDetail.this.getActivity(), R.id.vfrag, fragment, true);
         } else if (text.toUpperCase().matches(".*[T][R][A][.][0-9]*[0-9].*")) {
            // A track link does not open the track directly. openAlbumById fetches the track and
            // opens its album with that track id.
            String trackId = extractTrackId(text);
            String trackName = extractBracketed(text);
            openAlbumById(trackId);
         } else if (text.toUpperCase().matches(".*[P][P][.][0-9]*[0-9].*")) {
            String listName = extractBracketed(text);
            String listId = extractParenthesized(text);

            RhapsodyPlaylist playlist = new RhapsodyPlaylist();
            playlist.id = listId;
            playlist.name = listName;

            FragRhapsodyPlaylistTracks fragment = new FragRhapsodyPlaylistTracks();
            fragment.setPlaylist(playlist);
            replaceFragment(FragRhapsodyPostDetail.this.getActivity(), R.id.vfrag, fragment, true);
         } else {
            // Anything that is not a recognized id is opened with ACTION_VIEW on the parenthesized
            // text. startActivity throws ActivityNotFoundException when no app can handle the URI.
            String url = extractParenthesized(text);
            String urlName = extractBracketed(text);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(url));
            startActivity(intent);
         }
      }

      /**
       * Every branch sets the same highlight colour, and each link is underlined.
       */
      @Override
      public void updateDrawState(TextPaint ds) {
         if (text.toUpperCase().contains("ART.")) {
            ds.setColor(config.ThemeColors.highlightTextColor);
         } else if (text.toUpperCase().contains("ALB.")) {
            ds.setColor(config.ThemeColors.highlightTextColor);
         } else if (text.toUpperCase().contains("TRA.")) {
            ds.setColor(config.ThemeColors.highlightTextColor);
         } else if (text.toUpperCase().contains("PP.")) {
            ds.setColor(config.ThemeColors.highlightTextColor);
         } else {
            ds.setColor(config.ThemeColors.highlightTextColor);
         }
         ds.setUnderlineText(true);
      }
   }

   /**
    * Despite the parameter name, this receives a track id. It fetches the track and opens its
    * album detail, scrolled to that track. The loading indicator is hidden on both success and
    * failure, and a blank id does nothing.
    */
   private void openAlbumById(String trackId) {
      if (StringUtils.isBlank(trackId))
         return;

      showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Please_wait"), true, 3000L);

      RhapsodyApi.getTrackDetail(trackId, new ItemResultCallback<RhapsodyTrack>() {
         @Override
         public void onSuccess(RhapsodyTrack result) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            FragRhapsodyAlbumDetail fragment = new FragRhapsodyAlbumDetail();
            fragment.setAlbum(result.album);
            fragment.setTrackId(result.id);
            replaceFragment(FragRhapsodyPostDetail.this.getActivity(), R.id.vfrag, fragment, true);
         }

         @Override
         public void onFailure(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
         }
      });
   }

   /**
    * Takes the first parenthesized part and returns the first case-insensitive "tra." followed by
    * digits within it. For example, "[Song](tra.5501)#~3~#" gives "tra.5501", while "(x)" or a
    * missing part gives null.
    */
   private String extractTrackId(String s) {
      if (s == null || s.length() == 0)
         return null;

      s = extractParenthesized(s);
      if (s == null || s.length() == 0)
         return null;

      String trackId = null;
      Pattern pattern = Pattern.compile("[tT][rR][aA][.][0-9]*[0-9]");
      Matcher matcher = pattern.matcher(s);
      if (matcher.find())
         trackId = matcher.group();

      return trackId;
   }

   /**
    * Returns the first shortest "(...)" match with every parenthesis removed, or null for null
    * input or no match. For example, "[Foo](art.12)#~7~#" gives "art.12".
    */
   private String extractParenthesized(String s) {
      String linkUrl = null;
      String pattern = "\\(.*?\\)";
      Pattern p = Pattern.compile(pattern);
      if (s != null) {
         String s1 = s;
         Matcher matcher = p.matcher(s1);
         if (matcher.find()) {
            linkUrl = matcher.group();
            linkUrl = linkUrl.replaceAll("\\(", "");
            linkUrl = linkUrl.replaceAll("\\)", "");
         }
      }

      return linkUrl;
   }

   /**
    * Returns the first "[...]" match with brackets and underscores removed and whitespace trimmed,
    * or null. For example, "[ My_Song ](x)" gives "MySong". Underscores are deleted here, not
    * turned into spaces.
    */
   private String extractBracketed(String s) {
      String linkUrl = null;
      String pattern = "\\[.*?\\]";
      Pattern p = Pattern.compile(pattern);
      if (s != null) {
         String s1 = s;
         Matcher matcher = p.matcher(s1);
         if (matcher.find()) {
            linkUrl = matcher.group();
            linkUrl = linkUrl.replaceAll("\\[", "");
            linkUrl = linkUrl.replaceAll("]", "");
            linkUrl = linkUrl.replaceAll("_", "");
            linkUrl = linkUrl.trim();
         }
      }

      return linkUrl;
   }

   /**
    * Appends "#~N~#" after every "[...)" match, with N a random non-negative int. For example,
    * "[A](art.1) and [A](art.1)" might become "[A](art.1)#~5~# and [A](art.1)#~9~#".
    */
   private String addLinkStamps(String postContent) {
      AppLog.AppLogger.log("MUZO-UI", "RHAPSODY original content: " + postContent);
      String sourceString = postContent;
      StringBuffer sb = new StringBuffer();
      Pattern pattern = Pattern.compile("\\[.*?\\)");
      Matcher matcher = pattern.matcher(sourceString);

      // Each link gets a random stamp so identical links stay distinguishable
      Random random = new Random();
      while (matcher.find()) {
         String matched = matcher.group();

         String stamp = "#~" + random.nextInt(Integer.MAX_VALUE) + "~#";
         // appendReplacement treats '$' and '\' in the replacement as group references and
         // escapes, so the replacement is quoted and link text containing them is copied
         // literally.
         matcher.appendReplacement(sb, Matcher.quoteReplacement(matched + stamp));
      }
      // Copies the text after the last match. With no matches, this copies the whole input
      // unchanged.
      matcher.appendTail(sb);

      AppLog.AppLogger.log("MUZO-UI", "RHAPSODY add stamp content:" + sb.toString());
      return sb.toString();
   }

   /**
    * Returns the stamped links in order of appearance. Only text already passed through
    * addLinkStamps can match, because the pattern requires the trailing stamp.
    */
   private List<String> findLinks(String postContent) {
      List<String> result = new ArrayList<>();

      // Rhapsody links are formatted in the following pattern:
      // [Display Name](Link address like this: art.2341261)#~123456~#
      String pattern = "\\[.*?\\)#~[0-9]+?~#";
      Pattern p = Pattern.compile(pattern);

      Matcher matcher = p.matcher(postContent);
      while (matcher.find()) {
         String linkContent = matcher.group();
         AppLog.AppLogger.log("MUZO-UI", "RHAPSODY link: " + linkContent);
         result.add(linkContent);
      }

      return result;
   }

   /**
    * True as soon as any "[" is later followed by ")". For example, "[note] (aside)" also counts,
    * and buildLinkText then treats it as a link.
    */
   private boolean hasLinks(String postContent) {
      // Rhapsody links are formatted in the following pattern:
      // [Display Name](Link address like this: art.2341261)
      String pattern = "\\[.*?\\)";
      Pattern p = Pattern.compile(pattern);

      Matcher matcher = p.matcher(postContent);
      if (matcher.find())
         return true;
      else
         return false;
   }

   /**
    * Inflates the related-posts stub once, hidden until showContentIfReady. A tap on an item
    * pushes a new FragRhapsodyPostDetail for that post, so detail pages can nest.
    */
   private void initRelatedPostsSection() {
      ViewStub viewStub = (ViewStub) cview.findViewById(R.id.viewstub_view_related_posts);
      viewStub.inflate();

      relatedPostsLayout = cview.findViewById(R.id.layout_view_related_posts);
      relatedPostsLayout.setVisibility(View.INVISIBLE);

      relatedPostsButton = (Button) cview.findViewById(R.id.btn_related_posts);
      relatedPostsButton.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_More") + " >");

      relatedPostsText = (TextView) cview.findViewById(R.id.tv_relatedposts);
      relatedPostsText.setText(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Related_Posts"));

      relatedPostsList = (ExpendListView) cview.findViewById(R.id.vlist_related_post);

      relatedPostsList.setFocusable(false);
      // A transparent divider with zero height removes the visible separators between rows.
      relatedPostsList.setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
      relatedPostsList.setDividerHeight(0);

      relatedPostsAdapter = new RhapsodyPostAdapter(this);
      relatedPostsAdapter.setMode(2);
      relatedPostsList.setAdapter(relatedPostsAdapter);

      relatedPostsButton.setOnClickListener(clickListener);

      relatedPostsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (relatedPosts == null || relatedPosts.size() == 0 || position < 0 || position >= relatedPosts.size())
               return;

            // The new fragment gets the summary from relatedPosts, and its own
            // onFragmentAnimationEnd fetches the full detail.
            FragRhapsodyPostDetail fragment = new FragRhapsodyPostDetail();
            fragment.setPost(relatedPosts.get(position));

            replaceFragment(FragRhapsodyPostDetail.this.getActivity(), R.id.vfrag, fragment, true);
         }
      });
   }

   /**
    * post is the non-null fetched post here. With no related posts, the flag is set at once so the
    * gate is not held open.
    */
   private void loadRelatedPosts(RhapsodyPost post) {
      if (post.relatedPosts == null || post.relatedPosts.size() == 0) {
         relatedPostsLoaded = true;
         showContentIfReady();
         return;
      }

      // A separate callback type is used so related-post responses never reach PostDetailCallback,
      // even though both come from getPostDetail.
      if (relatedPostCallback == null)
         relatedPostCallback = new RelatedPostCallback();

      if (relatedPostMap == null)
         relatedPostMap = new HashMap<String, RhapsodyPost>();
      else
         relatedPostMap.clear();

      for (int i = 0; i < post.relatedPosts.size(); i++) {
         AppLog.AppLogger.log("MUZO-UI", "RHAPSODY related post id: " + post.relatedPosts.get(i).id);
         RhapsodyApi.getPostDetail(post.relatedPosts.get(i).id, relatedPostCallback, true);
      }
   }

   /**
    * Records each response under the requested post id, with null on failure, but only when that
    * id is one of the current post's related posts. It then re-runs the completion check. Inside
    * the loops, the local post shadows the field.
    */
   private class RelatedPostCallback implements ItemCallback<RhapsodyPost, String> {

      @Override
      public void onSuccess(RhapsodyPost result, String postId) {
         if (post.relatedPosts == null || post.relatedPosts.size() == 0)
            return;

         for (int i = post.relatedPosts.size() - 1; i >= 0; i--) {
            RhapsodyPost post = FragRhapsodyPostDetail.this.post.relatedPosts.get(i);
            if (post != null && postId.equals(post.id)) {
               relatedPostMap.put(postId, result);
            }
         }

         onRelatedPostsLoaded(relatedPostMap, FragRhapsodyPostDetail.this.post);
      }

      @Override
      public void onFailure(Throwable error, String postId) {
         if (post.relatedPosts == null || post.relatedPosts.size() == 0)
            return;

         for (int i = post.relatedPosts.size() - 1; i >= 0; i--) {
            RhapsodyPost post = FragRhapsodyPostDetail.this.post.relatedPosts.get(i);
            if (post != null && postId.equals(post.id)) {
               relatedPostMap.put(postId, null);
            }
         }

         onRelatedPostsLoaded(relatedPostMap, FragRhapsodyPostDetail.this.post);
      }
   }

   /**
    * Same completion rule as onRelatedAlbumsLoaded. With two related posts, the first response
    * returns early and the second builds and shows the list.
    */
   private void onRelatedPostsLoaded(HashMap<String, RhapsodyPost> postMap, RhapsodyPost post) {
      if (post.relatedPosts == null || post.relatedPosts.size() == 0 || postMap == null || postMap.size() == 0)
         return;

      boolean loaded = true;
      for (int i = 0; i < post.relatedPosts.size(); i++) {
         RhapsodyPost post2 = post.relatedPosts.get(i);
         if (post2 != null && !postMap.containsKey(post2.id)) {
            loaded = false;
            break;
         }
      }

      if (loaded) {
         relatedPosts = buildRelatedPosts(postMap, post);
         if (relatedPosts == null || relatedPosts.size() == 0) {
            relatedPostsLoaded = true;
            showContentIfReady();

            return;
         }

         if (relatedPostsLayout == null)
            initRelatedPostsSection();

         relatedPostsAdapter.setItems(relatedPosts);

         relatedPostsLoaded = true;
         showContentIfReady();
      }
   }

   /**
    * Keeps relatedPosts order, replacing each summary with its fetched detail and dropping null
    * entries and failures.
    */
   private List<RhapsodyPost> buildRelatedPosts(HashMap<String, RhapsodyPost> postMap, RhapsodyPost post) {
      if (post.relatedPosts == null || post.relatedPosts.size() == 0 || postMap == null || postMap.size() == 0)
         return null;

      List<RhapsodyPost> posts = new ArrayList<RhapsodyPost>();
      for (int i = 0; i < post.relatedPosts.size(); i++) {
         RhapsodyPost post2 = post.relatedPosts.get(i);
         if (post2 != null) {
            post2 = postMap.get(post2.id);
            if (post2 != null)
               posts.add(post2);
         }
      }

      return posts;
   }

   /**
    * Acts only when all three loaded flags are set. The playlist row shows unless the detail load
    * failed, and the album and related-post sections show only if they were inflated. The global
    * loading indicator is hidden at the same point.
    */
   private void showContentIfReady() {
      if (postLoaded && albumsLoaded && relatedPostsLoaded) {
         if (playlistsLayout != null) {
            if (postFailed)
               playlistsLayout.setVisibility(View.INVISIBLE);
            else
               playlistsLayout.setVisibility(View.VISIBLE);
         }

         if (albumsLayout != null)
            albumsLayout.setVisibility(View.VISIBLE);

         if (relatedPostsLayout != null)
            relatedPostsLayout.setVisibility(View.VISIBLE);

         WAApplication.instance.showLoading(getActivity(), false, null);
      }
   }

   /**
    * When a fragment-hide message arrives, the play state is re-checked on the handler, so the
    * button matches whatever the device started playing meanwhile.
    */
   @Override
   public void update(Observable ob, Object o) {
      super.update(ob, o);
      if (o instanceof MessageMenuObject) {
         MessageMenuObject msgObject = (MessageMenuObject) o;
         if (msgObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {

               @Override
               public void run() {
                  isPostPlaying(playlistItems);
               }
            });
         }
      }
   }

   /**
    * Handles the main detail response. Both failure and a null result set every flag, so the gate
    * opens, loading is hidden and the playlist row stays invisible.
    */
   class PostDetailCallback implements ItemCallback<RhapsodyPost, String> {
      /**
       * Counts consecutive failures and is reset on success.
       */
      private int failureCount;

      @Override
      public void onSuccess(RhapsodyPost result, String arg) {
         failureCount = 0;

         // A null result is handled the same way as onFailure, except that failureCount is not
         // incremented.
         if (result == null) {
            postLoaded = true;
            postFailed = true;

            albumsLoaded = true;
            relatedPostsLoaded = true;

            showContentIfReady();
         } else {
            postFailed = false;
            post = result;
            showUpgradeDialog();

            // These loads may set their own flags synchronously, for example when the post has no
            // albums. Their showContentIfReady calls then do nothing because postLoaded is still
            // false.
            loadPlaylists(result);
            loadRelatedAlbums(result);
            showPostContent(result);
            loadRelatedPosts(result);

            // postLoaded is set only after all loads have started, so this is the call that opens
            // the gate when the albums and related posts needed no network requests.
            postLoaded = true;
            showContentIfReady();
         }
      }

      /**
       * The counter is checked against 3, but its branch is empty.
       */
      @Override
      public void onFailure(Throwable error, String arg) {
         postLoaded = true;
         postFailed = true;

         albumsLoaded = true;
         relatedPostsLoaded = true;

         showContentIfReady();

         failureCount++;
         if (failureCount >= 3) {
         }
      }
   }

   /**
    * arl is the id the album detail was requested with. It is matched against the current post's
    * albums before being recorded, with null stored on failure.
    */
   class RelatedAlbumCallback implements ItemCallback<RhapsodyAlbum, String> {

      @Override
      public void onSuccess(RhapsodyAlbum result, String arl) {
         if (post.albums == null || post.albums.size() == 0)
            return;

         for (int i = post.albums.size() - 1; i >= 0; i--) {
            RhapsodyAlbum album = post.albums.get(i);
            if (album != null && arl.equals(album.id)) {
               relatedAlbumMap.put(arl, result);
            }
         }

         onRelatedAlbumsLoaded(relatedAlbumMap, post);
      }

      @Override
      public void onFailure(Throwable error, String arl) {
         if (post.albums == null || post.albums.size() == 0)
            return;

         for (int i = post.albums.size() - 1; i >= 0; i--) {
            RhapsodyAlbum album = post.albums.get(i);
            if (album != null && arl.equals(album.id)) {
               relatedAlbumMap.put(arl, null);
            }
         }

         onRelatedAlbumsLoaded(relatedAlbumMap, post);
      }
   }

   /**
    * Stores the first playlist's tracks only when the list is non-empty, then refreshes the play
    * button. On failure, playlistItems keeps its earlier value, which is null on a first load.
    */
   class PlaylistsCallback implements RhapsodyListCallback<RhapsodyTrack> {

      @Override
      public void onSuccess(List<RhapsodyTrack> result) {
         if (result == null || result.size() == 0) {
            return;
         }
         // Storing the tracks before the check matters because togglePlayback and the hide handler
         // also scan this field.
         playlistItems = result;
         isPostPlaying(playlistItems);
      }

      @Override
      public void onFailure(Throwable error) {
      }
   }
}
