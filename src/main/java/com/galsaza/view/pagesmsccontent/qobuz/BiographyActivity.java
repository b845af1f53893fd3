/*
 * Shows an artist biography in its own activity: onCreate sets the layout, then runs initViews,
 * bindListeners and initData in that order. initViews reads the ArtistAlbumItem passed as a
 * serializable intent extra under the key "BiographyActivity", sets the upper-cased title, hides
 * the more button and fills the biography text. bindListeners needs the back button that initViews
 * looked up, and makes it finish the activity.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.view.header.HeaderPageView;
import com.galsaza.view.header.PageViewInitializer;

public class BiographyActivity extends Activity implements PageViewInitializer  {
	
	private TextView biographyText = null;
	private Button backButton = null;
	private Button moreButton;
	private TextView titleText = null;
	private Resources resources = null;
	
	/**
	 * initViews replaces this with the intent extra, which is null when the extra is absent.
	 */
	private ArtistAlbumItem artistItem = new ArtistAlbumItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_biography);
		initViews();
		bindListeners();
		initData();
	}
	
	@Override
	public void initPageView(View view) {
		PageViewInitializer header = new HeaderPageView();
		if (header != null) {
			header.initPageView(view);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public  void initViews(){
		resources = WAApplication.instance.getResources();
		
		Intent intent = getIntent();
		artistItem = (ArtistAlbumItem) intent.getSerializableExtra("BiographyActivity");
		
		biographyText  = (TextView)findViewById(R.id.vtxt1);
		
		backButton = (Button)findViewById(R.id.vback);
		moreButton  = (Button)findViewById(R.id.vmore);
		titleText = (TextView)findViewById(R.id.vtitle);
		
		
		initPageView(findViewById(R.id.vcontent));
		
		moreButton.setVisibility(View.INVISIBLE);
		titleText.setText(SkinHelper.lookupString("qobuz_Biography").toUpperCase());
		
		// Missing extra and missing biography_content both fall back to an empty string, so
		// setText never gets null.
		biographyText.setText(artistItem == null ? "" : artistItem.biography_content == null ? "" : artistItem.biography_content);
		
	}
	
	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public void initData() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns false without reaching the superclass, so the default back handling
		// is skipped and the back button wired in bindListeners closes the page.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
