/*
 * A fragment base that keeps itself registered with the album-info and EQ observables from
 * onCreate until onDestroy. Because update is empty here, notifications from either observable
 * change nothing unless a subclass overrides it.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.view.pagesdevcenter.equalizersettings.observer.EqObservable;

import java.util.Observable;
import java.util.Observer;

public class FragSpeakerBase extends Fragment implements Observer {

    public View rootView = null;
    public Resources resources = null;
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册或者监听器
        AlbumInfoObservable.getInstance().addObserver(this);
        EqObservable.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here undoes the registration in onCreate; without it, the singleton
        // observables would keep calling, and holding, a destroyed fragment.
        AlbumInfoObservable.getInstance().deleteObserver(this);
        EqObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {

    }


}
