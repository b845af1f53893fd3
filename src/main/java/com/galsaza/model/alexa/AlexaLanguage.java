/*
 * Maps Alexa locale codes such as en-US to display names and to a confirmation prompt for
 * switching the device language. The constructor derives name and prompt once from the code
 * through the static helpers, and getLanguageLabel and getSwitchPrompt both build on
 * getLanguageName.
 */
package com.galsaza.model.alexa;

import com.zalsabex.SkinHelper;

public class AlexaLanguage {
    public String code = "";
    public String name = "";
    public String prompt = "";

    /**
     * Name and prompt are computed here, so they reflect the string resources at construction time
     * and are not refreshed later.
     */
    public AlexaLanguage(String code) {
        this.code = code;
        this.name = getLanguageName(code);
        this.prompt = getSwitchPrompt(code);
    }

    /**
     * Codes are compared exactly, case included. An unlisted code such as en-NZ yields an empty
     * string, and a null code throws NullPointerException at the first equals.
     */
    public static String getLanguageName(String code) {
        if (code.equals("en-US")) {
            return SkinHelper.lookupString("alexa_English__United_States_");
        }
        else if (code.equals("en-CA")) {
            return SkinHelper.lookupString("alexa_Canada");
        }
        else if (code.equals("ja-JP")) {
            return SkinHelper.lookupString("adddevice_Japanese");
        }
        else if (code.equals("en-IN")) {
            return SkinHelper.lookupString("alexa_English__India_");
        }
        else if (code.equals("en-AU")) {
            SkinHelper.lookupString("alexa_English_Australia_New_Zealand_");
            return "English (Australia/New Zealand)";
        }
        else if (code.equals("fr-FR")) {
            SkinHelper.lookupString("content_French");
            return "Français (France)";
        }
        else if (code.equals("fr-CA")) {
            return SkinHelper.lookupString("devicelist_French__CA_");
        }
        else if (code.equals("it-IT")) {
            SkinHelper.lookupString("devicelist_Italian");
            return "Italiano";
        }
        else if (code.equals("es-MX")) {
            return SkinHelper.lookupString("devicelist_Spanish__MS_");
        }
        else if (code.equals("es-ES")) {
            SkinHelper.lookupString("devicelist_Spanish");
            return "Español (España)";
        }
        else if (code.equals("en-GB")) {
            SkinHelper.lookupString("alexa_English_United_Kingdom_Ireland_");
            return "English (United Kingdom)";
        }else if (code.equals("de-DE")) {
                  SkinHelper.lookupString("alexa_Deutsch_Deutschland__sterreich_");
                  return "Deutsch";
          }
        return "";
    }

    /**
     * Short label for a language code; US and UK English use their own labels.
     *
     * @param code
     * @return
     */

    public static String getLanguageLabel(String code) {
        // Only en-US and en-GB get the shorter labels; every other code, unknown ones included,
        // falls back to the full name.
        if (code.equals("en-US")){
            return SkinHelper.lookupString("alexa_English_US_");
        }else if (code.equals("en-GB")){
            return SkinHelper.lookupString("alexa_English_UK_IE_");
        }else{
            return getLanguageName(code);
        }
    }


    public static String getSwitchPrompt(String code) {
        String argString = getLanguageName(code);
        String prompt = SkinHelper.lookupString("adddevice_Would_you_like_to_change_your_device_language_to_____");
        // The language name is passed as the single String.format argument into the looked-up
        // template, so an unknown code inserts an empty string.
        String retString = String.format(prompt, argString);
        return retString;
    }
}
