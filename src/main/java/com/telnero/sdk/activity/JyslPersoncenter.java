/*
 * Shows a platform web page for the logged-in user, picked by the "type" extra. onCreate builds a
 * vertical layout in code and adds a switch-account button only for "usercenter"; the button
 * closes this page, then asks the platform to change account. It then loads, into a
 * JavaScript-enabled WebView, the URL that jyslHttp.SdkOpenUrl builds from the user id, token and
 * type.
 */
package com.telnero.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import cc.belvoza.framework.util.jyslHttp;

import com.telnero.sdk.JYSLPlatform;
import com.telnero.sdk.bean.JyslUserInfo;
import com.telnero.sdk.model.JyslUserModel;

/**
 * 平台页面：extra "type" 为 "usercenter" (个人中心，可切换帐号) 或 "kefu" (客服中心)
 */
public class JyslPersoncenter extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        JyslUserInfo user = JyslUserModel.getLoginUserInfo();
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        if ("usercenter".equals(type)) {
            Button switchAccount = new Button(this);
            switchAccount.setText("切换帐号");
            switchAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    JYSLPlatform.getInstance().changeAccount();
                }
            });
            content.addView(switchAccount);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 lets the WebView take all the height left under the optional
        // button.
        content.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(content);
        // With no logged-in user, empty id and token are passed rather than reading them from
        // null.
        webView.loadUrl(jyslHttp.SdkOpenUrl(user == null ? "" : user.getUserId(), user == null ? "" : user.getToken(), type));
    }
}
