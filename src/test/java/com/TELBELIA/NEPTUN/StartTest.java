/*
 * Robolectric tests that drive Activity_Fragments from launch through its first screens, using
 * helpers from AppTestBase to advance time, wait for conditions and read the texts drawn in rows.
 * One test builds the activity itself and checks the logo-to-menu switch; the other two go through
 * startApp. They then check the demo room list and the left panel, whose Demo and About rows swap
 * the center layout and move the sliding menu.
 */
package com.TELBELIA.NEPTUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The splash, the menu with Local, the demo rooms and the left panel. */
public class StartTest extends AppTestBase {

    @Test
    public void splashThenLocalScreenSearches() {
        wifi();
        // setup() takes the activity through create, start and resume, so the logo state can be
        // asserted before any time is advanced.
        controller = Robolectric.buildActivity(Activity_Fragments.class).setup();
        activity = controller.get();
        assertTrue(shown(Activity_Fragments.LayoutFragment_Logo));
        assertFalse(shown(Activity_Fragments.LayoutFragment_Menu));

        // After 2000 ms of advanced time the logo must be gone and the local menu and its search
        // layout must both be visible already.
        advance(2000);
        assertFalse(shown(Activity_Fragments.LayoutFragment_Logo));
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Local));
        // The refresh button stays hidden while the search runs.
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Search));
        assertEquals(View.INVISIBLE, Activity_Fragments.Button_Local_Refresh.getVisibility());
    }

    @Test
    public void withoutWiFiOrServerTheDemoRoomsShow() {
        startApp();
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms)));

        assertEquals(activity.getString(R.string.MenuLeftDemo), Activity_Fragments.TextView_Local_Title.getText().toString());
        String[] demo = activity.getResources().getStringArray(R.array.Rooms);
        List<View> rooms = rows(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms.findViewById(R.id.LinearLayout_Rooms));
        // Exactly three rows are expected, and row i must show the i-th string of R.array.Rooms,
        // so the array order and the row order must match.
        assertEquals(3, rooms.size());
        for (int i = 0; i < 3; i++) assertTrue(drawnTexts(rooms.get(i)).contains(demo[i]));
    }

    @Test
    public void leftPanelListsLocalServersDemoAndAbout() throws Exception {
        // A single saved server with an IP, one port and an empty Name; the panel is then expected
        // to show its IP as the row text.
        saveServers(new JSONObject().put("IP", "127.0.0.9").put("Ports", new JSONArray().put("6351")).put("Name", ""));
        startApp();
        assertTrue(waitFor(() -> shown(Activity_Fragments.Button_Local_Refresh)));

        viewWithText(R.string.Menu).performClick();
        frames(1000);
        assertEquals(Activity_Fragments.ViewSlidingMenu_Menu.Int_ChildLeft, Activity_Fragments.ViewSlidingMenu_Menu.GetOpenScreen());
        ViewGroup panel = activity.findViewById(R.id.LinearLayout_Menu_Left);
        List<View> rows = rows(panel);
        // Rows in order: Local, the one saved server, Demo and About. Each extra saved server
        // would shift Demo and About down by one and break the indexes below.
        assertEquals(4, rows.size());
        assertTrue(drawnTexts(rows.get(0)).contains(activity.getString(R.string.MenuLeftLocal)));
        assertTrue(drawnTexts(rows.get(1)).contains("127.0.0.9"));
        assertTrue(drawnTexts(rows.get(2)).contains(activity.getString(R.string.MenuLeftDemo)));
        assertTrue(drawnTexts(rows.get(3)).contains(activity.getString(R.string.MenuLeftAbout)));

        // Touching About must replace the Local center layout and slide the menu back to the
        // center child.
        touch(rows.get(3));
        frames(1000);
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_About));
        assertFalse(shown(Activity_Fragments.LayoutFragment_Menu_Center_Local));
        assertEquals(Activity_Fragments.ViewSlidingMenu_Menu.Int_ChildCenter, Activity_Fragments.ViewSlidingMenu_Menu.GetOpenScreen());

        viewWithText(R.string.Menu).performClick();
        frames(1000);
        // With one saved server, index 2 is the Demo row; the Local layout must show at once,
        // while its rooms layout is awaited.
        touch(rows(panel).get(2));
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Local));
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms)));
        assertEquals(activity.getString(R.string.MenuLeftDemo), Activity_Fragments.TextView_Local_Title.getText().toString());
    }
}
