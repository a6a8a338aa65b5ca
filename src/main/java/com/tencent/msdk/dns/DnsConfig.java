/*
 * Reads one key from a properties file in the app's assets, loading and caching each file's
 * contents on first use.
 */
package com.tencent.msdk.dns;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * HTTP DNS settings: key=value pairs of an assets file, read once per file.
 */
class DnsConfig {
	static String file = "msdkdns.properties";

	private static final Map<String, Properties> loaded = new HashMap<String, Properties>();

	static synchronized String getValue(Context context, String file, String key) {
		Properties properties = loaded.get(file);
		if (properties == null) {
			properties = new Properties();
			// A file that fails to load is logged and cached empty, so its keys return null and it
			// is not read again.
			try (InputStream in = context.getAssets().open(file)) {
				properties.load(in);
			} catch (IOException e) {
				DnsLog.error("read " + file + " fail, msg:" + e.getMessage());
			}
			loaded.put(file, properties);
		}
		return properties.getProperty(key);
	}
}
