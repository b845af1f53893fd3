/*
 * Hosts the browsing page of one music source so the user can pick alarm music, chosen from the
 * "MusicSourceType" string extra of the launching intent. Each known type places its source's
 * fragment into R.id.vfrag, and some types choose a signed-in or a signed-out page from the
 * "hasLogin" extra. The static active flag is raised once a type is found and lowered in
 * onDestroy. A fragment reports its pick through notifySelection, which hands the item to the
 * shared AlbumInfoObservable and closes the activity. An iHeartRadio logout empties the back stack
 * and broadcasts a logged-out status through TidalObservable.
 */
package com.galsaza.view.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.pure.discovr.R;
import com.galsaza.model.alarm.ListItem;
import com.galsaza.model.albuminfo.AlbumInfoObservable;
import com.galsaza.model.tidal.obervable.LoginStatus;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalObservable;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragQingTingFMMain;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanAppChls;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanLogin;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

public class AlarmMusicSelectActivity extends FragmentActivity {
    /**
     * Static, so it is shared by every instance: it is true from the moment a source type is read
     * until any instance is destroyed.
     */
    public static boolean active = false;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_alarm_activity);
        // Runs before the empty initViews/initData hooks; when it calls finish() the rest of
        // onCreate still runs, because finish only asks for the activity to close.
        showSourceFragment();
        initViews();
        initData();

    }

    public void showSourceFragment() {
        Intent intent = getIntent();

        // Without this extra nothing is shown and the activity closes at once, leaving active
        // false.
        if (intent.hasExtra("MusicSourceType")) {
            active = true;
            // A type that matches none of the branches below leaves the container empty and the
            // activity open, with active already true.
            String type = intent.getStringExtra("MusicSourceType");
            if (type.equals("iHeartRadio")) {// IHR
                IHeartItemInfo info = new IHeartItemInfo(this, R.id.vfrag, 2);
                // A missing "hasLogin" extra counts as false, so the signed-out index page is
                // shown.
                boolean hasLogin = intent.getBooleanExtra("hasLogin", false);
                if (hasLogin) {

                    NFragPrivateMainContent frag = new NFragPrivateMainContent();
                    frag.setItemInfo(info);
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, frag, false);
                } else {
                    NFragTabIndexPage frag = new NFragTabIndexPage();
                    frag.setItemInfo(info);
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, frag, false);
                }
            } else if (type.equals("Rhapsody")) {// RHA
                // Static flag on FragRhapsodyBase, set before either Rhapsody page is created;
                // nothing in this activity sets it back.
                FragRhapsodyBase.setRhapsodyMode(true);

                boolean hasLogin = intent.getBooleanExtra("hasLogin", false);
                if (hasLogin) {
                    FragRhapsodyMainContent frag = new FragRhapsodyMainContent();
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, frag,
                            false);
                } else {
                    FragRhapsodyLogin frag = new FragRhapsodyLogin();
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, frag,
                            false);
                }

            } else if (type.equals("TuneIn")) {// TUNEIN
                FragTabRadioTuneMain frag = new FragTabRadioTuneMain();
                FragmentNavigator.replaceFragment(this, R.id.vfrag, frag, false);
            } else if (type.equals("Qingtingfm")) {// QTING
                FragQingTingFMMain frag = new FragQingTingFMMain();
                FragmentNavigator.replaceFragment(this, R.id.vfrag, frag, false);

            } else if (type.equals("Douban")){//Douban
                boolean hasLogin = intent.getBooleanExtra("hasLogin", false);
                if (hasLogin) {
                    // The signed-in Douban page gets a source item rebuilt from string extras; any
                    // extra that is absent leaves its field null.
                    SourceItemDouban item = new SourceItemDouban();
                    item.MarkSearch = intent.getStringExtra("MarkSearch");
                    item.Name = intent.getStringExtra("Name");
                    item.Icon = intent.getStringExtra("Icon");
                    item.Login_username = intent.getStringExtra("Login_username");
                    item.Login_password = intent.getStringExtra("Login_password");
                    FragTabDoubanAppChls fragTabDoubanAppChls = new FragTabDoubanAppChls();
                    fragTabDoubanAppChls.setSourceItem(item);
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, fragTabDoubanAppChls, false);
                } else {
                    FragTabDoubanLogin frag = new FragTabDoubanLogin();
                    FragmentNavigator.replaceFragment(this, R.id.vfrag, frag,
                            false);
                }
            } else if (type.equals("Tidal")){//TIDAL
                // Static flag on FragTidalInit, set before the page is created.
                FragTidalInit.isReturningFromLogin = true;

                FragTidalInit frag = new FragTidalInit();
                FragmentNavigator.replaceFragment(this, R.id.vfrag, frag,
                        false);
            } else if (type.equals("Ximalaya")) {//XMLY
                FragTabXmlyNewMain frag = new FragTabXmlyNewMain();
                FragmentNavigator.replaceFragment(this, R.id.vfrag, frag, false);
            }

        } else {
            this.finish();
        }

    }

    public void initViews() {

    }

    public void initData() {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }

    /**
     * Hands the chosen item to the shared observable first, then closes this picker.
     */
    public void notifySelection(final ListItem alarmContext) {

        AlbumInfoObservable.getInstance().alarmContextChanged(alarmContext);

        // now kill this activity
        finish();
    }

    /**
     * After an iHeartRadio logout: drops the signed-in pages from the back stack and tells the
     * open pages that the account is logged out.
     */
    public void onIHeartRadioLogout() {
        // Signed-in pages are popped before the broadcast goes out.
        clearBackStack();
        TidalObservable.getInstance().notifyMessage(
                new MessageItem(MessageType.Type_iHeartRadio_Login_Status, new LoginStatus(false, "")));
    }

    /**
     * Synchronized on the activity. The first loop pops one entry at a time at once and stops at
     * the first exception. The second loop only runs if entries are still left after that, and
     * issues a single non-immediate pop of the whole stack (null name with
     * POP_BACK_STACK_INCLUSIVE) before breaking, so it never runs more than once.
     */
    public synchronized void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (fragmentManager != null) {
            while (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                try {
                    fragmentManager.popBackStackImmediate();
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }

            while (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0) {
                try {
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

    }
}
