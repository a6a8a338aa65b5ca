/*
 * Resolves a domain name to an IP string by running an HTTP DNS query and a local DNS lookup on
 * two worker threads, while a delayed message on a private handler thread bounds the wait.
 * getAddrByName puts a fresh DnsRecord into the shared hostCache, starts both tasks, posts the
 * timeout message and blocks on lock until processTimeout fills record.dns and calls notifyAll.
 * init must run first, because it creates hostCache and reads timeoutMs. Config values come from
 * DnsConfig on every query, and each finished lookup is reported through UserAction.onUserAction.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.tencent.beacon.event.UserAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Used as a singleton through getInstance; the constructor starts the handler thread that runs the
 * timeout and refresh messages.
 */
public class MSDKDnsResolver {
	/**
	 * Keyed by domain; stays null until init, and while it is null getAddrByName returns null
	 * without any lookup.
	 */
	public static ConcurrentHashMap<String, DnsRecord> hostCache;
	/**
	 * Set by init from TIME_OUT, 1000 when that is missing; it is the HTTP connect and read
	 * timeout, the delay of the timeout message, and the time recorded for a side with no answer.
	 */
	int timeoutMs;
	private Context context;
	private HandlerThread handlerThread = new HandlerThread("HandlerThread");
	/**
	 * getAddrByName waits on this monitor and processTimeout wakes it with notifyAll.
	 */
	Object lock;
	Handler handler;
	private HttpDnsTask httpTask;
	private LocalDnsTask localTask;
	Thread httpThread;
	Thread localThread;
	boolean httpDone = false;
	boolean localDone = false;
	boolean timedOut = false;
	private boolean initialized = false;
	private String dnsKey;
	private String dnsId;
	private String openId;
	private String isCooperator;

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile MSDKDnsResolver instance = null;

	private MSDKDnsResolver() {
		// The thread is started before getLooper, which returns null for a thread that is not
		// alive.
		handlerThread.start();
		lock = new Object();
		handler = new ResolverHandler(this, handlerThread.getLooper());
	}

