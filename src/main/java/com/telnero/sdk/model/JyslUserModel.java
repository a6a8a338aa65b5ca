/*
 * Static slot for the current login user.
 */
package com.telnero.sdk.model;

import com.telnero.sdk.bean.JyslUserInfo;

/**
 * 当前登录用户，登录时设置，注销时清除
 */
public class JyslUserModel {

    /**
     * Null until a user is set, and again after null is set.
     */
    private static JyslUserInfo sLoginUserInfo;

    public static JyslUserInfo getLoginUserInfo() {
        return sLoginUserInfo;
    }

    public static void setLoginUserInfo(JyslUserInfo userInfo) {
        sLoginUserInfo = userInfo;
    }
}
