/*
 * Gives the game one facade over the platform SDK for startup, login, logout, payment, the
 * floating button, exit and activity lifecycle. initChannelSDK must run first: it caches the
 * activity used by login, pay and onBackPressed, registers the platform's login and account-switch
 * callbacks, and initialises the SDK. Results reach the game as numbered codes with JSON payloads
 * through ValdaLor's result callback. Login success writes the user ID and token into
 * ValdaLorConfig static fields. pay and the exit dialog test those same fields to decide whether a
 * user is logged in.
 */
package cc.valdalor.jysl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cc.belvoza.framework.ValdaLorConfig;
import cc.belvoza.framework.bean.JyslPayParam;
import cc.belvoza.framework.plugin.JYSLStatistics;
import cc.belvoza.framework.recharge.JyslPayChannelList;
import cc.belvoza.framework.recharge.JyslRechargeSelectActivity;
import cc.belvoza.framework.recharge.JyslpsdkAlertDailog;
import cc.belvoza.framework.util.JYSLHttpUtil;
import cc.belvoza.framework.util.JYSLLogUtil;
import cc.belvoza.framework.util.PlatformConfig;
import cc.belvoza.framework.util.StringUtil;
import cc.belvoza.framework.util.checkOrderId;
import cc.belvoza.openapi.ValdaLor;

import com.telnero.sdk.JYSLPlatform;
import com.telnero.sdk.listener.JyslCallBack;
import com.telnero.sdk.result.JyslBaseResult;
import com.telnero.sdk.result.JyslLoginResult;
import com.telnero.sdk.util.ShakeUtils;
import com.telnero.sdk.view.floatview.widget.FloatView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *         CP调用SDK所有的方法通过此类
 */
public class VALDALOR {

    private static VALDALOR instance;

    private Activity mActivity;
    private String mUid = "";
    private String mAccount = "";
    private String mToken = "";
    private JyslPayParam mParam = null;

    /**
     * Window of 5000 ms used by onResume to skip repeated order checks.
     */
    private long mTimeOut = 1000 * 5;
    /**
     * Zero means the first onResume always clears the 5 s window and checks orders.
     */
    private long mLastCheckOrderTime = 0;


    /**
     * 框架接口类
     */
    private VALDALOR() {

    }

    /**
     * Created lazily on the first call and then reused, so mActivity and the order-check timestamp
     * persist across calls.
     */
    public static VALDALOR getInstance() {
        if (instance == null) {
            instance = new VALDALOR();
        }
        return instance;
    }

    public void init() {
    }

