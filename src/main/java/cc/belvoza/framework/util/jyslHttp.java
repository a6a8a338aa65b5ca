/*
 * Names the platform's API paths and builds page URLs from the configured base address. Both
 * builders start from baseUrl, add /web/ and a page name, then append game_id and, for SdkOpenUrl,
 * user_id and token as encoded query parameters.
 */
package cc.belvoza.framework.util;

import android.net.Uri;

import cc.belvoza.framework.ValdaLorConfig;

/**
 * 平台服务器的接口路径与页面地址，基础地址为配置文件中的 JYSL_BASE_URL
 */
public class jyslHttp {

    public static final String LOGIN = "/sdk/login";
    public static final String STATISTICS = "/sdk/statistics";
    public static final String ROLE = "/sdk/role";
    public static final String PAY_ORDER = "/sdk/pay/order";
    public static final String ORDER_STATUS = "/sdk/pay/status";

    public static String baseUrl() {
        return PlatformConfig.getInstance().getData("JYSL_BASE_URL", "");
    }

    /**
     * 游戏官网页面
     */
    public static String SdkGameUrl() {
        return Uri.parse(baseUrl() + "/web/game").buildUpon()
                .appendQueryParameter("game_id", ValdaLorConfig.JYSL_GAMEID).build().toString();
    }

    /**
     * 平台页面 (usercenter, kefu, kefuonline, gift, pay)，带用户 id 与 token
     */
    public static String SdkOpenUrl(String userId, String token, String type) {
        // For type kefu and base B: B/web/kefu?game_id=G&user_id=U&token=T, with each value
        // URL-encoded.
        return Uri.parse(baseUrl() + "/web/" + type).buildUpon()
                .appendQueryParameter("game_id", ValdaLorConfig.JYSL_GAMEID)
                .appendQueryParameter("user_id", userId)
                .appendQueryParameter("token", token).build().toString();
    }
}
