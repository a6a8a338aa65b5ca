package com.tencent.msdk.dns;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on the resolver's thread: 1 HTTP answer, 2 local answer, 3 timeout, 4 refresh of a
 * cached domain.
 */
class ResolverHandler extends Handler {
	private final MSDKDnsResolver resolver;

	ResolverHandler(MSDKDnsResolver resolver, Looper looper) {
		super(looper);
		this.resolver = resolver;
	}

	@Override
	public void handleMessage(Message msg) {
		final DnsRecord record = (DnsRecord) msg.obj;
		switch (msg.what) {
			case 1:
				// the HTTP answer is taken at once: it ends the wait of getAddrByName
				resolver.processHttpDnsResult(record);
				removeMessages(3);
				record.dns = record.hdnsIp;
				synchronized (resolver.lock) {
					resolver.lock.notifyAll();
				}
				resolver.reportEvent(record, false);
				break;
			case 2:
				resolver.processLocalDnsResult(record);
				break;
			case 3:
				resolver.processTimeout(record);
				break;
			case 4:
				// fetched again off this thread; nobody waits for it, so it only updates the cache
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String ip = resolver.resolveDomain(record);
						if (ip != null) {
							post(new Runnable() {
								@Override
								public void run() {
									record.hdnsIp = ip;
									record.dns = ip;
									resolver.processHttpDnsResult(record);
								}
							});
						}
					}
				}).start();
				break;
			default:
				break;
		}
	}
}
