/*
 * Reports a successful login to the platform's statistics path through one shared instance.
 */
package cc.belvoza.framework.plugin;

import java.util.HashMap;
import java.util.Map;

import cc.belvoza.framework.ValdaLorConfig;
import cc.belvoza.framework.util.JYSLHttpUtil;
import cc.belvoza.framework.util.jyslHttp;

/**
 * 事件统计，上报到平台服务器
 */
public class JYSLStatistics {

    private static final JYSLStatistics instance = new JYSLStatistics();

    public static JYSLStatistics getInstance() {
        return instance;
    }

    /**
     * Sends the user id and the game id from ValdaLorConfig; no callback is passed, so the answer
     * and any failure go unreported.
     */
    public void setLoginSuccessBusiness(String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("event", "login_success");
        params.put("user_id", uid);
        params.put("game_id", ValdaLorConfig.JYSL_GAMEID);
        JYSLHttpUtil.post(jyslHttp.STATISTICS, params, null);
    }
}
