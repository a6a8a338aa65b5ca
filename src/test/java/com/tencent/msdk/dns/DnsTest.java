/*
 * Tests the HTTP DNS resolver the way a game uses it: the resolver singleton is started with a
 * server address that the JVM proxy routes to the local PlatformServer, whose /d answers each test
 * sets through server.dns with a cipher key. Lookups run on their own threads because
 * getAddrByName blocks, and their results land in got; the events the resolver reports are read
 * from UserAction.events. TTL refreshes and the local-DNS timeout are stepped on the resolver's
 * own handler looper, and config overrides go into DnsConfig's cache, which is cleared after each
 * test.
 */
package com.tencent.msdk.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cc.valdalor.example.ExampleMain.await;

import com.tencent.beacon.event.UserAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.time.Duration;
import java.util.Map;
import java.util.Properties;

import cc.valdalor.jysl.SdkTest;

/** The HTTP DNS resolver as a game calls it, against the stand-in's /d. */
public class DnsTest extends SdkTest {

    /**
     * A process-wide singleton, so its state carries over between tests; only the event list and
     * the config cache are reset around each one.
     */
    MSDKDnsResolver resolver = MSDKDnsResolver.getInstance();
    /**
     * Written by the lookup thread and read by the test once that thread has ended.
     */
    String got;

    @Before
    public void clearEvents() {
        // UserAction.events is static, so events left from earlier tests would shift the indexes
        // that event(i) reads.
        UserAction.events.clear();
    }

    @After
    public void clearConfig() throws Exception {
        ((Map<?, ?>) field(DnsConfig.class, "loaded").get(null)).clear();
    }

    /** Overrides a value of msdkdns.properties for this test. */
    static void dnsConfig(String key, String value) throws Exception {
        // Reading a value first makes DnsConfig load the file into its loaded map, so the cached
        // Properties exist to be changed.
        DnsConfig.getValue(RuntimeEnvironment.getApplication(), DnsConfig.file, key);
        ((Map<String, Properties>) field(DnsConfig.class, "loaded").get(null)).get(DnsConfig.file).setProperty(key, value);
    }

    /** Starts the resolver as a game does; the fixed server address must go to the stand-in. */
    void start(String serverIp) {
        assertEquals(InetSocketAddress.createUnresolved("127.0.0.1", Integer.getInteger("stub.port")),
                ProxySelector.getDefault().select(URI.create("http://" + serverIp + "/d")).get(0).address());
        resolver.init(RuntimeEnvironment.getApplication());
        resolver.WGSetDnsOpenId("player1");
    }

    Map<String, String> event(int i) throws InterruptedException {
        // Waits for at least i + 1 events, since the reports come from another thread.
        await(() -> UserAction.events.size() > i);
        return UserAction.events.get(i).params;
    }

    /** getAddrByName blocks its caller, so a game calls it off its main thread. */
    Thread ask(String domain) {
        Thread caller = new Thread(() -> got = resolver.getAddrByName(domain));
        caller.start();
        return caller;
    }

    String lookup(String domain) throws InterruptedException {
        Thread caller = ask(domain);
        // Waiting until the thread has ended makes its write to got visible here.
        await(() -> !caller.isAlive());
        return got;
    }

