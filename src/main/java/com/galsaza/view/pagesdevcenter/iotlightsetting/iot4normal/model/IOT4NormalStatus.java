/*
 * Parses light replies from the MCU into this object and publishes it on the default EventBus.
 * handleMessage ignores text that is blank or lacks the device prefix. It strips spaces, '&' and
 * the prefix with its trailing '+', then picks a branch by keyword: brightness, color, wake
 * schedule, sleep schedule, or otherwise power. Schedule replies are also posted as a separate
 * IOT4NormalRateItem. Subscribers receive this same instance, and later messages overwrite its
 * fields.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

import com.galsaza.action.log.AppLogger;
import com.galsaza.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

/*
    Light status parsed from the MCU messages
 */
public class IOT4NormalStatus {
    /*
     *  raw status text
     */
    String rawStatus = "";

    /*
     * power state
     */
    boolean powerOn = false;


    /*
    *  Light brightness percentage
     */
    int percentage = 0;

    /*
    * type of the last handled message: 1 power, 2 percentage, 3 color
     */
    int messageType = 0;


    public void handleMessage(String data) {

        if (StringUtils.isBlank(data)) return;
        if (!data.contains("MCU+PAS+IOT" + IOT4NormalCommands.deviceIndex)) return;

        // For "MCU+PAS+IOT1+Percentage+50&" this leaves "Percentage+50"; a reply with no '+' right
        // after the index keeps the prefix in the text.
        String message = data.replace(" ", "").replace("&", "").replace("MCU+PAS+IOT" + IOT4NormalCommands.deviceIndex + "+", "");

        AppLogger.log("MUZO-UI", "MCU msg = " + message);


        if (message.contains("Percentage")) {
            // A non-numeric remainder throws NumberFormatException out of handleMessage.
            int value = Integer.parseInt(
                    message.replace("Percentage", "").replace("+", ""));

            this.setPercentage(value);
            this.setMessageType(2);
        } else if (message.contains("Color")) {
            String color = message
                    .replace("Color", "")
                    .replace("+", "");
            this.setMessageType(3);

        }else if(message.contains("Getup")){
            String rateStr = message
                    .replace("Getup", "")
                    .replace("+", "");

            // The remainder is read as two hour digits, two minute digits and a trailing two-digit
            // weekday mask, so "07307F" gives hour 7, minute 30 and mask "7F"; fewer than four
            // characters throws StringIndexOutOfBoundsException.
            String hrStr = rateStr.substring(0, 2);
            String minStr = rateStr.substring(2, 4);
            String weekdayNumStr = rateStr.substring(rateStr.length() - 2);

            // An "FF" hour or minute marks no schedule, and returning here also skips posting this
            // status.
            if(hrStr.toUpperCase().equals("FF") || minStr.toUpperCase().equals("FF") ){
                return;
            }else {
                IOT4NormalRateItem rate = new IOT4NormalRateItem();
                rate.setType(3);    // type:  1-->sleep   3-->wake
                rate.setHour(Integer.parseInt(hrStr));
                rate.setMintue(Integer.parseInt(minStr));
                rate.setWeekdayNum(weekdayNumStr);
                // After the rate item is posted, control falls through and posts this status as
                // well, with messageType left over from the previous message.
                EventBus.getDefault().post(rate);
            }
        }else if(message.contains("Gobed")){
            String rateStr = message
                    .replace("Gobed", "")
                    .replace("+", "");

            String hrStr = rateStr.substring(0, 2);
            String minStr = rateStr.substring(2, 4);
            String weekdayNumStr = rateStr.substring(rateStr.length() - 2);

            if(hrStr.toUpperCase().equals("FF") || minStr.toUpperCase().equals("FF") ){
                return;
            }else {
                IOT4NormalRateItem rate = new IOT4NormalRateItem();
                rate.setType(1);
                rate.setHour(Integer.parseInt(hrStr));
                rate.setMintue(Integer.parseInt(minStr));
                rate.setWeekdayNum(weekdayNumStr);
                EventBus.getDefault().post(rate);
            }
        } else {
            // Only "000" after removing '+' means off; any other remaining text counts as on.
            if (message.replace("+", "").equals("000") ) {
                this.setPowerOn(false);
            } else {
                this.setPowerOn(true);
            }
            this.setMessageType(1);
        }
        EventBus.getDefault().post(this);
    }

    public boolean getPowerOn() {
        return powerOn;
    }

    private void setPowerOn(boolean opened) {
        this.powerOn = opened;
    }


    public int getPercentage() {
        return percentage;
    }

    private void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public void setRawStatus(String rawStatus) {
        this.rawStatus = rawStatus;
    }

    public int getMessageType() {
        return messageType;
    }

    private void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
