/*
 * Light-controller fragment that passes its create, view-creation, activity-creation and destroy
 * calls straight to FragLightControllerBase. Its click listener, view setup, listener binding and
 * update hooks add nothing beyond the base calls, so the base class drives all behaviour; the
 * fields hold view and timing slots that no shown method reads or writes.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.jabees;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsaza.view.pagesmsccontent.lightctrl.FragLightControllerBase;

import java.util.Observable;

public class FragLightJabees extends FragLightControllerBase
{
    private RelativeLayout rootLayout = null;
    
    private Button buttonOne = null;
    
    private Button buttonTwo = null;
    
    private Button buttonThree = null;
    
    private TextView titleText = null;
    
    private TextView valueText = null;
    
    private TextView labelText = null;
    
    private ToggleButton toggleSwitch = null;
    
    private ImageView bulbImage = null;
    
    private SeekBar brightnessSeekBar = null;
    
    private Bitmap bulbBitmap = null;
    
    private boolean flagOn = false;
    
    private boolean flagBusy = false;
    
    long startTime = 0;
    
    long lastUpdateTime = 0;
    
    int progressValue = 0;
    
    private Handler handler = new Handler();
    
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(final View v)
        {
            
        }
    };
    
    @Override
    public int getLayoutId()
    {
        // Returns -1 instead of a layout resource id, so whatever layout handling the base class
        // does in onCreateView works from this value.
        return -1;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The base class builds and returns the view; this override hands it back unchanged.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void initViews()
    {
        
    }
    
    @Override
    public void bindListeners()
    {
        super.bindListeners();
        
    }
    
    @Override
    public void refreshSkin()
    {
        // The base refresh runs first so that anything applySkinDrawables sets later is applied on
        // top of it.
        super.refreshSkin();
        applySkinDrawables();
    }
    
    public void applySkinDrawables()
    {
        
    }
    
    @Override
    public void update(Observable observable, Object data)
    {
        // Observer callback; only the base class handling runs for each notification.
        super.update(observable, data);
        
    }
    
}
