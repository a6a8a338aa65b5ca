/*
 * Talks to the platform server for the account side of the SDK: device login, logout, account
 * change, role reports and the customer service page. initSDK stores the ids later requests send,
 * so it must run before login or any role report. The login and change-account callbacks must be
 * set before those calls, as they are invoked without a null check. The logged-in user lives in
 * JyslUserModel, which login fills and logout and changeAccount clear.
 */
package com.telnero.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cc.belvoza.framework.util.JYSLHttpUtil;
import cc.belvoza.framework.util.SharePreferencesHelper;
import cc.belvoza.framework.util.jyslHttp;

import com.telnero.sdk.activity.JyslPersoncenter;
import com.telnero.sdk.bean.JyslUserInfo;
import com.telnero.sdk.listener.JyslCallBack;
import com.telnero.sdk.model.JyslUserModel;
import com.telnero.sdk.result.JyslBaseResult;
import com.telnero.sdk.result.JyslLoginResult;

/**
 * 平台 SDK：登录、注销、切换帐号、角色上报与客服中心
 */
public class JYSLPlatform {

    private static JYSLPlatform instance;

    private String mGameId;
    private String mSecretKey;
    private String mPartnerId;
    private String mTdAppId;
    private String mChannelId;
    private String mGamePkg;
    private boolean mDebug;
    private JyslCallBack<JyslLoginResult> mLoginCallback;
    private JyslCallBack<JyslBaseResult> mChangeAccountCallback;

    public static JYSLPlatform getInstance() {
        if (instance == null) {
            instance = new JYSLPlatform();
        }
        return instance;
    }

    /**
     * @throws IllegalArgumentException when the game id is missing
     */
    public void initSDK(Activity activity, String gameId, String secretKey, String partnerId, String tdAppId,
                        String channelId, String gamePkg, boolean debug) {
        // Rejected before any field changes, so a failed call leaves earlier settings in place.
        if (TextUtils.isEmpty(gameId)) {
            throw new IllegalArgumentException("JYSL_GAMEID is missing");
        }
        mGameId = gameId;
        mSecretKey = secretKey;
        mPartnerId = partnerId;
        mTdAppId = tdAppId;
        mChannelId = channelId;
        mGamePkg = gamePkg;
        mDebug = debug;
    }

    public void setLoginCallback(JyslCallBack<JyslLoginResult> callback) {
        mLoginCallback = callback;
    }

    public void setChangeAccountCallback(JyslCallBack<JyslBaseResult> callback) {
        mChangeAccountCallback = callback;
    }

    /**
     * 向平台服务器登录本设备，结果交给登录回调：0 成功并带用户信息，-1 失败
     */
    public void login(Activity activity) {
        // The device id is made once as a random UUID and kept in the data preferences file, so
        // this device logs in with the same id on later starts.
        String deviceId = SharePreferencesHelper.getInstance().getCommonPreferences(activity, 0, "data", "jysldeviceid", "");
        if (deviceId.equals("")) {
            deviceId = UUID.randomUUID().toString();
            SharePreferencesHelper.getInstance().setCommonPreferences(activity, 0, "data", "jysldeviceid", deviceId);
        }
        Map<String, String> params = new HashMap<>();
        params.put("device_id", deviceId);
        params.put("game_id", mGameId);
        params.put("partner_id", mPartnerId);
        params.put("channel_id", mChannelId);
        params.put("game_pkg", mGamePkg);
        JYSLHttpUtil.post(jyslHttp.LOGIN, params, new JYSLHttpUtil.SuccessCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A missing user_id or token becomes an empty string, as optString defaults to
                // empty.
                JyslUserInfo user = new JyslUserInfo(json.optString("user_id"), json.optString("token"));
                JyslUserModel.setLoginUserInfo(user);
                // The login callback runs on the main looper, where post delivers; code 0 carries
                // the user, -1 carries the error text and a null user.
                mLoginCallback.onCallback(new JyslLoginResult(0, "登录成功", user));
            }

            @Override
            public void onFaile(String error) {
                mLoginCallback.onCallback(new JyslLoginResult(-1, error, null));
            }
        });
    }

    public void logout(Activity activity, JyslCallBack<JyslBaseResult> callback) {
        // Logout is local: it clears the stored user and answers 0 at once, with no server
        // request.
        JyslUserModel.setLoginUserInfo(null);
        callback.onCallback(new JyslBaseResult(0, "注销成功"));
    }

    /**
     * 个人中心的切换帐号：注销当前用户后回调 0，没有登录用户时回调 -1
     */
    public void changeAccount() {
        if (JyslUserModel.getLoginUserInfo() == null) {
            mChangeAccountCallback.onCallback(new JyslBaseResult(-1, "没有登录用户"));
            return;
        }
        JyslUserModel.setLoginUserInfo(null);
        mChangeAccountCallback.onCallback(new JyslBaseResult(0, "切换帐号"));
    }

    public void openCustomerserviceCenter(Activity activity) {
        Intent intent = new Intent(activity, JyslPersoncenter.class);
        intent.putExtra("type", "kefu");
        activity.startActivity(intent);
    }

    /**
     * These hooks are empty; the calls are accepted and do nothing.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void jyslcreateRole(JSONObject roleInfo) {
        reportRole("createRole", roleInfo);
    }

    public void jyslenterGame(JSONObject roleInfo) {
        reportRole("enterGame", roleInfo);
    }

    public void jyslroleUpLevel(JSONObject roleInfo) {
        reportRole("roleUpLevel", roleInfo);
    }

    /**
     * All three role calls share this path, differing only in the type field, such as enterGame.
     * With no logged-in user the user_id goes empty; the role JSON is sent as one text field and
     * the answer is not read.
     */
    private void reportRole(String type, JSONObject roleInfo) {
        JyslUserInfo user = JyslUserModel.getLoginUserInfo();
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("user_id", user == null ? "" : user.getUserId());
        params.put("game_id", mGameId);
        params.put("role", roleInfo.toString());
        JYSLHttpUtil.post(jyslHttp.ROLE, params, null);
    }
}
