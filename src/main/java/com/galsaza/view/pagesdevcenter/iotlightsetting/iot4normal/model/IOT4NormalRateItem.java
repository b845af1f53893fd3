package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

/**
 * A schedule time: 12-hour hour and minute with AM/PM, and the days it repeats on, as names
 * (rate) and as the hex day mask (weekdayNum).
 */
public class IOT4NormalRateItem extends IOT4NormalTimeLightSwitchItem {

    private String rate = "";
    /**
     * Hex text parsed base 16 by FragIOT4NormalRate, for example "41" gives 65. Empty means no
     * days; other non-hex text throws there.
     */
    private String weekdayNum = "";
    private int hour;
    private int mintue;
    private String apm = "";

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getWeekdayNum() {
        return weekdayNum;
    }

    public void setWeekdayNum(String weekdayNum) {
        this.weekdayNum = weekdayNum;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMintue() {
        return mintue;
    }

    public void setMintue(int mintue) {
        this.mintue = mintue;
    }

    public String getApm() {
        return apm;
    }

    public void setApm(String apm) {
        this.apm = apm;
    }
}
