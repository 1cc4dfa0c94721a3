package com.selrimex.utils;

/**
 * Writes step numbers in Chinese numerals for the step titles.
 */
public class ConvertNumberUtils {

    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    /**
     * 1 gives "一", 10 "十", 12 "十二", 20 "二十", 105 "一百零五", 1010 "一千零一十". Numbers below 1
     * or above 9999 are returned as Arabic digits.
     */
    public static String convertCapital(int number) {
        if (number < 1 || number > 9999) {
            return String.valueOf(number);
        }
        String digits = String.valueOf(number);
        int length = digits.length();
        StringBuilder sb = new StringBuilder();
        boolean pendingZero = false;
        for (int i = 0; i < length; i++) {
            int d = digits.charAt(i) - '0';
            int unit = length - 1 - i;
            if (d == 0) {
                pendingZero = true;
                continue;
            }
            if (pendingZero && sb.length() > 0) {
                sb.append(DIGITS[0]);
            }
            pendingZero = false;
            // 10 to 19 are read "十", "十一"... without a leading "一"
            if (!(d == 1 && unit == 1 && i == 0)) {
                sb.append(DIGITS[d]);
            }
            sb.append(UNITS[unit]);
        }
        return sb.toString();
    }
}
