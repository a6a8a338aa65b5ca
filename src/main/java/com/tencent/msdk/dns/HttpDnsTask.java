package com.tencent.msdk.dns;

/**
 * The HTTP DNS lookup of one record; its answer goes to the resolver's handler as message 1.
 */
class HttpDnsTask implements Runnable {
	private final MSDKDnsResolver resolver;
	private final DnsRecord record;
	private volatile boolean cancelled = false;

	HttpDnsTask(MSDKDnsResolver resolver, DnsRecord record) {
		this.resolver = resolver;
		this.record = record;
	}

	/** A cancelled task drops its late result. */
	void cancel(boolean mayInterrupt) {
		cancelled = true;
	}

	@Override
	public void run() {
		long start = System.currentTimeMillis();
		String ip = resolver.resolveDomain(record);
		if (cancelled) {
			return;
		}
		record.hdnsTime = System.currentTimeMillis() - start;
		if (ip == null) {
			resolver.processHttpDnsFailed(true);
			return;
		}
		record.hdnsIp = ip;
		resolver.handler.obtainMessage(1, record).sendToTarget();
	}
}
