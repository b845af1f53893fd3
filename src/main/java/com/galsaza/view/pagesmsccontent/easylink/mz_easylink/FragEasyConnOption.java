/*
 * Shows the choice between stereo pairing and skipping, using two in-page buttons instead of the
 * shared nav buttons. initView fills the labels and the button text from skin strings. It hides
 * the next button and the title and makes the prev button invisible. bindListeners runs after
 * initView because it uses the button fields that initView fills. The skip button moves the flow
 * to FragEasyConnComplete through the host LinkDeviceAddActivity, so the host must be of that
 * type.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyConnOption extends FragEasyLinkBackBase {

	/**
	 * Inflated only once. Later onCreateView calls rerun initView and bindListeners on the same
	 * views, which replaces the earlier click listeners.
	 */
	View rootView;
	TextView headlineView;
	TextView bodyView;
	private Button stereoButton;
	private Button skipButton;
	private ImageView speakerIcon;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_conn_option, null);
		}
		initView();
		bindListeners();
		initData();
		setupStepButtons(rootView);
		return rootView;
	}

	public void initView() {
		headlineView = (TextView)rootView.findViewById(R.id.vtxt_label);
		if (headlineView != null) {
			headlineView.setText(SkinHelper.lookupString("STEREO CONNECTION OPTION"));
		}
		bodyView = (TextView)rootView.findViewById(R.id.vtxt_labe2);
		if (bodyView != null) {
			bodyView.setText(SkinHelper.lookupString("Would you like to pair your second speaker to your first to enjoy stereo sound?" +
					"(Note:when speakers are paired in stereo mode, they cannot be controlled individually, they will act as one pair)"));
		}

		// Neither button is checked for null, so the layout must contain btn_conn_mode and
		// btn_skip, or setText and setOnClickListener throw.
		stereoButton = (Button)rootView.findViewById(R.id.btn_conn_mode);
		skipButton = (Button)rootView.findViewById(R.id.btn_skip);
		speakerIcon = (ImageView)rootView.findViewById(R.id.iv_speaker_icon);

		stereoButton.setText(SkinHelper.lookupString("YES, CONNECT ME TO STEREO MODE"));
		skipButton.setText(SkinHelper.lookupString("SKIP"));

		setPrevButtonText(rootView, SkinHelper.lookupString("adddevice_BACK").toUpperCase());
		setPrevButtonVisible(rootView, false);
		setTitleShown(rootView, false);
		// With both nav buttons hidden, the user moves on only through the in-page buttons. The
		// hidden buttons still get listeners from setupStepButtons.
		setNextButtonVisible(rootView, false);
	}

	public void bindListeners() {
		stereoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new completion fragment, and the host replaces this step with
				// it, passing true as the second argument.
				FragEasyConnComplete fragment = new FragEasyConnComplete();
				((LinkDeviceAddActivity)getActivity()).replaceFragment(fragment, true);
			}
		});
	}

	public void initData() {
		refreshState();
	}

	@Override
	public void onPrevClicked() {
		// Popping the back stack returns to the step that added this one. If the fragment is
		// detached, nothing happens.
		if (getActivity() != null) {
			getActivity().getSupportFragmentManager().popBackStack();
		}
	}

	@Override
	public void onNextClicked() {
		// This calls the base goNext, which is empty, so the next button does nothing here.
		super.onNextClicked();
	}

	private void refreshState() {
	}
}
