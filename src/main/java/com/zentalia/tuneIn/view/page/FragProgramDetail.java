/*
 * Shows the detail page for one program: header fields, a description that can be expanded, and a
 * list of content sections. A caller sets programId before the page starts, and initListener
 * passes it to ProgramDetailPresenter.loadProgram. The presenter answers through showStations with
 * an Account. showStations fills the header from that account's profile and, when the profile has
 * a session value text, asks the presenter to load it as a content URL, whose result arrives in
 * showPrograms. The program field holds the loaded account for the play, share and content-row
 * handlers, and expanded tracks the description toggle.
 */
package com.zentalia.tuneIn.view.page;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentalia.res.R;
import com.zentalia.tuneIn.BaseFragment;
import com.zentalia.tuneIn.presenter.ProgramDetailPresenter;
import com.zentalia.tuneIn.model.Account;
import com.zentalia.tuneIn.model.Items;
import com.zentalia.tuneIn.utils.FragmentUtils;
import com.zentalia.tuneIn.utils.StringUtils;
import com.zentalia.tuneIn.utils.ToastUtils;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.zentalia.tuneIn.utils.UrlConfig;
import com.zentalia.tuneIn.view.adapter.ProgramDetailAdapter;
import com.zentalia.tuneIn.view.adapter.ProgramDetailChildAdapter;
import com.zentalia.tuneIn.view.page.contract.StationView;

/**
 *  电台音乐详细界面
 */
public class FragProgramDetail extends BaseFragment implements StationView {

    private ImageView backView;
    private ImageView iconView;
    private TextView favoriteView;
    private TextView titleView;
    private ImageView playButton;
    private TextView locationView;
    private LinearLayout shareLayout;

    private TextView descriptionView;
    private RelativeLayout moreLayout;
    private ImageView moreIcon;
    private TextView moreText;
    private LinearLayout propertiesLayout;
    private LinearLayout locationLayout;
    private RelativeLayout noMsgLayout;

