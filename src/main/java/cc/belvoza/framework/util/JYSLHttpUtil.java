/*
 * Sends form-encoded POSTs to paths under the configured base address on a new thread and hands
 * the JSON answer back on the main looper. post is the common path; payOrderId wraps it and
 * records the returned order id through checkOrderId before passing the answer on. request does
 * the blocking HTTP work.
 */
package cc.belvoza.framework.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import cc.belvoza.framework.bean.JyslPayParam;

/**
 * 平台服务器请求：后台线程发出 POST，结果在 UI 线程回调。
 * 应答为 JSON，code 为 0 时 onSuccess，否则或网络错误时 onFaile。
 */
public class JYSLHttpUtil {

    /**
     * Used for both connecting and reading, so each stage gives up after about 10 seconds without
     * progress.
     */
    private static final int TIMEOUT_MS = 10 * 1000;

    public interface SuccessCallback {
        void onSuccess(JSONObject json);

        void onFaile(String error);
    }

    /**
     * 下单：用户 id 与支付参数发往平台，成功时记下订单号以便查单
     */
    public static void payOrderId(Activity activity, String uid, JyslPayParam param, final SuccessCallback callback) {
        // A TreeMap sends the fields in key order: cp_order_id, price, product_name, user_id.
        Map<String, String> params = new TreeMap<>();
        params.put("user_id", uid);
        params.put("cp_order_id", param.getCpOrderId());
        params.put("product_name", param.getProductName());
        params.put("price", param.getPrice());
        post(jyslHttp.PAY_ORDER, params, new SuccessCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // Stored before the game's callback runs; a reply without orderId stores an empty
                // string, which checkState treats as nothing pending.
                checkOrderId.setOrderId(json.optString("orderId"));
                callback.onSuccess(json);
            }

            @Override
            public void onFaile(String error) {
                callback.onFaile(error);
            }
        });
    }

    public static void post(final String path, final Map<String, String> params, final SuccessCallback callback) {
        final String url = jyslHttp.baseUrl() + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                String error;
                try {
                    json = new JSONObject(request(url, params));
                    // Example: {"code":0} succeeds; {"code":3,"msg":"x"} fails with x; a reply
                    // with no code counts as -1 and fails with its msg or the default text.
                    error = json.optInt("code", -1) == 0 ? null : json.optString("msg", "请求失败");
                } catch (IOException | JSONException e) {
                    JYSLLogUtil.e(url + " 请求失败", e);
                    error = e.toString();
                }
                final JSONObject result = json;
                final String failure = error;
                // Callbacks run on the main looper, so they may touch views; a null callback makes
                // the request fire-and-forget.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFaile(failure);
                        }
                    }
                });
            }
        }).start();
    }

    private static String request(String url, Map<String, String> params) throws IOException {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        // Form-encodes the params as a query string such as a=1&b=x%20y and sends it as UTF-8
        // bytes.
        byte[] body = form.build().getEncodedQuery().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            // Any status other than 200 becomes an IOException, which post reports through
            // onFaile.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    text.write(buffer, 0, n);
                }
            }
            // The whole body is read into memory and decoded as UTF-8.
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
