package com.valsalix.twogbrambooster.utility;

public class StrUtil {

    /**
     * The whole part of the number in the value's text, so "1882012" gives 1882012 and a Float
     * whose text is "3.3554432E7" gives 33554432. Text holding no number, such as "", gives 0.
     */
    public static int parseInt(Object value) {
        try {
            return (int) Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
