/*
 * Lets the user pick one of three stream quality levels, shows the pick with check icons, and
 * stores it only when Done is tapped. On view creation, the saved EQuality from QualityPrefs is
 * mapped to one of the int codes in selectedQuality. Each tap on a level button updates that field
 * and redraws the icons. Done writes the choice both to the static StreamQuality.current and to
 * QualityPrefs, then navigates back; the back button leaves without storing anything.
 */
package com.galsaza.view.pagesdevcenter.local;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.quality.QualityPrefs;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

public class FragQualityChooser extends Fragment {

    View rootView;
    Button sdButton, hdButton, fdButton;
    TextView sdLabel, hdLabel, fdLabel;
    Button backButton;
    TextView titleText;
    Button doneButton;

    final int SD_QUALITY = 1;
    final int HD_QUALITY = 2;
    final int FD_QUALITY = 3;

    /**
     * Holds the pending choice as one of the three codes above. It stays 0 when the saved quality
     * matches none of them; in that case no check icon is set and Done stores nothing.
     */
    int selectedQuality = 0;

    private Resources resources = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is kept across onCreateView calls. When reused, it is first removed from its
        // old parent, because a view can have only one parent and adding it again would throw
        // IllegalStateException.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_ls_qualitychoose, null);
        else if (rootView.getParent() != null)
            ((ViewGroup) rootView.getParent()).removeView(rootView);

