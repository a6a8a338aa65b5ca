/*
 * Immutable holder of a signed-in user's id and token, both fixed in the constructor.
 */
package com.telnero.sdk.bean;

/**
 * 已登录的平台用户：用户 id 与登录返回的 token
 */
public class JyslUserInfo {

    private final String userId;
    private final String token;

    public JyslUserInfo(String userId, String token) {
        this.userId = userId;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the same token as getToken.
     */
    public String getSdkToken() {
        return token;
    }
}
