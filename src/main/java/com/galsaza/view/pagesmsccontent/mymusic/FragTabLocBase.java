/*
 * Builds the song option menu entries from a skin string array, giving each array position a fixed
 * visibility, enabled flag, option type and icon. The remaining overrides only delegate to the
 * parent class.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.os.Bundle;
import android.view.View;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.model.SongOptionItem;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import config.AppConfig;

public class FragTabLocBase extends FragTabBackBase {
	
    @Override
    public void initPageView(View v) {
    	super.initPageView(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
     super.onDestroy();
     
    }
    
    @Override
    public void initOptionList() {
    	// strOptions and moptionList are inherited fields; when the skin returns no array, the
    	// existing option list is left untouched.
    	strOptions = SkinHelper.getStringArray("song_options");
    	if (strOptions != null) {
    		if (moptionList != null) {
    			// Clearing before refilling means a repeated call rebuilds the menu instead of
    			// appending a second copy of every entry.
    			moptionList.clear();
    		}
    		for (int i = 0; i < strOptions.length; i++) {
		    	SongOptionItem item = new SongOptionItem();
		    	item.strTitle = SkinHelper.lookupString(strOptions[i]);
		    	// The array index picks the option, and each handled index is also stored as
		    	// option_Type. For example, a ten-entry array gives visible items only at indexes
		    	// 3 to 7, and 6 and 7 are hidden too when the config flag is set.
		    	switch (i) {
		    	case 0:
		    		item.bVisible = false;
		    		item.bEnable = true;
		    		item.option_Type = 0;
		    		item.icon_ID = R.drawable.icon_option0;
		    		break;
 	
		    	case 3:
		    		item.bVisible = true;
		    		item.bEnable = true;
		    		item.option_Type = 3;
		    		item.icon_ID = R.drawable.icon_option1;
		    		break;
 	
		    	case 4:
		    		item.bVisible = true;
		    		item.bEnable = true;
		    		item.option_Type = 4;
		    		item.icon_ID = R.drawable.icon_option2;
		    		break;
 	
		    	case 5:
		    		item.bVisible = true;
		    		item.bEnable = true;
		    		item.option_Type = 5;
		    		item.icon_ID = R.drawable.icon_option3;
		    		break;
 	
		    	case 6:
		    		item.bVisible = true;
		    		item.bEnable = true;
		    		// The flag only hides this option; bEnable stays true.
		    		if (AppConfig.hideExtraSongOptions) {
		    			item.bVisible = false;
		    		}
		    		item.option_Type = 6;
		    		item.icon_ID = R.drawable.icon_option4;
		    		break;
 	
		    	case 7:
		    		item.bVisible = true;
		    		item.bEnable = true;
		    		if (AppConfig.hideExtraSongOptions) {
		    			item.bVisible = false;
		    		}
		    		item.option_Type = 7;
		    		item.icon_ID = R.drawable.icon_option5;
		    		break;
		    		
		    	case 8:
		    		item.bVisible = false;
		    		item.bEnable = true;
		    		item.option_Type = 8;
		    		item.icon_ID = R.drawable.icon_option7_an;
		    		break;
		    		
		    	case 9:
		    		item.bVisible = false;
		    		item.bEnable = true;
		    		item.option_Type = 9;
		    		item.icon_ID = R.drawable.icon_option6_an;
		    		break;
 	
		    	// Indexes 1, 2 and anything above 9 land here, giving a hidden, disabled item with
		    	// type -1 and no icon.
		    	default:
	    			item.bVisible = false;
	    			item.bEnable = false;
	    			item.option_Type = -1;
	    			item.icon_ID = 0;
		    		break;
		    	}
		    	
		    	// An item is added for every index, including defaulted ones, so list positions
		    	// keep matching the array indexes.
		    	moptionList.add(item);
			}
    	}
    }
    
    @Override
    public void optionNextPlay() {
    	super.optionNextPlay();
    }
}
