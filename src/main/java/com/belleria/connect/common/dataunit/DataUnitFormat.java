/*
 * Holds one measurement as a rounded number plus the strings built from it, and lets callers
 * rewrite those strings later. DataUnitConvert's methods fill all five fields. changeDisplayLength
 * pads or caps displayValue to a fixed width, and the changeDisplayFormat overloads lay out
 * displayValue and displayUnit through a pattern; each of these rebuilds display.
 */
package com.belleria.connect.common.dataunit;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 用來格式化帶單位的資料。
 */
public class DataUnitFormat {

    /**
     * 沒有單位的數值。
     */
    public double value;

    /**
     * 顯示的數值帶上單位。
     */

    public String display;

    /**
     * 顯示的數值。
     */
    public String displayValue;

    /**
     * 顯示的單位。
     */
    public String displayUnit;

    public String displayUnitEN;

    /**
     * 根據不同指定的顯示數值長度，重新數值格式化。整數位數數值過大，顯示 "9"；若位數不夠，則補 "0"。
     *
     * @param length 指定數值長度。
     * @param onlyLengthAndZero 顯示數值的格式。true - 依指定長度產生格式；false - 依整數位數產生格式。
     */
    public void changeDisplayLength(int length, boolean onlyLengthAndZero) {
        // Values at or above 10^length become all nines, e.g. 1234.5 at length 3 gives "999". A value
        // of exactly 1000 at length 3 also gives "999".
        int displayNum = (int) Math.pow(10, length);
        int intLength = String.valueOf((int) Math.floor(this.value)).length();
        StringBuilder sb = new StringBuilder();

        if (this.value >= displayNum) {
            for (int i = 0; i < length; i++) {
                sb.append(9);
            }
        } else if (intLength < length) {
            // 12.34 at length 3 with onlyLengthAndZero false has intLength 2, giving the pattern
            // "0.0" and the text "12.3".
            String format = getDisplayDecimalFormat(length, intLength, onlyLengthAndZero);
            sb.append(new DecimalFormat(format).format(this.value));
        } else {
            // Reached when the integer part already fills length digits, such as 123.9 at length
            // 3, which gives "123" with no decimals.
            sb.append((int) Math.floor(this.value));
        }

        this.displayValue = sb.toString();
        this.display = this.displayValue + this.displayUnit;
    }

    /**
     * The pattern receives displayValue as its first argument and displayUnit as its second, for
     * example "%s %s".
     */
    public String changeDisplayFormat(String format) {
        this.display = String.format(Locale.getDefault(), format, this.displayValue, this.displayUnit);

        return this.display;
    }

    public String changeDisplayFormat(Context c, int format) {
        this.display = c.getString(format, this.displayValue, this.displayUnit);

        return this.display;
    }

    /**
     * Builds zeros with exactly one decimal place: displayZeroLength minus one integer zeros, then
     * ".0". Length 3 with onlyLengthAndZero true gives "00.0", so 5.67 shows as "05.7".
     */
    private String getDisplayDecimalFormat(int length, int usedLength, boolean onlyLengthAndZero) {
        int displayZeroLength = onlyLengthAndZero ? length : usedLength;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < displayZeroLength; i++) {
            if (i < displayZeroLength - 1) {
                sb.append(0);
            } else {
                sb.append(".").append(0);
            }
        }

        return sb.toString();
    }
}
