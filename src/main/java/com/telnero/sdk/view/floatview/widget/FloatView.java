/*
 * Draws a draggable floating icon in its own application window. It slides the icon to a screen
 * edge, tucks it partly off-screen after a delay, and opens a popup menu whose items start
 * activities or hide the icon. One shared instance comes from getInstance: show adds the window,
 * onTouch handles press, drag and tap, and RunToSide slides the window on a 15 ms timer, then
 * saves the final "x|y" that getStartPosition reads on the next build. Two timers drive the
 * motion, mTimer for the slide and autohideTimer for the tuck-away, and the flags isRunSide and
 * isAutoHideRun let a touch or menu click stop either one. Work from timer threads is posted back
 * by casting mContext to Activity, so the context given at construction has to be an Activity.
 */
package com.telnero.sdk.view.floatview.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.belvoza.framework.util.CommonUtils;
import cc.belvoza.framework.util.JYSLLogUtil;
import cc.belvoza.framework.util.PlatformConfig;
import cc.belvoza.framework.util.ResourcesUtil;
import cc.belvoza.framework.util.SharePreferencesHelper;
import cc.belvoza.framework.util.jyslHttp;
import cc.belvoza.openapi.ValdaLor;

import com.telnero.sdk.activity.JyslGoWebsiteActivity;
import com.telnero.sdk.activity.JyslPersoncenter;
import com.telnero.sdk.bean.JyslUserInfo;
import com.telnero.sdk.model.JyslUserModel;
import com.telnero.sdk.util.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 自定义FloatView View
 */
