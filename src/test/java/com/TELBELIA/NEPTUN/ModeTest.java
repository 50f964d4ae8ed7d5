/*
 * Drives a room's Mode screen end to end against stub modules on loopback addresses. roomsShown
 * starts the app and waits for the rooms list, and open touches a row. Each test then works the
 * screen by touches and checks both what it shows and what the stub module received. advance and
 * within move app time so that polls and timeouts fire, while waitFor only runs posted work
 * against real time so the app's threads can answer. The devices field must be set before
 * roomsShown, which counts rows against it.
 */
package com.TELBELIA.NEPTUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.NeptunDevice;

/** A room's Mode screen, its valve, dry mode, renames, polling, error screen and counters. */
public class ModeTest extends AppTestBase {

    /**
     * Each test sets this before roomsShown, which waits until the rooms list has this many rows.
     */
    private List<NeptunDevice> devices;

    /** Starts the app on Wi-Fi with the started modules and waits for their rooms. */
    private void roomsShown() {
        wifi();
        startApp();
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms) && rooms().size() == devices.size()));
        advance(500);
    }

    /** Touches a room row and waits for its Mode screen. */
    private void open(int row) {
        touch(rooms().get(row));
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change)));
        advance(500);
    }

    private static View mode(int id) {
        // Looks only inside the Mode_Change screen, so ids that belong to other screens are not
        // found here.
        return Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) mode(id)).getText().toString();
    }

    /** Lets app time pass until the condition holds, for at most about the given app time. */
    private static boolean within(long millis, BooleanSupplier condition) {
        // For example, within(6500, c) advances at most 13 steps of 500 ms and stops early once c
        // holds; the final waitFor moves no app time and only adds up to 15 s of real time.
        for (long done = 0; done < millis && !condition.getAsBoolean(); done += 500) advance(500);
        return waitFor(condition);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void roomOpensItsModeScreenOrSaysNoAnswer() {
        devices = modules("127.0.0.2,Kitchen", "127.0.0.3,Bath");
        roomsShown();
        NeptunDevice bath = devices.get(1), kitchen = devices.get(0);
        bath.setAnswering(false);
        // The rows run Bath then Kitchen, so row 0 is the silent Bath; the touch shows the
        // no-answer toast and leaves the rooms list up.
        touch(rooms().get(0));
        assertTrue(waitFor(() -> activity.getString(R.string.ToastNoAnswer).equals(toast())));
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms));
        // The rooms keep polling after the failed click.
        kitchen.status = 0x02;
        // Up to 6.5 s of app time let the rooms poll show Kitchen's new status in row 1, while
        // Bath's row shows Error1.
        assertTrue(within(6500, () -> drawnTexts(rooms().get(1)).contains(activity.getString(R.string.StatusBattery))));
        assertTrue(drawnTexts(rooms().get(0)).contains(activity.getString(R.string.Error1)));

        // Set before open, so the screen's first read carries 42 for sensor 1, which is checked
        // through the app's device list at Int_Device.
        synchronized (kitchen) { kitchen.sensorBattery[1] = 42; }
        open(1);
        assertEquals("Kitchen", Activity_Fragments.TextView_Mode_Title.getText().toString());
        assertEquals(42, Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorBattery(1));
        assertEquals(activity.getString(R.string.StatusBattery), text(R.id.Status_Module));
    }

    @Test
    public void valveTogglesWriteTheModuleButNotOnAlarmOrReadMode() {
        devices = modules("127.0.0.2,Kitchen", "127.0.0.3,Bath,1", "127.0.0.4,Garage,0,ro");
        roomsShown();
        NeptunDevice kitchen = devices.get(0), bath = devices.get(1), garage = devices.get(2);
        // The writes checked below show Kitchen at row 2, Bath at row 0 and Garage at row 1.
        open(2);
        // The toggles take clicks once the first poll has read the module.
        assertTrue(within(11000, () -> mode(R.id.ToggleButton_Open).isClickable()));
        touch(mode(R.id.ToggleButton_Open));
        assertTrue(waitFor(() -> kitchen.valve));
        assertTrue(waitFor(() -> activity.getString(R.string.ToastSettingsSave).equals(toast())));
        assertTrue(((ToggleButton) mode(R.id.ToggleButton_Open)).isChecked());
        // Close clears the same valve field that Open set, so the two toggles work one switch.
        touch(mode(R.id.ToggleButton_Close));
        assertTrue(waitFor(() -> !kitchen.valve));
        assertTrue(((ToggleButton) mode(R.id.ToggleButton_Close)).isChecked());

        // Row 0 is Bath and row 1 is Garage, which was started read-only; both must refuse a valve
        // write.
        for (int row = 0; row < 2; row++) {
            activity.onBackPressed();
            assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms)));
            advance(500);
            open(row);
            // 10.5 s of app time let the first poll read the module, so the screen knows its alarm
            // or read mode.
            advance(10500);
            // Made writable only after that poll, so any write the app still sent would reach the
            // stub and show in garage.valve.
            garage.readOnly = false;
            int toasts = ShadowToast.shownToastCount();
            touch(mode(R.id.ToggleButton_Open));
            // Both a touch and a direct click are tried, so neither path may write.
            mode(R.id.ToggleButton_Open).performClick();
            advance(1000);
            assertFalse(bath.valve || garage.valve);
            assertEquals(toasts, ShadowToast.shownToastCount());
            // Restored before the next row is opened, so that poll reads Garage as read-only
            // again.
            garage.readOnly = true;
        }
    }

    @Test
    public void dryToggleWritesDryMode() {
        devices = modules("127.0.0.2,Kitchen");
        roomsShown();
        NeptunDevice kitchen = devices.get(0);
        open(0);
        assertTrue(within(11000, () -> mode(R.id.ToggleButton_Dry).isClickable()));
        touch(mode(R.id.ToggleButton_Dry));
        assertTrue(waitFor(() -> kitchen.dry));
        assertTrue(waitFor(() -> activity.getString(R.string.ToastSettingsSave).equals(toast())));
        assertTrue(((ToggleButton) mode(R.id.ToggleButton_Dry)).isChecked());
        // Dry mode leaves the valve field untouched.
        assertFalse(kitchen.valve);
        touch(mode(R.id.ToggleButton_Dry));
        assertTrue(waitFor(() -> !kitchen.dry));
    }

    @Test
    public void renamesWriteTheNameAndShowItButNotAnEmptyOne() {
        devices = modules("127.0.0.2,Kitchen");
        NeptunDevice kitchen = devices.get(0);
        kitchen.lineConfig = 0x01;
        roomsShown();
        open(0);
        ViewGroup wires = (ViewGroup) mode(R.id.SensorWire), radios = (ViewGroup) mode(R.id.Sensors);
        assertEquals(3, rows(wires).size());
        assertEquals(2, rows(radios).size());

        Dialog wire = rename(rows(wires).get(0), "Hall");
        // Wired row 0 is stored as counterNames[1] and row 1 as counterNames[2], so row i maps to
        // name i + 1.
        assertTrue(waitFor(() -> "Hall".equals(kitchen.counterNames[1])));
        // The dialog closes after the write, while the empty rename below keeps it open.
        assertTrue(waitFor(() -> !wire.isShowing()));
        assertTrue(drawnTexts(rows(wires).get(0)).contains("Hall"));

        rename(rows(radios).get(1), "Tap");
        assertTrue(waitFor(() -> "Tap".equals(kitchen.sensorNames[1])));
        // Radio row 1 maps to sensorNames[1], with no offset.
        assertTrue(waitFor(() -> drawnTexts(rows(radios).get(1)).contains("Tap")));

        int toasts = ShadowToast.shownToastCount();
        Dialog empty = rename(rows(wires).get(1), "");
        advance(1000);
        assertTrue(empty.isShowing());
        // The name is still the one it started with, so an empty name is never written, and no
        // toast reports it.
        assertEquals("Line 3", kitchen.counterNames[2]);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void pollKeepsStatusCurrentAndTheErrorScreenComesAndGoes() {
        devices = modules("127.0.0.2,Kitchen");
        roomsShown();
        NeptunDevice kitchen = devices.get(0);
        open(0);
        assertEquals(activity.getString(R.string.StatusNormal), text(R.id.Status_Module));
        kitchen.status = 0x08;
        // Status 0x08 shows as StatusSensor within 11 s of polling.
        assertTrue(within(11000, () -> activity.getString(R.string.StatusSensor).equals(text(R.id.Status_Module))));
        // The lists poll that follows refreshes the same screen, whose toggles stay usable.
        View open = mode(R.id.ToggleButton_Open);
        advance(12000);
        // The same view object is there after 12 s, so polls update the screen in place rather
        // than rebuilding it.
        assertSame(open, mode(R.id.ToggleButton_Open));
        assertTrue(open.isClickable());

        kitchen.setAnswering(false);
        // Up to 25 s of app time pass before the error screen replaces the Mode screen.
        assertTrue(within(25000, () -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error)));
        assertFalse(shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change));
        assertEquals(activity.getString(R.string.Error1), ((TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.findViewById(R.id.TextView_)).getText().toString());
        // Its own 6 s polls keep it up while the module is silent, then take it back.
        advance(20000);
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error));
        kitchen.status = 0x02;
        kitchen.setAnswering(true);
        // Once the stub answers again, one 6 s error poll is enough, so 7 s suffice and the Mode
        // screen shows the new battery status.
        assertTrue(within(7000, () -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change)));
        assertFalse(shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error));
        assertEquals(activity.getString(R.string.StatusBattery), text(R.id.Status_Module));
    }

    @Test
    public void countersShowTheirDigitsAndBackReturnsToMode() {
        devices = modules("127.0.0.2,Kitchen");
        NeptunDevice kitchen = devices.get(0);
        // 0x05 shows counters 1 and 3 and hides 2 and 4, as shownRows expects.
        kitchen.lineConfig = 0x05;
        kitchen.counterValues[0] = 12345678;
        kitchen.counterValues[1] = 7;
        kitchen.counterValues[2] = 345;
        kitchen.counterNames[2] = "Water";
        roomsShown();
        open(0);
        touch(mode(R.id.Button_Counters));
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters)));
        View counters = Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters;
        int[] shownRows = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        // Each counter shows its value as 8 zero-padded digits, so 7 gives 00000007; counter c
        // reads counterValues[c - 1], hidden counters too, and counter 4 has no value set, so it
        // shows 00000000.
        String[] digits = {"12345678", "00000007", "00000345", "00000000"};
        for (int c = 1; c <= 4; c++) {
            assertEquals(shownRows[c - 1], counters.findViewById(id("Counter" + c)).getVisibility());
            StringBuilder shownDigits = new StringBuilder();
            for (int n = 1; n <= 8; n++) shownDigits.append(((TextView) counters.findViewById(id("Count" + c + "Num" + n))).getText());
            assertEquals(digits[c - 1], shownDigits.toString());
        }
        // Counter 3's name comes from counterNames[2].
        assertEquals("Water", ((TextView) counters.findViewById(R.id.NameCount3)).getText().toString());

        activity.onBackPressed();
        // Back from Counters returns to the Mode screen with its room still loaded, not to the
        // rooms list.
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode));
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change));
        assertFalse(shown(counters));
        assertEquals("Kitchen", Activity_Fragments.TextView_Mode_Title.getText().toString());
    }

    private int id(String name) {
        // Counter ids are numbered, so they are looked up by name; an unknown name gives 0.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Touches a sensor row, types the name into its dialog and touches Rename. */
    private Dialog rename(View row, String name) {
        touch(row);
        // Touching the row opens the dialog, which is taken as the latest one Robolectric
        // recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.CounterName1)).setText(name);
        // The dialog is returned whether or not it closed, so callers can check whether the rename
        // closed it.
        dialog.findViewById(R.id.Button_Dialog_Rename).performClick();
        return dialog;
    }
}
