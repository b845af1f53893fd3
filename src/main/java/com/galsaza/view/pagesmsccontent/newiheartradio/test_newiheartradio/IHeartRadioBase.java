/*
 * Base fragment for the radio station pages: it loads artwork, sets up pull-to-refresh views and
 * loading or empty states, and handles the song-options menu for favorites and presets. Favorite
 * changes run as chained async callbacks, which hide the loading indicator, show a toast, close
 * the options dialog and then call the onFavoriteAdded or onFavoriteRemoved hook for subclasses.
 * UI work from observer messages and delayed loading dismissals goes through one Handler, which is
 * cleared in onDestroyView. onResume reapplies pull-to-refresh settings and the page background
 * each time the page becomes visible, so subclasses should assign gridView, listView or scrollView
 * before then.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.iheartradio.NIHeartRadioManager;
import com.galsaza.action.iheart.IHeartRadioApi;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumInfoMessage;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.banner.AlbumImageBinder;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import config.AppConfig;
import config.ThemeColors;
import config.colors.ColorConfig;

import java.util.List;
import java.util.Observable;

public class IHeartRadioBase extends FragTabBackBase {
	/**
	 * Starts as an empty instance rather than null, so subclasses can read it before setItemInfo
	 * is called.
	 */
	public IHeartItemInfo itemInfo = new IHeartItemInfo();
	/**
	 * A Handler created with no arguments is bound to the looper of the thread that builds the
	 * fragment, and every posted UI update in this class runs there.
	 */
	protected Handler handler = new Handler();
	ConfirmDialog dialog = null;
	protected PTRGridView gridView;
	protected PTRListView listView;
	protected PTRScrollView scrollView;
	protected Resources resources;

	
	
	/**
	 * Nothing is loaded once the fragment is detached, because the loader needs the activity as
	 * its context.
	 */
	protected void loadImage(final ImageView iv,String url){
		if(getActivity()!=null){
			// The default config is copied and changed to decode a bitmap, cache everything on
			// disk, and use the default image both as placeholder and on error.
			final ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setAsBitmap(true)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL).setPlaceHolderResId(R.drawable.global_images_default).setErrorResId(R.drawable.global_images_default).build();
			GlideMgtUtil.loadBitmap(getActivity(), url, config, new BitmapLoadingListener() {
	            @Override
	            public void onSuccess(Bitmap resource) {
	            	// On success the bitmap is stretched to the view's bounds (FIT_XY); failures
	            	// are left to the error image set in the config.
	            	AlbumImageBinder.setBanner(iv, resource, ImageView.ScaleType.FIT_XY);
	            }

	            @Override
	            public void onError() {
	            }
	        });
		}
		
	}
	
	public void setItemInfo(IHeartItemInfo itemInfo) {
		this.itemInfo = itemInfo;
	}
	
    /**
     * Each view that a subclass assigned is set to refresh from both ends; views still null are
     * skipped.
     */
    private void configurePullToRefresh() {
        if (gridView != null) {
        	gridView.setMode(PullToRefreshBase.Mode.BOTH);
        	gridView.setJustScrolling(true);
        }
        if (listView != null) {
        	listView.setMode(PullToRefreshBase.Mode.BOTH);
        	listView.setJustScrolling(true);
        	// Only the list view's bottom (pull-up) loading layout gets the 40% white text at size
        	// 14.
        	listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
        	listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }
        if (scrollView != null) {
        	scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        	scrollView.setJustScrolling(true);
        }
    }
    
    /**
     * With needDismiss the indicator shows loadedText and hides itself dismissDelay ms later; for
     * example showLoading(text, true, 2000) hides it two seconds after showing. With needDismiss
     * false it only hides the indicator, and the other arguments are ignored.
     */
    protected void showLoading(final String loadedText, final boolean needDismiss, final long dismissDelay) {
        if (needDismiss) {
        	WAApplication.instance.showLoading(getActivity(), true, loadedText);
        	handler.postDelayed(new Runnable() {
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, dismissDelay);
        } else {
        	WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }
    
    /**
     * A blank or null txt leaves the empty-state text as it was and only toggles visibility;
     * nothing happens if the view has no emtpy_layout.
     */
    protected void showEmptyView3(View v, boolean show, String txt) {
		RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.emtpy_layout);
		if (rl != null) {
			rl.setVisibility(show ? View.VISIBLE : View.GONE);
			TextView tv = (TextView) v.findViewById(R.id.emtpy_textview);
			tv.setTextColor(ThemeColors.textColor);
			if (tv != null) {
				if (!StringUtils.isBlank(txt)) {
					tv.setText(txt);
				}
			}
		}
	}
    
    
	/**
	 * Created on first use in StationInfoCallback and then reused for later add requests.
	 */
	protected AddFavoriteCallback addFavoriteCallback = null;

	/**
	 * Both outcomes clear the loading indicator and close the options dialog, so the user is not
	 * left with a spinner or a stale menu.
	 */
	class AddFavoriteCallback extends EmptyResultCallback {
		@Override
		public void onSuccess(Object result) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Station_added_to_your_Favorite_Stations"));
			if(dlgSongOptions!=null && dlgSongOptions.isShowing()) {
				dlgSongOptions.dismiss();
			}
			// Requests the favorites list for selectedUUID again with no callback, so this class
			// does not handle the result here.
			IHeartRadioApi.getFavoriteStations(selectedUUID, 999, 0, false, null);
			onFavoriteAdded();
		}

		@Override
		public void onFailure(Exception e) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Added_fail"));
			if(dlgSongOptions!=null && dlgSongOptions.isShowing()) {
				dlgSongOptions.dismiss();
			}
		}
	}

	StationInfoCallback stationInfoCallback = null;

	/**
	 * First step of adding a favorite: the HTTP response body is taken as a station id and passed
	 * on to getStation, whose result is handled by AddFavoriteCallback.
	 */
	class StationInfoCallback extends EmptyResultCallback {
		@Override
		public void onSuccess(Object result) {
			if (result == null) {
				onFailure(new Exception("error"));
				return;
			}
			HttpResponse response = (HttpResponse) result;
			if (response == null) {
				onFailure(new Exception("error"));
				return;
			}

			String stationId = response.body;
			// When the body is null or empty, no further request is made and neither callback path
			// runs, so no toast appears and the loading state is not cleared here.
			if (!(stationId == null || stationId.length() == 0)) {
				if(addFavoriteCallback==null) {
					addFavoriteCallback = new AddFavoriteCallback();
				}
				IHeartRadioApi.getStation("CR", stationId, addFavoriteCallback);
			}
		}

		@Override
		public void onFailure(Exception e) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Added_fail"));
		}
	}

	RemoveFavoriteCallback removeFavoriteCallback = null;

	class RemoveFavoriteCallback extends EmptyResultCallback {
		@Override
		public void onSuccess(Object result) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Station_deleted_from_your_Favorite_Stations"));
			if(dlgSongOptions!=null && dlgSongOptions.isShowing()) {
				dlgSongOptions.dismiss();
			}
			// Requests the favorites list again with no callback, the same as after an add.
			IHeartRadioApi.getFavoriteStations(selectedUUID, 999, 0, false, null);
			onFavoriteRemoved();
		}

		@Override
		public void onFailure(Exception e) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			WAApplication.instance.showToast(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Delete_fail"));
			if(dlgSongOptions!=null && dlgSongOptions.isShowing()) {
				dlgSongOptions.dismiss();
			}
		}
	}

	
    @Override
	protected void showDlg(View vPos) {
    	// Sets the entry at index 2 of moptionList visible unless presets are turned off in
    	// AppConfig; this has to run before super.showDlg builds the menu.
    	setOptionsVisible(!AppConfig.presetDisabled, 2);

    	if (dlgSongOptions != null) {
    		dlgSongOptions.setCancelText(SkinHelper.lookupString("iheartradio_Cancel"));
    	}
    	
		super.showDlg(vPos);
	}
    
    /**
     * Requires the host activity to be a MusicContentPagersActivity because of the cast. With
     * timed true, the loading indicator hides itself after 3000 ms.
     */
    protected void showLoadingTimed(boolean timed) {
    	MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
		activity.showCtMenu(true);

    	if (timed) {
    		WAApplication.instance.showLoading(getActivity(), true, SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Loading____"));
    		handler.postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				WAApplication.instance.showLoading(getActivity(), false, null);
    			}
    		}, 3000);
    	}
    }

    
    protected void showExplicitContentDialog() {
		String sTitle = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Explicit_Content_Restricted");
		String msg = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_");
		String btnCancel = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Cancel");
		String btnConfirm = SkinHelper.getLocalizedString(WAApplication.instance, 0, "iheartradio_Options");

		// Any dialog still showing is closed first, so at most one confirm dialog stays on screen.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}

		dialog = new ConfirmDialog(getActivity(),
				R.style.CustomDialog);
		// show() comes before the setters, so the text and listener are applied to a dialog that
		// is already visible.
		dialog.show();
		dialog.setTitleText(sTitle);
		dialog.setMessage(msg);
		dialog.setNegativeText(btnCancel);
		dialog.setPositiveText(btnConfirm);
		dialog.setCancelVisible(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
			@Override
			public void clickOption() {
				// The positive button opens the explicit-content settings in the vfrag container
				// and puts it on the back stack, so Back returns here.
				NFragExplicitContent frag = new NFragExplicitContent();
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
				dialog.dismiss();
			}

			@Override
			public void clickCancel() {
				dialog.dismiss();
			}
		});
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void initPageView(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (resources == null) {
            resources = WAApplication.instance.getResources();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one, so the background follows changes made
        // while the page was hidden.
        configurePullToRefresh();
        updateBackground();
    }

    /**
     * Subclasses can override this and getBackgroundColor to change how updateBackground picks the
     * background.
     */
    protected boolean useBlurBackground() {
    	return ColorConfig.debugFlag;
    }
    protected int getBackgroundColor() {
        return ThemeColors.backgroundColor;
    }
    /**
     * Uses the drawable shared from BasePlayView when one exists and blur is enabled; otherwise it
     * falls back to the flat theme color. Does nothing before cview is set.
     */
    protected void updateBackground() {
    	if (cview != null) {
            BitmapDrawable drawable = BasePlayView.lastDrawable;
            if(drawable == null || !useBlurBackground()) {
                cview.setBackgroundColor(getBackgroundColor());
            } else {
                cview.setBackground(drawable);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending posts, such as delayed loading dismissals and observer updates, so they
        // do not run against a view that no longer exists.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed here so their windows are not left attached after the fragment is
        // destroyed.
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) { dlgSongOptions.dismiss(); }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

	/**
	 * Static helper that swaps frag into contentViewId with the left slide-in and slide-out
	 * animations. A null activity makes it do nothing.
	 */
	public static void replaceFragment(FragmentActivity activity, int contentViewId, Fragment frag, boolean processBackStack) {

		if (activity != null) {
			FragmentManager fm = activity.getSupportFragmentManager();
			if (fm != null) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
				if (ft != null) {
					ft.replace(contentViewId, frag);
					if (processBackStack) {
						ft.addToBackStack(null);
					}

					// commitAllowingStateLoss does not throw when the activity has already saved
					// its state, but in that case the change can be lost if the activity is
					// restored.
					ft.commitAllowingStateLoss();
				}
			}
		}
	}

	/**
	 * A nextAnim of 0 means no custom animation, so the superclass decides. Only an entering
	 * frag_left_in animation gets a listener, so onEnterAnimationEnd fires only after this class's
	 * own slide-in.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = null;
		if (nextAnim == 0) {
			anim = super.onCreateAnimation(transit, enter, nextAnim);
		} else {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

			if (enter && anim != null) {
				if (nextAnim == R.anim.frag_left_in) {
					anim.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							onEnterAnimationEnd();
						}
					});
				}
			}
		}

		return anim;
	}

	/**
	 * Hook for subclasses to start work only once the slide-in has finished.
	 */
	protected void onEnterAnimationEnd() {
	}
	
	@Override
	protected int getSongOptionType() {
		return 4;
	}
	
	@Override
	protected void songOptionClicked(int optionType) {
		super.songOptionClicked(optionType);

		if (optionType == 0) {
			optionUnfavorite();
		} else if (optionType == 1) {
			optionFavorite();
		} else if (optionType == 2) {
			optionPreset();
		}
	}
	
	@Override
	public void optionPreset() {
		if (hasMoreDialog()) {
			// The album comes from the options dialog at its selected index, so this only means
			// something while that dialog holds the item the user picked.
			AlbumInfo o = dlgSongOptions.albums.get(dlgSongOptions.selectedIndex);
			if (o != null && o instanceof IHeartRadioAlbumInfo) {
				IHeartRadioAlbumInfo album = (IHeartRadioAlbumInfo) o;
				// The preset uses the album's preset URL, preset name and artwork with all paging
				// fields at zero and no URL or metadata; the login name comes from the current
				// user.
				PresetModeItem item = new PresetModeItem();
				item.activity = getActivity();
				item.parent = cview;
				item.search_id = 0;
				item.searchUrl = album.presetSearchUrl;
				item.title = album.presetName;
				item.search_page = 0;
				item.page_count = 0;
				item.strImgUrl = album.albumArtURI;
				item.albumlist = null;
				item.queueName = album.presetName;
				item.sourceType = "iHeartRadio";
				item.Url = null;
				item.Metadata = null;
				item.isRadio = false;
				item.loginUserName = NIHeartRadioManager.getInstance().getCurrentUserInfo().name;
				new PubPresetFuc().doPresetRadios(item);
			}
		}
	}
	
	protected void onFavoriteAdded() {}
	protected void onFavoriteRemoved() {}

	/**
	 * Each index in optionsToShow is looked up in moptionList and null entries are skipped.
	 * Nothing changes when there is no options dialog.
	 */
	protected void setOptionsVisible(boolean bVisible, int ...optionsToShow) {
		if (hasMoreDialog() && optionsToShow != null) {
			for (int i = 0; i < optionsToShow.length; i++) {
				int optionIndex = optionsToShow[i];
				if (moptionList.get(optionIndex) != null) {
					moptionList.get(optionIndex).bVisible = bVisible;
				}
			}
		}
	}

	/**
	 * Searches the cached favorites for selectedUUID and returns the id of the first entry whose
	 * type contains "ARTIST" in any case and whose name equals artistName exactly, or null
	 * otherwise. For example, type "artist" and a matching name returns that item's id.
	 */
	protected String findArtistStationId(String artistName) {
		String artistStationId = null;

		List<FavoriteItem> favorites = IHeartRadioApi.getCachedFavoriteStations(selectedUUID);
		if (favorites == null || favorites.size() == 0) {
			return artistStationId;
		}

		for (int i = 0; i < favorites.size(); i++) {
			FavoriteItem item = favorites.get(i);
			if (item.type.toUpperCase().contains("ARTIST") && item.name.equals(artistName)) {
				artistStationId = item.id;
				return artistStationId;
			}
		}

		return artistStationId;
	}
	
    /**
     * Both cases post to the handler so the UI work runs on the handler's thread whichever thread
     * sent the notification.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageItem) {
            MessageItem item = (MessageItem) data;
            // A logout message closes any open dialog, since its actions would act for a user who
            // is no longer logged in.
            if (item.getType() == MessageType.Type_iHeartRadio_Login_Status && !item.getMessage().loggedIn) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogs();
                    }
                });
            }
        } else if (data instanceof AlbumInfoMessage && ((AlbumInfoMessage)data).getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateBackground();
                }
            });
        }
    }

    protected void dismissDialogs() {
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) { dlgSongOptions.dismiss(); }
        if (dialog != null && dialog.isShowing()) { dialog.dismiss(); }
    }

	/**
	 * Returns false when no device is selected. Returns true only when the device's current track
	 * source counts as this station source and its album info is an IHeartRadioAlbumInfo whose
	 * StationID equals stationId.
	 */
	protected boolean isCurrentStation(String stationId) {
		boolean isCurrentStation = false;
		final DeviceItem playingDevice = WAApplication.instance.selectedDevice;	
		if (playingDevice == null) {return isCurrentStation;}
		
		DeviceInfoExt devExt = playingDevice.devInfoExt;
		if(org.teleal.cling.support.playqueue.callback.source.PlayQueueSourceUtil.isIHeartRadio(devExt.getDlnaTrackSource())) {
			IHeartRadioAlbumInfo albumInfo = null;
			if (devExt.albumInfo instanceof IHeartRadioAlbumInfo) {
				albumInfo = (IHeartRadioAlbumInfo) devExt.albumInfo;
			}
			if (albumInfo != null && albumInfo.StationID.equals(stationId)) {
				isCurrentStation = true;
				return isCurrentStation;
			}
		}
		return isCurrentStation;
	}
}
