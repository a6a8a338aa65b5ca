/*
 * Immutable result carrying a numeric code and a message, both fixed at construction.
 */
package com.telnero.sdk.result;

/**
 * 平台回调结果：code 0 成功，-1 失败
 */
public class JyslBaseResult {

    private final int code;
    private final String msg;

    public JyslBaseResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
