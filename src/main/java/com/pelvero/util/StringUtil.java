/*
 * Validates phone numbers; for example, 13800138000 passes and 12800138000 fails on its second
 * digit.
 */
package com.pelvero.util;

public class StringUtil {
    /** 大陆手机号：11位，1开头，第二位3-9 */
    public static boolean checkPhoneNum(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
