/*
 * Exercises the SDK's floating icon inside the example game: helpers show it through VALDALOR,
 * read its private singleton and flags by reflection, feed it synthetic touches on the main
 * looper, and read back both its window position and the position saved in the game's data
 * preferences. Tests cover where it first appears and which icon it uses, docking after a drag in
 * portrait and landscape, which side's menu a tap opens, the pages each menu item starts with or
 * without a user, shake-to-show, closing and destroying, and account switching from the user
 * centre.
 */
package com.telnero.sdk.view.floatview.widget;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static cc.valdalor.example.ExampleMain.await;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cc.belvoza.framework.util.jyslHttp;
import cc.belvoza.openapi.ValdaLor;
import cc.valdalor.jysl.R;
import cc.valdalor.jysl.SdkTest;
import cc.valdalor.jysl.VALDALOR;

import com.telnero.sdk.activity.JyslGoWebsiteActivity;
import com.telnero.sdk.activity.JyslPersoncenter;

/** The float button, its menu, shake, user centre and customer service. */
public class FloatViewTest extends SdkTest {

    /**
     * Every icon returned by shown(), kept so stopTimers can reach each one; static, and emptied
     * after every test.
     */
    static final List<FloatView> views = new ArrayList<>();

    /** Stops the views' timers, lest they post into the next test. */
    @After
    public void stopTimers() throws Exception {
        for (FloatView v : views) {
            // isRunSide and isAutoHideRun are private, hence the reflection; clearing both ends
            // the docking and auto-hide loops, and renaming either field breaks this teardown.
            field(FloatView.class, "isRunSide").set(v, false);
            field(FloatView.class, "isAutoHideRun").set(v, false);
        }
        views.clear();
    }

    static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Activity game() {
        return ValdaLor.getInstance().getActivity();
    }

    static FloatView view() throws Exception {
        // The static instance field holds the current icon; it can read null, as after closeFloat
        // in the shake test.
        return (FloatView) field(FloatView.class, "instance").get(null);
    }

    static FloatView shown() throws Exception {
        // showFloat posts its work, so the main looper must be idled before the instance is read.
        VALDALOR.getInstance().showFloat();
        idle();
        views.add(view());
        return view();
    }

