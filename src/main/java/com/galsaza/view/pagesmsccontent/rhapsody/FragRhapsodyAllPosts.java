/*
 * Lists editorial posts in a pull-to-refresh list and opens a post's detail page on tap. In mode
 * 1, genres come from RhapsodyListCache or are loaded through genresCallback. Their names fill a
 * drop-down combobox, and picking a genre requests posts for its first sub-genre. In mode 2, the
 * drop-down is hidden and the posts given to setPosts are shown, or an empty-state message when
 * there are none. selectedIndex is shared by loadGenrePosts, the popup and GenrePostsCallback,
 * which sets the label from it when posts arrive.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.RhapsodyListCallback;
import com.galsaza.action.rhapsody.RhapsodyListCache;
import com.galsaza.adapter.rhapsody.RhapsodyPostAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.RhapsodyGenre;
import com.galsaza.model.rhapsody.RhapsodyPost;
import com.galsaza.view.pagesmsccontent.rhapsody.combobox.ComboboxPopupWindow;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class FragRhapsodyAllPosts extends FragRhapsodyBase
{
    private RelativeLayout pullDownLayout = null;
    private TextView typeText = null;
    private ImageView arrowImage = null;
    private ComboboxPopupWindow genrePopup = null;
    /**
     * Set by loadGenrePosts before the request is sent. The callback reads it for the label and
     * the popup reads it for the highlighted row.
     */
    private int selectedIndex;
    private RelativeLayout containerLayout = null;
    /**
     * A foreground layer that is visible only while the genre popup is open.
     */
    View overlayView;
    
    private List<RhapsodyGenre> genreList = null;
    /**
     * Built from genreList in the same order, so index i names genreList.get(i).
     */
    private List<String> genreNames = null;
    
    private List<RhapsodyPost> posts = null;
    private RhapsodyPostAdapter postAdapter = null;
    private int postsMode = 1;  // 1: posts of the genre picked in the drop-down, 2: posts set by setPosts
    
    public void setPosts(List<RhapsodyPost> list)
    {
        posts = list;
    }
    
    public void setPostsMode(int mode)
    {
        // Other values are ignored. For example, setPostsMode(3) leaves the current mode, which
        // defaults to 1.
        if ( mode == 1 || mode == 2 )
        {
            postsMode = mode;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // cview is retained, so inflation and setup happen only on the first call.
        if ( null == cview )
        {    
            cview = inflater.inflate(R.layout.frag_rhapsody_all_posts, null);
            initView();
            bindSlots();
            initUtils();
        }
        
        return cview;
    }
    
    @Override
    public void initView()
    {
        listView = (PTRListView)cview.findViewById(R.id.vlist);
        pullDownLayout = (RelativeLayout)cview.findViewById(R.id.pull_down);
        typeText = (TextView)cview.findViewById(R.id.type);
        arrowImage = (ImageView)cview.findViewById(R.id.iv_arrow);
        containerLayout = (RelativeLayout)cview.findViewById(R.id.container);
        overlayView = cview.findViewById(R.id.view_forground);
        
        this.initPageView(cview);
        overlayView.setVisibility(View.GONE);
             
        postAdapter = new RhapsodyPostAdapter(this);
        listView.setAdapter(postAdapter);
        // A transparent divider with height 4 gives a 4-pixel gap between rows.
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
        listView.getRefreshableView().setDividerHeight(4);
    }
    
    @Override
    public void bindSlots()
    {
        pullDownLayout.setOnClickListener(pullDownClickListener);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // List positions are one ahead of posts: position 1 maps to posts.get(0), and
                // position 0 or any position past the end is ignored.
                position -= 1;
                if ( position < 0 || position >= posts.size() )    return;
                FragRhapsodyPostDetail fragment = new FragRhapsodyPostDetail();
                RhapsodyPost post = posts.get(position);
                fragment.setPost(post);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
            
        });
    }
    
    @Override
    public void initUtils()
    {
        // The same theme color is used for the label text and the arrow tint.
        int color = ThemeColors.textColor;
        if ( null != typeText )
        {
            typeText.setTextColor(color);
        }
        
        // If the lookup or the tint returns null, the arrow keeps the image from the layout.
        Drawable imageDrawable = SkinHelper.getDrawableByName(WAApplication.instance, 0, "sourcemanage_iheartliveradio_001_default");
        if ( null != imageDrawable )
        {
            imageDrawable = SkinHelper.tintDrawable(WAApplication.instance, imageDrawable, color);
            if ( null != imageDrawable )
            {
                arrowImage.setImageDrawable(imageDrawable);
            }
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if ( postsMode == 1 )
        {
            // A non-empty cache avoids a request. Otherwise loadGenres reports to genresCallback,
            // which continues into initRefreshModes.
            genreList = RhapsodyListCache.getInstance().getCachedGenres();
            if ( null == genreList || genreList.size() == 0 )
            {
                RhapsodyListCache.getInstance().loadGenres(genresCallback);
            }
            else
            {
                initRefreshModes();
            }
        }
        else if ( postsMode == 2 )
        {
            // Mode 2 has no genre picker, so the drop-down row is hidden.
            pullDownLayout.setVisibility(View.GONE);
            if ( null == posts || posts.size() <= 0 )
            {
                String text = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_No_posts_are_available_for_this_genre_");
                showEmptyView4( cview, true, text);
            }
            else
            {
                postAdapter.setPosts(posts);
                showEmptyView4( cview, false, null);
            }
        }
    }

    private void initRefreshModes()
    {
        // Names are built and the first genre loaded only while genreNames is unset, so a repeated
        // call does not reload.
        if ( null == genreNames || genreNames.size() == 0 )
        {
            genreNames = buildGenreNames(genreList);
            // The first genre is the default, both for the label and for the posts request.
            typeText.setText(genreNames.get(0));
            loadGenrePosts(0);
            
        }
    }
    
    /**
     * On success it stores the genres and builds the picker, the same path the cache hit takes.
     */
    private RhapsodyListCallback<RhapsodyGenre> genresCallback = new RhapsodyListCallback<RhapsodyGenre>() {
        private int failureCount = 0;
        @Override
        public void onSuccess(List<RhapsodyGenre> list)
        {
            failureCount = 0;
            genreList = list;
            initRefreshModes();
        }

        @Override
        public void onFailure(Throwable t) 
        {
            failureCount++;
            if ( failureCount <= 3 )
            {
            }
        }
        
    };
    
    /**
     * Returns null for null input; otherwise it keeps the order and adds a null entry for any
     * genre whose name is null.
     */
    private List<String> buildGenreNames(List<RhapsodyGenre> genres)
    {
        List<String> list = null;
        if ( null != genres )
        {
            list = new ArrayList<String>();
            for ( int i = 0; i < genres.size(); i++ )
            {
                RhapsodyGenre genre = genres.get(i);
                list.add(genre.name);
            }
        }
        
        return list;
    }
    
    private View.OnClickListener pullDownClickListener = new View.OnClickListener() 
    {	
        @TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
        public void onClick(View v) 
        {
            if ( v == pullDownLayout )
            {
                if ( genrePopup == null )
                {
                    // Created on the first tap, matching the pull-down's width with height 5/6 of
                    // the container. For example, a container of 601 gives 3005 / 6 = 500 in
                    // integer math.
                    genrePopup = new ComboboxPopupWindow(getContext(), pullDownLayout.getWidth(), containerLayout.getHeight() * 5 / 6);
                    // Runs for every dismissal, whether from picking an item, tapping the toggle
                    // again or tapping outside. It restores the background, hides the overlay and
                    // turns the arrow back.
                    genrePopup.setOnDismissListener(new PopupWindow.OnDismissListener(){

                        @Override
                        public void onDismiss()
                        {
                            pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
                            overlayView.setVisibility(View.GONE);
                            
                            animateArrow(false);
                        }
                        
                    });
                    genrePopup.setItems(genreNames);
                    genrePopup.setSelectedIndex(0);
                    genrePopup.setItemClickListener(new AdapterView.OnItemClickListener(){

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Popup rows are shifted by one like the post list, so row 1 selects
                            // genre 0.
                            position -= 1;
                            if ( position < 0 || position >= genreList.size() ) return;
                            // loadGenrePosts sets selectedIndex before the popup's highlight is
                            // moved to the same row.
                            FragRhapsodyAllPosts.this.loadGenrePosts(position);
                            genrePopup.setSelectedIndex(position);
                            genrePopup.dismiss();
                        }
                        
                    });
                }
                
                // Each tap toggles the popup; items and selection are reapplied before showing so
                // they match the current genreNames and selectedIndex.
                if ( !genrePopup.isShowing() )
                {
                    overlayView.setVisibility(View.VISIBLE);
                    genrePopup.setItems(genreNames);
                    genrePopup.setSelectedIndex(selectedIndex);
                    // The four-argument showAsDropDown is the API 19 overload, which the KITKAT
                    // target annotation on onClick covers.
                    genrePopup.showAsDropDown(pullDownLayout, 0, 0, 0);
                    
                    pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                    
                    animateArrow(true);
                }
                else
                {
                    overlayView.setVisibility(View.GONE);
                    // Dismissing here also fires the dismiss listener, which restores the
                    // background and the arrow.
                    genrePopup.dismiss();
                }
            }
        }

    };
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The popup is dismissed and cleared only if it is showing when the fragment is destroyed.
        if ( null != genrePopup && genrePopup.isShowing() )
        {
            genrePopup.dismiss();
            genrePopup = null;
            overlayView.setVisibility(View.GONE);
        }
    }
    
    private void animateArrow(boolean shouldRotateUp)
    {
        RotateAnimation animation;
        if (shouldRotateUp)
        {
            // Rotation is about the image center. Opening turns 0 to 180 degrees and closing turns
            // 180 to 360, which ends at the starting orientation. setFillAfter keeps the final
            // angle once the 100 ms animation ends.
            animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        else
        {
            animation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        animation.setDuration(100);
        animation.setFillAfter(true);
        arrowImage.startAnimation(animation);
    }
    
    private GenrePostsCallback postsCallback = null;
    private void loadGenrePosts(int index)
    {
        selectedIndex = index;
        RhapsodyGenre genre = genreList.get(index);
        // A genre without sub-genres sends no request, so the label and list keep showing the
        // previous genre even though selectedIndex has changed.
        if ( null != genre.subGenres && genre.subGenres.size() > 0 )
        {
            showLoading(SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);
            if ( null == postsCallback )  postsCallback = new GenrePostsCallback();
            // Requests 50 posts for the first sub-genre's id.
            RhapsodyApi.getEditorialPostsByGenre(genre.subGenres.get(0).id, 50, postsCallback);
        }
    }
    
    /**
     * One instance serves every genre request, and it reads selectedIndex at response time, so the
     * label follows the latest pick.
     */
    class GenrePostsCallback implements RhapsodyListCallback<RhapsodyPost>
    {
        int failureCount = 0;
        @Override
        public void onSuccess(List<RhapsodyPost> list)
        {
            posts = list;
            postAdapter.setPosts(posts);
            typeText.setText(genreNames.get(selectedIndex));
            WAApplication.instance.showLoading(FragRhapsodyAllPosts.this.getActivity(), false, null);
            
            // A null or empty result shows the localized no-posts message in place of the list.
            if ( null == posts || posts.size() == 0 )
            {
                String text = SkinHelper.getLocalizedString(WAApplication.instance, 0, "napster_No_posts_are_available_for_this_genre_");
                showEmptyView4( cview, true, text);
            }
            else
            {
                showEmptyView4( cview, false, null);
            }
        }

        @Override
        public void onFailure(Throwable t)
        {
            failureCount++;
            if ( failureCount >= 3 )
            {
            }
        }
    
    }
}
