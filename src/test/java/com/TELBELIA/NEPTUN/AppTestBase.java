package com.TELBELIA.NEPTUN;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.JSONData;
import com.TELBELIA.NEPTUN.Libraries.Regulator.Neptun;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.NeptunDevice;

/**
 * Starts the app as the host would and moves it on by its own timers, clicks and threads. The
 * app keeps its state in static fields, which outlive one test in Robolectric's sandbox, so each
 * test begins from the values the fields have when the app is first loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected ActivityController<Activity_Fragments> controller;
    protected Activity_Fragments activity;

    @Before
    public void resetStatics() {
        Activity_Fragments.Boolean_Local = true;
        Activity_Fragments.Boolean_Refresh = true;
        Activity_Fragments.Boolean_Demo = false;
        Activity_Fragments.Boolean_Internet = false;
        Activity_Fragments.Boolean_Update = false;
        Activity_Fragments.Boolean_UpdateYes = false;
        Activity_Fragments.Boolean_ModeRead = false;
        Activity_Fragments.Num_Group = 0;
        Activity_Fragments.Int_Device = 0;
        Activity_Fragments.ArrayList_Devices = null;
        Activity_Fragments.CountDownTimer_Rooms = null;
        Activity_Fragments.CountDownTimer_ = null;
        Neptun.isFirmware = false;
        // onResume checks these two screens, which would still be the last test's.
        Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms = null;
        Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change = null;
    }

    @After
    public void stopModules() {
        if (controller != null) controller.pause().stop().destroy();
        NeptunDevice.stopAll();
        // The app's threads of this test end before the next test starts, so none of them
        // changes the shared static state there; what they post is dropped with the looper.
        long end = System.currentTimeMillis() + 15000;
        while (appThreadRunning() && System.currentTimeMillis() < end) settle(50);
    }

    private static boolean appThreadRunning() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.TELBELIA.NEPTUN.")) return true;
            }
        }
        return false;
    }

    protected static List<NeptunDevice> modules(String... specs) {
        return NeptunDevice.start(specs);
    }

    /** Saves these internet servers as the Internet screen does. */
    protected static void saveServers(JSONObject... servers) {
        new JSONData(RuntimeEnvironment.getApplication(), "Data").Upload(new JSONArray(Arrays.asList(servers)));
    }

    protected static void wifi() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Builds the activity and waits out the 2 s splash. */
    protected void startApp() {
        controller = Robolectric.buildActivity(Activity_Fragments.class).setup();
        activity = controller.get();
        advance(2000);
    }

    /** Lets app time pass in steps, giving the app's threads real time to answer. */
    protected static void advance(long millis) {
        for (long done = 0; done < millis; done += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(500, millis - done)));
            settle(30);
        }
    }

    /** Lets app time pass frame by frame, drawing the screen as the host does, so animations run. */
    protected void frames(long millis) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** The shown view with this text, as a person finds a button by its word. */
    protected View viewWithText(int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) if (view.isShown()) return view;
        throw new AssertionError("nothing shown says " + activity.getString(text));
    }

    /** Runs posted work until the condition holds, for at most 15 s of real time. */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            settle(20);
        }
        return condition.getAsBoolean();
    }

    private static void settle(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    protected static boolean shown(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** A touch down and up in the middle of the view, as a finger gives it. */
    protected static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts a view draws, in drawing order. */
    protected static List<String> drawnTexts(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) texts.add(shadow.getDrawnTextEvent(i).text);
        return texts;
    }

    /** The room rows of the Local screen; none while the rooms list is not built. */
    protected static List<View> rooms() {
        ViewGroup list = Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms.findViewById(R.id.LinearLayout_Rooms);
        return list == null ? new ArrayList<>() : rows(list);
    }

    /** The children of a list that are not the 2 dp separators. */
    protected static List<View> rows(ViewGroup list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i += 2) rows.add(list.getChildAt(i));
        return rows;
    }
}
