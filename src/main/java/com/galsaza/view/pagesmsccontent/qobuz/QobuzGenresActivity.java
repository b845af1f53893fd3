package com.galsaza.view.pagesmsccontent.qobuz;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.pure.discovr.R;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.genres.FragMainGenres;

/**
 * Screen for choosing the Qobuz genres the lists are filtered by. The genre type comes in as the
 * "QobuzGenresActivity genre type" extra; FragMainGenres does the work and finishes the screen.
 */
public class QobuzGenresActivity extends FragmentActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The container takes the id R.id.vfrag so the fragment can be placed into it by id, the
		// same id the Qobuz pages use.
		FrameLayout container = new FrameLayout(this);
		container.setId(R.id.vfrag);
		setContentView(container);

		// On a restore the fragment manager brings back the fragment it had, so adding a new one
		// here would put a second page on top.
		if (savedInstanceState == null)
		{
			FragMainGenres fragment = new FragMainGenres();
			// A missing extra gives source type 0.
			fragment.setSourceType(getIntent().getIntExtra("QobuzGenresActivity genre type", 0));
			FragmentNavigator.replaceFragment(this, R.id.vfrag, fragment, false);
		}
	}
}
