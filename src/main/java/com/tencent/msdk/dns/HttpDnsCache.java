package com.tencent.msdk.dns;

/**
 * Created at init; the resolver keeps its entries in MSDKDnsResolver.hostCache.
 */
class HttpDnsCache {
}