    void idle(long ms) {
        // Advances only the clock of the resolver handler's looper, which holds its refresh and
        // timeout messages.
        shadowOf(resolver.handler.getLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void httpAnswerIsReturnedCachedAndRefreshedAtThreeQuartersOfTtl() throws Exception {
        // Answer text is the ips separated by ;, then a comma and the TTL, then | and the client
        // ip: game.test has two ips and TTL 60, b.test has TTL 40.
        server.dns("jyslkey8", Map.of("game.test", "1.2.3.4;5.6.7.8,60|9.9.9.9", "b.test", "2.2.2.2,40|9.9.9.9"));
        start("119.29.29.29");
        assertEquals("1.2.3.4;5.6.7.8", lookup("game.test"));
        Map<String, String> request = server.received("/d").get(0);
        assertEquals("game.test", DnsCodec.decode(request.get("dn"), "jyslkey8"));
        assertEquals("1001", request.get("id"));
        Map<String, String> sent = event(0);
        assertEquals("false", sent.get("isCache"));
        assertEquals("player1", sent.get("openID"));
        assertEquals("60", sent.get("ttl"));
        assertEquals("9.9.9.9", sent.get("clientIP"));
        // The repeat is served from cache: event 1 reports isCache true and no request is made;
        // b.test then makes the second request.
        assertEquals("1.2.3.4;5.6.7.8", lookup("game.test"));
        assertEquals("true", event(1).get("isCache"));
        assertEquals("2.2.2.2", lookup("b.test"));
        assertEquals(2, server.received("/d").size());

        server.dns("jyslkey8", Map.of("game.test", "10.0.0.1,60|9.9.9.9", "b.test", "10.0.0.2,40|9.9.9.9"));
        DnsRecord game = MSDKDnsResolver.hostCache.get("game.test");
        DnsRecord b = MSDKDnsResolver.hostCache.get("b.test");
        // Refresh falls at three quarters of the TTL: 30 000 ms for b.test and 45 000 ms for
        // game.test. At 29 999 ms b's message 4 is still queued; 15 001 ms more reaches 45 000, so
        // both refresh (four requests in all) and the next lookup needs no request.
        idle(29_999);
        assertTrue(resolver.handler.hasMessages(4, b));
        idle(15_001);
        await(() -> "10.0.0.1".equals(game.hdnsIp) && "10.0.0.2".equals(b.hdnsIp));
        assertEquals("10.0.0.1", lookup("game.test"));
        assertEquals(4, server.received("/d").size());
    }

    @Test
    public void failedOrInvalidHttpAnswerGivesTheLocalAddressAtTheTimeout() throws Exception {
        start("119.29.29.29");
        for (int i = 0; i < 2; i++) {
            server.dns("jyslkey8", i == 0 ? Map.of() : Map.of("local.test", "1.2.3|9.9.9.9"));
            Thread caller = ask("local.test");
            await(() -> caller.getState() == Thread.State.WAITING);
            DnsRecord record = MSDKDnsResolver.hostCache.get("local.test");
            Thread http;
            // httpThread is read under resolver.lock, and joining it makes sure the HTTP attempt
            // has finished before the clock is stepped.
            synchronized (resolver.lock) {
                http = resolver.httpThread;
            }
            http.join();
            await(() -> record.ldnsIp != null);
            // The caller stays blocked, with timeout message 3 queued, until the clock reaches
            // 1000 ms; then it gets the local DNS address.
            idle(999);
            assertTrue(caller.getState() == Thread.State.WAITING && resolver.handler.hasMessages(3));
            idle(1);
            await(() -> !caller.isAlive());
            assertEquals("10.9.8.7", got);
            Map<String, String> sent = event(i);
            assertEquals("10.9.8.7", sent.get("dns"));
            // The event reports the local answer under dns and has no hdns_ip.
            assertNull(sent.get("hdns_ip"));
        }
        // One request per round, so neither failed answer was cached.
        assertEquals(2, server.received("/d").size());
    }

    @Test
    public void otherAnswerFormIsParsedAndTheKeyIsMaskedInTheLog() throws Exception {
        // With IS_COOPERATOR false the resolver uses the other server address, sends id 1 and
        // reads the ip|client ip,TTL answer form; IS_DEBUG turns on the log lines checked below.
        dnsConfig("IS_COOPERATOR", "false");
        dnsConfig("IS_DEBUG", "true");
        server.dns("YOUR_DNS_KEY", Map.of("game.test", "1.2.3.4|9.9.9.9,30"));
        start("182.254.116.117");
        assertEquals("1.2.3.4", lookup("game.test"));
        assertEquals("1", server.received("/d").get(0).get("id"));
        Map<String, String> sent = event(0);
        assertEquals("30", sent.get("ttl"));
        assertEquals("9.9.9.9", sent.get("clientIP"));
        // The key must appear in the log only as ***, never in clear.
        assertTrue(ShadowLog.getLogsForTag("MSDKDns").stream().anyMatch(l -> l.msg.equals("key : ***")));
        assertFalse(ShadowLog.getLogsForTag("MSDKDns").stream().anyMatch(l -> l.msg.contains("YOUR_DNS_KEY")));
    }
}
