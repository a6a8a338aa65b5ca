/*
 * A Dialog, despite its name, that lets the player choose how to pay for the order handed in
 * through setJyslPayParam. onCreate builds its views in code: product name, price with a yuan
 * sign, then one button per channel from JyslPayChannelList. A click opens JyslGoWebsiteActivity
 * on the platform pay page for the logged-in user with the order id and chosen channel added, and
 * closes the dialog.
 */
package cc.belvoza.framework.recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.belvoza.framework.ValdaLorConfig;
import cc.belvoza.framework.bean.JyslPayParam;
import cc.belvoza.framework.util.jyslHttp;

import com.telnero.sdk.activity.JyslGoWebsiteActivity;

/**
 * 支付方式选择 (Dialog)：显示商品与价格，每个服务器渠道一个按钮，选择后打开该订单与渠道的收银台页面
 */
public class JyslRechargeSelectActivity extends Dialog {

    /**
     * Static, so it must be set before the dialog is shown; onCreate reads it, and each click
     * reads it again at click time.
     */
    private static JyslPayParam sJyslPayParam;

    private final Activity mActivity;

    public JyslRechargeSelectActivity(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    public static void setJyslPayParam(JyslPayParam param) {
        sJyslPayParam = param;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择支付方式");
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView product = new TextView(mActivity);
        product.setText(sJyslPayParam.getProductName());
        content.addView(product);
        TextView price = new TextView(mActivity);
        price.setText("￥" + sJyslPayParam.getPrice());
        content.addView(price);
        // An empty channel list leaves only the product and price, with no button to press.
        for (final String channel : JyslPayChannelList.getServerPayList()) {
            Button button = new Button(mActivity);
            button.setText(channel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, JyslGoWebsiteActivity.class);
                    // With base address B this gives
                    // B/web/pay?game_id=G&user_id=U&token=T&order_id=O&pay_channel=C; uid and
                    // token are read from ValdaLorConfig when the button is clicked.
                    intent.putExtra("url", Uri.parse(jyslHttp.SdkOpenUrl(ValdaLorConfig.sUid, ValdaLorConfig.sToken, "pay"))
                            .buildUpon().appendQueryParameter("order_id", sJyslPayParam.getOrderID())
                            .appendQueryParameter("pay_channel", channel).build().toString());
                    mActivity.startActivity(intent);
                    // Dismisses after starting the page, so one showing allows one choice.
                    dismiss();
                }
            });
            content.addView(button);
        }
        setContentView(content);
    }
}
