package com.fenvezo.sdk.util;

public class ImeiUtil {

    /**
     * A 14-digit IMEI gets its Luhn check digit appended; any other value is returned unchanged.
     */
    public static String appendImeiCheckDigit(String imei) {
        if (imei == null || imei.length() != 14 || !imei.matches("[0-9]+")) {
            return imei;
        }
        int sum = 0;
        for (int i = 0; i < 14; i++) {
            int d = imei.charAt(i) - '0';
            // Every second digit, counted from the left, is doubled.
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return imei + ((10 - sum % 10) % 10);
    }
}
