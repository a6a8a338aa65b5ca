/*
 * Login result: the base code and message plus the signed-in user's info.
 */
package com.telnero.sdk.result;

import com.telnero.sdk.bean.JyslUserInfo;

public class JyslLoginResult extends JyslBaseResult {

    private final JyslUserInfo userInfo;

    public JyslLoginResult(int code, String msg, JyslUserInfo userInfo) {
        super(code, msg);
        // userInfo is stored as given, null included.
        this.userInfo = userInfo;
    }

    public JyslUserInfo getUserInfo() {
        return userInfo;
    }
}
