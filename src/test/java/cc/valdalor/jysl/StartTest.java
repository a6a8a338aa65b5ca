/*
 * Runs the example game's start-up flow end to end: each test launches TestGame with startGame,
 * sometimes after config changes a setting, and checks the JSON that result returns, the SDK's
 * stored login user and the requests the local server recorded. Init, the splash screen, login
 * (server sign-in plus a statistics report) and logout are covered in turn.
 */
package cc.valdalor.jysl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cc.valdalor.example.ExampleMain.await;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

import com.telnero.sdk.model.JyslUserModel;

/** Init, splash, login and logout, through ValdaLor.init from the example game. */
public class StartTest extends SdkTest {

    @Test
    public void initSendsTheConfiguredIds() throws Exception {
        startGame();
        JSONObject info = result(0, 1);
        assertEquals("1001", info.getString("game_id"));
        assertEquals("9130", info.getString("partner_id"));
        assertEquals("1", info.getString("channel_id"));
        assertEquals("demo", info.getString("game_pkg"));
    }

    @Test
    public void initWithoutGameIdFails() throws Exception {
        config("JYSL_GAMEID", "");
        startGame();
        assertEquals("初始化失败", result(0, 2).getString("msg"));
        // Exactly one result is recorded, so a failed init reports nothing after its failure
        // message.
        assertEquals(1, TestGame.results.size());
    }

    @Test
    public void splashShowsByOrientationFor2000Ms() throws Exception {
        // Orientation 0 must give a landscape splash bitmap (wider than tall) and 1 a portrait
        // one; reset() before each round lets the second launch start from fresh settings.
        for (String orientation : new String[]{"0", "1"}) {
            reset();
            config("JYSL_SPLASH", "true");
            config("orientation", orientation);
            ViewGroup content = Robolectric.buildActivity(TestGame.class).create().get().findViewById(android.R.id.content);
            // The splash is taken as the last view added to the content frame.
            ImageView splash = (ImageView) content.getChildAt(content.getChildCount() - 1);
            int width = ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth();
            int height = ((BitmapDrawable) splash.getDrawable()).getBitmap().getHeight();
            assertEquals(orientation.equals("0"), width > height);
            // At 1999 ms of main-looper time the splash is still attached; one more millisecond
            // reaches 2000 and removes it, which pins the delay to exactly 2000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
            assertTrue(splash.getParent() != null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertNull(splash.getParent());
        }
    }

    @Test
    public void noSplashUnlessConfigured() throws Exception {
        ViewGroup content = startGame().get().findViewById(android.R.id.content);
        // With JYSL_SPLASH left unset, nothing at all is added to the content frame.
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void loginSignsInAtTheServerAndReports() throws Exception {
        JSONObject user = loggedIn();
        String userId = user.getString("userid");
        // uid is the user id with the game_pkg demo appended, so 10001 gives 10001demo, while
        // account is the bare id.
        assertEquals(userId + "demo", user.getString("uid"));
        assertEquals(userId, user.getString("account"));
        assertEquals(JyslUserModel.getLoginUserInfo().getToken(), user.getString("token"));
        assertNotEquals("", user.getString("token"));
        // The statistics report arrives after the login result, so the test waits for the server
        // to record it before reading it.
        await(() -> !server.received("/sdk/statistics").isEmpty());
        Map<String, String> report = server.received("/sdk/statistics").get(0);
        assertEquals("login_success", report.get("event"));
        assertEquals(userId, report.get("user_id"));
    }

    @Test
    public void refusedOrUnreachableLoginFails() throws Exception {
        startGame();
        // First the server answers sign-in with code -1, and the login must fail.
        server.refuseLogin = true;
        VALDALOR.getInstance().login();
        result(1, 4);
        // Then the base URL points at port 1 on the loopback, which the request cannot reach; both
        // cases must leave no stored user.
        config("JYSL_BASE_URL", "http://127.0.0.1:1");
        VALDALOR.getInstance().login();
        assertEquals("登录失败", result(2, 4).getString("msg"));
        assertNull(JyslUserModel.getLoginUserInfo());
    }

    @Test
    public void logoutSendsTheUserAndClearsIt() throws Exception {
        JSONObject user = loggedIn();
        VALDALOR.getInstance().logout();
        JSONObject out = result(2, 7);
        // Logout reports the bare user id as uid, not the login's uid with the package appended.
        assertEquals(user.getString("userid"), out.getString("uid"));
        assertEquals(user.getString("account"), out.getString("account"));
        assertNull(JyslUserModel.getLoginUserInfo());
    }
}
