/*
 * Tracks one pending pay order id in the data SharedPreferences file, reached through ValdaLor's
 * activity. payOrderId stores each new id over any earlier one; checkState posts it to the status
 * path and clears it only once the server reports paid.
 */
package cc.belvoza.framework.util;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import cc.belvoza.openapi.ValdaLor;

/**
 * 查单：记住支付下的订单，向平台查询其状态，已支付 (paid) 后清除，未支付的保持待查
 */
public class checkOrderId {

    private static final String PENDING_ORDER_KEY = "jyslpendingorder";

    static void setOrderId(String orderId) {
        SharePreferencesHelper.getInstance().setCommonPreferences(ValdaLor.getInstance().getActivity(), 0, "data",
                PENDING_ORDER_KEY, orderId);
    }

    public static String getOrderId() {
        return SharePreferencesHelper.getInstance().getCommonPreferences(ValdaLor.getInstance().getActivity(), 0, "data",
                PENDING_ORDER_KEY, "");
    }

    /**
     * 初始化结束时查询上次留下的订单
     */
    public static void checkOderIdStatus() {
        checkState();
    }

    public static void checkState() {
        final String orderId = getOrderId();
        // Nothing stored means no request is sent.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        JYSLHttpUtil.post(jyslHttp.ORDER_STATUS, params, new JYSLHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                JYSLLogUtil.d("订单 " + orderId + " 状态 " + json.optString("status"));
                // Also checks the stored id is still this one, so an order placed while the query
                // ran is not wiped by an older answer.
                if ("paid".equals(json.optString("status")) && orderId.equals(getOrderId())) {
                    setOrderId("");
                }
            }

            @Override
            public void onFaile(String error) {
                JYSLLogUtil.e("查单失败 " + error);
            }
        });
    }
}
