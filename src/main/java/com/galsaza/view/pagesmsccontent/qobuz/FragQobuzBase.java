/*
 * Base fragment for the music-service pages, built on FragTabBackBase. It supplies placeholder
 * images, a static replaceFragment that swaps fragments with slide animations, pull modes for a
 * subclass's gridView and listView on each resume, and a hook run when an entering animation ends.
 * addSongNext browses the selected device's current queue and inserts the song chosen in
 * dlgSongOptions as the next to play, reporting through the loading indicator and toasts. It also
 * watches login-status messages and, after a logout, shows a dialog that clears the back stack and
 * opens the login page.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.qobuz.observable.LoginResult;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.observable.ObservableMessage;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.service.control.ServiceCallback;
import com.galsaza.service.DlnaService.QueueCallback;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragQobuzBase extends FragTabBackBase {
	
	protected PTRGridView gridView;
	protected PTRListView listView;
	public SourceItemBase sourceItem = new SourceItemBase();
	/**
	 * Shared by all instances; the next login-status message, whatever its result, clears it
	 * instead of prompting, so setting it skips exactly one prompt.
	 */
	public static boolean skipLogoutPrompt = false;
	private Handler handler = new Handler();
	/**
	 * Subclasses set this false before onResume to keep their own list pull mode.
	 */
	public boolean pullEnabled = true;
	private Resources resources;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		resources = WAApplication.instance.getResources();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected int getImgOnLoading(){
		return R.drawable.global_images;
	}
	
	@Override
	protected int getImgForEmptyUri(){
		return R.drawable.global_images;
	}
	
	@Override
	protected int getImgOnFail(){
		return	R.drawable.global_images;
	}
	
	@Override
	public void initPageView(View cview) {
		super.initPageView(cview);
	}
	
	/**
	 * Replaces the contents of container with fragment; commitAllowingStateLoss lets the commit go
	 * through even after the activity has saved its state, though that change is then not kept in
	 * the saved state. With isAddBackStack true, going back returns to the previous fragment. A
	 * null activity makes the call do nothing.
	 */
	public static void replaceFragment(FragmentActivity activity, int container, Fragment fragment, boolean isAddBackStack) {
		if (activity != null) {
			FragmentManager fragmentManager = activity.getSupportFragmentManager();
			if (fragmentManager != null) {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				// Must come before replace, because custom animations apply only to operations
				// added after them.
				ft.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out);
				if (ft != null) {
					ft.replace(container, fragment);
					if (isAddBackStack) {
						ft.addToBackStack(null);
					}
					ft.commitAllowingStateLoss();
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		applyPullMode();
	}
	
	/**
	 * The grid always gets both pull directions; the list gets them only while pullEnabled is
	 * true.
	 */
	private void applyPullMode(){
		if(gridView != null){
			gridView.setMode(PullToRefreshBase.Mode.BOTH);
			gridView.setJustScrolling(true);
		}
		
		if(listView != null && pullEnabled){
			listView.setMode(PullToRefreshBase.Mode.BOTH);
			listView.setJustScrolling(true);
		}
	}
	
	/**
	 * 添加歌曲至下一首播放
	 */
	public void addSongNext(final SongOptionItem mSong) {
		if (mSong.bEnable == false)
			return;

		// The song comes from the options dialog's album list at its selected index; mSong only
		// decides whether the call proceeds.
		final AlbumInfo aInfo = this.dlgSongOptions.albums.get(this.dlgSongOptions.selectedIndex);
		AlbumInfo ainfoCurrent = null;
		DeviceItem dItem = WAApplication.instance.selectedDevice;
		// 播放模式支持
		if (dItem != null
				&& (dItem.devInfoExt.getDlnaPlayMedium().contains(
						"SONGLIST-NETWORK") || dItem.devInfoExt
						.getDlnaPlayMedium()
						.contains("SONGLIST-LOCAL"))) {
			// 该歌曲正在播放
			ainfoCurrent = WAApplication.instance.selectedDevice.devInfoExt.getAlbumInfo();
			// All of title, album and artist must be equal for the song to count as the one now
			// playing.
			if (ainfoCurrent.title.equals(aInfo.title) && ainfoCurrent.album.equals(aInfo.album) && ainfoCurrent.artist.equals(aInfo.artist)) {
				WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qobuz_The_music_is_playing"));
				return;
			}

			WAApplication.instance.showLoading(getActivity(), true, SkinHelper.lookupString("qobuz_Please_wait"));
			// The browse is asynchronous, and every path through the callbacks below hides the
			// loading indicator shown above.
			PlayQueueHelper.browseCurrentQueue(new QueueCallback() {
				@Override
				public void onSuccess( SourceCurrentQueueItem item) {
					
					// currentQueueList is refilled so it mirrors the queue just browsed.
					if(currentQueueList != null){
						currentQueueList.clear();
					}
					for ( int i = 0; i < item.tracksList.size(); i++) {
						AlbumInfo info = item.tracksList.get(i);
						currentQueueList.add(info);
					}

					if (currentQueueList == null || currentQueueList.size() <= 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								WAApplication.instance.showLoading(getActivity(), false, null);
							}
						});
						return;
					}

					boolean isExist = false;
					// playIndex is 1-based: if the third queue entry matches, the loop stops with
					// playIndex 3. A match needs equal title and album plus either equal artist or
					// equal creator.
					int playIndex = 1;
					for (AlbumInfo info : currentQueueList) {
						if (info.title.equals(aInfo.title)
								&& info.album.equals(aInfo.album)
								&& (info.artist.equals(aInfo.artist) || info.creator.equals(aInfo.creator))) {
							isExist = true;
							break;
						}
						playIndex++;
					}

					if(!isExist){
						// A song not yet in the queue is inserted straight away, with 1 passed as
						// the index argument.
						PlayQueueHelper.playTrackAtCurrentIndex(sourceItem, aInfo,
								1, new ServiceCallback() {
									@Override
									public void onSuccess( Map result) {
										WAApplication.instance
										.showLoading(getActivity(),
												false,null);
										WAApplication.instance
										.showToast(
												getActivity(),
												true,
												SkinHelper.lookupString("qobuz_Next_To_Play") + " " + aInfo.title);
									}

									@Override
									public void onFailure(Throwable error) {
										WAApplication.instance.showLoading(getActivity(), false,null);
										WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qobuz_Added_failed"));
									}
								});
						return;
					}
					else{
						final int index = playIndex;
						// For a song already queued, its one-entry range is fetched first and the
						// insert follows only after that succeeds; a failed fetch is reported as a
						// failed add.
						PlayQueueHelper.fetchQueueRange(index, index, new ServiceCallback() {
							
							@Override
							public void onSuccess( Map result) {
								PlayQueueHelper.playTrackAtCurrentIndex(sourceItem, aInfo,
										1, new ServiceCallback() {
									@Override
									public void onSuccess( Map result) {
										WAApplication.instance
										.showLoading(getActivity(),
												false,null);
										WAApplication.instance
										.showToast(
												getActivity(),
												true,
												SkinHelper.lookupString("qobuz_Next_To_Play") + " " + aInfo.title);
									}

									@Override
									public void onFailure(Throwable error) {
										WAApplication.instance.showLoading(getActivity(), false,null);
										WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qobuz_Added_failed"));
									}
								});
							}
							
							@Override
							public void onFailure(Throwable error) {
								
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										WAApplication.instance.showLoading(getActivity(), false,null);
										WAApplication.instance.showToast(getActivity(), true, SkinHelper.lookupString("qobuz_Added_failed"));
									}
								});
							}
						});
					}
				}

				@Override
				public void onFailure(Throwable error) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							WAApplication.instance.showLoading(getActivity(), false, null);
							WAApplication.instance.showToast(getActivity(), true,  SkinHelper.lookupString("qobuz_Added_failed"));
						}
					});
				}
			});
		} else {
			WAApplication.instance
					.showToast(
							getActivity(),
							true,
							SkinHelper.lookupString("qobuz_Unable_to_complete_this_operation"));
		}
	}
	
	protected void onEnterAnimationEnd() {}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter,int nextAnim) {
		// With no animation resource the superclass decides; otherwise the resource is loaded so
		// an end listener can be attached, and only to entering animations.
		if (nextAnim == 0) {
			return super.onCreateAnimation(transit, enter, nextAnim);
		}
		Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		if (enter && anim != null) {
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Lets subclasses hold work until the entering transition has finished.
					onEnterAnimationEnd();
				}
			});
		}
		return anim;
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof ObservableMessage) {
			ObservableMessage message = (ObservableMessage)data;
			// Only login-status messages are handled here; other messages go only to the
			// superclass.
			if (message.getType() == MessageType.Type_Login_Status) {
				LoginResult result = message.getResult();
				if(skipLogoutPrompt){
					skipLogoutPrompt = false;
				}
				else if(!(result.loggedIn)){
					// Posted through handler so the dialog is shown on that handler's looper
					// thread, not on the thread that delivered the message.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showLogoutDialog();
						}
					});
				}
			}
		}
	}
	
	private void showLogoutDialog(){
		
		// Confirming dismisses the dialog, empties the host's back stack and puts FragQobuzLogin
		// in the container without a back-stack entry, so back cannot return to the logged-out
		// page. The cast expects the host to be a MusicContentPagersActivity.
		QobuzDialogs.show(getActivity(),"",SkinHelper.lookupString("qobuz_Qobuz_account_has_logout"), SkinHelper.lookupString("qobuz_I_got_it"), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QobuzDialogs.dismiss();
				((MusicContentPagersActivity)getActivity()).clearBackStack();
				FragQobuzLogin login = new FragQobuzLogin();
				FragmentNavigator.replaceFragment(getActivity(), R.id.vfrag, login, false);
			}
		});
	}
}
