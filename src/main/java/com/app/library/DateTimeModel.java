package com.app.library;

import java.util.Locale;

/**
 * A date and a time as the pickers of HelperUtils fill them; month is 1 to 12.
 */
public class DateTimeModel {

    /**
     * Zero until the matching setter runs, so formatting before a pick gives 0000-00-00 or 00:00.
     */
    private int year, month, day, hour, minute;

    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    /** yyyy-MM-dd */
    public String getFormatDate() {
        return String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month, day);
    }

    /** HH:mm */
    public String getFormatTime() {
        // Locale.ENGLISH keeps ASCII digits whatever the default locale; hour 9, minute 5 gives
        // 09:05.
        return String.format(Locale.ENGLISH, "%02d:%02d", hour, minute);
    }

    @Override
    public String toString() {
        return getFormatDate() + " " + getFormatTime();
    }
}
