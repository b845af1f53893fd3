/*
 * Static helpers for Alexa screens. They pick an interaction mode from global app flags, map a
 * speaker's project string to a drawable resource id for its Alexa picture or animation, load the
 * three success icons with two optional animations, and list the supported locale tags. Resource
 * names are resolved at runtime through the application's Resources, so a missing name gives id 0
 * rather than a build error. Every helper except getAlexaMode and getAlexaLocales reads
 * WAApplication.instance, so it must be set before those helpers are called.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.alexa.AlexaLanguage;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.SpeakerInfo;

import java.util.ArrayList;
import java.util.List;

public class AlexaDeviceUtils {


    /**
     * The mode depends only on the config flags; device is not read. Branches are checked in
     * order, so far field wins. farField with inApp gives 3, farField alone gives 4, talk button
     * with inApp gives 1, and inApp without the talk button gives 0. Anything without farField and
     * inApp gives 2. For example, alexaFarField=false, alexaTalkButton=true and alexaInApp=false
     * fall through to 2.
     */
    public static int getAlexaMode(DeviceItem device) {

        if(config.AppConfig.alexaFarField && config.AppConfig.alexaInApp){
            return 3;
        }else if(config.AppConfig.alexaFarField){
            return 4;
        }else if(config.AppConfig.alexaTalkButton && config.AppConfig.alexaInApp){
            return 1;
        }else if(!config.AppConfig.alexaTalkButton && config.AppConfig.alexaInApp){
            return 0;
        }else {
            return 2;
        }
    }

    /**
     * Returns 0 for a null device or when no branch matches, and a name with no drawable also
     * yields 0 from getDrawableResId. Branches run top to bottom and the first match wins, so a
     * new model whose project shares a prefix with an earlier entry must go above it. The Bush,
     * Tibo, CAW and SB checks read devStatus.project, while the prefix checks read device.project,
     * which must be non-null once reached.
     */
    public static int getDeviceDrawableId(DeviceItem device) {
        int drawableId = 0;

        if(device != null){
            if(DeviceProperty.BushModelCheck.isBush31326(device.devStatus.project)){
                drawableId = getDrawableResId("alexa_bush_31326");
            }
            else if(DeviceProperty.TiboModelChecks.isTibo31322(device.devStatus.project)){
                drawableId = getDrawableResId("alexa_kameleon_001");
            }
            else if(DeviceProperty.TiboModelChecks.isTibo31323(device.devStatus.project)){
                drawableId = getDrawableResId("alexa_choros_001");
            }
            else if (device.project.startsWith("808XL")) {
                drawableId = getDrawableResId("alexa_anim_far_1");

            }  else if (device.project.startsWith("Zolo_Halo")) {

                drawableId = getDrawableResId("alexa_far_02");

            } else if (device.project.startsWith("Wood_Rhythm")) {

                drawableId = getDrawableResId("alexa_anim_far_1");

            }else if (device.project.startsWith("SWF2001")) {

                drawableId = getDrawableResId("alexa_anim_far_swf2001");

            }else if (device.project.startsWith("SWF1004")) {

                drawableId = getDrawableResId("alexa_anim_far_swf1004");

            }else if (device.project.startsWith("SWF3001")) {

                drawableId = getDrawableResId("alexa_anim_far_swf3001");

            }else if (device.project.startsWith("SWF4001")) {

                drawableId = getDrawableResId("alexa_anim_far_swf4001");

            }else if (DeviceProperty.ModelNameChecks.isCaw18057(device.devStatus.project)) {

                drawableId = getDrawableResId("amazon_alexa_001_sp5575");

            }else if (DeviceProperty.ModelNameChecks.isModelSb3728(device.devStatus.project)) {

                drawableId = getDrawableResId("amazon_alexa_001_sb3728");

            }else if (device.project.startsWith("CAW-12150")) {

                drawableId = getDrawableResId("amazon_alexa_387");

            }else if (device.project.startsWith("IKBFV378")) {

                drawableId = getDrawableResId("amazon_alexa_378");

            }else if (device.project.startsWith("QAS-400")) {

                drawableId = getDrawableResId("amazon_alexa_qas400");

            }else if (device.project.startsWith("ZX1708") || device.project.startsWith("ZX-1708")) {

                drawableId = getDrawableResId("amazon_alexa_qas800");

            }else if (device.project.startsWith("WA703")) {

                drawableId = getDrawableResId("amazon_alexa_qas100");

            }else if (device.project.startsWith("HCN_BWD03")) {

                drawableId = getDrawableResId("amazon_alexa_vs01");

            }
            else if ( device.project.startsWith("PWF1002")) {

                drawableId = getDrawableResId("alexa_anim_pwf1002");

            }
            else if ( device.project.startsWith("Majority_Darwin")) {

                drawableId = getDrawableResId("alexa_anim_wa704");
            }
            else if ( device.project.startsWith("WA725D")) {

                drawableId = getDrawableResId("alexa_anim_wa725d");
            }
            else if ( device.project.startsWith("MET8040")) {

                drawableId = getDrawableResId("alexa_gif_icwfv428b");
            }
            else if ( device.project.startsWith("MD-3119")) {

                drawableId = getDrawableResId("alexa_gif_md3119");
            }
            else if ( device.project.startsWith("DIDA")) {

                drawableId = getDrawableResId("alexa_gif_dida");
            }
            else if ( device.project.startsWith("DiDa_PRO")) {

                drawableId = getDrawableResId("alexa_gif_didapro");
            }
            else if(config.AppConfig.directEzEnabled && config.AppConfig.directEzAlexaGif && SpeakerInfo.hasSpeakerListFile()){

                drawableId = getDrawableResId(SpeakerInfo.getAlexaGif(device));
            }
        }


        return drawableId;
    }

    /**
     * getIdentifier looks the name up as a drawable in the app package and returns 0 when there is
     * none.
     */
    private static int getDrawableResId(String resName) {
        return WAApplication.instance.getResources().getIdentifier(resName, "drawable",
                WAApplication.instance.getPackageName());
    }

    /**
     * All three icons must resolve, or the method returns without touching any view. image1 stays
     * still, image2 runs the finger animation and image3 the alpha animation. They animate only
     * when both anim ids are positive, so one missing anim resource turns off both animations.
     */
    public static void showSuccessImages(DeviceItem device, ImageView image1, ImageView image2, ImageView image3) {
        Drawable image1Drawable = getSuccessIcon1(device);
        Drawable image2Drawable = getSuccessIcon2(device);
        Drawable image3Drawable = getSuccessIcon3(device);

        if (image1Drawable == null || image2Drawable == null || image3Drawable == null) {

            return;
        }

        image1.setImageDrawable(image1Drawable);
        image2.setImageDrawable(image2Drawable);
        image3.setImageDrawable(image3Drawable);

        // Start the finger and alpha animations
        int fingerAnim = getFingerAnimId(device);
        int doneAnim = getAlphaAnimId(device);

        if (fingerAnim > 0 && doneAnim > 0) {
            Animation fingerAnimation = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), fingerAnim);
            Animation doneAnimation = AnimationUtils.loadAnimation(WAApplication.instance.getApplicationContext(), doneAnim);

            image2.startAnimation(fingerAnimation);
            image3.startAnimation(doneAnimation);
        }
    }

    /**
     * The name is set only for a non-null device, and the drawable comes from SkinHelper with 0 as
     * its second argument. getSuccessIcon2 and getSuccessIcon3 follow the same pattern with their
     * own names.
     */
    public static Drawable getSuccessIcon1(DeviceItem device) {
        Drawable icon1 = null;
        String icon1Path = "";
        if (device != null) {

            icon1Path = "sourcemanage_alexa_success_01";
        }

        icon1 = SkinHelper.getDrawableByName(WAApplication.instance, 0, icon1Path);
        return icon1;
    }

    public static Drawable getSuccessIcon2(DeviceItem device) {
        Drawable icon2 = null;
        String icon2Path = "";
        if (device != null) {

            icon2Path = "sourcemanage_alexa_success_02";
        }

        icon2 = SkinHelper.getDrawableByName(WAApplication.instance, 0, icon2Path);
        return icon2;
    }

    public static Drawable getSuccessIcon3(DeviceItem device) {
        Drawable icon3 = null;
        String icon3Path = "";
        if (device != null) {

            icon3Path = "sourcemanage_alexa_success_03";
        }

        icon3 = SkinHelper.getDrawableByName(WAApplication.instance, 0, icon3Path);
        return icon3;
    }

    /**
     * getIdentifier returns 0 when no anim resource has this name, which showSuccessImages treats
     * as no animation; getAlphaAnimId works the same way.
     */
    public static int getFingerAnimId(DeviceItem device) {
        int fingerAnim = 0;
        String fingerAnimPath = "";
        if (device != null) {

            fingerAnimPath = "anim_img_finger";
        }

        fingerAnim = WAApplication.instance.getResources().getIdentifier(fingerAnimPath, "anim",
                WAApplication.instance.getPackageName());
        return fingerAnim;
    }

    public static int getAlphaAnimId(DeviceItem device) {
        int doneAnim = 0;
        String doneAnimPath = "";
        if (device != null) {

            doneAnimPath = "anim_img_alpha";
        }

        doneAnim = WAApplication.instance.getResources().getIdentifier(doneAnimPath, "anim",
                WAApplication.instance.getPackageName());
        return doneAnim;
    }

    /**
     * Uses only the first success icon, and image2 and image3 are hidden with GONE so they take no
     * layout space. If the icon is null, all three views are left as they were.
     */
    public static void showSingleSuccessImage(DeviceItem device, ImageView image1, ImageView image2, ImageView image3) {
        Drawable icon = getSuccessIcon1(device);

        if (icon == null) {

            return;
        }

        image2.setVisibility(View.GONE);
        image3.setVisibility(View.GONE);

        image1.setImageDrawable(icon);
    }

    /**
     * Builds a fresh list on each call, so callers may change it. The order is fixed and the
     * trailing comments give each tag's index, so code that picks a locale by position depends on
     * this order.
     */
    public static List<AlexaLanguage> getAlexaLocales() {
        List<AlexaLanguage> locales = new ArrayList<>();
        locales.add(new AlexaLanguage("en-GB"));    //0
        locales.add(new AlexaLanguage("fr-FR"));    //1
        locales.add(new AlexaLanguage("de-DE"));    //2
        locales.add(new AlexaLanguage("en-AU"));    //3
        locales.add(new AlexaLanguage("it-IT"));    //4
        locales.add(new AlexaLanguage("es-ES"));    //5
        return locales;
    }


}
