/*
 * Parses text into a JSONObject, logging and returning a new empty object on bad input instead of
 * throwing.
 */
package cc.belvoza.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    /**
     * "{msg:'登录失败'}" 形式的文本转为 JSONObject，无法解析时返回空对象
     */
    public static JSONObject toJSON(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            JYSLLogUtil.e("toJSON: " + text, e);
            return new JSONObject();
        }
    }
}