    /**
     * Must run after ValdaLor has an activity. mActivity is cached here for login, pay and the
     * back-key dialog.
     */
    public void initChannelSDK() {

        // Read once here. login, pay and onBackPressed keep using this cached activity, while the
        // floating button, customer service and lifecycle methods ask ValdaLor for its activity
        // each time.
        mActivity = ValdaLor.getInstance().getActivity();
        String orientation = PlatformConfig.getInstance().getData("orientation", "0");
        String JYSL_SPLASH = PlatformConfig.getInstance().getData("JYSL_SPLASH", "false");
        // The splash shows only when JYSL_SPLASH is "true" and orientation is "0" (landscape
        // image) or "1" (portrait image). Any other orientation value shows none.
        if (orientation.equals("0") && JYSL_SPLASH.equals("true")) {
            ValdaLor.getInstance().showLogo(mActivity,
                    "jyslpsdk_splash_landscape.png", 2000, null);
        } else if (orientation.equals("1") && JYSL_SPLASH.equals("true")) {
            ValdaLor.getInstance().showLogo(mActivity,
                    "jyslpsdk_splash_portrait.png", 2000, null);
        }

        ShakeUtils.getInstance(mActivity).setOnShakeListener(new ShakeUtils.OnShakeListener() {
            @Override
            public void onShake() {
                // Checking isShown first keeps repeated shakes from showing the button again while
                // it is visible. ShakeUtils is registered in onResume and unregistered in onPause.
                if (!FloatView.getInstance(mActivity).isShown()) {
                    FloatView.getInstance(mActivity).show();
                }
            }
        });


        JYSLPlatform.getInstance().setChangeAccountCallback(
                new JyslCallBack<JyslBaseResult>() {

                    @Override
                    public void onCallback(JyslBaseResult baseResult) {
                        int result = baseResult.getCode();
                        // Code 0 starts a new login, whose outcome arrives through the login
                        // callback below. -1 reports result 6, and any other code is ignored.
                        switch (result) {
                            case 0: {
                                JYSLPlatform.getInstance().login(mActivity);
                                break;
                            }
                            case -1: {
                                ValdaLor.getInstance().getResultCallback()
                                        .onResult(6,
                                                StringUtil.toJSON("{msg:'切换失败'}"));
                                break;

                            }
                            default:
                                break;
                        }

                    }
                });
        JYSLPlatform.getInstance().setLoginCallback(
                new JyslCallBack<JyslLoginResult>() {

                    @Override
                    public void onCallback(JyslLoginResult loginResult) {
                        int code = loginResult.getCode();
                        // Code 0 stores the session and reports result 3 via loginVerifyToken. -1
                        // reports result 4, and other codes report nothing.
                        switch (code) {
                            case 0:
                                loginVerifyToken(loginResult);
                                break;
                            case -1: {
                                ValdaLor.getInstance().getResultCallback()
                                        .onResult(4, StringUtil.toJSON("{msg:'登录失败'}"));

                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
        // An exception from reading config or from initSDK reports result 2 instead of 1.
        try {
            boolean isDebug = ValdaLorConfig.JYSL_DEBUG;
            //初始化信息采集所需要的 AppId
            String tdAppId = ValdaLorConfig.getInstance().getConfig("TDAPPID");
            JYSLLogUtil.d("isDebug :" + isDebug);
            JYSLLogUtil.d("tdAppId :" + tdAppId);
            //初始化平台SDK
            JYSLPlatform.getInstance().initSDK(mActivity, ValdaLorConfig.JYSL_GAMEID, ValdaLorConfig.JYSL_SECRECTKEY,
                    ValdaLorConfig.JYSL_PARTNERID, tdAppId, PlatformConfig.getInstance().getData("AK_CHANNEL_ID", "0"),
                    PlatformConfig.getInstance().getData("JYSL_GAME_PKG", "0"), isDebug);
            JSONObject initInfo = new JSONObject();
            // If a put throws here, the JSONException is only printed, so neither result 1 nor
            // result 2 reaches the game.
            try {
                initInfo.put("game_id", ValdaLorConfig.JYSL_GAMEID);
                initInfo.put("partner_id", ValdaLorConfig.JYSL_PARTNERID);
                initInfo.put("channel_id", ValdaLorConfig.JYSL_CHANNEL_ID);
                initInfo.put("game_pkg", PlatformConfig.getInstance().getData("JYSL_GAME_PKG", ""));
                ValdaLor.getInstance().getResultCallback()
                        .onResult(1, initInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            JYSLLogUtil.e("初始化失败", ex);
            ValdaLor.getInstance().getResultCallback()
                    .onResult(2, StringUtil.toJSON("{msg:'初始化失败'}"));
        }
        // Runs whether or not initialisation succeeded.
        checkOrderId.checkOderIdStatus();
    }

    /**
     * 登录成功后 获取当前的Token，进行sdk内部登录操作
     *
     * @param loginResult
     */

    public void loginVerifyToken(JyslLoginResult loginResult) {

        // All three ID fields get the same user ID. sUid and sToken are what pay and the exit
        // dialog test to decide whether a user is logged in.
        ValdaLorConfig.sUid = loginResult.getUserInfo().getUserId();
        ValdaLorConfig.sAccount = loginResult.getUserInfo().getUserId();
        ValdaLorConfig.sNewUid = loginResult.getUserInfo().getUserId();
        ValdaLorConfig.sToken = loginResult.getUserInfo().getToken();

        JSONObject jsonObject = new JSONObject();
        try {
            // The reported uid is the user ID with the JYSL_GAME_PKG value appended: user 1001 and
            // value g7 give "1001g7", and with no value set it equals the user ID. userid and
            // account stay the bare ID.
            jsonObject.put("uid", loginResult.getUserInfo().getUserId()
                    + PlatformConfig.getInstance().getData("JYSL_GAME_PKG", ""));
            jsonObject.put("userid", loginResult.getUserInfo().getUserId());
            jsonObject.put("account", loginResult.getUserInfo().getUserId());

            jsonObject.put("token", loginResult.getUserInfo().getToken());
        } catch (JSONException e) {
        }
        // A JSONException above is swallowed, so a partly filled object is still reported with
        // result 3. CrashReport is tagged with the same user ID before the game is told.
        CrashReport.setUserId(ValdaLorConfig.sNewUid);

        ValdaLor.getInstance().getResultCallback().onResult(3, jsonObject);
        // Statistics are recorded after the game has been notified, using the bare user ID.
        JYSLStatistics.getInstance().setLoginSuccessBusiness(ValdaLorConfig.sUid);

    }

    public void login() {
        JYSLPlatform.getInstance().login(mActivity);
    }

    // 这个接口用于注销当前用户，通常在切换帐号的时候使用
    public void logout() {

        // The platform's logout callback does nothing. Result 7 is sent right away with the
        // current uid and account, and neither field is cleared here.
        JYSLPlatform.getInstance().logout(mActivity, new JyslCallBack<JyslBaseResult>() {
            @Override
            public void onCallback(JyslBaseResult baseResult) {

            }
        });

        JSONObject js = new JSONObject();
        try {
            js.put("uid", ValdaLorConfig.sUid);
            js.put("account", ValdaLorConfig.sAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ValdaLor.getInstance().getResultCallback().onResult(7, js);
    }

    /**
     * 此接口作为支付(充值)使用，未登录时先发起登录
     *
     * @param param
     *            支付参数
     */
    public void pay(JyslPayParam param) {
        mParam = param;
        // A null uid or an empty token counts as logged out. A login is started instead and no
        // order is requested on this call, although the parameters are kept in mParam.
        if (ValdaLorConfig.sUid==null || TextUtils.isEmpty(ValdaLorConfig.sToken)) {
            VALDALOR.getInstance().login();
        } else {
            JYSLHttpUtil.payOrderId(mActivity,ValdaLorConfig.sUid ,param,new JYSLHttpUtil.SuccessCallback(){

                @Override
                public void onSuccess(JSONObject json) {
                    try{
                        // A missing orderId sets an empty order ID on param rather than keeping an
                        // earlier one.
                        if(json.has("orderId")){
                            param.setOrderID(json.getString("orderId"));
                        }else{
                            param.setOrderID("");
                        }
                        // payType defaults to 1 when absent. A non-integer payType throws
                        // JSONException, which the outer catch prints, so no dialog appears. For
                        // {"orderId":"A1","payType":3} the order ID is set and nothing is shown.
                        int payType = 1;
                        if(json.has("payType")){
                            payType = json.getInt("payType");
                        }
                        // 仅 payType 为 1 或 2 时弹出支付方式选择界面
                        switch (payType) {
                            case 1:
                            case 2:
                                JYSLLogUtil.d(json.toString());
                                JSONArray PayChannels=null;
                                // A missing or non-array payChannel gives an empty list, and the
                                // selection dialog still opens with it.
                                try {
                                    if (json.has("payChannel")) {
                                        PayChannels = json.getJSONArray("payChannel");
                                    }else{
                                        PayChannels = new JSONArray();
                                    }
                                }catch (JSONException e){
                                    //失败，说明服务器给的数据不是一个JsonArray
                                    PayChannels = new JSONArray();
                                    JYSLLogUtil.d("PayChannels is null");
                                }
                                ArrayList<String> payList = new ArrayList<>();
                                for (int i = 0;i < PayChannels.length(); i++){
                                    payList.add(i,(String)PayChannels.get(i));
                                }

                                // The channel list and pay parameters are handed over through
                                // static setters before show() is called.
                                JyslPayChannelList.setServerPayList(payList);
                                JyslRechargeSelectActivity rechargeDlg = new JyslRechargeSelectActivity(mActivity);
                                JyslRechargeSelectActivity.setJyslPayParam(param);
                                rechargeDlg.show();
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A failed order request is dropped: nothing is shown or reported to the game.
                @Override
                public void onFaile(String error) {

                }

            });

        }
    }

    /**
     * 展示浮动按钮
     */
    public void showFloat() {
        // Uses ValdaLor's current activity, not the one cached by initChannelSDK.
        FloatView.getInstance(ValdaLor.getInstance().getActivity()).show();
    }

    /**
     * 隐藏浮动按钮
     */
    public void closeFloat() {
        FloatView.getInstance(ValdaLor.getInstance().getActivity()).destory();
    }

    /**
     * 打开客服中心界面
     */
    public void openCustomerserviceCenter() {
        JYSLPlatform.getInstance().openCustomerserviceCenter(ValdaLor.getInstance().getActivity());
    }

    /**
     * activity onStart 生命周期处理
     */
    public void onStart() {
    }

    /**
     * activity onPause 生命周期处理
     */
    public void onPause() {
        JYSLPlatform.getInstance().onPause();
        // Pairs with registerListener in onResume, so shake detection stops while the activity is
        // paused.
        ShakeUtils.getInstance(ValdaLor.getInstance().getActivity()).unregisterListener();
    }

    /**
     * activity onResume 生命周期处理
     */
    public void onResume() {
        // A call within 5 s of the last accepted one skips only the order check; platform
        // onResume and shake registration always run. For example, calls at 0 ms and 3000 ms
        // check the order once, while one at 6000 ms checks it again. With no activity, the order
        // check is skipped too.
        if(ValdaLor.getInstance().getActivity()!=null){
            // 2次onResume间隔小于指定时间，本次不检查订单
            long curTime = System.currentTimeMillis();
            if (curTime - mLastCheckOrderTime < mTimeOut) {
                JYSLLogUtil.d(mTimeOut / 1000 + "秒钟之内调用过该onResume接口，无法继续调用");
            } else {
                mLastCheckOrderTime = curTime;
                checkOrderId.checkState();
            }
        }
        JYSLPlatform.getInstance().onResume();
        ShakeUtils.getInstance(ValdaLor.getInstance().getActivity()).registerListener();

	}

    /**
     * activity onNewIntent 生命周期处理
     */
    public void onNewIntent(Intent intent) {
    }

    /**
     * 按下返回键处理
     */
    public boolean onBackPressed() {
        // Returns false without a dialog when initChannelSDK has not cached an activity. Otherwise
        // it shows the exit dialog and returns true at once, before the player answers.
        boolean isFinishing = true;
        if (mActivity == null) {
            isFinishing = false;
        }else{
        	JyslpsdkAlertDailog mDialog = new JyslpsdkAlertDailog(mActivity);
        	mDialog.replaceResource("温馨提示", "", "去意已决", "我再想想");
            mDialog.setMessage(ValdaLorConfig.JYSL_EXITGAMETIPS);
            mDialog.setDialogListener(new JyslpsdkAlertDailog.GameDialogListener() {
                
                @Override
                public void onclick() {
                	// When the game does not handle exit itself, the activity is finished and the
                	// process is killed. Otherwise result 12, carrying uid and account, hands the
                	// exit to the game.
                	if (!ValdaLorConfig.isCpExitGame) {
                		if (mActivity != null) {
                			mActivity.finish();
                		}
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                	}else{
                		JSONObject js = new JSONObject();
                        try {
                            js.put("uid", ValdaLorConfig.sUid);
                            js.put("account", ValdaLorConfig.sAccount);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ValdaLor.getInstance().getResultCallback().onResult(12, js);
                	}
                  
                }

				@Override
				public void onCancelclick() {
					// Cancelling reports result 14 with no data, and only when no user is logged
					// in, using the same test as pay.
					if (ValdaLorConfig.sUid==null || TextUtils.isEmpty(ValdaLorConfig.sToken)) {
						ValdaLor.getInstance().getResultCallback().onResult(14, null);
					}
				}
            });
            mDialog.setCancelButtonShow(true);
            mDialog.show();
        }
        return isFinishing;
    }

    /**
     * activity onStop 生命周期处理
     */
    public void onStop() {
        JYSLPlatform.getInstance().onStop();
    }


    /**
     * activity onDestroy 生命周期处理
     */
    public void onDestroy() {
        FloatView.getInstance(ValdaLor.getInstance().getActivity()).destory();
    }

    /**
     * activity onRestart 生命周期处理
     */
    public void onRestart() {
    }

    /**
     * activity onActivityResult 生命周期处理
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JYSLPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 创建角色信息上报
     */
    public void createRole() {
        // Each of the three report methods sends ValdaLorConfig.onEnterRoleInfo and does nothing
        // while it is null.
        if(ValdaLorConfig.onEnterRoleInfo != null) {
            JYSLPlatform.getInstance().jyslcreateRole(ValdaLorConfig.onEnterRoleInfo);

        }
    }

    /**
     * 进入游戏信息上报
     */
    public void enterGame() {
        if(ValdaLorConfig.onEnterRoleInfo != null) {
            JYSLPlatform.getInstance().jyslenterGame(ValdaLorConfig.onEnterRoleInfo);
        }
    }

    /**
     * 角色升级等级信息上报
     */
    public void roleUpLevel() {
        if(ValdaLorConfig.onEnterRoleInfo != null) {
            JYSLPlatform.getInstance().jyslroleUpLevel(ValdaLorConfig.onEnterRoleInfo);

        }
    }
}
