package com.TELBELIA.NEPTUN;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Activities.Neptun_Service;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app with Robolectric as the host: reports the network as Wi-Fi (unless
 * -Dlauncher.network=mobile), saves -Dlauncher.server=IP:PORT[,PORT...] as a server when given,
 * builds Activity_Fragments, creates the service it starts, lets the app run for -Dlauncher.seconds
 * (default 15), then prints what the visible screen shows and writes it to -Dlauncher.png (default
 * target/screen.png). Run it as the README says; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        if (!"mobile".equals(System.getProperty("launcher.network"))) AppTestBase.wifi();
        String server = System.getProperty("launcher.server");
        if (server != null) {
            JSONArray ports = new JSONArray();
            for (String port : server.substring(server.indexOf(':') + 1).split(",")) ports.put(port);
            AppTestBase.saveServers(new JSONObject()
                    .put("IP", server.substring(0, server.indexOf(':'))).put("Ports", ports).put("Name", ""));
        }
        Activity_Fragments activity = Robolectric.buildActivity(Activity_Fragments.class).setup().get();
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(Neptun_Service.class, service).create().startCommand(0, 1);
        System.out.println("Service started: " + service.getComponent().getClassName() + ", saved servers " + Neptun_Service.JSONArray_);

        long end = System.currentTimeMillis() + 1000 * Long.getLong("launcher.seconds", 15);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View screen = activity.getWindow().getDecorView();
        System.out.println("---- Screen ----");
        print(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        String png = System.getProperty("launcher.png", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("---- Written to " + png + " ----");
    }

    /** Prints each shown text: a TextView's own, or what a drawn view writes on its canvas. */
    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) System.out.println(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view.getWidth() > 0 && view.getHeight() > 0) {
            final List<String> texts = new ArrayList<>();
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    if (!text.isEmpty()) texts.add(text);
                }
            });
            if (!texts.isEmpty()) System.out.println(String.join(" | ", texts));
        }
    }
}
