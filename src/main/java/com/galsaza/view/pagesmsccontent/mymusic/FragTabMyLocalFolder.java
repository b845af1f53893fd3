/*
 * Lists the user's locally stored playlists, with names from MusicFolderDao and song counts from
 * AlbumFavoriteAction. The list is shown with one of two adapters: a browsing adapter
 * (MenuMusicAdapter2), or, in edit mode, an editing adapter (MenuEditAdapter) that deletes and
 * renames. The flags topLevel and addMode are set by the caller before the view is built and
 * decide what the header buttons and row taps do. In add mode, tapping a playlist stores
 * pendingAlbum in it and pops the back stack. Otherwise, outside edit mode, the tap opens
 * FragTabMusicFolderList for that playlist. New playlists are created through a shared
 * InputDialog2, and TYPE_LOC_MUSIC_BARS messages rebuild the list.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.AlbumFavoriteAction;
import com.galsaza.action.MusicFolderDao;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.MenuEditAdapter;
import com.galsaza.adapter.MenuMusicAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MenuMusicItem;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.HtmlTips;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.InputDialog2;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragTabMyLocalFolder extends FragTabLocBase
{
  View rootView;
  ListView listView;
  TextView titleView;
  View headerView;
  Button backButton;
  Button moreButton;
  TextView playlistLabel;
  RelativeLayout emptyLayout;
  ImageView emptyImage;
  TextView emptyText;
  TextView emptyTipText;
  Drawable emptyDrawable;
  MusicFolderDao playlistManager;
  AlbumFavoriteAction songManager;
  InputDialog2 inputDialog;
  /**
   * Read by initView and the click handlers, so it must be set before onCreateView. In top level
   * the more button creates a list and the back button pops the back stack.
   */
  boolean topLevel;
  /**
   * Album that add mode puts into the tapped playlist; while it is null, taps in add mode do
   * nothing.
   */
  private AlbumInfo pendingAlbum;
  /**
   * Backs the editing adapter, and new playlists are appended to it. In top level
   * buildPlaylistAdapter resets it to an empty list, and the browsing adapter is then rebuilt from
   * the DAO instead.
   */
  List<MusicFolderItem> playlists = null;
  /**
   * initView overwrites this with the localized "My Playlists" text, so the value passed to
   * setTitle is not what the header shows.
   */
  String title = "";
  final boolean locked = false;
  boolean editMode = false;
  private boolean addMode = false;
  private Resources resources = null;
  private Handler handler = new Handler();

  public void setAddMode(boolean mode)
  {
    this.addMode = mode;
  }

  public void setTopLevel(boolean b)
  {
    this.topLevel = b;
  }

  public void setTitle(String s) {
    this.title = s;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Created here, before onCreateView, because initView builds the first adapter and that
    // adapter queries both of them.
    this.playlistManager = new MusicFolderDao();
    this.songManager = new AlbumFavoriteAction();
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Unlike a kept root view, the layout is inflated anew on each call, so all view fields are
    // rebound every time.
    this.rootView = inflater.inflate(R.layout.frag_menu_mymusic, null);

    initView();
    bindSlots();
    initUtils();
    return this.rootView;
  }

  public void initView()
  {
    this.resources = WAApplication.instance.getResources();
    this.headerView = this.rootView.findViewById(R.id.vheader);
    this.listView = ((ListView)this.rootView.findViewById(R.id.vlist));
    this.titleView = ((TextView)this.rootView.findViewById(R.id.vtitle));
    this.backButton = ((Button)this.rootView.findViewById(R.id.vback));
    this.moreButton = ((Button)this.rootView.findViewById(R.id.vmore));
    this.moreButton.setVisibility(View.VISIBLE);
    this.playlistLabel = ((TextView)this.rootView.findViewById(R.id.tv_playlist_label));
    this.emptyLayout = ((RelativeLayout)this.rootView.findViewById(R.id.emtpy_layout));
    this.emptyImage = ((ImageView)this.rootView.findViewById(R.id.img_empty));
    this.emptyText = ((TextView)this.rootView.findViewById(R.id.emtpy_textview));
    this.emptyTipText = ((TextView)this.rootView.findViewById(R.id.emtpy_textview_tip2));

    this.playlistLabel.setText(SkinHelper.lookupString("content_No_Playlist"));
    this.emptyDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_mymusic_008_an");
    this.emptyText.setText(SkinHelper.lookupString("mymusic_You_didn_t_create_playlist_yet"));
    this.emptyText.setTextColor(ThemeColors.textColor);
    String content;
    // Top level shows the playlist tip; otherwise the edit tip is shown.
    if (this.topLevel)
      content = HtmlTips.getContentPlaylistTip();
    else {
      content = HtmlTips.getMyMusicEditTip();
    }
    String tip = "";
    if (!StringUtils.isBlank(content)) {
      String color = HtmlTips.toHexColor(ThemeColors.orangeItemBack);
      // Wraps every occurrence of the localized "Edit" word in a font tag with the theme colour.
      // replaceAll treats that word as a regular expression. For example, "Tap Edit to add"
      // becomes "Tap <font color='…'>Edit</font> to add". Blank content leaves the tip empty.
      tip = content.replaceAll(SkinHelper.lookupString("mymusic_Edit"), "<font color='" + color + "'>" + SkinHelper.lookupString("mymusic_Edit") + "</font>");
    }

    // The image getter lets img tags in the tip resolve to drawables.
    this.emptyTipText.setText(Html.fromHtml(tip, HtmlTips.createDrawableImageGetter(getActivity()), null));

    this.titleView.setSingleLine(false);
    this.title = SkinHelper.lookupString("mymusic_My_Playlists");
    this.titleView.setText(this.title.toUpperCase());
    this.inputDialog = new InputDialog2(getActivity(), R.style.CustomDialog);
    this.editMode = false;
    this.backButton.setBackgroundResource(0);
    this.moreButton.setText(SkinHelper.lookupString("mymusic_Edit"));

    initPageView(this.rootView);

    // The more button's background is cleared before updateHeaderButtons, so in top level the add
    // icon set there is the one that remains.
    this.moreButton.setBackground(null);
    updateHeaderButtons();
    // The page always starts in browse mode with the browsing adapter.
    showPlaylistAdapter();
  }

  public void bindSlots()
  {
    bindListViewOnScrollListener(this.listView);

    this.moreButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        // In top level handleBack opens the new-list dialog; otherwise the button switches edit
        // mode on or off.
        if (FragTabMyLocalFolder.this.topLevel)
          FragTabMyLocalFolder.this.handleBack();
        else
          FragTabMyLocalFolder.this.toggleEditMode();
      }
    });
    this.backButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        // Outside top level handleBack either opens the new-list dialog (edit mode) or notifies
        // the music bars and leaves.
        if (FragTabMyLocalFolder.this.topLevel)
          FragTabMyLocalFolder.this.getActivity().getSupportFragmentManager().popBackStack();
        else
          FragTabMyLocalFolder.this.handleBack();
      }
    });
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's playlist name comes from whichever adapter is current: title in browse mode,
        // name in edit mode.
        ListAdapter adapter = FragTabMyLocalFolder.this.listView.getAdapter();
        String name = null;
        if ((adapter instanceof MenuMusicAdapter2)) {
          name = ((MenuMusicAdapter2)adapter).getItems().get(position).title;
        }
        else if ((adapter instanceof MenuEditAdapter)) {
          name = ((MenuEditAdapter)adapter).getItems().get(position).name;
        }

        // Add mode is checked before edit mode. A duplicate gets a toast, and the page is closed
        // in both cases, but only a successful add notifies the music bars.
        if (FragTabMyLocalFolder.this.addMode)
        {
          if (FragTabMyLocalFolder.this.pendingAlbum == null)
            return;
          boolean existed = FragTabMyLocalFolder.this.songManager.containsAlbum(FragTabMyLocalFolder.this.pendingAlbum, name);
          if (!existed)
          {
            FragTabMyLocalFolder.this.songManager.addAlbum(FragTabMyLocalFolder.this.pendingAlbum, name);
            WAApplication.instance.showToast(FragTabMyLocalFolder.this.getActivity(), true, SkinHelper.lookupString("mymusic_Added_successfully"));
            MenuSlideManager.getInstance().notifyLocMusicBars();
            FragTabMyLocalFolder.this.getActivity().getSupportFragmentManager().popBackStack();

          }
          else
          {
            WAApplication.instance.showToast(FragTabMyLocalFolder.this.getActivity(), true, SkinHelper.lookupString("content_This_song_already_exists"));
            FragTabMyLocalFolder.this.getActivity().getSupportFragmentManager().popBackStack();
          }

        }
        else if (!FragTabMyLocalFolder.this.editMode)
        {
          // In edit mode a tap reaches no branch here; the edit adapter's own actions handle
          // delete and rename.
          if ((name == null) || (name == null)) {
            return;
          }

          FragTabMusicFolderList frag = new FragTabMusicFolderList();
          if ((frag == null) || (FragTabMyLocalFolder.this.getActivity() == null)) {
            return;
          }

          // The playlist name serves as queue name, detail title and folder name of the opened
          // list.
          frag.setQueueName(name);
          frag.setDetailTitle(name);
          frag.setFolderName(name);

          FragmentNavigator.showFragment(FragTabMyLocalFolder.this.getActivity(), R.id.vfrag, frag, true);
        }
      }
    });
  }

  /**
   * Turning edit mode on shows the editing adapter, turns the back button into an add icon and
   * relabels the more button "Done". Turning it off rebuilds the browsing adapter and restores the
   * back icon. The flag flips after the views change.
   */
  private void toggleEditMode()
  {
    if (this.editMode) {
      showPlaylistAdapter();

      this.backButton.setBackgroundResource(0);
      this.moreButton.setText(SkinHelper.lookupString("mymusic_Edit"));
      Drawable d = this.resources.getDrawable(R.drawable.select_icon_menu_back);
      d = SkinHelper.mutateDrawable(d);
      d = SkinHelper.tintDrawableWithList(d, SkinHelper.createPressedColorList(ThemeColors.firstItemBack, ThemeColors.lastItemBack));
      // The tint helpers may return null, in which case the button keeps its current background.
      if (d != null)
        this.backButton.setBackground(d);
    }
    else {
      showSongAdapter();
      Drawable d = this.resources.getDrawable(R.drawable.select_icon_mymusic_edit_add);
      d = SkinHelper.mutateDrawable(d);
      d = SkinHelper.tintDrawableWithList(d, SkinHelper.createPressedColorList(ThemeColors.firstItemBack, ThemeColors.lastItemBack));
      if (d != null)
        this.backButton.setBackground(d);
      this.moreButton.setText(SkinHelper.lookupString("mymusic_Done"));
    }

    this.editMode = (!this.editMode ? true : false);
  }

  private void handleBack()
  {
    // The dialog creates a new playlist in top level or in edit mode; otherwise the page notifies
    // the music bars and pops.
    if ((this.topLevel) || (this.editMode))
    {
      this.inputDialog.setCancelButton(SkinHelper.lookupString("mymusic_Cancel"), this.resources.getColor(R.color.color_44a1dc));

      this.inputDialog.setConfirmButton(SkinHelper.lookupString("mymusic_Confirm"), this.resources.getColor(R.color.color_44a1dc));

      this.inputDialog.setHeaderText(SkinHelper.lookupString("mymusic_New_List"));
      this.inputDialog.setTipVisible(false);
      // The dialog instance is shared with rename, so the listener, texts and input are reset on
      // every show.
      this.inputDialog.setInputText("");

      this.inputDialog.setOnInputListener(new InputDialog2.CreatePlaylistListener()
      {
        public void onCancel()
        {
        }

        public void onConfirm(String name) {
          if (StringUtils.isBlank(name)) {
            WAApplication.instance.showToast(FragTabMyLocalFolder.this.getActivity(), true, SkinHelper.lookupString("mymusic_The_name_of_new_list_is_empty_"));
            return;
          }

          // An existing name leaves the dialog open with a toast. Otherwise the folder is stored,
          // appended with a count of 0, the current adapter refreshed, and the dialog dismissed.
          // The cast follows topLevel because edit mode is only entered outside top level.
          if ((name.length() <= 0) || (FragTabMyLocalFolder.this.playlistManager.folderExists(name))) {
            WAApplication.instance.showToast(FragTabMyLocalFolder.this.getActivity(), true, SkinHelper.lookupString("mymusic_List_name_already_exists"));
          }
          else {
            FragTabMyLocalFolder.this.playlistManager.insertFolder(name);
            FragTabMyLocalFolder.this.playlists.add(new MusicFolderItem(name, 0));
            if (FragTabMyLocalFolder.this.topLevel)
              ((MenuMusicAdapter2)FragTabMyLocalFolder.this.listView.getAdapter()).notifyDataSetChanged();
            else {
              ((MenuEditAdapter)FragTabMyLocalFolder.this.listView.getAdapter()).notifyDataSetChanged();
            }
            FragTabMyLocalFolder.this.inputDialog.dismiss();
            FragTabMyLocalFolder.this.setEmptyVisible(FragTabMyLocalFolder.this.playlists.size() <= 0);
          }
          // Top level rebuilds from the DAO after any non-blank confirm, including one rejected as
          // a duplicate.
          if (FragTabMyLocalFolder.this.topLevel)
            FragTabMyLocalFolder.this.showPlaylistAdapter();
        }
      });
      this.inputDialog.show();
    } else {
      MenuSlideManager.getInstance().notifyLocMusicBars();
      getActivity().getSupportFragmentManager().popBackStack();
    }
  }

  public void initUtils()
  {
    updateEmptyState();
  }

  private void updateHeaderButtons() {
    // Only top level changes the header, showing the more button as an icon with no text.
    if (this.topLevel) {
      this.emptyText.setText(SkinHelper.lookupString("content_No_Playlist"));

      Drawable d = this.resources.getDrawable(R.drawable.select_icon_mymusic_edit_add);
      d = SkinHelper.mutateDrawable(d);
      d = SkinHelper.tintDrawableWithList(d, SkinHelper.createPressedColorList(ThemeColors.firstItemBack, ThemeColors.lastItemBack));
      if (d != null)
        this.moreButton.setBackground(d);
      this.moreButton.setText("");
      this.moreButton.setVisibility(View.VISIBLE);
      this.backButton.setVisibility(View.VISIBLE);
    }
  }

  private void updateEmptyState()
  {
    if (this.emptyDrawable != null) {
      int color2 = ThemeColors.lastItemBack;
      Drawable d = SkinHelper.tintDrawable(WAApplication.instance, this.emptyDrawable, color2);

      if ((d != null) && (this.emptyImage != null))
        this.emptyImage.setImageDrawable(d);

    }

    // The empty layout is made transparent so the page background shows through it.
    this.rootView.findViewById(R.id.emtpy_layout).setBackgroundColor(this.resources.getColor(R.color.transparent));

    this.playlistLabel.setTextColor(ThemeColors.textColor);
  }

  private MenuMusicAdapter2 buildPlaylistAdapter()
  {
    // The field is reset only in top level; the local list below shadows it and is the one handed
    // to the adapter.
    if (this.topLevel) {
      this.playlists = new ArrayList();
    }

    List menuItems = new ArrayList();
    List playlists = this.playlistManager.queryFolderNames();
    for (int i = 0; i < playlists.size(); i++)
    {
      MenuMusicItem item = new MenuMusicItem((String)playlists.get(i), R.drawable.icon_mymusic_define_song);
      // Each row's count is the number of songs stored under that playlist name.
      item.setCount(this.songManager.getAlbumCount((String)playlists.get(i)));
      menuItems.add(item);
    }

    // Shows the empty layout when the DAO returns no names.
    setEmptyVisible(menuItems.size() <= 0);
    return new MenuMusicAdapter2(getActivity(), menuItems);
  }

  private MenuEditAdapter buildSongAdapter()
  {
    // The field is rebuilt from the DAO and passed to the adapter, so handleBack's additions go
    // into the list the adapter was given.
    this.playlists = new ArrayList();

    for (String folderName : this.playlistManager.queryFolderNames()) {
      this.playlists.add(new MusicFolderItem(folderName, this.songManager.getAlbumCount(folderName)));
    }
    final MenuEditAdapter adapter = new MenuEditAdapter(getActivity(), this.playlists, this.listView);
    adapter.setListener(new MenuEditAdapter.EditActionListener()
    {
      public void onDelete(int position, List<MusicFolderItem> list) {
        MusicFolderItem item = list.get(position);
        // The row is removed first, then the folder's songs and the folder itself are deleted from
        // storage. The empty layout appears once the last row is removed.
        list.remove(position);
        adapter.notifyDataSetChanged();
        FragTabMyLocalFolder.this.playlistManager.deleteAlbumsInFolder(item.name);
        FragTabMyLocalFolder.this.playlistManager.deleteFolder(item.name);
        FragTabMyLocalFolder.this.setEmptyVisible(list.size() <= 0);
      }

      public void onEdit(int position, List<MusicFolderItem> list) {
        final MusicFolderItem item = list.get(position);
        // The old name is captured before the dialog opens because the confirm step needs it to
        // rename in both stores.
        final String prevName = list.get(position).name;

        FragTabMyLocalFolder.this.inputDialog.setCancelButton(SkinHelper.lookupString("mymusic_Cancel"), FragTabMyLocalFolder.this.resources.getColor(R.color.color_44a1dc));

        FragTabMyLocalFolder.this.inputDialog.setConfirmButton(SkinHelper.lookupString("mymusic_Confirm"), FragTabMyLocalFolder.this.resources.getColor(R.color.color_44a1dc));

        FragTabMyLocalFolder.this.inputDialog.setHeaderText(SkinHelper.lookupString("mymusic_Change_list_name"));
        FragTabMyLocalFolder.this.inputDialog.setTipVisible(false);
        FragTabMyLocalFolder.this.inputDialog.setInputText("");

        if (prevName.length() > 0)
          FragTabMyLocalFolder.this.inputDialog.setInputText(prevName);
        else
          FragTabMyLocalFolder.this.inputDialog.setInputHint("");
        FragTabMyLocalFolder.this.inputDialog.setOnInputListener(new InputDialog2.CreatePlaylistListener()
        {
          public void onCancel()
          {
          }

          public void onConfirm(String name)
          {
            if (StringUtils.isBlank(name)) {
              WAApplication.instance.showToast(FragTabMyLocalFolder.this.getActivity(), true, SkinHelper.lookupString("mymusic_The_name_of_new_list_is_empty_"));
              return;
            }

            // Renaming to the unchanged name counts as existing, because folderExists finds the
            // current folder, so the toast is shown and nothing changes.
            if ((name.length() <= 0) || (FragTabMyLocalFolder.this.playlistManager.folderExists(name))) {
              WAApplication.instance.showToast(FragTabMyLocalFolder.this.getActivity(), true, SkinHelper.lookupString("mymusic_List_name_already_exists"));
            }
            else {
              // Both stores are renamed, then the row's item is updated in place and the adapter
              // refreshed.
              FragTabMyLocalFolder.this.playlistManager.replaceFolder(prevName, name);
              FragTabMyLocalFolder.this.songManager.renameFolder(prevName, name);

              item.name = name;
              adapter.notifyDataSetChanged();
              FragTabMyLocalFolder.this.setEmptyVisible(list.size() <= 0);
            }
          }
        });
        FragTabMyLocalFolder.this.inputDialog.show();
      }
    });
    return adapter;
  }

  public void setEmptyVisible(boolean isEmpty)
  {
    // GONE, not INVISIBLE, so a hidden empty layout takes no space.
    if (isEmpty)
      this.emptyLayout.setVisibility(View.VISIBLE);
    else
      this.emptyLayout.setVisibility(View.GONE);
  }

  public void update(Observable observable, Object data)
  {
    super.update(observable, data);

    // A TYPE_LOC_MUSIC_BARS message rebuilds the browsing adapter from the DAO on the handler's
    // thread. A skin message calls updateThemeWisound, whose body is empty.
    if ((data instanceof MessageMenuObject)) {
      MessageMenuObject object = (MessageMenuObject)data;
      if ((data instanceof MessageMenuObject)) {
        if (((MessageMenuObject)data).getType() == MessageMenuType.TYPE_LOC_MUSIC_BARS)
        {
          if (this.handler != null) {
            this.handler.post(new Runnable()
            {
              public void run() {
                FragTabMyLocalFolder.this.showPlaylistAdapter();
              }
            });
          }
        }
      }
    }
    else if ((data instanceof SkinInstaller.SkinMessage))
      updateThemeWisound();
  }

  public void updateThemeWisound()
  {
  }

  private void showPlaylistAdapter()
  {
    this.listView.setAdapter(buildPlaylistAdapter());
  }

  private void showSongAdapter() {
    this.listView.setAdapter(buildSongAdapter());
  }

  /**
   * Read only in add mode, when a playlist row is tapped.
   */
  public void setPendingAlbum(AlbumInfo pendingAlbum)
  {
    this.pendingAlbum = pendingAlbum;
  }
}
