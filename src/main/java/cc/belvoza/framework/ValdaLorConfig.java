package cc.belvoza.framework;

import org.json.JSONObject;

import cc.belvoza.framework.util.PlatformConfig;

/**
 * SDK 运行参数：JYSL_* 在初始化时从配置文件读取，其余为运行中的登录与角色信息
 */
public class ValdaLorConfig {

    public static boolean JYSL_DEBUG;
    public static String JYSL_GAMEID;
    public static String JYSL_SECRECTKEY;
    public static String JYSL_PARTNERID;
    public static String JYSL_CHANNEL_ID;
    public static String JYSL_EXITGAMETIPS;

    /** Set by the game: true when it ends the game itself after the exit dialog (result 12). */
    public static boolean isCpExitGame;

    public static String sUid;
    public static String sAccount;
    public static String sNewUid;
    public static String sToken;

    /** Role data the game sets before createRole, enterGame and roleUpLevel. */
    public static JSONObject onEnterRoleInfo;

    private static final ValdaLorConfig instance = new ValdaLorConfig();

    public static ValdaLorConfig getInstance() {
        return instance;
    }

    public String getConfig(String key) {
        return PlatformConfig.getInstance().getData(key, "");
    }
}
