package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.pure.discovr.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragAddPlaylist;

import java.util.List;

/**
 * Screen for adding a release or some of its tracks to one of the user's playlists. The release
 * comes in as the "TabQobuzMgtActivity_data_item" extra and the tracks as
 * "TabQobuzMgtActivity_tracks"; FragAddPlaylist does the work and finishes the screen.
 */
public class TabQobuzMgtActivity extends FragmentActivity
{
	/**
	 * The list is cast unchecked, so the element type is never verified here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.vfrag);
		setContentView(container);

		// On a restore the fragment manager brings back its own fragment, so no second one is
		// added.
		if (savedInstanceState == null)
		{
			FragAddPlaylist fragment = new FragAddPlaylist();
			// Either extra may be absent. Its setter is then not called, and the fragment gets
			// only the part that was passed.
			QobuzNewReleasesItem release = (QobuzNewReleasesItem) getIntent().getSerializableExtra("TabQobuzMgtActivity_data_item");
			if (release != null)
			{
				fragment.setRelease(release);
			}
			List<QobuzBaseItem> tracks = (List<QobuzBaseItem>) getIntent().getSerializableExtra("TabQobuzMgtActivity_tracks");
			if (tracks != null)
			{
				fragment.setTracks(tracks);
			}
			FragmentNavigator.replaceFragment(this, R.id.vfrag, fragment, false);
		}
	}
}
