/*
 * Holds the game's activity and result callback in a lazily made singleton that the rest of the
 * SDK reads. init must run first: it stores both, loads the config through PlatformConfig, copies
 * the JYSL_* values into ValdaLorConfig and then starts VALDALOR's channel init. showLogo overlays
 * an asset image as a splash and removes it after a delay.
 */
package cc.belvoza.openapi;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import cc.belvoza.framework.ValdaLorConfig;
import cc.belvoza.framework.util.JYSLLogUtil;
import cc.belvoza.framework.util.PlatformConfig;
import cc.valdalor.jysl.VALDALOR;

/**
 * SDK 入口：游戏调用 init 传入 Activity 与结果回调，之后通过 VALDALOR 调用其余接口
 */
public class ValdaLor {

    /**
     * 所有结果通过 onResult(code, data) 返回给游戏
     */
    public interface ResultCallback {
        void onResult(int code, JSONObject data);
    }

    private static ValdaLor instance;

    private Activity mActivity;
    private ResultCallback mResultCallback;

    private ValdaLor() {
    }

    public static ValdaLor getInstance() {
        if (instance == null) {
            instance = new ValdaLor();
        }
        return instance;
    }

    public void init(Activity activity, ResultCallback callback) {
        // Stored before PlatformConfig.getInstance, which reads the assets of this activity;
        // reversing the order would leave it no activity on first use.
        mActivity = activity;
        mResultCallback = callback;
        PlatformConfig config = PlatformConfig.getInstance();
        // Only the exact text true turns debug on; True or a missing key leave it off.
        ValdaLorConfig.JYSL_DEBUG = "true".equals(config.getData("JYSL_DEBUG", "false"));
        ValdaLorConfig.JYSL_GAMEID = config.getData("JYSL_GAMEID", "");
        ValdaLorConfig.JYSL_SECRECTKEY = config.getData("JYSL_SECRECTKEY", "");
        ValdaLorConfig.JYSL_PARTNERID = config.getData("JYSL_PARTNERID", "");
        ValdaLorConfig.JYSL_CHANNEL_ID = config.getData("JYSL_CHANNEL_ID", "");
        ValdaLorConfig.JYSL_EXITGAMETIPS = config.getData("JYSL_EXITGAMETIPS", "");
        // Runs last, after every config value is in place.
        VALDALOR.getInstance().initChannelSDK();
    }

    public Activity getActivity() {
        return mActivity;
    }

    public ResultCallback getResultCallback() {
        return mResultCallback;
    }

    /**
     * 在 activity 上显示 assets 中的图片 duration 毫秒，之后移除并执行 callback (可为 null)
     */
    public void showLogo(Activity activity, String assetName, int duration, final Runnable callback) {
        final ImageView logo = new ImageView(activity);
        logo.setScaleType(ImageView.ScaleType.FIT_XY);
        try (InputStream in = activity.getAssets().open(assetName)) {
            logo.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            JYSLLogUtil.e(assetName + " 读取失败", e);
        }
        // Added over the activity's content at full size, so it covers the game until removed.
        activity.addContentView(logo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Removal runs on the main looper after duration ms, so 2000 keeps the image up for about
        // two seconds.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) logo.getParent()).removeView(logo);
                if (callback != null) {
                    callback.run();
                }
            }
        }, duration);
    }
}
