package cc.valdalor.jysl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import cc.belvoza.framework.ValdaLorConfig;
import cc.belvoza.framework.util.PlatformConfig;
import cc.belvoza.openapi.ValdaLor;
import cc.valdalor.example.ExampleMain;
import cc.valdalor.example.GameActivity;

import com.telnero.sdk.JYSLPlatform;
import com.telnero.sdk.model.JyslUserModel;
import com.telnero.sdk.util.ShakeUtils;
import com.telnero.sdk.view.floatview.widget.FloatView;
import com.telnero.sdk.view.floatview.widget.MenuViewPopupWindow;
import com.tencent.msdk.dns.MSDKDnsResolver;

import stubserver.PlatformServer;

/**
 * Starts each test with fresh SDK singletons and a fresh platform server stand-in; the game is the
 * example's GameActivity, whose results are recorded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /** The example game, recording each result it prints. */
    public static class TestGame extends GameActivity {
        public static final List<Object[]> results = new ArrayList<>();

        @Override
        protected void onSdkResult(int code, JSONObject data) {
            super.onSdkResult(code, data);
            results.add(new Object[]{code, data});
        }
    }

    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        reset();
        server = PlatformServer.start(Integer.getInteger("stub.port", 38130));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Fresh SDK singletons and login state, as in a new process. */
    protected static void reset() throws Exception {
        for (Class<?> singleton : new Class<?>[]{ValdaLor.class, VALDALOR.class, PlatformConfig.class, JYSLPlatform.class,
                FloatView.class, MenuViewPopupWindow.class, ShakeUtils.class, MSDKDnsResolver.class}) {
            field(singleton, "instance").set(null, null);
        }
        for (Field f : ValdaLorConfig.class.getFields()) {
            if (!Modifier.isFinal(f.getModifiers())) {
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
        JyslUserModel.setLoginUserInfo(null);
        TestGame.results.clear();
    }

    protected static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Overrides a value of the shipped config file for this test; call before the game starts. */
    protected static void config(String key, String value) throws Exception {
        if (ValdaLor.getInstance().getActivity() == null) {
            field(ValdaLor.class, "mActivity").set(ValdaLor.getInstance(), Robolectric.buildActivity(Activity.class).get());
        }
        ((Properties) field(PlatformConfig.class, "mProperties").get(PlatformConfig.getInstance())).setProperty(key, value);
    }

    protected static ActivityController<TestGame> startGame() {
        return Robolectric.buildActivity(TestGame.class).setup();
    }

    /** Waits for the next result after the first `after` ones, checks its code and returns its data. */
    protected static JSONObject result(int after, int code) throws InterruptedException {
        ExampleMain.await(() -> TestGame.results.size() > after);
        assertEquals(code, TestGame.results.get(after)[0]);
        return (JSONObject) TestGame.results.get(after)[1];
    }

    /** Starts the game and signs in at the stand-in; returns result 3's data. */
    protected static JSONObject loggedIn() throws InterruptedException {
        startGame();
        int before = TestGame.results.size();
        VALDALOR.getInstance().login();
        return result(before, 3);
    }
}
