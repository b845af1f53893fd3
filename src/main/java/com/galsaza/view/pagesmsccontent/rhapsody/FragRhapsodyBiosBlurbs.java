/*
 * Shows an artist's picture, name and biography, with links in the biography tinted in the theme
 * accent color and made tappable. setArtistAndBio must run before onActivityCreated, which fills
 * the views; with no artist set the views stay empty. The back button pops the fragment navigator.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.pure.discovr.R;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import config.ThemeColors;

public class FragRhapsodyBiosBlurbs extends FragRhapsodyBase 
{
	private RhapsodyArtist artist;
	
	private String bio;
	
	// artistImage
	private ImageView artistImage;
	
	// artistName
	private TextView artistName;
	
	// artist bio
	private TextView artistBio;
	
	// title view
	private TextView title;
	
	// back button
	private Button backButton;
	
	// more button
	private Button moreButton;
	
	public void setArtistAndBio(RhapsodyArtist artistInfo, String bioStr)
	{
		this.artist = artistInfo;
		this.bio = bioStr;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		if ( cview == null )
		{
			cview = inflater.inflate(R.layout.frag_rhapsody_bioblurbs, null);
			
			initView();
			bindSlots();
			initUtils();
		}
		
		return cview;
	}

	@Override
	public void initView() 
	{
		scrollView = (PTRScrollView) cview.findViewById(R.id.main_view);
		
		title = (TextView) cview.findViewById(R.id.vtitle);
		
		backButton = (Button) cview.findViewById(R.id.vback);
		
		moreButton = (Button) cview.findViewById(R.id.vmore);
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		moreButton.setVisibility(View.INVISIBLE);
		
		initPageView(cview);
		
		artistImage = (ImageView) cview.findViewById(R.id.artist_image);
		
		artistName = (TextView) cview.findViewById(R.id.artist_name);
		
		artistBio = (TextView) cview.findViewById(R.id.artist_bio);
	}

	@Override
	public void bindSlots() 
	{
		backButton.setOnClickListener(backClickListener);
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if ( v == backButton )
			{
				FragmentNavigator.popBack(getActivity());
			}
		}
		
	};
	
	@Override
	public void initUtils() 
	{
		initRefreshModes();
	}
	
	private void initRefreshModes()
	{
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		if ( this.artist != null)
		{
			String artistImageurl = "http://direct.rhapsody.com/imageserver/v2/artists/%s/images/500x500.png?montage=1x1";
			// The artist id is substituted into the image server template to request a 500x500
			// image.
			artistImageurl = String.format(artistImageurl, artist.id);
			
			this.loadImageResource(artistImage, artistImageurl);
			
			artistName.setText(artist.name);
			
			// The title is shown in upper case, while the name view keeps the original casing.
			title.setText(artist.name.toUpperCase());
			
			String colorStr = HtmlTips.toHexColor(ThemeColors.accentColor);
			// Each anchor is wrapped in a font tag with the accent color, so <a href='x'>Y</a>
			// becomes <font color='c'><a href='x'>Y</a> </font>, which adds a space after every
			// link. bio must be non-null whenever artist is set.
			bio = bio.replaceAll("<a", "<font color='"+colorStr+"'><a");
			bio = bio.replaceAll("/a>", "/a> </font>");
			artistBio.setText(Html.fromHtml(bio));
			
			artistBio.setClickable(true);
			// Without LinkMovementMethod, the links produced by Html.fromHtml would render but not
			// respond to taps.
			artistBio.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