    private RecyclerView contentList;
    private ProgramDetailPresenter presenter;
    /**
     * The account last delivered to showStations; the click handlers set up in initData read its
     * profile.
     */
    private Account program;
    /**
     * Starts false, so the first tap on the More row expands the description; toggleDescription
     * flips it on each tap.
     */
    private boolean expanded;
    private ProgramDetailAdapter contentAdapter;
    /**
     * Passed unchanged to loadProgram by initListener, so setProgramId must be called before that
     * hook runs; if it never is, the value is null.
     */
    private String programId;

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_program_details;
    }

    @Override
    protected void initView() {
        backView = (ImageView) rootView.findViewById(R.id.top_back);
        presenter = new ProgramDetailPresenter(getActivity(),this);
        iconView = (ImageView) rootView.findViewById(R.id.program_details_icon);
        favoriteView = (TextView) rootView.findViewById(R.id.program_details_favorite_tv);
        titleView = (TextView) rootView.findViewById(R.id.program_details_title);
        playButton = (ImageView) rootView.findViewById(R.id.program_details_play_btn);
        locationView = (TextView) rootView.findViewById(R.id.program_details_location_tv);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.program_details_share_ll);

        descriptionView = (TextView) rootView.findViewById(R.id.program_details_des_tv);
        noMsgLayout = (RelativeLayout) rootView.findViewById(R.id.program_details_no_msg_rl);
        propertiesLayout = (LinearLayout) rootView.findViewById(R.id.program_details_properties_ll);
        moreLayout = (RelativeLayout) rootView.findViewById(R.id.program_details_more_rl);
        moreIcon = (ImageView)  rootView.findViewById(R.id.program_details_more_iv);
        moreText = (TextView)  rootView.findViewById(R.id.program_details_more_tv);

        locationLayout = (LinearLayout) rootView.findViewById(R.id.program_details_location_ll);

        contentList = (RecyclerView) rootView.findViewById(R.id.program_details_content_rv);
        contentAdapter = new ProgramDetailAdapter(getActivity());
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        contentList.setLayoutManager(manager);
        contentList.setAdapter(contentAdapter);
    }

    @Override
    protected void initData() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtils.popOrFinish(getActivity());
            }
        });
        // program stays null until showStations runs, so a tap before the load finishes does
        // nothing.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program == null || program.getProfile() == null) return;
                // The profile id fills the format slot of UrlConfig.profileMediaUrl, and the
                // profile's avatar goes to playUrl as its second argument.
                String media_url = String.format(UrlConfig.profileMediaUrl, program.getProfile().getId());
                ToastUtils.playUrl(getActivity(),media_url, program.getProfile().getAvatar());
                Log.d("PROGRAM_DETAIL", "media_url=" + media_url);
            }
        });
        // Share reads the credentials but logs none of their values;
        // nothing is sent anywhere.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (program == null || program.getProfile() == null || program.getProfile().getMeta() == null) return;
                Account.Profile.Meta.Credentials credentials = program.getProfile().getMeta().getCredentials();
                Log.d("PROGRAM_DETAIL", "share tapped, credentials present=" + (credentials != null));
            }
        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDescription();
            }
        });

        // The listener goes on contentAdapter.childAdapter, which is read as a field, so it must
        // already exist once ProgramDetailAdapter is constructed in initView.
        contentAdapter.childAdapter.setOnItemClickListener(new ProgramDetailChildAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Items.ProgramDetailSection.ProgramDetailItem item) {
                // A tapped content row opens the play control page with a URL built from the
                // profile id; the tapped item itself is not read, so every row passes the same
                // URL.
                FragTuneInPlayControl playControl = new FragTuneInPlayControl();
                playControl.setPageIndex(pageIndex);
                playControl.setUrl(String.format(UrlConfig.profileMediaUrl, program.getProfile().getId()));
                FragmentUtils.addFragment(getActivity(),pageIndex,playControl,true);
            }
        });
    }

    @Override
    protected void initListener() {
        presenter.loadProgram(programId);
    }

    @Override
    public void showStations(Account account) {
        // Clears the indicator that onRequestStart showed before any header field is filled.
        hideLoading();
        program = account;
        if(program.getProfile() != null){
            // The profile's name value is handed to Glide as the image source, and its email is
            // set as the title text.
            Glide.with(getActivity()).load(program.getProfile().getName()).into(iconView);
            titleView.setText(program.getProfile().getEmail());

            // With no meta or no quota the favorite label is blanked; otherwise
            // TuneInUtils.formatCount turns the quota count into the displayed text.
            if(program.getProfile().getMeta() == null || program.getProfile().getMeta().getQuota() == null){
                favoriteView.setText("");
            } else {
                String favorites = TuneInUtils.formatCount(program.getProfile().getMeta().getQuota().getCount());
                favoriteView.setText(favorites);
            }

            // Without a token value the whole location row is hidden rather than left showing
            // empty text.
            if(program.getProfile().getToken() == null || program.getProfile().getToken().getValue() == null){
                locationLayout.setVisibility(View.GONE);
            } else {
                locationView.setText(program.getProfile().getToken().getValue().getText());
            }

            // An empty locale means there is no description to expand, so the More row is disabled
            // and greyed out: its text is set to color_9E9E9E, and its icon is wrapped and then
            // tinted with that same colour.
            if(StringUtils.isEmpty(program.getProfile().getLocale())){
                moreText.setTextColor(getActivity().getResources().getColor(R.color.color_9E9E9E));
                Drawable drawable = TuneInUtils.wrapDrawable(getActivity().getResources().getDrawable(R.drawable.tunein_details_mores_n));
                Drawable tintDr = TuneInUtils.tintDrawable(drawable,
                        ColorStateList.valueOf(getActivity().getResources().getColor(R.color.color_9E9E9E)));
                moreIcon.setImageDrawable(tintDr);
                moreLayout.setEnabled(false);
            }

            // The locale is set as the description even when empty; whether it shows is decided
            // only by toggleDescription.
            descriptionView.setText(program.getProfile().getLocale());
            // The session value text serves as the content URL; if any step of that chain is null,
            // the empty-state layout replaces the list and no content request is made.
            if(program.getProfile().getSession() == null || program.getProfile().getSession().getValue() == null || program.getProfile().getSession().getValue().getText() == null){
                noMsgLayout.setVisibility(View.VISIBLE);
                contentList.setVisibility(View.GONE);
            } else {
                String url = program.getProfile().getSession().getValue().getText();
                presenter.loadContent(url);
            }
        }
    }

    @Override
    public void showPrograms(Items result) {
        // A null result, or one with no sections, swaps the list for the empty-state layout; the
        // adapter is still handed the result and refreshed in both cases.
        if(result == null || result.getSections().isEmpty()){
            noMsgLayout.setVisibility(View.VISIBLE);
            contentList.setVisibility(View.GONE);
        }

        contentAdapter.setData(result);
        contentAdapter.notifyDataSetChanged();
    }

    @Override
    public void showError(Exception ex, int option) {

    }

    @Override
    public void onRequestStart() {
        // The cast selects the BaseFragment showLoading overload that takes a String, here called
        // with a null message.
        showLoading((String)null);
    }

    @Override
    public void onFailure() {
        hideLoading();
    }

    /**
     * Each call flips expanded and shows or hides the description and the properties block
     * together, swapping the label between More and Less and the icon between the _n and _d
     * drawables. Starting collapsed, the first tap shows both views with Less, and a second tap
     * hides them again with More.
     */
    private void toggleDescription(){
        if(expanded){
            expanded = false;
            descriptionView.setVisibility(View.GONE);
            propertiesLayout.setVisibility(View.GONE);
            moreText.setText("More");
            moreIcon.setImageResource(R.drawable.tunein_details_mores_n);
        } else {
            expanded = true;
            descriptionView.setVisibility(View.VISIBLE);
            propertiesLayout.setVisibility(View.VISIBLE);
            moreText.setText("Less");
            moreIcon.setImageResource(R.drawable.tunein_details_mores_d);
        }
    }
}
