/*
 * Each builder puts "MCU+PAS+IOT" and the shared static deviceIndex in front and appends "&".
 * IOT4NormalStatus matches and strips replies using the same prefix, so changing deviceIndex
 * changes the target for both sending and parsing.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

import android.graphics.Color;

/*
    Builds the IOT light command strings
 */
public class IOT4NormalCommands {

    /*
    *  index of the light device used in every command
     */
    public static int deviceIndex = 1;
    /*
    * Sleep mode
     */
    public static String buildSleepCommand(String timeMinutes){
        // timeMinutes is inserted as given; with deviceIndex 1 and "30" the result is
        // "MCU+PAS+IOT1Gobed+30&".
        return "MCU+PAS+IOT"+deviceIndex +"Gobed+"+timeMinutes+"&";
    }
    /*
    * wake mode
     */
    public static String buildWakeCommand(String timeMinutes){
        return "MCU+PAS+IOT"+deviceIndex +"Getup+"+timeMinutes+"&";
    }

    // stop sleep mode
    public static String buildSleepEndCommand(){
        return "MCU+PAS+IOT"+deviceIndex +"Gobed+END&";
    }
    // stop wake mode
    public static String buildWakeEndCommand(){
        return "MCU+PAS+IOT"+deviceIndex +"Getup+END&";
    }


    public static String buildGetStatusCommand(){
        return "MCU+PAS+IOT"+deviceIndex +"+Getlightstatus&";
    }

    public static String buildColorCommand(int color){
        // With deviceIndex 1, a color with red 255, green 8 and blue 0 gives
        // "MCU+PAS+IOT1Color+FF0800&"; alpha is dropped.
        return "MCU+PAS+IOT"+deviceIndex +"Color+" + colorToHex(color) +"&";
    }

    public static String buildPowerCommand(boolean isOn){
        if(isOn){
            return "MCU+PAS+IOT"+deviceIndex +"+ON"+"&";
        }else{
            return "MCU+PAS+IOT"+deviceIndex +"+OFF"+"&";
        }
    }

    public static String buildPercentageCommand(int percentage){
        // The percentage is sent unformatted, so 7 gives "Percentage+7" with no padding or range
        // check.
        return "MCU+PAS+IOT"+deviceIndex +"Percentage+"+ percentage + "&";
    }

    /**
     * A one-digit channel gets a leading 0, so each channel takes two characters and the result is
     * six uppercase hex digits.
     */
    private static String colorToHex(int color){
        StringBuffer sbf = new StringBuffer();
        sbf.append(Integer.toHexString(
                Color.red(color))
                .length() <= 1 ? "0" : "")
                .append(Integer.toHexString(Color.red(color)))
                .append(Integer.toHexString(Color.green(color))
                        .length() <= 1 ? "0" : "")
                .append(Integer.toHexString(Color.green(color)))
                .append(Integer.toHexString(Color.blue(color))
                        .length() <= 1 ? "0" : "")
                .append(Integer.toHexString(Color.blue(color)));
        String str = sbf.toString();
        return str.toUpperCase();
    }

}
