/*
 * Lets the user preview and pick one of three colour skins, each stored as an APK under
 * SkinPaths.dir. Checking a radio button records its skinType (0 black, 1 violet, 2 white),
 * disables that button, and loads the APK through SkinApkLoader. When the load succeeds, the path,
 * Resources and package name are kept in fields, and applySkinColors recolours this screen as a
 * preview. The Done button saves those values and the skin type to SkinColorSessions, then hands
 * the Resources to the application's skinManager and notifies SkinInstaller; Back closes without
 * saving.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.skin.SkinApkLoader;
import com.galsaza.action.skin.SkinColorSessions;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.skin.SkinPaths;
import com.galsaza.action.skin.SkinResourceHelper;
import com.galsaza.action.skin.SkinViewHelper;
import com.galsaza.app.WAApplication;

public class ChangeColorActivity extends Activity {
    private Button backButton = null;
    /**
     * Shared by the back and Done buttons. Only Done, with all three loaded skin values present,
     * commits the skin; every other click, including Done before any skin has loaded, just closes
     * the screen.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == ChangeColorActivity.this.finishButton && ChangeColorActivity.this.skinResourcePath != null && ChangeColorActivity.this.skinResources != null && ChangeColorActivity.this.skinPackName != null) {
                // The saved type is the value that skinType is initialised from the next time this
                // activity is created.
                SkinColorSessions.saveSkinType(ChangeColorActivity.this.skinType);
                SkinColorSessions.saveSkinResourcePath(ChangeColorActivity.this.skinResourcePath);
                SkinColorSessions.saveSkinPackName(ChangeColorActivity.this.skinPackName);
                Resources res = ChangeColorActivity.this.skinResources;
                if (res != null) {
                    WAApplication.instance.skinManager.setSkinResources(res);
                    WAApplication.instance.skinManager.setSkinPackageName(ChangeColorActivity.this.skinPackName);
                    SkinInstaller.getInstance().notifySkinChanged();
                } else {
                    return;
                }
            }
            ChangeColorActivity.this.finish();
        }
    };
    RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // All three buttons are re-enabled first, so only the newly checked one ends up
            // disabled and the previous choice can be picked again.
            ChangeColorActivity.this.blackRadio.setEnabled(true);
            ChangeColorActivity.this.violetRadio.setEnabled(true);
            ChangeColorActivity.this.whiteRadio.setEnabled(true);
            String apkFile = null;
            if (checkedId == ChangeColorActivity.this.blackRadio.getId()) {
                ChangeColorActivity.this.skinType = 0;
                apkFile = SkinPaths.dir + "skin_black.apk";
                ChangeColorActivity.this.blackRadio.setEnabled(false);
            } else if (checkedId == ChangeColorActivity.this.violetRadio.getId()) {
                ChangeColorActivity.this.skinType = 1;
                apkFile = SkinPaths.dir + "skin_violet.apk";
                ChangeColorActivity.this.violetRadio.setEnabled(false);
            } else if (checkedId == ChangeColorActivity.this.whiteRadio.getId()) {
                ChangeColorActivity.this.skinType = 2;
                apkFile = SkinPaths.dir + "skin_white.apk";
                ChangeColorActivity.this.whiteRadio.setEnabled(false);
            }
            // apkFile stays null when checkedId matches none of the three buttons, and it is
            // passed on as it is.
            ChangeColorActivity.this.applySkinApk(apkFile);
        }
    };
    private RadioButton blackRadio = null;
    private RadioGroup colorGroup = null;
    private Button finishButton = null;
    /**
     * Read once when the activity object is built; onResume uses it to disable the button of the
     * skin already in use.
     */
    private int skinType = SkinColorSessions.getSkinType();
    private String skinPackName = null;
    private String skinResourcePath = null;
    private Resources skinResources = null;
    private TextView titleView = null;
    private RadioButton violetRadio = null;
    private RadioButton whiteRadio = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_color_content);
        initViews();
        setListeners();
        onInitComplete();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.blackRadio.setEnabled(true);
        this.violetRadio.setEnabled(true);
        this.whiteRadio.setEnabled(true);
        // Values other than 0, 1 or 2 leave all three buttons enabled.
        if (this.skinType == 0) {
            this.blackRadio.setEnabled(false);
        } else if (this.skinType == 1) {
            this.violetRadio.setEnabled(false);
        } else if (this.skinType == 2) {
            this.whiteRadio.setEnabled(false);
        }
        onResumeRefresh();
    }

    public void initViews() {
        this.titleView = (TextView) findViewById(R.id.vtxt_title);
        this.backButton = (Button) findViewById(R.id.vbtn_back);
        this.finishButton = (Button) findViewById(R.id.vbtn_finish);
        this.colorGroup = (RadioGroup) findViewById(R.id.vradiobtn_group);
        this.blackRadio = (RadioButton) findViewById(R.id.vradiobtn_black);
        this.violetRadio = (RadioButton) findViewById(R.id.vradiobtn_violet);
        this.whiteRadio = (RadioButton) findViewById(R.id.vradiobtn_write);
        this.finishButton.setText(SkinHelper.lookupString("devicelist_Done"));
        SkinViewHelper.applyRadioButtonSkin(this.blackRadio, "select_btn_black");
        SkinViewHelper.applyRadioButtonSkin(this.violetRadio, "select_btn_violet");
        SkinViewHelper.applyRadioButtonSkin(this.whiteRadio, "select_btn_white");
        this.backButton.setText(SkinHelper.formatTitle(SkinHelper.lookupString("devicelist_BACK")));
    }

    public void setListeners() {
        this.colorGroup.setOnCheckedChangeListener(this.checkListener);
        this.backButton.setOnClickListener(this.clickListener);
        this.finishButton.setOnClickListener(this.clickListener);
    }

    public void onInitComplete() {
    }

    private void applySkinApk(String substring) {
        SkinApkLoader.loadSkinApk(this, substring, new SkinApkLoader.SkinLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoaded(String skinPath, Resources resources, String packageName) {
                // These fields are written only here, so a failed load (onError does nothing)
                // leaves the values of the last successful load for Done to commit.
                ChangeColorActivity.this.skinResourcePath = skinPath;
                ChangeColorActivity.this.skinResources = resources;
                ChangeColorActivity.this.skinPackName = packageName;
                ChangeColorActivity.this.applySkinColors(resources, packageName);
            }

            @Override
            public void onError() {
            }
        });
    }

    public void applySkinColors(Resources res, String packName) {
        // A null Resources leaves the screen as it is.
        if (res != null) {
            // Each colour is looked up by name in the skin package, with the app's own resource id
            // also passed in. The font colour goes on the title and both buttons, and the
            // background colour on the whole window.
            int fontColor = SkinResourceHelper.getColorOrDefault(getApplication(), R.color.color_font_default, res, "color_font_default", packName);
            int bgColor = SkinResourceHelper.getColorOrDefault(getApplication(), R.color.color_content_bg, res, "color_content_bg", packName);
            this.titleView.setTextColor(fontColor);
            getWindow().setBackgroundDrawable(new ColorDrawable(bgColor));
            this.backButton.setTextColor(fontColor);
            this.finishButton.setTextColor(fontColor);
        }
    }

    public void onResumeRefresh() {
    }
}
