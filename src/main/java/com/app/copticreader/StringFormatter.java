package com.app.copticreader;

import com.app.copticreader.tags.Language;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringFormatter {

    /**
     * A CSS number: dot decimal whatever the locale, at most 30 decimals, no trailing zeros.
     */
    public static String formatDouble30(double dValue) {
        // new BigDecimal(double) keeps the exact binary value: 0.1 gives
        // 0.100000000000000005551115123126. toPlainString prints 10 rather than 1E+1 after the
        // zeros are stripped.
        return new BigDecimal(dValue).setScale(30, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /**
     * Two hex digits of a colour byte.
     */
    public static String formatHexByte(int iValue) {
        // This is meant for 0-255: larger values and negatives give more than two digits.
        return String.format("%02X", iValue);
    }

    /**
     * The number in Arabic-Indic digits when the application language is Arabic.
     */
    public static String getLocaleNumericString(int iValue) {
        String sValue = String.valueOf(iValue);
        if (Globals.Instance().getUserOptions().getApplicationLanguage() != Language.Type.ARABIC)
            return sValue;

        StringBuilder sb = new StringBuilder();
        for (char c : sValue.toCharArray())
            sb.append(c >= '0' && c <= '9' ? (char) (0x0660 + c - '0') : c);
        return sb.toString();
    }
}
