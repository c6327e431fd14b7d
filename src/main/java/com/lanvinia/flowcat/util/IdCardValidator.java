/*
 * Validates a 15- or 18-character ID number by shape, then a strict birth-date check, then, for 18
 * characters, the weighted check character. Input is trimmed and upper-cased first, so a lowercase
 * x is accepted. Success is the empty string, so callers test isEmpty.
 */
package com.lanvinia.flowcat.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验（15位旧号码和18位新号码）
 */
public class IdCardValidator {

    private static final String ERROR = "身份证号码不正确";
    // 前17位的加权因子
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    // 余数0-10对应的校验码
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 号码正确时返回""，否则返回"身份证号码不正确"
     */
    public static String validate(String idCard) throws ParseException {
        if (idCard == null) {
            return ERROR;
        }
        String id = idCard.trim().toUpperCase();
        String birthday;
        // A 15-digit number like 110105491231002 yields the birthday 19491231 below.
        if (id.length() == 15) {
            if (!id.matches("\\d{15}")) {
                return ERROR;
            }
            // 旧号码出生年份只有两位，都是19xx年
            birthday = "19" + id.substring(6, 12);
        } else if (id.length() == 18) {
            if (!id.matches("\\d{17}[0-9X]")) {
                return ERROR;
            }
            birthday = id.substring(6, 14);
        } else {
            return ERROR;
        }

        // 出生日期必须存在且不晚于今天
        if (!isValidBirthday(birthday)) {
            return ERROR;
        }

        // 18位号码校验最后一位
        if (id.length() == 18) {
            // For 11010519491231002X the weighted sum is 167, and 167 % 11 = 2, whose code is X,
            // so it passes.
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES.charAt(sum % 11) != id.charAt(17)) {
                return ERROR;
            }
        }
        return "";
    }

    private static boolean isValidBirthday(String birthday) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects 19490230 instead of rolling it into March.
        format.setLenient(false);
        Date date;
        try {
            date = format.parse(birthday);
        } catch (ParseException e) {
            return false;
        }
        // Formatting the date back must reproduce the input exactly.
        if (!birthday.equals(format.format(date))) {
            return false;
        }
        // A birthday of today is still valid.
        return !date.after(new Date());
    }
}
