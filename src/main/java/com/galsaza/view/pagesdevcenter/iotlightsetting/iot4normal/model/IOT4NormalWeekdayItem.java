/*
 * Weekday entry built on IOT4NormalTimeLightSwitchItem, with a helper that turns a two-digit hex
 * weekday mask into readable day names.
 */
package com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model;

public class IOT4NormalWeekdayItem extends IOT4NormalTimeLightSwitchItem {

    private boolean isEnable;
    String abbreviation = "";  // Sun
    String number = "";   // 01

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Row 0 is the all-days mask; rows 1 to 7 each hold one bit, with row i holding bit i-1.
     */
    public final static String[][] AllWeekday = new String[][]{
            {"Everyday", "7F"},
            { "Sun", "01"} ,
            { "Mon", "02"} ,
            { "Tue", "04"} ,
            { "Wed", "08"} ,
            { "Thu", "10"} ,
            { "Fri", "20"} ,
            { "Sat", "40"} ,
    };

    public static String parseWeekday(String weekdayNumStr) {
        // Only the exact uppercase "7F" maps to "Everyday"; "7f" goes through the bit loop and
        // lists all seven days.
        if (weekdayNumStr.equals(AllWeekday[0][1])) {
            return AllWeekday[0][0] ;
        } else {
            int weekdayNum = Integer.parseInt(weekdayNumStr, 16);
            StringBuffer weekdayBuff = new StringBuffer();
            int i = 1;
            // Bits are read lowest first, so "05" (binary 101) gives "Sun Tue". "00" gives an
            // empty string, and any bit above 0x40 indexes past the table and throws.
            do {
                if (weekdayNum % 2 == 1) {
                    weekdayBuff.append(AllWeekday[i][0]);
                    weekdayBuff.append(" ");
                }
                i++;
                weekdayNum = weekdayNum / 2;
            } while (weekdayNum != 0);

            return weekdayBuff.toString().trim();
        }
    }
}
