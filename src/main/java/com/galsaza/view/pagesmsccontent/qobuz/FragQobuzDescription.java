/*
 * Shows an album's description page: title, artist, hi-res format line, release date and label,
 * genre, and a link to a digital booklet. The caller must set the release through setReleaseItem
 * before the view is created, because initView reads releaseItem fields directly. setAlbumDetail
 * is optional and only controls the booklet link. The view is built once and kept in cview, and
 * bindSlots wires the back and booklet buttons.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailAlbumInfoItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.DateUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import java.util.Observable;

public class FragQobuzDescription extends FragQobuzBase {
	private Resources resources;
	private Handler handler = new Handler();
	private TextView titleText = null;
	private Button backButton = null;
	private Button moreButton;
	private RelativeLayout labelLayout = null;
	private TextView titleLabel = null;
	private TextView artistLabel = null;
	private TextView hiResLabel = null;
	private TextView bitDepthLabel = null;
	private TextView releaseLabel = null;
	private TextView genreLabel = null;
	private TextView bookletButton = null;

	private QobuzNewReleasesItem releaseItem = null;
	private NewReleaseDetailAlbumInfoItem detailItem = null;
	
	public void setAlbumDetail(NewReleaseDetailAlbumInfoItem item){
		detailItem = item;
	}

	public void setReleaseItem(QobuzNewReleasesItem item) {
		releaseItem = item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qobuz_description, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();

		titleText = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		titleLabel = (TextView) cview.findViewById(R.id.vlabel1);
		artistLabel = (TextView) cview.findViewById(R.id.vlabel2);
		hiResLabel = (TextView) cview.findViewById(R.id.vlabel3);
		bitDepthLabel = (TextView) cview.findViewById(R.id.vlabel4);
		releaseLabel = (TextView) cview.findViewById(R.id.vlabel5);
		genreLabel = (TextView) cview.findViewById(R.id.vlabel6);
		bookletButton = (TextView)cview.findViewById(R.id.vlabel7);
		labelLayout = (RelativeLayout) cview.findViewById(R.id.vlabellayout);
		
		hiResLabel.setText(SkinHelper.lookupString("HI-RES"));

		titleText.setText(releaseItem.title.toUpperCase());
		titleText.setEllipsize(TextUtils.TruncateAt.END);
		bookletButton.setText(SkinHelper.lookupString("qobuz_See_digital_booklet"));
		// Without detail data the booklet url counts as blank and the link is hidden; the click
		// handler opens this same url.
		String booklet = detailItem == null ? "" : detailItem.goodies_original_url;
		if(StringUtils.isBlank(booklet)){
			bookletButton.setVisibility(View.GONE);
		}
		else{
			bookletButton.setVisibility(View.VISIBLE);
		}
		titleLabel.setText(releaseItem.title);
		artistLabel.setText(releaseItem.artist_name);
		
		// Example: a depth of 24 and a rate of 96 give "24 bits / 96 kHz - " followed by the
		// skin's stereo string.
		String bite_rate = releaseItem.maximum_bit_depth + " bits / " + releaseItem.maximum_sampling_rate +" kHz" + " - " + SkinHelper.lookupString("qobuz_Stereo");
		bitDepthLabel.setText(bite_rate);
		
		if (releaseItem.hires) {
			labelLayout.setVisibility(View.VISIBLE);
		} else {
			labelLayout.setVisibility(View.GONE);
		}
		// The date is formatted with the app resources, and the label name goes on a second line
		// after "at".
		releaseLabel.setText(SkinHelper.lookupString("qobuz_Released") + " " + DateUtils.formatDate(releaseItem.released_at, resources) + "\n" + "at" + " "
				+ releaseItem.label_name);
		
		// The span runs from the first place the label name appears in the full text to the end of
		// the text.
		int startIndex = releaseLabel.getText().toString()
				.indexOf(releaseItem.label_name);
		SpannableString spStr = new SpannableString(releaseLabel.getText()
				.toString());
		// The span only recolors its text dark gray and removes the underline.
		ClickableSpan clickSpan = new ClickableSpan() {
			
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);

				ds.setColor(resources.getColor(R.color.dark_gray));
				ds.setUnderlineText(false);

			}

			@Override
			public void onClick(View widget) {

			}
		};
		spStr.setSpan(clickSpan, startIndex,
				spStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		releaseLabel.setText(spStr);

		genreLabel.setText(releaseItem.genre_name);

		moreButton.setVisibility(View.INVISIBLE);

		initPageView(cview);
	}

	@Override
	public void bindSlots() {

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation is skipped when the fragment is no longer attached to an activity.
				if (getActivity() != null) {
					FragmentNavigator.goBack(getActivity());
				}
			}
		});
		
		bookletButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The url is opened with ACTION_VIEW so the system picks an app to show it; the
				// button is hidden when the url is blank, which includes the case with no detail
				// data.
				if(detailItem != null){
					 Uri uri = Uri.parse(detailItem.goodies_original_url);  
			         Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			         startActivity(intent);
				}
			}
		});
	}

	@Override
	public void initUtils() {
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
	}
}
