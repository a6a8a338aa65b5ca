package com.tencent.msdk.dns;

/**
 * One domain's lookup: the HTTP DNS and local answers, their times, and what is reported.
 */
class DnsRecord {
	String domain;
	/** The answer getAddrByName returns: the HTTP one, else the local one. */
	String dns;
	String hdnsIp;
	String ldnsIp;
	String ttl;
	String clientIp;
	String ssid;
	String netType;
	String dnsId;
	String dnsKey;
	String userId;
	String sdkVersion;
	String appId;
	String openId;
	long hdnsTime;
	long ldnsTime;
}