    static WindowManager.LayoutParams lp(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    static String at(View v) {
        // Window position as x|y, the same form the icon saves under jyslpsdkfloatview, so the
        // live and saved positions compare directly.
        return lp(v).x + "|" + lp(v).y;
    }

    static String saved() {
        return game().getSharedPreferences("data", 0).getString("jyslpsdkfloatview", "");
    }

    static int icon(View v) {
        // Resource id the icon's drawable was created from, which tells the configured logos
        // apart.
        return shadowOf(((ImageView) v.findViewById(R.id.iv_floatview)).getDrawable()).getCreatedFromResId();
    }

    /** A touch dt ms after the press, 5 px inside the icon put at screen point (x, y). */
    static void touch(View v, int action, int x, int y, long dt) {
        long t = SystemClock.uptimeMillis();
        // Down time is now and event time dt ms later, so a 60 ms up after a 0 ms down reads as a
        // short press; x and y are screen points here.
        MotionEvent e = obtain(t, t + dt, action, x + 5, y + 5, 0);
        // Subtracting the window position makes the point view-local: an icon at 0|235 touched at
        // (0, 235) gets local (5, 5).
        e.offsetLocation(-lp(v).x, -lp(v).y);
        v.dispatchTouchEvent(e);
        idle();
    }

    /** Drags the icon to (x, y) and waits until it has docked at and saved `docked`. */
    static void drag(View v, int x, int y, String docked) throws Exception {
        touch(v, ACTION_DOWN, lp(v).x, lp(v).y, 0);
        touch(v, ACTION_MOVE, x, y, 50);
        touch(v, ACTION_UP, x, y, 60);
        // Docking moves and saves the icon asynchronously, so this waits until both the saved and
        // the live position equal docked.
        await(() -> saved().equals(docked) && at(v).equals(docked));
    }

    /** Taps the icon; returns the open menu's view, or null. */
    static ViewGroup tap(View v) {
        touch(v, ACTION_DOWN, lp(v).x, lp(v).y, 0);
        // A down and an up at the same point 60 ms apart, with no move between, counts as a tap.
        touch(v, ACTION_UP, lp(v).x, lp(v).y, 60);
        MenuViewPopupWindow menu = MenuViewPopupWindow.getInstance(game());
        // The menu popup is fetched for the game activity; its content view is returned only while
        // it is showing.
        return menu.isShowing() ? (ViewGroup) menu.getContentView() : null;
    }

    /** Taps the icon: true: the left menu opened, false: the right, null: none; closes it. */
    static Boolean menu(View v) {
        ViewGroup menu = tap(v);
        if (menu == null) {
            return null;
        }
        menu.findViewById(R.id.iv_menu_icon).performClick();
        idle();
        // The left-side menu puts an ImageView first and the right-side one does not; iv_menu_icon
        // is clicked beforehand to close the menu so the next tap starts with it shut.
        return menu.getChildAt(0) instanceof ImageView;
    }

    /** Taps the icon, then the menu item; returns the page it started, or null. */
    static Intent item(View v, int id) {
        tap(v).findViewById(id).performClick();
        idle();
        // Null when the item started no activity, as for website and gift with no user logged in.
        return shadowOf(game()).getNextStartedActivity();
    }

    /** page is JyslPersoncenter of that type or JyslGoWebsiteActivity of that url. */
    static void assertPage(Intent page, String typeOrUrl) {
        // A value starting with http means a web page, checked by its url extra; anything else is
        // a user-centre page, checked by its type extra.
        boolean web = typeOrUrl.startsWith("http");
        assertEquals((web ? JyslGoWebsiteActivity.class : JyslPersoncenter.class).getName(), page.getComponent().getClassName());
        assertEquals(typeOrUrl, page.getStringExtra(web ? "url" : "type"));
    }

    /** Presses the user centre's switch-account button. */
    static void switchAccount(Intent usercenter) {
        // setup() takes the centre through create, start and resume; the button is found by
        // position, the first child of the content's first child, so reordering that layout breaks
        // this helper.
        Activity centre = Robolectric.buildActivity(JyslPersoncenter.class, usercenter).setup().get();
        ((ViewGroup) ((ViewGroup) centre.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
    }

    @Test
    public void showFloatShowsTheConfiguredIconLeftHalfWay() throws Exception {
        startGame();
        FloatView v = shown();
        // The icon first sits at x 0, y 235, with the 9130 icon; setting JYSL_NOMARKED to game
        // switches it to the game logo on the next show.
        assertEquals("0|235", at(v));
        assertEquals(R.drawable.jysl_icon9130, icon(v));
        VALDALOR.getInstance().closeFloat();
        config("JYSL_NOMARKED", "game");
        assertEquals(R.drawable.jysl_game_logo, icon(shown()));
    }

    @Test
    public void dragDocksBySideOfTheCentreTucksAndIsReadBack() throws Exception {
        startGame();
        FloatView v = shown();
        // Dropped at x 136 it docks right at 272, while x 135 further on docks left at 0, so the
        // split between sides lies between those two points.
        drag(v, 136, 100, "272|100");
        ImageView icon = v.findViewById(R.id.iv_floatview);
        // Virtual time is stepped 100 ms at a time until the docked icon is tucked 32 px aside; a
        // touch down then brings it straight back to 0.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return icon.getTranslationX() == 32;
        });
        touch(v, ACTION_DOWN, 272, 100, 0);
        assertEquals(0, icon.getTranslationX(), 0);
        drag(v, 135, 300, "0|300");
        VALDALOR.getInstance().closeFloat();
        // The saved 0|300 is read back when the icon is shown again after closeFloat.
        assertEquals("0|300", at(shown()));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeDocksTopInTheUpperMiddle() throws Exception {
        startGame();
        FloatView v = shown();
        // In landscape a drop near the top, y 50, docks at y 0 keeping x; at x 200 the tap opens
        // the left menu but at x 300 the right, so the top edge splits in its upper middle.
        drag(v, 200, 50, "200|0");
        assertTrue(menu(v));
        // Lower drops dock sideways as in portrait: x 300 goes right to 422, x 200 goes left to 0.
        drag(v, 300, 200, "422|200");
        assertFalse(menu(v));
        drag(v, 200, 200, "0|200");
        drag(v, 300, 50, "300|0");
        assertFalse(menu(v));
    }

    @Test
    public void tapOnDockedIconOnlyOpensTheMenuOfItsSide() throws Exception {
        startGame();
        FloatView v = shown();
        // The starting position is docked left and opens the left menu; once docked right, the
        // right menu opens instead.
        assertTrue(menu(v));
        drag(v, 250, 100, "272|100");
        assertFalse(menu(v));
        VALDALOR.getInstance().closeFloat();
        // Saving 100|100 puts the icon away from every edge; a tap there opens nothing until the
        // icon docks itself left and saves 0|100.
        game().getSharedPreferences("data", 0).edit().putString("jyslpsdkfloatview", "100|100").commit();
        v = shown();
        assertEquals("100|100", at(v));
        assertNull(menu(v));
        await(() -> saved().equals("0|100"));
        assertTrue(menu(v));
    }

    @Test
    public void menuItemsOpenThePagesForTheUser() throws Exception {
        JSONObject user = loggedIn();
        String id = user.getString("userid"), token = user.getString("token");
        FloatView v = shown();
        assertPage(item(v, R.id.menu_account), "usercenter");
        assertPage(item(v, R.id.menu_website), jyslHttp.SdkGameUrl());
        assertPage(item(v, R.id.menu_gift), jyslHttp.SdkOpenUrl(id, token, "gift"));
        // Customer service opens the kefu user-centre page by default, and the online page with
        // the user's id and token once JYSL_NOMARKED is 9130.
        assertPage(item(v, R.id.menu_kefu), "kefu");
        config("JYSL_NOMARKED", "9130");
        assertPage(item(v, R.id.menu_kefu), jyslHttp.SdkOpenUrl(id, token, "kefuonline"));
        VALDALOR.getInstance().logout();
        config("JYSL_NOMARKED", "game");
        // After logout, with JYSL_NOMARKED set to game, the online page gets an empty id and
        // token.
        assertPage(item(v, R.id.menu_kefu), jyslHttp.SdkOpenUrl("", "", "kefuonline"));
        // Without a user, website and gift start no activity.
        assertNull(item(v, R.id.menu_website));
        assertNull(item(v, R.id.menu_gift));
        VALDALOR.getInstance().openCustomerserviceCenter();
        // openCustomerserviceCenter still opens the kefu page with game set and no user.
        assertPage(shadowOf(game()).getNextStartedActivity(), "kefu");
    }

    @Test
    public void shakeBringsTheHiddenIconBackOnlyWhileResumed() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // A reading of 20 on the y axis beside gravity on z is the shake sent to every listener.
        SensorEvent shake = SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 20, 9.8f}).build();
        ActivityController<TestGame> game = startGame();
        FloatView v = shown();
        // Hiding from the menu hides the icon and shows the toast asking for a shake; the shake
        // then shows the icon again.
        tap(v).findViewById(R.id.menu_hide).performClick();
        idle();
        assertFalse(v.isShown());
        assertTrue(ShadowToast.showedCustomToast("\u6447\u4e00\u6447\u624b\u673a\uff0c\u5f00\u542f\u60ac\u6d6e\u7a97\uff01", R.id.tv_toast));
        shadowOf(sensors).sendSensorEventToListeners(shake);
        idle();
        assertTrue(view().isShown());
        VALDALOR.getInstance().closeFloat();
        // While the game is paused, a shake brings back no icon; after resume it does.
        game.pause();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        assertNull(view());
        game.resume();  // within 5 s of the last onResume
        shadowOf(sensors).sendSensorEventToListeners(shake);
        idle();
        assertTrue(view().isShown());
    }

    @Test
    public void closeFloatHidesAndOnDestroyRemovesTheIcon() throws Exception {
        ActivityController<TestGame> game = startGame();
        FloatView v = shown();
        // A drag to x 136 starts docking toward the right edge, and closeFloat arrives while that
        // run is still going.
        touch(v, ACTION_DOWN, 0, 235, 0);
        touch(v, ACTION_MOVE, 136, 100, 50);
        touch(v, ACTION_UP, 136, 100, 60);
        VALDALOR.getInstance().closeFloat();  // during the docking run
        // The real-time sleep plus idle let any pending docking steps run; the icon must stay
        // hidden after them.
        Thread.sleep(300);
        idle();
        assertFalse(v.isShown());
        v = shown();
        // Destroying the game detaches the icon from the window.
        game.pause().stop().destroy();
        assertFalse(v.isAttachedToWindow());
    }

    @Test
    public void userCentreSwitchesAccountAndFailsWithNoUser() throws Exception {
        JSONObject first = loggedIn();
        Intent usercenter = item(shown(), R.id.menu_account);
        switchAccount(usercenter);
        // Switching signs in again: the server maps the device to the same user id but issues a
        // new token.
        JSONObject second = result(2, 3);
        assertEquals(first.getString("userid"), second.getString("userid"));
        assertNotEquals(first.getString("token"), second.getString("token"));
        VALDALOR.getInstance().logout();
        // With no user logged in, switching account fails.
        switchAccount(usercenter);
        result(4, 6);
    }
}
