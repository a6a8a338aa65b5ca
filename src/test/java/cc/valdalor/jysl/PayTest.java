/*
 * Follows a payment from the game's pay call through the order request, the pay-channel dialog and
 * the cashier web page, and on to the later check of a pending order, all against the test server.
 * param builds one fixed order, and texts reads the labels of the dialog's top view, taking each
 * child to be a TextView.
 */
package cc.valdalor.jysl;

import static cc.valdalor.example.ExampleMain.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cc.belvoza.framework.bean.JyslPayParam;
import cc.belvoza.framework.util.checkOrderId;
import cc.belvoza.openapi.ValdaLor;

import com.telnero.sdk.activity.JyslGoWebsiteActivity;

/** The order, the channel dialog, the cashier page and the order check. */
public class PayTest extends SdkTest {

    private static JyslPayParam param() {
        JyslPayParam param = new JyslPayParam();
        param.setCpOrderId("cp-7");
        param.setProductName("60 gems");
        param.setPrice("6.00");
        return param;
    }

    private static List<String> texts(Dialog dialog) {
        // The dialog's content frame holds one view whose children are the labels in display
        // order.
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            texts.add(((TextView) content.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void payWhileLoggedOutOnlySignsIn() throws Exception {
        startGame();
        VALDALOR.getInstance().pay(param());
        // While logged out, pay leads to the login result (code 3) and no order is sent.
        result(1, 3);
        assertTrue(server.received("/sdk/pay/order").isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void orderOpensTheChannelDialogAndTheCashier() throws Exception {
        String userId = loggedIn().getString("userid");
        server.payChannels = Arrays.asList("wechat", "alipay", "card");
        JyslPayParam param = param();
        VALDALOR.getInstance().pay(param);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Map<String, String> order = server.received("/sdk/pay/order").get(0);
        assertEquals(userId, order.get("user_id"));
        assertEquals("cp-7", order.get("cp_order_id"));
        assertEquals("60 gems", order.get("product_name"));
        assertEquals("6.00", order.get("price"));
        // The SDK writes the server's order id back into the param.
        assertTrue(param.getOrderID().startsWith("JY"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = texts(dialog);
        // The name, the price with a currency sign, then the channels in the server's order.
        assertEquals(Arrays.asList("60 gems", "￥6.00", "wechat", "alipay", "card"), texts);
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Child 3 is the second channel, alipay, after the name, the price and wechat.
        content.getChildAt(3).performClick();
        // The click starts the cashier activity with a URL carrying the order, the channel and the
        // user.
        Intent cashier = shadowOf(ValdaLor.getInstance().getActivity()).getNextStartedActivity();
        assertEquals(JyslGoWebsiteActivity.class.getName(), cashier.getComponent().getClassName());
        Uri url = Uri.parse(cashier.getStringExtra("url"));
        assertEquals("/web/pay", url.getPath());
        assertEquals(param.getOrderID(), url.getQueryParameter("order_id"));
        assertEquals("alipay", url.getQueryParameter("pay_channel"));
        assertEquals(userId, url.getQueryParameter("user_id"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void orderAnswerBranches() throws Exception {
        loggedIn();
        // Pay type 2 without an order id: the dialog still opens, and the stale id is replaced by
        // an empty one.
        server.giveOrderId = false;
        server.payType = 2;
        JyslPayParam param = param();
        param.setOrderID("stale");
        VALDALOR.getInstance().pay(param);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("", param.getOrderID());
        ShadowDialog.getLatestDialog().dismiss();
        // Clears the recorded dialogs so the next check starts from none.
        ShadowDialog.reset();

        server.giveOrderId = true;
        // Pay type 3 with an id: the id is stored but no dialog is shown.
        server.payType = 3;
        VALDALOR.getInstance().pay(param);
        await(() -> !"".equals(param.getOrderID()));
        assertNull(ShadowDialog.getLatestDialog());

        // Port 1 on loopback refuses the order; after waiting and running the main looper, neither
        // a dialog nor a result reaches the game.
        config("JYSL_BASE_URL", "http://127.0.0.1:1");
        int results = TestGame.results.size();
        param.setOrderID("");
        VALDALOR.getInstance().pay(param);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(results, TestGame.results.size());
    }

    @Test
    public void pendingOrderIsCheckedUntilPaid() throws Exception {
        loggedIn();
        JyslPayParam param = param();
        VALDALOR.getInstance().pay(param);
        await(() -> ShadowDialog.getLatestDialog() != null);
        String orderId = param.getOrderID();
        // The new order is held as the pending one.
        assertEquals(orderId, checkOrderId.getOrderId());

        VALDALOR.getInstance().onResume();  // within 5 s of the game's own onResume: no order check
        long last = (Long) field(VALDALOR.class, "mLastCheckOrderTime").get(VALDALOR.getInstance());
        // Moves the last check 5 s back so the next onResume passes the interval.
        field(VALDALOR.class, "mLastCheckOrderTime").set(VALDALOR.getInstance(), last - 5000);
        VALDALOR.getInstance().onResume();
        // Exactly one status query, for the pending order.
        await(() -> server.received("/sdk/pay/status").size() == 1);
        assertEquals(orderId, server.received("/sdk/pay/status").get(0).get("order_id"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(orderId, checkOrderId.getOrderId());  // unpaid stays pending

        server.markPaid(orderId);
        // reset clears the SDK singletons but not checkOrderId, so the pending id survives the
        // restart.
        reset();
        startGame();  // init checks the order left pending
        await(() -> "".equals(checkOrderId.getOrderId()));
    }
}