public class FloatView extends FrameLayout implements MenuViewPopupWindow.SDKIconOnClick,
        MenuViewPopupWindow.SDKMenuItemClick, View.OnTouchListener {

    /**
     * OnItemClick compares the position it receives against these values; 0 through 4 each pick
     * one action in its switch, and any other value does nothing.
     */
    private final int POSITION_ACCOUNT = 0;//个人中心
    private final int POSITION_OW = 1;//9130首页
    private final int POSITION_KEFU = 2;//客服
    private final int POSITION_HIDE = 3;
    private final int POSITION_GIFT = 4;

    /**
     * Used to inflate views, start activities and post to the UI thread; those posts cast it to
     * Activity.
     */
    private Context mContext = null;
    //WindowManager
    private WindowManager wm;
    /**
     * Drives the step-by-step slide to an edge; each RunToSide call replaces it, and a press, a
     * menu click or destory stops it together with isRunSide.
     */
    private Timer mTimer;
    /**
     * Latched true once a gesture becomes a drag and reset on release; while it is set, every move
     * repositions the window and the release skips the tap handling.
     */
    private boolean isScroll;
    /**
     * Set on press and cleared on release, so move and release handling only act inside a gesture
     * that began with a down seen here.
     */
    private boolean hasEventDown;
    private boolean isLongClick;
    /**
     * Scratch buffer filled by getLocationOnScreen; RunToSide reads it instead of taking a
     * position, so callers must fill it just before calling.
     */
    private int[] location = new int[2];
    private ImageView mFloatIcon;

    /**
     * Touch point inside the view at press time; subtracting it from raw move coordinates keeps
     * the same spot of the icon under the finger.
     */
    private float eventDownX;
    private float eventDownY;
    /**
     * Raw screen point of the press, used on move and release to measure how far the finger
     * travelled.
     */
    private float eventDownStartX;
    private float eventDownStartY;
    private float eventMoveX;
    private float eventMoveY;

    /**
     * Shared instance handed out by getInstance; destory sets it back to null.
     */
    private static FloatView instance = null;

    /**
     * The single icon animation in flight, either the pop-out on press or the tuck-away; each new
     * one ends the previous one first so their transforms do not overlap.
     */
    private AnimatorSet animatorSet = null;
    /**
     * speed is pixels per 15 ms slide tick and timeValue the ticks still to run; RunToSide writes
     * both and its timer task counts timeValue down.
     */
    private int speed = 10;
    private int timeValue = 0;
    /**
     * Read once in the constructor; comparing width with height picks the portrait or landscape
     * side rules, so this instance keeps the size it saw when built.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Start position filled by getStartPosition and copied into wmParams.
     */
    private int mFloatX;
    private int mFloatY;
    /**
     * True while a slide to an edge is running; clearing it makes the next timer tick cancel
     * itself and keeps queued UI updates from applying.
     */
    private boolean isRunSide = false;
    /**
     * Side codes passed to RunToSide and autoHideViewToSide; their switches move x for LEFT and
     * RIGHT and y for TOP.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int TOP = 3;
    private static final int BUTTOM = 4;
    /**
     * Cleared to call off a pending tuck; both the timer task and the UI-thread runnable it posts
     * check it, so clearing it between the two still stops the animation.
     */
    private boolean isAutoHideRun = true;
    private Timer autohideTimer = null;
    private Toast mToast = null;
    /**
     * Size bucket from dpi(), set in the constructor.
     */
    private int dpi;
    private float eventUpEndX;
    private float eventUpEndY;
    /**
     * Layout of this view's window; x and y are pixel offsets from the top-left corner, changed by
     * dragging and sliding and applied with updateViewLayout.
     */
    private WindowManager.LayoutParams wmParams;

    /**
     * The first caller's context is kept; later calls get the same view whatever context they
     * pass, until destory clears it.
     */
    public static FloatView getInstance(Context context) {
        if (null == instance) {
            synchronized (FloatView.class) {
                if (null == instance) {
                    instance = new FloatView(context);
                }
            }
        }
        return instance;
    }

    /**
     * Sets up the window parameters at the saved or default position, inflates the icon and
     * becomes its own touch listener; it does not add the window, which is left to show.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public FloatView(Context context) {
        super(context);
        mContext = context;
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // For example a densityDpi of 480 falls in the top bucket and gives 108.
        dpi = dpi(dm.densityDpi);


        // 屏幕宽度
        screenWidth = ScreenUtils.getHasVirtualWidth(context);
        // 屏幕高度
        screenHeight = ScreenUtils.getHasVirtualHight(context);

        wmParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION makes this an ordinary application window over the host activity;
        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets keys and touches outside the icon go
        // to the window below.
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        // Top-left gravity makes x and y plain offsets from the screen corner, the same frame used
        // by getLocationOnScreen and by the saved "x|y" value.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //获取初始位置
        getStartPosition();

        // getStartPosition has to run before these copies because it fills mFloatX and mFloatY.
        wmParams.x = mFloatX;
        wmParams.y = mFloatY;
        addView(createView(context));
        setOnTouchListener(this);
    }

    /**
     * 获取初始位置
     */
    private void getStartPosition() {
        try {
            // Reads the position RunToSide saved as "x|y" after the last slide; for example
            // "936|700" gives x 936 and y 700.
            String strPoint = SharePreferencesHelper.getInstance().getCommonPreferences(ValdaLor.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "jyslpsdkfloatview", "");
            // Defaults go in before parsing, so a missing or empty value leaves the icon at the
            // left edge, halfway down (y 960 on a 1920-pixel-high screen).
            mFloatX = 0;
            mFloatY = screenHeight / 2;
            if (!strPoint.equals("")) {
                // The pipe is escaped because split takes a regular expression. A value with no
                // pipe, such as "936", parses x, then po[1] throws an index exception rather than
                // NumberFormatException, so the outer catch takes it and y keeps its default.
                String[] po = strPoint.split("\\|");
                try {
                    mFloatX = Integer.parseInt(po[0]);
                    mFloatY = Integer.parseInt(po[1]);
                } catch (NumberFormatException e) {
                    mFloatX = 0;
                    mFloatY = screenHeight / 2;
                }
            }
        } catch (Exception ex) {
            // Any other failure, such as a null string from preferences, is printed, and the
            // fields keep whatever was set before it.
            ex.printStackTrace();
        }
    }

    /**
     * 创建View
     */
    private View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Layout and view ids are looked up by name at run time, so "float_view" and
        // "iv_floatview" must exist in the host's resources.
        View rootFloatView = inflater.inflate(ResourcesUtil.getLayoutId(context, "float_view"), null);
        this.mFloatIcon = rootFloatView.findViewById(ResourcesUtil.getViewID(context, "iv_floatview"));
        // "game" selects the game logo; "9130", "", "0" and every other value select
        // jysl_icon9130.
        String type = PlatformConfig.getInstance().getData("JYSL_NOMARKED", "");
        switch (type) {
            case "game":
                this.mFloatIcon.setImageResource(ResourcesUtil.getDrawableId(mContext, "jysl_game_logo"));
                break;
            case "9130":
                this.mFloatIcon.setImageResource(ResourcesUtil.getDrawableId(mContext, "jysl_icon9130"));
                break;
            case "":
            case "0":
            default:
                this.mFloatIcon.setImageResource(ResourcesUtil.getDrawableId(mContext, "jysl_icon9130"));
                break;
        }
        ViewGroup.LayoutParams params = this.mFloatIcon.getLayoutParams();
        // The icon is fixed at 48 dp square, 144 px at density 3; the tuck later shifts it by two
        // thirds of its measured width, 96 px there.
        params.width = CommonUtils.dip2px(context, 48);
        params.height = CommonUtils.dip2px(context, 48);
        this.mFloatIcon.setLayoutParams(params);
        // Measuring with unspecified specs gives the inflated view a measured size before it is
        // attached to any window.
        rootFloatView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return rootFloatView;
    }

    /**
     * Maps screen density to a bucket: up to 120 gives 36, up to 160 gives 48, up to 240 gives 72,
     * up to 320 gives 96, anything higher 108; 213 gives 72.
     */
    private int dpi(int densityDpi) {
        if (densityDpi <= 120)
            return 36;
        else if (densityDpi <= 160)
            return 48;
        else if (densityDpi <= 240)
            return 72;
        else if (densityDpi <= 320)
            return 96;
        else
            return 108;
    }

    /**
     * 显示
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void show() {
        // Below API 14 show does nothing.
        if (SupportAndroidVersion()) {
            // Removing first lets show be called again without adding the same view twice, which
            // WindowManager rejects; before the first add isShown is false, so nothing is removed.
            if (isShown() && wm != null)
                wm.removeViewImmediate(this);
            if (wm != null)
                wm.addView(this, wmParams);

            // Portrait picks the nearer side by the icon's centre: with width 1080 and a 144 px
            // icon the cut is 468, so x 400 tucks left and x 500 tucks right.
            if (screenWidth < screenHeight) {//竖屏
                if (wmParams.x < (screenWidth / 2 - (getMeasuredWidth() / 2))) {
                    autoHideViewToSide(LEFT, 3000);
                } else {
                    autoHideViewToSide(RIGHT, 3000);
                }
            } else {
                // Landscape rule, also used by onTouch, autoViewRunToSide and the menu handlers: x
                // at or below a quarter goes LEFT, x at three quarters or more goes RIGHT, and in
                // between TOP if above mid-height, else LEFT up to half width and RIGHT beyond. On
                // 1920×1080: (1200,300) TOP, (1200,800) RIGHT, (700,800) LEFT.
                if (wmParams.x > (screenWidth / 4)
                        && (wmParams.y < (screenHeight / 2) || (wmParams.x > (screenWidth / 2)))) {
                    if (!(wmParams.x < (screenWidth * 3 / 4)
                            && (wmParams.y < (screenHeight / 2) || (wmParams.x <= (screenWidth / 2))))) {
                        autoHideViewToSide(RIGHT, 3000);
                    } else {
                        autoHideViewToSide(TOP, 3000);
                    }

                } else {
                    autoHideViewToSide(LEFT, 3000);
                }
            }
        }
    }

    /**
     * 销毁
     */
    public void destory() {
        // Clearing instance makes the next getInstance build a new view, which reads the saved
        // position again. The docking run and the pending auto-hide stop first, so no late tick
        // touches the removed view.
        isRunSide = false;
        isAutoHideRun = false;
        if (mTimer != null)
            mTimer.cancel();
        if (autohideTimer != null)
            autohideTimer.cancel();
        if (isShown() && wm != null)
            wm.removeViewImmediate(this);
        instance = null;
    }

    public boolean SupportAndroidVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Press stops all motion and shows the icon whole, move drags the window, release either
     * treats the gesture as a tap and opens the menu or slides the icon to an edge; it always
     * returns false.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                hasEventDown = true;
                // Stopping both timers first keeps a slide tick or a tuck from moving the window
                // while the finger is on it.
                if (mTimer != null) {
                    isRunSide = false;
                    mTimer.cancel();
                    mTimer = null;
                }

                if (autohideTimer != null) {
                    isAutoHideRun = false;
                    autohideTimer.cancel();
                    autohideTimer = null;
                }

                // getX/getY are relative to the view and serve as the drag offset; getRawX/getRawY
                // are screen coordinates for measuring travel.
                eventDownX = event.getX();
                eventDownY = event.getY();
                eventDownStartX = event.getRawX();
                eventDownStartY = event.getRawY();

                // end() jumps the running animation to its final values before it is dropped, so
                // the pop-out below starts from a known state.
                if (animatorSet != null && (animatorSet.isStarted() || animatorSet.isRunning())) {
                    animatorSet.end();
                    animatorSet.cancel();
                    animatorSet = null;
                }
                // The pop-out direction uses the same side rule as the tuck, so it runs from the
                // tucked offset back to 0 in 0 ms and the icon shows whole at once; a 144 px icon
                // on the left starts at -96. The TOP case uses the width for a vertical shift,
                // which works because the icon is square.
                v.getLocationOnScreen(location);

                ObjectAnimator translationAnimator;
                if (screenWidth < screenHeight) {//竖屏
                    if (location[0] < (screenWidth / 2 - (getMeasuredWidth() / 2))) {
                        translationAnimator = ObjectAnimator.ofFloat(mFloatIcon, "translationX", -v.getMeasuredWidth() * 2 / 3, 0f);
                    } else {
                        translationAnimator = ObjectAnimator.ofFloat(mFloatIcon, "translationX", v.getMeasuredWidth() * 2 / 3, 0f);
                    }
                } else {
                    if (location[0] > (screenWidth / 4)
                            && (location[1] < (screenHeight / 2) || (location[0] > (screenWidth / 2)))) {
                        if (!(location[0] < (screenWidth * 3 / 4)
                                && (location[1] < (screenHeight / 2) || (location[0] <= (screenWidth / 2))))) {
                            translationAnimator = ObjectAnimator.ofFloat(mFloatIcon, "translationX", v.getMeasuredWidth() * 2 / 3, 0f);
                        } else {
                            translationAnimator = ObjectAnimator.ofFloat(mFloatIcon, "translationY", -v.getMeasuredWidth() * 2 / 3, 0f);
                        }
                    } else {
                        translationAnimator = ObjectAnimator.ofFloat(mFloatIcon, "translationX", -v.getMeasuredWidth() * 2 / 3, 0f);
                    }
                }

                animatorSet = new AnimatorSet();//组合动画
                animatorSet.playTogether(translationAnimator);
                animatorSet.setDuration(0);
                animatorSet.start();

                break;

            case MotionEvent.ACTION_MOVE:
                if (hasEventDown) {
                    eventMoveX = event.getRawX();
                    eventMoveY = event.getRawY();
                    // Once 1000 ms have passed since the press the gesture counts as a long press
                    // and stays so for the rest of it.
                    if (!isLongClick)
                        isLongClick = isLongPressed(event.getDownTime(), event.getEventTime(), 1000);
                    // Drag starts on a long press or once the horizontal plus vertical travel
                    // reaches a third of width plus height: for a 144×144 view that is 96 px, so
                    // moving 60 across and 40 down (100) starts it.
                    if (isScroll || isLongClick || ((Math.abs(eventMoveX - eventDownStartX) + Math.abs(eventMoveY - eventDownStartY)) >= (v.getMeasuredWidth() + v.getMeasuredHeight()) / 3)) {
                        //长按,移动
                        isScroll = true;
                        updateViewPosition();
                    }
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (hasEventDown) {
                    eventUpEndX = event.getRawX();
                    eventUpEndY = event.getRawY();
                    v.getLocationOnScreen(location);
                    JYSLLogUtil.d("9130SDK","float v.getLeft() = " + v.getLeft());
                    JYSLLogUtil.d("9130SDK","float v.getRight() = " + v.getRight());
                    JYSLLogUtil.d("9130SDK","float getMeasuredWidth() = " + getMeasuredWidth());
                    JYSLLogUtil.d("9130SDK","float MenuViewPopupWindow.getInstance(mContext).getWidth() = " + MenuViewPopupWindow.getInstance(mContext).getWidth());
                    // A tap is a gesture that never became a drag and ended within the same 96 px
                    // travel limit.
                    if (!isScroll && (Math.abs(eventUpEndX - eventDownStartX) + Math.abs(eventUpEndY - eventDownStartY)) < (v.getMeasuredWidth() + v.getMeasuredHeight()) / 3) {
                        v.getLocationOnScreen(location);

                        if (screenWidth < screenHeight) {//竖屏
                            // In portrait the menu opens only when the icon sits flush at x 0 or
                            // at screen width minus its width, as RunToSide leaves it; the right
                            // menu is shifted left by its own width so its right edge lines up
                            // with the icon's.
                            if (location[0] == 0 || location[0] == screenWidth - getMeasuredWidth()) {//贴边
                                if (location[0] < (screenWidth / 2 - (getMeasuredWidth() / 2))) {
                                    MenuViewPopupWindow.getInstance(mContext).setMenuView("float_left_menu_view").setViewAnimationStyle("").addSDKIconOnClick(this).addSDKMenuItemClick(this).showAtLocation(v, Gravity.NO_GRAVITY, v.getLeft(), v.getTop());
                                } else {
                                    MenuViewPopupWindow.getInstance(mContext).setMenuView("float_right_menu_view").setViewAnimationStyle("").addSDKIconOnClick(this).addSDKMenuItemClick(this).showAtLocation(v, Gravity.NO_GRAVITY, v.getRight() - MenuViewPopupWindow.getInstance(mContext).getWidth(), v.getTop());
                                }
                            }
                        } else {
                            // In landscape the first two branches need the icon flush at a side
                            // edge and in the matching zone of the side rule; the third covers an
                            // icon docked at the top and picks the menu by whether x is at most
                            // half the width.
                            if ((location[0] == 0 || location[0] == screenWidth - getMeasuredWidth())
                                    && !(location[0] > (screenWidth / 4)
                                    && (location[1] < (screenHeight / 2) || (location[0] > (screenWidth / 2))))) {//贴边
                                MenuViewPopupWindow.getInstance(mContext).setMenuView("float_left_menu_view").setViewAnimationStyle("").addSDKIconOnClick(this).addSDKMenuItemClick(this).showAtLocation(v, Gravity.NO_GRAVITY, v.getLeft(), v.getTop());
                            } else if ((location[0] == 0 || location[0] == screenWidth - getMeasuredWidth())
                                    && !(location[0] < (screenWidth * 3 / 4)
                                    && (location[1] < (screenHeight / 2) || (location[0] <= (screenWidth / 2))))) {//贴边
                                MenuViewPopupWindow.getInstance(mContext).setMenuView("float_right_menu_view").setViewAnimationStyle("").addSDKIconOnClick(this).addSDKMenuItemClick(this).showAtLocation(v, Gravity.NO_GRAVITY, v.getRight() - MenuViewPopupWindow.getInstance(mContext).getWidth(), v.getTop());
                            } else if (location[1] == 0) {//贴边
                                if (location[0] <= (screenWidth / 2)) {
                                    MenuViewPopupWindow.getInstance(mContext).setMenuView("float_left_menu_view").setViewAnimationStyle("").addSDKIconOnClick(this).addSDKMenuItemClick(this).showAtLocation(v, Gravity.NO_GRAVITY, v.getLeft(), v.getTop());
                                } else {
                                    MenuViewPopupWindow.getInstance(mContext).setMenuView("float_right_menu_view").setViewAnimationStyle("").addSDKIconOnClick(this).addSDKMenuItemClick(this).showAtLocation(v, Gravity.NO_GRAVITY, v.getRight() - MenuViewPopupWindow.getInstance(mContext).getWidth(), v.getTop());
                                }
                            }
                        }

                        // Either way the icon slides to an edge; the tuck timer starts when it
                        // lands, 5000 ms after a tap so the menu stays usable, 3000 ms after a
                        // drag.
                        autoViewRunToSide(v, 5000);
                    } else {
                        autoViewRunToSide(v, 3000);
                    }

                    // Per-gesture flags are reset so the next press starts clean.
                    isScroll = false;
                    isLongClick = false;
                    hasEventDown = false;
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Compares event times in ms: down at 100 and event at 1150 gives 1050, which meets a 1000
     * threshold.
     */
    private boolean isLongPressed(long lastDownTime,
                                  long thisEventTime, long longPressTime) {
        long intervalTime = thisEventTime - lastDownTime;
        return intervalTime >= longPressTime;
    }

    /**
     * Keeps the pressed point under the finger: raw (500,800) with offset (20,30) puts the window
     * at (480,770); nothing here keeps it on the screen.
     */
    private void updateViewPosition() {
        wmParams.x = (int) (eventMoveX - eventDownX);
        wmParams.y = (int) (eventMoveY - eventDownY);
        wm.updateViewLayout(this, wmParams);
    }

    /**
     * 开始执行贴边动画
     */
    private void autoViewRunToSide(View v, int autohideTime) {
        if (v != null) {
            v.getLocationOnScreen(location);
            if (screenWidth < screenHeight) {//竖屏
                if (location[0] < (screenWidth / 2 - (v.getMeasuredWidth() / 2))) {
                    RunToSide(LEFT, autohideTime);
                } else {
                    RunToSide(RIGHT, autohideTime);
                }
            } else {
                if (location[0] > (screenWidth / 4)
                        && (location[1] < (screenHeight / 2) || (location[0] > (screenWidth / 2)))) {
                    if (!(location[0] < (screenWidth * 3 / 4)
                            && (location[1] < (screenHeight / 2) || (location[0] <= (screenWidth / 2))))) {
                        RunToSide(RIGHT, autohideTime);
                    } else {
                        RunToSide(TOP, autohideTime);
                    }
                } else {
                    RunToSide(LEFT, autohideTime);
                }
            }
        }
    }

    /**
     * 隐藏
     */
    private void autoHideViewToSide(final int side, int time) {
        TimerTask autohideTimerTask = new TimerTask() {
            @Override
            public void run() {
                // A press or menu click cleared the flag, so the task cancels itself and its timer
                // and animates nothing.
                if (!isAutoHideRun) {
                    if (autohideTimer != null) {
                        autohideTimer.cancel();
                        autohideTimer = null;
                    }
                    cancel();
                } else {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                        @Override
                        public void run() {
                            if (isAutoHideRun) {
                                if (animatorSet != null && (animatorSet.isStarted() || animatorSet.isRunning())) {
                                    animatorSet.end();
                                    animatorSet.cancel();
                                    animatorSet = null;
                                }
                                ObjectAnimator animatorTranslation = null;
                                ObjectAnimator animatorRotation = null;
                                switch (side) {
                                    case LEFT:
                                        // Each side moves the icon two thirds of its width past
                                        // the edge while spinning it once over 1000 ms; with a 144
                                        // px icon 96 px move out and 48 stay visible.
                                        animatorTranslation = ObjectAnimator.ofFloat(mFloatIcon, "translationX", 0f, -mFloatIcon.getMeasuredWidth() * 2 / 3);
                                        animatorRotation = ObjectAnimator.ofFloat(mFloatIcon, "rotation", 0f, -360f);//逆时针转360度
                                        break;
                                    case RIGHT:
                                        animatorTranslation = ObjectAnimator.ofFloat(mFloatIcon, "translationX", 0f, mFloatIcon.getMeasuredWidth() * 2 / 3);
                                        animatorRotation = ObjectAnimator.ofFloat(mFloatIcon, "rotation", 0f, 360f);//顺时针转360度
                                        break;
                                    case TOP:
                                        animatorTranslation = ObjectAnimator.ofFloat(mFloatIcon, "translationY", 0f, -mFloatIcon.getMeasuredWidth() * 2 / 3);
                                        animatorRotation = ObjectAnimator.ofFloat(mFloatIcon, "rotation", 0f, -360f);//逆时针转360度
                                        break;

                                    default:
                                        break;
                                }

                                animatorSet = new AnimatorSet();//组合动画
                                animatorSet.playTogether(animatorTranslation, animatorRotation);
                                animatorSet.setDuration(1000);
                                animatorSet.start();
                            }
                        }
                    });
                }
            }
        };

        // The flag is set before scheduling so the task sees it true unless something clears it in
        // between.
        isAutoHideRun = true;
        autohideTimer = new Timer();
        autohideTimer.schedule(autohideTimerTask, time);
    }

    /**
     * 靠边执行方法
     */
    public void RunToSide(final int side, final int autohideTime) {

        // Sides slide 10 px per tick, except LEFT and RIGHT in landscape at 15 px, which covers
        // the wider distance in fewer ticks.
        if (side == TOP || screenWidth <= screenHeight) {
            speed = 10;
        } else {
            speed = 15;
        }
        // Distance to the chosen edge from location; for RIGHT it is measured to the screen width
        // itself.
        int runLen = 0;
        switch (side) {
            case LEFT:
                runLen = location[0];
                break;
            case RIGHT:
                runLen = screenWidth - location[0];
                break;
            case TOP:
                runLen = location[1];
                break;

            default:
                break;
        }
        // Integer division drops the remainder, which the final snap covers: x 305 going LEFT at
        // 10 px gives 30 ticks.
        timeValue = runLen / speed;

        //Timer运行
        TimerTask task = new TimerTask() {
            public void run() {
                // The run was stopped, so the task cancels itself and its timer.
                if (!isRunSide) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    cancel();
                } else {
                    // Decrement then place: in the 305 example ticks put x at 290, 280 and so on
                    // down to 0, and the tick that reaches -1 takes the final branch, about 31
                    // ticks or 465 ms. RIGHT places x at screen width minus remaining ticks times
                    // speed.
                    timeValue--;
                    if (timeValue >= 0) {
                        switch (side) {
                            case LEFT:
                                wmParams.x = timeValue * speed;
                                break;
                            case RIGHT:
                                wmParams.x = screenWidth - timeValue * speed;
                                break;
                            case TOP:
                                wmParams.y = timeValue * speed;
                                break;

                            default:
                                break;
                        }


                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                // Rechecked on the UI thread since a press may have stopped the
                                // run after this tick computed its position.
                                if (isRunSide)
                                    wm.updateViewLayout(FloatView.this, wmParams);
                            }
                        });

                    } else {
                        // Clearing the flag and cancelling the timer end the run; the snap then
                        // puts the icon exactly at the edge, for RIGHT at width minus the icon's
                        // width so it is fully on screen, 1080 − 144 = 936.
                        isRunSide = false;
                        if (mTimer != null)
                            mTimer.cancel();
                        switch (side) {
                            case LEFT:
                                wmParams.x = 0;
                                break;
                            case RIGHT:
                                wmParams.x = screenWidth - getMeasuredWidth();
                                break;
                            case TOP:
                                wmParams.y = 0;
                                break;
                            default:
                                break;
                        }
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            public void run() {
                                wm.updateViewLayout(FloatView.this, wmParams);
                                // Saves the landed position as "x|y", such as "936|700", for
                                // getStartPosition to restore on the next build.
                                SharePreferencesHelper.getInstance().setCommonPreferences(ValdaLor.getInstance().getActivity(), Context.MODE_PRIVATE, "data", "jyslpsdkfloatview", wmParams.x + "|" + wmParams.y);
                            }
                        });
                        // Same tuck as autoHideViewToSide, except it first closes the menu popup
                        // and detaches this view's callbacks, so a menu opened by a tap closes
                        // when the icon tucks away.
                        TimerTask autohideTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (!isAutoHideRun) {
                                    if (autohideTimer != null) {
                                        autohideTimer.cancel();
                                        autohideTimer = null;
                                    }
                                    cancel();
                                } else {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                        @Override
                                        public void run() {
                                            if (isAutoHideRun) {
                                                MenuViewPopupWindow.getInstance(mContext).removeSDKMenuItemClick().removeSDKIconOnClick().Dismiss();
                                                if (animatorSet != null && (animatorSet.isStarted() || animatorSet.isRunning())) {
                                                    animatorSet.end();
                                                    animatorSet.cancel();
                                                }

                                                ObjectAnimator animatorTranslation = null;
                                                ObjectAnimator animatorRotation = null;
                                                switch (side) {
                                                    case LEFT:
                                                        animatorTranslation = ObjectAnimator.ofFloat(mFloatIcon, "translationX", 0f, -mFloatIcon.getMeasuredWidth() * 2 / 3);
                                                        animatorRotation = ObjectAnimator.ofFloat(mFloatIcon, "rotation", 0f, -360f);//逆时针转360度
                                                        break;
                                                    case RIGHT:
                                                        animatorTranslation = ObjectAnimator.ofFloat(mFloatIcon, "translationX", 0f, mFloatIcon.getMeasuredWidth() * 2 / 3);
                                                        animatorRotation = ObjectAnimator.ofFloat(mFloatIcon, "rotation", 0f, 360f);//顺时针转360度
                                                        break;
                                                    case TOP:
                                                        animatorTranslation = ObjectAnimator.ofFloat(mFloatIcon, "translationY", 0f, -mFloatIcon.getMeasuredWidth() * 2 / 3);
                                                        animatorRotation = ObjectAnimator.ofFloat(mFloatIcon, "rotation", 0f, -360f);//逆时针转360度
                                                        break;

                                                    default:
                                                        break;
                                                }

                                                animatorSet = new AnimatorSet();//组合动画
                                                animatorSet.playTogether(animatorTranslation, animatorRotation);
                                                animatorSet.setDuration(1000);
                                                animatorSet.start();
                                            }
                                        }
                                    });
                                }
                            }
                        };

                        // Starts the tuck countdown with the delay from the caller: 3000 ms after
                        // a drag, 5000 after a tap.
                        isAutoHideRun = true;
                        autohideTimer = new Timer();
                        autohideTimer.schedule(autohideTimerTask, autohideTime);
                        //隐藏
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            // Posted every tick, including the last, to redraw the view.
                            FloatView.this.invalidate();
                        }
                    });
                }
            }
        };

        // The flag is set before scheduling so the first tick, which runs at once, does not cancel
        // itself; later ticks follow every 15 ms.
        isRunSide = true;
        mTimer = new Timer();
        mTimer.schedule(task, 0, 15);
    }

    /**
     * Called when the icon inside the popup is clicked: stops sliding and any pending tuck, closes
     * the menu, and tucks the icon to its side after 3000 ms.
     */
    @Override
    public void OnClick() {
        if (mTimer != null) {
            isRunSide = false;
            mTimer.cancel();
            mTimer = null;
        }

        if (autohideTimer != null) {
            isAutoHideRun = false;
            autohideTimer.cancel();
            autohideTimer = null;
        }
        MenuViewPopupWindow.getInstance(mContext).removeSDKMenuItemClick().removeSDKIconOnClick().Dismiss();
        getLocationOnScreen(location);
        if (screenWidth < screenHeight) {//竖屏
            if (location[0] < (screenWidth / 2 - (getMeasuredWidth() / 2))) {
                autoHideViewToSide(LEFT, 3000);
            } else {
                autoHideViewToSide(RIGHT, 3000);
            }
        } else {
            if (location[0] > (screenWidth / 4)
                    && (location[1] < (screenHeight / 2) || (location[0] > (screenWidth / 2)))) {
                if (!(location[0] < (screenWidth * 3 / 4)
                        && (location[1] < (screenHeight / 2) || (location[0] <= (screenWidth / 2))))) {
                    autoHideViewToSide(RIGHT, 3000);
                } else {
                    autoHideViewToSide(TOP, 3000);
                }

            } else {
                autoHideViewToSide(LEFT, 3000);
            }
        }

    }

    /**
     * Stops motion and closes the menu as OnClick does, but tucks at once with zero delay, then
     * carries out the chosen menu action on the UI thread.
     */
    @Override
    public void OnItemClick(final int position) {
        if (mTimer != null) {
            isRunSide = false;
            mTimer.cancel();
            mTimer = null;
        }

        if (autohideTimer != null) {
            isAutoHideRun = false;
            autohideTimer.cancel();
            autohideTimer = null;
        }
        MenuViewPopupWindow.getInstance(mContext).removeSDKMenuItemClick().removeSDKIconOnClick().Dismiss();
        getLocationOnScreen(location);
        if (screenWidth < screenHeight) {//竖屏
            if (location[0] < (screenWidth / 2 - (getMeasuredWidth() / 2))) {

                autoHideViewToSide(LEFT, 0);
            } else {

                autoHideViewToSide(RIGHT, 0);
            }
        } else {
            if (location[0] > (screenWidth / 4)
                    && (location[1] < (screenHeight / 2) || (location[0] > (screenWidth / 2)))) {
                if (!(location[0] < (screenWidth * 3 / 4)
                        && (location[1] < (screenHeight / 2) || (location[0] <= (screenWidth / 2))))) {

                    autoHideViewToSide(RIGHT, 0);
                } else {

                    autoHideViewToSide(TOP, 0);
                }

            } else {
                autoHideViewToSide(LEFT, 0);

            }
        }


        // If this runs on the UI thread, runOnUiThread runs the block at once and the catch covers
        // it; from another thread it covers only the cast and the post.
        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String url;
                    Intent intent = new Intent();
                    // Null when nobody is logged in: the OW and GIFT items then do nothing, while
                    // KEFU goes on with an empty user id and token.
                    JyslUserInfo user = JyslUserModel.getLoginUserInfo();
                    switch (position) {
                        case POSITION_ACCOUNT:
                            intent.setClass(mContext, JyslPersoncenter.class);
                            intent.putExtra("type", "usercenter");
                            mContext.startActivity(intent);
                            break;
                        case POSITION_OW:
                            if (user != null) {
                                url = jyslHttp.SdkGameUrl();
                                intent.setClass(mContext, JyslGoWebsiteActivity.class);
                                intent.putExtra("url", url);
                                mContext.startActivity(intent);
                            }
                            break;
                        case POSITION_KEFU:
                            String type = PlatformConfig.getInstance().getData("JYSL_NOMARKED", "");
                            // The "9130" and "game" config types open an in-app web page with the
                            // user's id and token; every other type opens JyslPersoncenter with
                            // type "kefu".
                            if (type.equals("9130") || type.equals("game")) {
                                String userId = "";
                                String token = "";
                                if (user != null) {
                                    userId = user.getUserId();
                                    token = user.getSdkToken();
                                }
                                url = jyslHttp.SdkOpenUrl(userId, token, "kefuonline");
                                intent.setClass(mContext, JyslGoWebsiteActivity.class);
                                intent.putExtra("url", url);
                                mContext.startActivity(intent);
                            } else {
                                intent.setClass(mContext, JyslPersoncenter.class);
                                intent.putExtra("type", "kefu");
                                mContext.startActivity(intent);
                            }
                            break;
                        case POSITION_HIDE:
                            // destory removes the window, calls off the tuck scheduled just above
                            // and clears the shared instance, so a later getInstance builds a new
                            // view at the saved position.
                            destory();
                            showToast(mContext, "\u6447\u4e00\u6447\u624b\u673a\uff0c\u5f00\u542f\u60ac\u6d6e\u7a97\uff01", Gravity.CENTER, Toast.LENGTH_LONG);
                            break;
                        case POSITION_GIFT:
                            if (user != null) {
                                url = jyslHttp.SdkOpenUrl(user.getUserId(), user.getSdkToken(), "gift");
                                intent.setClass(mContext, JyslGoWebsiteActivity.class);
                                intent.putExtra("url", url);
                                mContext.startActivity(intent);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a toast from the host layout "toast_view" with white text, placed by the given
     * gravity with no offset, for the given duration.
     */
    private void showToast(Context context, String msg, int gravity, int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View toastView = inflater.inflate(ResourcesUtil.getLayoutId(context, "toast_view"), null);
        TextView tv_toast = toastView.findViewById(ResourcesUtil.getViewID(context, "tv_toast"));
        tv_toast.setText(msg);
        tv_toast.setTextColor(Color.WHITE);

        mToast = new Toast(context);
        mToast.setGravity(gravity, 0, 0);
        mToast.setDuration(type);
        mToast.setView(toastView);
        if (mToast != null)
            mToast.show();
    }
}
