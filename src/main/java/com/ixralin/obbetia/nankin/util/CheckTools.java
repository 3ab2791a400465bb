/*
 * Checks a string against the mainland mobile-number pattern.
 */
package com.ixralin.obbetia.nankin.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class CheckTools {
    // 中国大陆手机号: 1 开头, 第二位 3-9, 共 11 位
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Null gives false, and spaces or a country prefix also fail.
     */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }
}
