/*
 * Hosts a three-page guide in a ViewPager, with a row of three indicator dots. initViews builds
 * one FragFirstGuidePager for each page number from 1 to 3, hands them to a GuidePagerAdapter and
 * highlights the first dot. setListeners then keeps the dots in step with the selected page. The
 * number of dots and the number of pages are both fixed at three and must change together, because
 * updatePoints indexes the points array by pager position.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class FragFirstGuide extends Fragment {
    private View rootView = null;
    private ViewPager pager;
    private GuidePagerAdapter adapter;
    private ImageView point1;
    private ImageView point2;
    private ImageView point3;
    private ImageView[] points;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only on the first call and reused afterwards. initViews must run before
        // setListeners, because the listener is attached to the pager that initViews assigns.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_first_guide_zolo, null);
        }
        initViews();
        setListeners();
        initData();
        return rootView;
    }

    private List<Fragment> createPagerFragments(){
        List<Fragment> fragments = new ArrayList<Fragment>();
        FragFirstGuidePager pager = null;
        // Pages are numbered from 1 while pager positions start at 0. Position 0 therefore shows
        // page 1, and position 2 shows page 3, the page whose button is visible.
        for(int i=0;i<3;i++){
            pager = new FragFirstGuidePager();
            pager.setPage(i+1);
            fragments.add(pager);
        }
        return fragments;
    }


    public void initViews(){
        this.point1 = (ImageView)rootView.findViewById(R.id.point_1);
        this.point2 = (ImageView)rootView.findViewById(R.id.point_2);
        this.point3 = (ImageView)rootView.findViewById(R.id.point_3);
        this.points = new ImageView[]{this.point1, this.point2, this.point3};

        this.pager = (ViewPager)rootView.findViewById(R.id.viewpager_img);
        // Uses the child fragment manager, so the page fragments belong to this fragment.
        this.adapter = new GuidePagerAdapter(getChildFragmentManager(), this.createPagerFragments());
        this.pager.setAdapter(this.adapter);
        // Highlights the first dot to match the pager's starting position of 0, since no
        // page-selected event fires for the initial page.
        updatePoints(0);

    }

    public void setListeners(){
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updatePoints(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    public void initData(){

    }

    /**
     * Looks up both dot images on every call and sets the highlighted one only at the selected
     * position. For example, position 1 highlights point2 and resets point1 and point3 to the
     * normal image.
     */
    private void updatePoints(int position){
        Drawable drawableHighlighted = SkinHelper.getDrawableByName(WAApplication.instance, 0, "lunch_hints_004");
        Drawable drawableNormal = SkinHelper.getDrawableByName(WAApplication.instance, 0, "lunch_hints_005");
        for(int i=0;i<3;i++){
            if(i == position){
                this.points[i].setImageDrawable(drawableHighlighted);
            }else{
                this.points[i].setImageDrawable(drawableNormal);
            }
        }
    }
}
