package cc.valdalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import cc.belvoza.framework.ValdaLorConfig;
import cc.belvoza.framework.bean.JyslPayParam;
import cc.valdalor.jysl.VALDALOR;
import stubserver.PlatformServer;

/**
 * Plays the example game under Robolectric against the platform server stand-in: init, the back
 * key, sign-in, a role report, a pay order and logout. Each result the SDK sends is printed by
 * GameActivity. Run: mvn -B -q test -Dtest=ExampleMain -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {

    /** Runs the main looper until done holds (the SDK's answers arrive there), 10 s at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void play() throws Exception {
        PlatformServer server = PlatformServer.start(Integer.getInteger("stub.port", 38130));
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

            game.onBackPressed();  // the exit dialog; "stay" while logged out gives result 14
            Dialog exit = ShadowDialog.getLatestDialog();
            exit.findViewById(game.getResources().getIdentifier("jysl_dialog_cancel", "id", game.getPackageName())).performClick();

            VALDALOR.getInstance().login();
            await(() -> ValdaLorConfig.sToken != null);

            ValdaLorConfig.onEnterRoleInfo = new JSONObject().put("role_id", "1").put("role_name", "hero").put("level", 1);
            VALDALOR.getInstance().enterGame();

            JyslPayParam param = new JyslPayParam();
            param.setCpOrderId("game-order-1");
            param.setProductName("60 gems");
            param.setPrice("6.00");
            VALDALOR.getInstance().pay(param);
            await(() -> !param.getOrderID().isEmpty());
            System.out.println("pay: order " + param.getOrderID() + ", channels " + server.payChannels);
            ShadowDialog.getLatestDialog().dismiss();

            VALDALOR.getInstance().logout();
        } finally {
            server.stop();
        }
    }
}
