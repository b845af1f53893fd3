/*
 * Every request string starts with "MCU+PAS+EQ" and ends in "&". Both parsers return 0 when a
 * reply lacks the expected head and when its value is not numeric, so a real 0 cannot be told
 * apart from a failed parse.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.b;

/*
* Builds the MCU equalizer commands and parses their responses.
* */
public class EqualizerCommands {
    public static String buildGetCommand() {
        return "MCU+PAS+EQGet&";
    }

    public static String buildBassCommand(int value) {
        // %02d pads to at least two digits, so 5 gives "MCU+PAS+EQSet:bass:05&", while 123 and -5
        // pass through as "123" and "-5".
        String buildCommand = "MCU+PAS+EQSet:bass:"+ String.format("%02d", value)+"&";
        return buildCommand;
    }


    public static String buildTrebleCommand(int value) {
        String buildCommand = "MCU+PAS+EQSet:treble:"+ String.format("%02d", value)+"&";
        return buildCommand;
    }

    public static int parseBassValue(String str){
        int value = 0;
        String headPrefix = "MCU+PAS+EQ:bass:";
        if(str!=null && str.contains(headPrefix)){
            // Only the text from the last colon on is kept, so "MCU+PAS+EQ:bass:07&" becomes
            // ":07&", then "07" once ':' and '&' are removed, which parses to 7.
            String tartgetStr = str.substring(str.lastIndexOf(":"));
            tartgetStr = tartgetStr.replaceAll(":","");
            tartgetStr = tartgetStr.replaceAll("&","");
            try {
                value = Integer.parseInt(tartgetStr);
            }catch (Exception e){
                // not a number, keep 0
            }

        }
        return value;
    }

    public static int parseTrebleValue(String str){
        int value = 0;
        String headPrefix = "MCU+PAS+EQ:treble:";
        if(str!=null && str.contains(headPrefix)){
            String tartgetStr = str.substring(str.lastIndexOf(":"));
            tartgetStr = tartgetStr.replaceAll(":","");
            tartgetStr = tartgetStr.replaceAll("&","");
            try {
                value = Integer.parseInt(tartgetStr);
            }catch (Exception e){
                // not a number, keep 0
            }
        }
        return value;
    }
}
