package com.tencent.msdk.dns;

/**
 * The local (system) lookup of one record; its answer goes to the resolver's handler as
 * message 2.
 */
class LocalDnsTask implements Runnable {
	private final MSDKDnsResolver resolver;
	private final DnsRecord record;
	private volatile boolean cancelled = false;

	LocalDnsTask(MSDKDnsResolver resolver, DnsRecord record) {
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
		String ip = MSDKDnsResolver.resolveAddress(record.domain);
		if (cancelled) {
			return;
		}
		record.ldnsTime = System.currentTimeMillis() - start;
		if (ip == null) {
			resolver.processLocalDnsFailed(true);
			return;
		}
		record.ldnsIp = ip;
		resolver.handler.obtainMessage(2, record).sendToTarget();
	}
}