	/**
	 * Blocks on the system resolver and returns null when the name cannot be resolved.
	 */
	public static String resolveAddress(String host) {
		String address = null;

		try {
			address = InetAddress.getByName(host).getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return address;
	}

	/**
	 * Drops both thread references and calls cancel(false) on each task that is still referenced;
	 * the task fields keep their objects, so a later call cancels them again.
	 */
	final void resetTasks() {
		if (this.httpThread != null) {
			this.httpThread = null;
		}

		if (this.localThread != null) {
			this.localThread = null;
		}

		if (this.httpTask != null) {
			this.httpTask.cancel(false);
		}

		if (this.localTask != null) {
			this.localTask.cancel(false);
		}

	}

	/**
	 * Schedules a refresh of the record only when the HTTP answer has an IP; ttl must be a decimal
	 * string of seconds, and a null or zero ttl means no refresh.
	 */
	void processHttpDnsResult(DnsRecord record) {
		DnsLog.debug("processHttpDnsResult");
		this.httpDone = true;
		if (record.hdnsIp != null) {
			DnsLog.debug("processHttpDnsResult lock notify");
			long ttl;
			if (record.ttl != null) {
				ttl = Long.parseLong(record.ttl);
			} else {
				ttl = 0L;
			}
			DnsLog.debug("httpDNSRefreshDelay clean cache, ttl is " + ttl);
			// Removes any earlier pending refresh for this same record object, so at most one is
			// queued.
			this.handler.removeMessages(4, record);
			if (ttl != 0L) {
				// refresh the cached entry after three quarters of its ttl
				Message message = Message.obtain();
				message.what = 4;
				message.obj = record;
				// The delay is in milliseconds; for example, a ttl of 120 gives 120 × 0.75 × 1000
				// = 90000 ms.
				this.handler.sendMessageDelayed(message, (long) (ttl * 0.75 * 1000.0));
			}
		}
		this.httpThread = null;
	}

	void processHttpDnsFailed(boolean flag) {
		this.httpDone = false;
	}

	/**
	 * Returns an empty string when reading the device id throws for any reason.
	 */
	private String getImei() {
		String deviceId;
		try {
			deviceId = ((TelephonyManager) this.context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			DnsLog.error("get imei fail, msg:" + e.getMessage());
			deviceId = "";
		}

		return deviceId;
	}

	/**
	 * Returns the semicolon-separated IP list from the last valid response line, or null; it also
	 * stores network type, SSID, id, key, client IP and ttl on the record. With IS_COOPERATOR
	 * empty or missing, no request is made.
	 */
	private String queryHttpDns(DnsRecord record) {
		String dnsIps = null;
		this.isCooperator = DnsConfig.getValue(this.context, DnsConfig.file,
				"IS_COOPERATOR");
		this.dnsKey = DnsConfig.getValue(this.context, DnsConfig.file,
				"DNS_KEY");
		this.dnsId = DnsConfig.getValue(this.context, DnsConfig.file, "DNS_ID");
		if ((this.isCooperator != null)
				&& (this.isCooperator.length() != 0)) {
			String serverIp;
			if (this.isCooperator.equals("true")) {
				String testFlag = DnsConfig.getValue(this.context, DnsConfig.file,
						"IS_COOPERATOR_TEST");
				if ((testFlag == null) || (!testFlag.equals("true"))) {
					serverIp = "119.29.29.29";
				} else {
					serverIp = "203.0.113.10";
				}
			} else {
				// This branch replaces the configured id and key with fixed values.
				this.dnsId = "1";
				this.dnsKey = "YOUR_DNS_KEY";
				serverIp = "182.254.116.117";
			}
			if ((dnsKey != null) && (serverIp.length() != 0)) {
				String clientIp = null;
				String ttl = null;
				String query = "&clientip=1&ttl=1&id=" + this.dnsId;
				NetworkInfo networkInfo = ((ConnectivityManager) this.context
						.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				String netType;
				// No active network gives "", Wi-Fi gives "wifi" and stores the SSID, mobile
				// subtypes map to 2G, 3G or 4G, an unknown subtype gives "", and anything else
				// gives "unknown".
				if (networkInfo == null) {
					netType = "";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					String ssid = ((WifiManager) this.context
							.getSystemService(Context.WIFI_SERVICE))
							.getConnectionInfo().getSSID();
					if (record != null) {
						record.ssid = ssid;
					}

					netType = "wifi";
				} else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					int subtype = networkInfo.getSubtype();
					if (subtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
						netType = "";
					} else if (subtype == TelephonyManager.NETWORK_TYPE_CDMA
							|| subtype == TelephonyManager.NETWORK_TYPE_GPRS
							|| subtype == TelephonyManager.NETWORK_TYPE_EDGE
							|| subtype == TelephonyManager.NETWORK_TYPE_1xRTT
							|| subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
						netType = "2G";
					} else {
						if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
								|| subtype == TelephonyManager.NETWORK_TYPE_HSPA
								|| subtype == TelephonyManager.NETWORK_TYPE_HSPAP
								|| subtype == TelephonyManager.NETWORK_TYPE_HSDPA
								|| subtype == TelephonyManager.NETWORK_TYPE_HSUPA
								|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
								|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
								|| subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
								|| subtype == TelephonyManager.NETWORK_TYPE_EHRPD) {
							netType = "3G";
						} else {
							if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
								netType = "4G";
							} else {
								netType = "unknown";
							}
						}
					}
				} else {
					netType = "unknown";
				}
				record.netType = netType;
				record.dnsId = this.dnsId;
				record.dnsKey = this.dnsKey;
				BufferedReader reader = null;
				try {
					// The domain is encoded with dnsKey, and each response line is decoded with
					// the same key.
					String encodedDomain = DnsCodec.encode(record.domain, this.dnsKey);
					URL url = new URL(("http://" + serverIp + "/d?dn=" + encodedDomain) + query);
					DnsLog.debug("HttpDns URL: " + url);
					URLConnection connection = url.openConnection();
					connection.setConnectTimeout(this.timeoutMs);
					connection.setReadTimeout(this.timeoutMs);
					reader = new BufferedReader(new InputStreamReader(
							connection.getInputStream()));
					// Every line is parsed, and each valid line overwrites the result, so the last
					// valid line wins.
					while (true) {
						String line = reader.readLine();
						if (line == null) {
							break;
						}

						String response = DnsCodec.decode(line, this.dnsKey);
						DnsLog.debug("HttpDnsServer response ips are " + response);
						if (this.isCooperator.equals("true")) {
							// response format: ips[,ttl]|clientip
							String ipPart = response.substring(0, response.indexOf("|"));
							String clientPart = response.substring(response.indexOf("|") + 1,
									response.length());
							if (ipPart.length() != 0) {
								String ips;
								if (ipPart.contains(",")) {
									ips = ipPart.substring(0, ipPart.indexOf(","));
									ttl = ipPart.substring(ipPart.indexOf(",") + 1,
											ipPart.length());
								} else {
									ips = ipPart;
								}
								boolean valid = false;
								// The list is accepted only if every part passes isIp, and the
								// loop stops at the first part that fails.
								if (ips.contains(";")) {
									String[] parts = ips.split(";");
									int index = 0;
									while (index < parts.length) {
										valid = DnsCodec.isIp(parts[index]);
										if (!valid) {
											break;
										}

										++index;
									}
								} else {
									valid = DnsCodec.isIp(ips);
								}

								if (valid) {
									dnsIps = ips;
								}
							}
							// The client IP is taken even when the IP list was rejected.
							clientIp = clientPart;
						} else {
							// response format: ips|clientip[,ttl]
							String ips = response.substring(0, response.indexOf("|"));
							String rest = response.substring(response.indexOf("|") + 1,
									response.length());
							if ((ips != null) && (ips.length() != 0)) {
								boolean valid = false;
								if (ips.contains(";")) {
									String[] parts = ips.split(";");
									int index = 0;
									while (index < parts.length) {
										valid = DnsCodec.isIp(parts[index]);
										if (!valid) {
											break;
										}

										++index;
									}
								} else {
									valid = DnsCodec.isIp(ips);
								}

								if (valid) {
									if ((rest != null)
											&& rest.contains(",")) {
										clientIp = rest.substring(0,
												rest.indexOf(","));
										ttl = rest.substring(
												rest.indexOf(",") + 1,
												rest.length());
									}
									dnsIps = ips;
								}
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					// On a read or connect failure, whatever was parsed before the failure is
					// stored and returned.
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					record.clientIp = clientIp;
					record.ttl = ttl;
					DnsLog.debug("GetHttpDns network type is " + netType
							+ ",ttl:" + ttl + ",clientip:" + clientIp + ",dns:"
							+ dnsIps);
					return dnsIps;
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e4) {
							e4.printStackTrace();
						}
					}
				}

				record.clientIp = clientIp;
				record.ttl = ttl;
				DnsLog.debug("GetHttpDns network type is " + netType + ",ttl:"
						+ ttl + ",clientip:" + clientIp + ",dns:" + dnsIps);
				return dnsIps;
			}
		}

		return dnsIps;
	}

	/**
	 * Only marks the local side done and drops its thread reference; the record is not read.
	 */
	void processLocalDnsResult(DnsRecord record) {
		DnsLog.debug("processLocalDnsResult");
		this.localDone = true;
		this.localThread = null;
	}

	void processLocalDnsFailed(boolean flag) {
		this.localDone = false;
	}

	/**
	 * Ends a lookup: it stops pending messages 1 and 2, picks the answer and wakes the blocked
	 * getAddrByName before reporting with isCache false.
	 */
	void processTimeout(DnsRecord record) {
		DnsLog.debug("processTimeout mTimeOut is " + this.timeoutMs + " lock notify");
		this.handler.removeMessages(1);
		this.handler.removeMessages(2);
		this.timedOut = true;
		// For example, with timeoutMs 1000 and only the local lookup answered, hdnsTime becomes
		// 1000 and dns takes ldnsIp; an HTTP answer always takes precedence.
		if (record.hdnsIp == null) {
			record.hdnsTime = this.timeoutMs;
		}
		if (record.ldnsIp == null) {
			record.ldnsTime = this.timeoutMs;
		}
		if (record.hdnsIp != null) {
			record.dns = record.hdnsIp;
		} else {
			record.dns = record.ldnsIp;
		}
		this.resetTasks();
		synchronized (this.lock) {
			DnsLog.debug("process timeout mLock notify");
			this.lock.notifyAll();
		}
		this.reportEvent(record, false);
	}

	public static MSDKDnsResolver getInstance() {
		if (instance == null) {
			synchronized (MSDKDnsResolver.class) {
				if (instance == null) {
					instance = new MSDKDnsResolver();
				}
			}
		}

		return instance;
	}

	/**
	 * A null or empty id stores the string "NULL" and returns false; the stored value is sent as
	 * openID in reports.
	 */
	public boolean WGSetDnsOpenId(String openId) {
		boolean accepted;
		if ((openId != null) && (openId.length() != 0)) {
			this.openId = openId;
			accepted = true;
		} else {
			this.openId = "NULL";
			accepted = false;
		}

		return accepted;
	}

	/**
	 * Any exception from the query, runtime ones included, turns into a null result.
	 */
	public final String resolveDomain(DnsRecord record) {
		try {
			return this.queryHttpDns(record);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Does nothing before init has set the context; it fills the identity fields on the record and
	 * passes hdnsTime as the event's elapsed value.
	 */
	public final void reportEvent(DnsRecord record, Boolean isCache) {
		if ((record == null) || (this.context == null)) {
			return;
		}

		record.userId = getImei();
		record.sdkVersion = DnsConfig.getValue(this.context, DnsConfig.file, "VERSION");
		record.appId = DnsConfig.getValue(this.context, DnsConfig.file,
				"COOPERATOR_APPID");
		record.openId = this.openId;
		Map<String, String> params = new HashMap<>();
		params.put("id", record.dnsId);
		params.put("key", record.dnsKey);
		params.put("appID", record.appId);
		params.put("openID", record.openId);
		// A null isCache is sent as the text "null".
		params.put("isCache", String.valueOf(isCache));
		params.put("dns", record.dns);
		params.put("userID", record.userId);
		params.put("sdk_Version", record.sdkVersion);
		params.put("netType", record.netType);
		params.put("ssid", record.ssid);
		params.put("ttl", String.valueOf(record.ttl));
		params.put("domain", record.domain);
		params.put("hdns_ip", record.hdnsIp);
		params.put("ldns_ip", record.ldnsIp);
		params.put("clientIP", record.clientIp);
		params.put("hdns_time", String.valueOf(record.hdnsTime));
		params.put("ldns_time", String.valueOf(record.ldnsTime));
		for (String key : params.keySet()) {
			// the dns key is a secret and is not written to the log
			DnsLog.debug(key + " : " + ("key".equals(key) ? "***" : params.get(key)));
		}

		DnsLog.debug("WGGetHostByName reportDNSEvent to beacon begin");
		UserAction.onUserAction("WGGetHostByName", true, record.hdnsTime, -1L, params, false);
	}

	/**
	 * Synchronized, so lookups on the instance run one at a time, and the caller blocks until the
	 * lock is notified.
	 */
	public synchronized String getAddrByName(String domain) {
		DnsLog.debug("getAddrByName start domain is " + domain);
		this.resetTasks();
		DnsRecord record = new DnsRecord();
		String result = null;
		if ((domain == null) || (hostCache == null)) {
			return result;
		}

		DnsRecord cached = hostCache.get(domain);
		// Only a cached record with an HTTP answer counts as a hit; one holding just a local
		// answer triggers a new lookup.
		if ((cached == null) || (cached.hdnsIp == null)) {
			record.domain = domain;
			// The new record goes into the cache first, and the tasks and the timeout message all
			// receive this same object.
			hostCache.put(domain, record);
			// Both threads start while the monitor is held, and processTimeout must take the
			// monitor to notify, so the wake-up cannot arrive before wait releases it.
			synchronized (this.lock) {
				DnsLog.debug("getAddrByName mLock");
				this.timedOut = false;
				this.httpTask = new HttpDnsTask(this, record);
				this.httpThread = new Thread(this.httpTask);
				this.httpThread.start();
				this.localTask = new LocalDnsTask(this, record);
				this.localThread = new Thread(this.localTask);
				this.localThread.start();
				// Removes an earlier pending timeout message before queuing the one for this
				// lookup.
				this.handler.removeMessages(3);
				Message message = new Message();
				message.what = 3;
				message.obj = record;
				this.handler.sendMessageDelayed(message, this.timeoutMs);
				try {
					this.lock.wait();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if ((hostCache != null) && ((domain != null)
					&& (hostCache.get(domain) != null))) {
				StringBuilder message = new StringBuilder(
						"Get dns from network:");
				message.append(
						hostCache.get(domain).dns)
						.append(",hdns:")
						.append(hostCache.get(domain).hdnsIp)
						.append(",localDns:")
						.append(hostCache.get(domain).ldnsIp)
						.append(",domain:")
						.append(hostCache.get(domain).domain);
				DnsLog.info(message.toString());
				// The result is the dns field that processTimeout chose.
				result = hostCache.get(domain).dns;
			}
		} else {
			// A hit returns the cached HTTP answer without a network call and reports it with
			// isCache true.
			result = cached.hdnsIp;
			StringBuilder message = new StringBuilder("Get dns from cache are ");
			message.append(result);
			DnsLog.info(message.toString());
			this.reportEvent(cached, true);
		}
		return result;
	}

	/**
	 * The context is replaced on every call, but only the first call creates the cache and reads
	 * TIME_OUT and IS_DEBUG.
	 */
	public void init(Context context) {
		if (context == null) {
			DnsLog.error("init error");
			return;
		}

		// Keeps the application context, so an Activity passed in is not retained.
		this.context = context.getApplicationContext();
		if (!this.initialized) {
			new HttpDnsCache();
			hostCache = new ConcurrentHashMap<>();
			String timeout = DnsConfig.getValue(this.context, DnsConfig.file, "TIME_OUT");
			String debug = DnsConfig.getValue(this.context, DnsConfig.file, "IS_DEBUG");
			if ((timeout == null) || (timeout.length() == 0)) {
				this.timeoutMs = 1000;
			} else {
				// TIME_OUT is read as whole milliseconds.
				this.timeoutMs = Integer.parseInt(timeout);
			}

			// Debug logging is on only when IS_DEBUG, trimmed, equals "true".
			if ((debug == null) || (!"true".equals(debug.trim()))) {
				DnsLog.enabled = false;
			} else {
				DnsLog.enabled = true;
			}

			this.initialized = true;
		}
	}
}
