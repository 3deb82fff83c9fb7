/*
 * Turns a chart x value, read as a whole day count from the start of 2016, into an axis label.
 * getFormattedValue truncates the value, then calls determineYear, determineMonth and
 * determineDayOfMonth, which all use getDaysForMonth for month lengths. The chart's visible x
 * range picks the label form: month and year when zoomed out, or day with an ordinal suffix and
 * month when zoomed in.
 */
package com.belleria.connect.data;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class DayAxisValueFormatter implements IAxisValueFormatter {

    /**
     * Read on every label call, so the label form follows the current zoom.
     */
    private BarLineChartBase<?> chart;

    public DayAxisValueFormatter(BarLineChartBase<?> chart) {
        this.chart = chart;
    }

    protected String[] mMonths = new String[]{
            "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
            "Oct", "Nov", "Dec"
    };

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int val = (int) value;
        int year = determineYear(val);

        int month = determineMonth(val);
        // determineMonth only returns 0 to 11, so the modulo just guards the index.
        String monthName = mMonths[month % mMonths.length];
        String appendix = String.valueOf(year);

        // More than 180 visible units gives a label such as "Feb 2016".
        if (chart.getVisibleXRange() > 30 * 6) {

            return monthName + " " + appendix;
        } else {
            // months are counted from the start of 2016
            int dayOfMonth = determineDayOfMonth(val, month + (year - 2016) * 12);

            // Value 40 gives month 1 and 40 - 31 = 9 days, so the label is "9th Feb". Only days 1,
            // 2, 3, 21, 22, 23 and 31 change this default suffix.
            String appendix2 = "th";
            switch (dayOfMonth) {
                case 1:
                    appendix2 = "st";
                    break;
                case 2:
                    appendix2 = "nd";
                    break;
                case 3:
                    appendix2 = "rd";
                    break;
                case 21:
                    appendix2 = "st";
                    break;
                case 22:
                    appendix2 = "nd";
                    break;
                case 23:
                    appendix2 = "rd";
                    break;
                case 31:
                    appendix2 = "st";
                    break;
            }

            // Value 0 yields day 0, so that tick shows an empty label.
            return dayOfMonth == 0 ? "" : dayOfMonth + appendix2 + " " + monthName;
        }
    }

    private int getDaysForMonth(int month, int year) {

        // month is 0-based

        if (month == 1) {

            boolean is29Feb = false;

            // Years before 1582 are leap every fourth year, with years below 1 shifted by one.
            // Year 1582 itself gets 28 days.
            if (year < 1582)
                is29Feb = (year < 1 ? year + 1 : year) % 4 == 0;
            else if (year > 1582) is29Feb = year % 4 == 0 && (year % 100 != 0 || year % 400 == 0);

            return is29Feb ? 29 : 28;
        }

        if (month == 3 || month == 5 || month == 8 || month == 10)
            return 30;
        else
            return 31;
    }

    private int determineMonth(int dayOfYear) {

        int month = -1;
        int days = 0;

        // Adds whole month lengths until the total reaches the day count. Value 40 stops after 31
        // + 29 = 60, at month 1.
        while (days < dayOfYear) {
            month = month + 1;

            if (month >= 12)
                month = 0;


            int year = determineYear(days);
            days += getDaysForMonth(month, year);
        }

        return Math.max(month, 0);
    }

    private int determineDayOfMonth(int days, int month) {

        int i = 0;
        int count = 0;

        while (i < month) {

            int year = determineYear(count);
            count += getDaysForMonth(i % 12, year);
            i++;
        }

        return days - count;
    }


    /**
     * Fixed cut-offs. Every count above 1461 maps to 2020.
     */
    private int determineYear(int days) {

        // Count 366 is still 2016 and 367 starts 2017; each later band spans 365 counts.
        if (days <= 366)
            return 2016;
        else if (days <= 731)
            return 2017;
        else if (days <= 1096)
            return 2018;
        else if(days <= 1461)
            return 2019;
        else
            return 2020;
    }
}
