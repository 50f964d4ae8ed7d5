/*
 * Checks what the Local screen lists when the app searches over Wi-Fi or a saved server. Each test
 * starts stub modules on loopback addresses, starts the app and waits for the rooms list, the
 * NotFound screen or the title, then reads the texts each room row draws. Later steps change the
 * stubs and let app time pass, to check that a refresh, the retry after NotFound and the rooms
 * poll pick up the change.
 */
package com.TELBELIA.NEPTUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import stubs.NeptunDevice;

/** Local search, internet servers and the rooms poll. */
public class LocalSearchTest extends AppTestBase {

    /**
     * True only once the row exists and draws the text, so waitFor can poll it before the list is
     * built.
     */
    private boolean roomSays(int row, String text) {
        List<View> rooms = rooms();
        return rooms.size() > row && drawnTexts(rooms.get(row)).contains(text);
    }

    @Test
    public void modulesAreFoundSortedWithTheirLinesAndSearchedAgain() {
        List<NeptunDevice> found = modules("127.0.0.2,Kitchen", "127.0.0.3,Bathroom,1");
        found.get(0).valve = true;
        wifi();
        startApp();
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms)));
        assertEquals(activity.getString(R.string.MenuLeftLocal), Activity_Fragments.TextView_Local_Title.getText().toString());
        assertEquals(2, rooms().size());
        // Row 0 is Bathroom although it was started second, so the list is not in start order.
        List<String> bathroom = drawnTexts(rooms().get(0)), kitchen = drawnTexts(rooms().get(1));
        assertTrue(bathroom.contains("Bathroom") && bathroom.contains(activity.getString(R.string.StatusAlarm))
                && bathroom.contains(activity.getString(R.string.StatusValveClose)));
        assertTrue(kitchen.contains("Kitchen") && kitchen.contains(activity.getString(R.string.StatusNormal))
                && kitchen.contains(activity.getString(R.string.StatusValveOpen)));

        // Refresh searches again and lists what the modules report now.
        found.get(0).name = "Attic";
        // The Search screen shows at once, before any answer, so the next line checks it without
        // waiting.
        Activity_Fragments.Button_Local_Refresh.performClick();
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Search));
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms) && roomSays(0, "Attic")));

        // With no module answering NotFound shows, and 5 s later the search runs again.
        NeptunDevice.stopAll();
        Activity_Fragments.Button_Local_Refresh.performClick();
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_NotFound)));
        modules("127.0.0.2,Kitchen");
        // Five seconds of app time let the repeat search that NotFound schedules run, and it now
        // finds the new Kitchen stub.
        advance(5000);
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms) && roomSays(0, "Kitchen")));
        // Only one row is left, because the stopped Bathroom stub is gone from the new list.
        assertEquals(1, rooms().size());
    }

    @Test
    public void aSavedServerGivesAModulePerAnsweringPort() throws Exception {
        // Only port 6351 has a stub, so of the two saved ports just one yields a room.
        modules("127.0.0.2:6351,Garage");
        JSONObject server = new JSONObject().put("IP", "127.0.0.2").put("Ports", new JSONArray().put("6351").put("6352")).put("Name", "Home");
        saveServers(server);
        startApp();
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms)));
        // No menu row was touched, yet the title is the saved server's Name.
        assertEquals("Home", Activity_Fragments.TextView_Local_Title.getText().toString());
        assertEquals(1, rooms().size());
        assertTrue(roomSays(0, "Garage"));
    }

    @Test
    public void aSavedServerWithoutPortsShowsNotFound() throws Exception {
        saveServers(new JSONObject().put("IP", "127.0.0.2").put("Name", "Home"));
        startApp();
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_NotFound)));
    }

    @Test
    public void theRoomsPollShowsAlarmsAndModulesThatStopAnswering() {
        NeptunDevice kitchen = modules("127.0.0.2,Kitchen").get(0);
        wifi();
        startApp();
        assertTrue(waitFor(() -> roomSays(0, activity.getString(R.string.StatusNormal))));

        kitchen.status = 0x01;
        // Six seconds of app time let the rooms poll read the new status byte, and waitFor then
        // gives the app's thread real time to answer.
        advance(6000);
        assertTrue(waitFor(() -> roomSays(0, activity.getString(R.string.StatusAlarm))));

        kitchen.status = 0x04;
        advance(6000);
        assertTrue(waitFor(() -> roomSays(0, activity.getString(R.string.StatusBatterySensor))));

        // A silent module keeps its row, which then shows Error1 in place of a status.
        kitchen.setAnswering(false);
        advance(6000);
        assertTrue(waitFor(() -> roomSays(0, activity.getString(R.string.Error1))));
    }
}
