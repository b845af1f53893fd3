/*
 * Base fragment for light-control screens: it is subscribed to MenuSlideManager from onCreate to
 * onDestroy and builds its view from the layout id a subclass returns. Each onCreateView runs
 * initViews, bindListeners and refreshSkin in that order, even when the view is reused, so
 * subclass hooks must cope with repeated calls.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.model.menuslide.MenuSlideManager;

import java.util.Observable;
import java.util.Observer;

/**
 * LightController 基类. 
 */
public class FragLightControllerBase extends Fragment implements Observer {
	
	protected View rootView;

	/**
	 * 子类返回布局资源 ID.
	 */
	public int getLayoutId() {
		// Subclasses must override this, since onCreateView inflates whatever id it returns.
		return 0;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuSlideManager.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideManager.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
        } else {
            // A view can have only one parent, so the kept view is detached from its old container
            // before it is returned again.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }

        initViews();
        bindListeners();
        refreshSkin();
        
        return rootView;
    }
    
    public void initViews() {
    	
    }
    
    public void bindListeners() {
    	
    }
    
    public void refreshSkin() {
    	
    }

    /**
     * 菜单的观察者
     */
    @Override
    public void update(Observable observable, Object o) {

    }
}