        // initViews must run first, because it assigns the buttons that bindListeners and
        // updateTheme use without null checks.
        initViews();
        bindListeners();
        updateTheme();
        return rootView;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) rootView.findViewById(R.id.vback);
        doneButton = (Button) rootView.findViewById(R.id.vmore);
        sdButton = (Button) rootView.findViewById(R.id.vquality_sd);
        hdButton = (Button) rootView.findViewById(R.id.vquality_hd);
        fdButton = (Button) rootView.findViewById(R.id.vquality_fd);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        sdLabel = (TextView) rootView.findViewById(R.id.vquality_sda);
        hdLabel = (TextView) rootView.findViewById(R.id.vquality_hda);
        fdLabel = (TextView) rootView.findViewById(R.id.vquality_fda);
        sdButton.setText(SkinHelper.lookupString("setting_Super_quality"));
        sdLabel.setText(SkinHelper.lookupString("setting_320kbps_SQ_"));
        hdButton.setText(SkinHelper.lookupString("setting_High_quality"));
        hdLabel.setText(SkinHelper.lookupString("setting_128kbps_HQ_Recommend"));
        fdButton.setText(SkinHelper.lookupString("setting_Low_quality"));
        fdLabel.setText(SkinHelper.lookupString("setting_64kbps"));
        String[] keys = SkinHelper.getStringArray("list_setting");
        // The title is the second key of the list_setting array, passed through lookupString, so
        // the array needs at least two entries or this throws ArrayIndexOutOfBoundsException. The
        // same array fills the rows of LocalSettingActivity_tibo, where row 1 opens this chooser.
        titleText.setText(SkinHelper.lookupString(keys[1]).toUpperCase());
        setupDoneButton();

        // Example: a saved HIGH_DEFINITION sets selectedQuality to 2, so refreshSelection checks
        // hdButton and unchecks sdButton and fdButton.
        EQuality quality = QualityPrefs.getQuality(WAApplication.instance);
        if (quality == EQuality.SUPER_DEFINITION) {
            selectedQuality = SD_QUALITY;
        } else if (quality == EQuality.HIGH_DEFINITION) {
            selectedQuality = HD_QUALITY;
        } else if (quality == EQuality.FLUENCY_DEFINITION) {
            selectedQuality = FD_QUALITY;
        }

        refreshSelection();
    }

    /**
     * bind all listeners
     */
    public void bindListeners() {
        // consume all touches on the page
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true marks every touch as handled, so it does not pass through to
                // views beneath this page.
                return true;
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });
        // The level buttons only change the pending choice and its icons; nothing is stored until
        // Done.
        fdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedQuality = FD_QUALITY;
                refreshSelection();
            }
        });
        hdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedQuality = HD_QUALITY;
                refreshSelection();
            }
        });
        sdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedQuality = SD_QUALITY;
                refreshSelection();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The choice is stored before leaving, so the stored quality is already updated
                // when back navigation runs.
                saveQuality(selectedQuality);
                FragmentNavigator.goBack(getActivity());
            }
        });
    }

    public void updateTheme() {
        applyThemeColors();
    }

    /**
     * Unlike the other pages, texts here use the white color resource and the background uses
     * content_bg, rather than ThemeColors.
     */
    private void applyThemeColors() {
        sdButton.setTextColor(resources.getColor(R.color.white));
        hdButton.setTextColor(resources.getColor(R.color.white));
        fdButton.setTextColor(resources.getColor(R.color.white));

        TextView tv_sda = (TextView) rootView.findViewById(R.id.vquality_sda);
        tv_sda.setTextColor(resources.getColor(R.color.white));
        TextView tv_hda = (TextView) rootView.findViewById(R.id.vquality_hda);
        tv_hda.setTextColor(resources.getColor(R.color.white));
        TextView tv_fda = (TextView) rootView.findViewById(R.id.vquality_fda);
        tv_fda.setTextColor(resources.getColor(R.color.white));

        rootView.setBackgroundColor(resources.getColor(R.color.content_bg));
    }

    /**
     * The header's vmore slot is reused as the Done button. Its background drawable is cleared so
     * only the white text shows, with 10 px horizontal padding, and it is made visible.
     */
    private void setupDoneButton() {
        doneButton.setText(SkinHelper.lookupString("setting_Done"));
        doneButton.setTextColor(0xffffffff);
        doneButton.setPadding(10, 0, 10, 0);
        doneButton.setBackgroundDrawable(null);
        doneButton.setVisibility(View.VISIBLE);
    }

    private void refreshSelection() {
        updateCheckIcons();
    }

    /**
     * Exactly one button gets icon_check and the other two get icon_check_false. For any other
     * value of selectedQuality, the icons are left as they are.
     */
    private void updateCheckIcons() {
        if (selectedQuality == SD_QUALITY) {
            setCheckIcon(sdButton, R.drawable.icon_check);
            setCheckIcon(hdButton, R.drawable.icon_check_false);
            setCheckIcon(fdButton, R.drawable.icon_check_false);

        } else if (selectedQuality == HD_QUALITY) {
            setCheckIcon(sdButton, R.drawable.icon_check_false);
            setCheckIcon(hdButton, R.drawable.icon_check);
            setCheckIcon(fdButton, R.drawable.icon_check_false);

        } else if (selectedQuality == FD_QUALITY) {
            setCheckIcon(sdButton, R.drawable.icon_check_false);
            setCheckIcon(hdButton, R.drawable.icon_check_false);
            setCheckIcon(fdButton, R.drawable.icon_check);
        }
    }

    private void saveQuality(int q) {

        // Maps the codes to levels: 1 to SUPER_DEFINITION, 2 to HIGH_DEFINITION and 3 to
        // FLUENCY_DEFINITION. Each branch sets the static current value first, then persists the
        // same level.
        if (selectedQuality == SD_QUALITY) {
            org.teleal.cling.support.playqueue.callback.d.StreamQuality.current = EQuality.SUPER_DEFINITION;
            QualityPrefs.setQuality(WAApplication.instance,
                    EQuality.SUPER_DEFINITION);
        } else if (selectedQuality == HD_QUALITY) {
            org.teleal.cling.support.playqueue.callback.d.StreamQuality.current = EQuality.HIGH_DEFINITION;
            QualityPrefs.setQuality(WAApplication.instance,
                    EQuality.HIGH_DEFINITION);
        } else if (selectedQuality == FD_QUALITY) {
            org.teleal.cling.support.playqueue.callback.d.StreamQuality.current = EQuality.FLUENCY_DEFINITION;
            QualityPrefs.setQuality(WAApplication.instance,
                    EQuality.FLUENCY_DEFINITION);
        }

    }

    private void setCheckIcon(Button selectedButton, int icon) {
        // The icon goes in the left compound-drawable slot at its intrinsic size; the 0 ids clear
        // the top, right and bottom slots.
        selectedButton.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

}
