/*
 * Lazily loads the SDK's key=value settings as UTF-8 and answers lookups with a default.
 * getInstance is synchronized, so concurrent first calls build one instance; ValdaLor.init must
 * store its activity first.
 */
package cc.belvoza.framework.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import cc.belvoza.openapi.ValdaLor;

/**
 * SDK 配置，读取 assets 中的 jysl_config.properties (key=value)
 */
public class PlatformConfig {

    private static final String CONFIG_FILE = "jysl_config.properties";

    private static PlatformConfig instance;

    private final Properties mProperties = new Properties();

    private PlatformConfig() {
        try (InputStream in = ValdaLor.getInstance().getActivity().getAssets().open(CONFIG_FILE)) {
            mProperties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            JYSLLogUtil.e(CONFIG_FILE + " 读取失败", e);
        }
    }

    /**
     * Read once, from the assets of the activity that ValdaLor holds.
     */
    public static synchronized PlatformConfig getInstance() {
        if (instance == null) {
            instance = new PlatformConfig();
        }
        return instance;
    }

    public String getData(String key, String defaultValue) {
        return mProperties.getProperty(key, defaultValue);
    }
}
