/*
 * Drives the SDK's back-key exit dialog and its role reports through the example game and the test
 * server. back presses the back key and takes the last dialog Robolectric recorded, and view finds
 * a dialog's TextView by resource name. Result indexes count the game's results in order: starting
 * the game gives one and logging in one more.
 */
package cc.valdalor.jysl;

import static cc.valdalor.example.ExampleMain.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.Map;

import cc.belvoza.framework.ValdaLorConfig;

/** The exit dialog on the back key, and the role reports. */
public class ExitAndRoleTest extends SdkTest {

    private static TextView view(Dialog dialog, String id) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id", dialog.getContext().getPackageName()));
    }

    /** Presses the back key and returns the exit dialog it shows. */
    private static Dialog back(Activity game) {
        game.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backKeyShowsTheExitDialog() {
        Dialog dialog = back(startGame().get());
        assertTrue(dialog.isShowing());
        assertEquals("温馨提示", view(dialog, "jysl_dialog_title").getText().toString());
        assertEquals("确定要退出游戏吗？", view(dialog, "jysl_dialog_message").getText().toString());
        assertEquals("去意已决", view(dialog, "jysl_dialog_ok").getText().toString());
        assertEquals("我再想想", view(dialog, "jysl_dialog_cancel").getText().toString());
    }

    @Test
    public void confirmHandsExitToTheGameOrEndsIt() throws Exception {
        JSONObject user = loggedIn();
        Activity game = cc.belvoza.openapi.ValdaLor.getInstance().getActivity();
        // With isCpExitGame set, confirming hands the exit to the game as result 12 and leaves the
        // activity running.
        ValdaLorConfig.isCpExitGame = true;
        Dialog dialog = back(game);
        view(dialog, "jysl_dialog_ok").performClick();
        JSONObject exit = result(2, 12);
        assertEquals(user.getString("userid"), exit.getString("uid"));
        assertEquals(user.getString("account"), exit.getString("account"));
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        ValdaLorConfig.isCpExitGame = false;
        // Allows every permission, including installing itself, but turns System.exit into a
        // SecurityException that carries the status.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(noExit);
        try {
            // Without isCpExitGame the SDK ends the process itself, so this click must throw.
            view(back(game), "jysl_dialog_ok").performClick();
            fail("the process did not end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Cleared in finally so the exit blocker never outlives this test.
            System.setSecurityManager(null);
        }
        // The SDK finished the activity and killed its own process before exiting.
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Still 3: ending the game reports nothing more to it.
        assertEquals(3, TestGame.results.size());
    }

    @Test
    public void cancelReportsOnlyWhileLoggedOut() throws Exception {
        Activity game = startGame().get();
        view(back(game), "jysl_dialog_cancel").performClick();
        // While logged out, cancel reports result 14 with no data.
        assertNull(result(1, 14));

        VALDALOR.getInstance().login();
        result(2, 3);
        Dialog dialog = back(game);
        view(dialog, "jysl_dialog_cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Once logged in, cancel only closes the dialog, and no fourth result arrives.
        assertEquals(3, TestGame.results.size());
    }

    @Test
    public void noActivityNoDialog() {
        // With no game started there is no activity, so the call returns false and shows nothing.
        assertFalse(VALDALOR.getInstance().onBackPressed());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void roleReportsSendTheRoleOnceSet() throws Exception {
        String userId = loggedIn().getString("userid");
        VALDALOR.getInstance().createRole();  // no role data yet: nothing is sent
        ValdaLorConfig.onEnterRoleInfo = new JSONObject().put("role_id", "r1").put("level", 9);
        VALDALOR.getInstance().createRole();
        VALDALOR.getInstance().enterGame();
        VALDALOR.getInstance().roleUpLevel();
        // Waits for the three reports, then pauses to make sure no late fourth one arrives.
        await(() -> server.received("/sdk/role").size() == 3);
        Thread.sleep(200);
        assertEquals(3, server.received("/sdk/role").size());
        String types = "";
        // Each report carries the user and the role data; the types are checked only by
        // containment, so their order is free.
        for (Map<String, String> report : server.received("/sdk/role")) {
            assertEquals(userId, report.get("user_id"));
            assertEquals("r1", new JSONObject(report.get("role")).getString("role_id"));
            types += report.get("type") + " ";
        }
        assertTrue(types, types.contains("createRole") && types.contains("enterGame") && types.contains("roleUpLevel"));
    }
}
