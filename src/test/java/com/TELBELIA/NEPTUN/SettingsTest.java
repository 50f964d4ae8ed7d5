/*
 * Walks the Settings screens of one stub module through the app's UI and checks what reaches the
 * module. settingsOf or a test's own setup prepares the module before startApp, then openSettings
 * moves from the rooms list through Mode into Settings. Each test then opens a row and fills
 * fields. It reads the stub's fields to see what was written. It also changes them to check that
 * unchanged input writes nothing.
 */
package com.TELBELIA.NEPTUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.JSONData;
import com.TELBELIA.NEPTUN.Libraries.LayoutFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubs.NeptunDevice;

/** The Settings menu of a module and the screens it opens. */
public class SettingsTest extends AppTestBase {

    /**
     * The current test's stub module. Tests read it to see what the app wrote and set it to change
     * the module without the app.
     */
    private NeptunDevice dev;

    /** From the app's start: opens the first room and its Settings. */
    private void openSettings() {
        // Waits for the rooms list and lets its rows settle before the first is touched. The
        // Settings button is touched only once Mode shows.
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms)));
        frames(300);
        touch(rows(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms.findViewById(R.id.LinearLayout_Rooms)).get(0));
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode)));
        touch(Activity_Fragments.Button_Mode_Settings);
        frames(300);
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Settings));
    }

    /** Starts on Wi-Fi with one module whose inputs are set by lineConfig, and opens Settings. */
    private void settingsOf(int lineConfig) {
        wifi();
        dev = modules("127.0.0.2,Kitchen").get(0);
        // Set before the app starts. Bit i marks input i+1 as a counter, as the tests below check.
        dev.lineConfig = lineConfig;
        startApp();
        openSettings();
    }

    /** Touches a Settings row and lets the screen it opens appear. */
    private void row(int id) {
        touch(Activity_Fragments.LayoutFragment_Menu_Center_Settings.findViewById(id));
        frames(300);
    }

    private static <T extends View> T in(LayoutFragment layout, int id) {
        return layout.findViewById(id);
    }

    /**
     * Any TextView fits, EditText included.
     */
    private static String text(LayoutFragment layout, int id) {
        return ((TextView) layout.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowsCounterRowsOnlyForCounterInputsAndGoesBackToMode() {
        // 0b0101 sets the bits for inputs 1 and 3, so only rows Counter1 and Counter3 show.
        settingsOf(0b0101);
        LayoutFragment s = Activity_Fragments.LayoutFragment_Menu_Center_Settings;
        assertTrue(in(s, R.id.Counter1).isShown());
        assertFalse(in(s, R.id.Counter2).isShown());
        assertTrue(in(s, R.id.Counter3).isShown());
        assertFalse(in(s, R.id.Counter4).isShown());
        assertTrue(drawnTexts(in(s, R.id.ViewButton_Settings_Room)).contains("Kitchen"));

        in(s, R.id.Button_Settings_Back).performClick();
        frames(300);
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Mode));
        assertFalse(shown(Activity_Fragments.LayoutFragment_Menu_Center_Settings));
    }

    @Test
    public void roomRenamesTheModuleAndSendsNothingForEmptyOrSameName() {
        settingsOf(0);
        row(R.id.ViewButton_Settings_Room);
        LayoutFragment r = Activity_Fragments.LayoutFragment_Menu_Center_Room;
        assertTrue(shown(r));
        EditText name = in(r, R.id.EditText_Room_Name);
        assertEquals("Kitchen", text(r, R.id.EditText_Room_Name));
        // After saving, the new name reaches the module, the Mode title and the Settings room row.
        name.setText("Hall");
        in(r, R.id.Button_Room_Remember).performClick();
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Settings)));
        assertEquals("Hall", dev.name);
        assertEquals("Hall", Activity_Fragments.TextView_Mode_Title.getText().toString());
        assertTrue(drawnTexts(in(Activity_Fragments.LayoutFragment_Menu_Center_Settings, R.id.ViewButton_Settings_Room)).contains("Hall"));

        // The module's name changes elsewhere; neither an empty nor the unchanged name is sent.
        dev.name = "Other";
        row(R.id.ViewButton_Settings_Room);
        name = in(r, R.id.EditText_Room_Name);
        // Both texts keep the room screen and leave the module's name as Other. The typed name is
        // compared with Hall, the name the app holds, not with the module's current one.
        for (String typed : new String[]{"", "Hall"}) {
            name.setText(typed);
            in(r, R.id.Button_Room_Remember).performClick();
            advance(1000);
            assertTrue(shown(r));
        }
        assertEquals("Other", dev.name);
    }

    @Test
    public void moduleConfigurationWritesFlagAndInputTypes() {
        settingsOf(0);
        row(R.id.ViewButton_Settings_Config_Module);
        LayoutFragment m = Activity_Fragments.LayoutFragment_Menu_Center_Config_Module;
        assertTrue(shown(m));
        // The sensor and counter boxes of one input act as a pair. A second click on the checked
        // counter box keeps it checked, and clicking the sensor box moves the check back.
        CheckBox flag = in(m, R.id.FlagClose), sensor2 = in(m, R.id.Sensor2), counter2 = in(m, R.id.Counter2);
        assertFalse(flag.isChecked());
        assertTrue(sensor2.isChecked() && !counter2.isChecked());
        counter2.performClick();
        counter2.performClick();
        assertTrue(counter2.isChecked() && !sensor2.isChecked());
        sensor2.performClick();
        assertTrue(sensor2.isChecked() && !counter2.isChecked());
        ((CheckBox) in(m, R.id.Counter4)).performClick();
        flag.performClick();
        assertTrue(flag.isChecked());
        in(m, R.id.Button_Save).performClick();
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Settings)));
        assertTrue(dev.closeFlag);
        // Only bit 3, for input 4, is set, since input 2 went back to sensor.
        assertEquals(0b1000, dev.lineConfig);
        assertTrue(in(Activity_Fragments.LayoutFragment_Menu_Center_Settings, R.id.Counter4).isShown());

        // Unchanged values go back without writing: the module's own change stays.
        dev.lineConfig = 0;
        row(R.id.ViewButton_Settings_Config_Module);
        // The box stays checked although the stub now holds 0, so the screen is filled from the
        // app's copy. Saving it unchanged returns without writing.
        assertTrue(((CheckBox) in(m, R.id.Counter4)).isChecked());
        in(m, R.id.Button_Save).performClick();
        advance(1000);
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Settings));
        assertEquals(0, dev.lineConfig);
    }

    @Test
    public void counterConfigurationLoadsAndSavesNameValueAndStep() {
        wifi();
        dev = modules("127.0.0.2,Kitchen").get(0);
        dev.lineConfig = 0b0100;
        synchronized (dev) {
            dev.counterNames[2] = "Water";
            System.arraycopy(new long[]{5, 6, 12345678, 7}, 0, dev.counterValues, 0, 4);
            System.arraycopy(new byte[]{1, 100, 10, 1}, 0, dev.counterSteps, 0, 4);
        }
        startApp();
        openSettings();
        row(R.id.ViewButton_Settings_Config_Counter3);
        LayoutFragment c = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter;
        assertTrue(waitFor(() -> "Water".equals(text(c, R.id.NameCount))));
        int[] digits = {R.id.Num1_Count, R.id.Num2_Count, R.id.Num3_Count, R.id.Num4_Count, R.id.Num5_Count, R.id.Num6_Count, R.id.Num7_Count, R.id.Num8_Count};
        // Eight pickers hold the value one digit each, most significant first, so 12345678 shows 1
        // to 8. Step 10 shows as 0, 1, 0.
        for (int i = 0; i < 8; i++) assertEquals(i + 1, ((NumberPicker) in(c, digits[i])).getValue());
        assertEquals("010", "" + ((NumberPicker) in(c, R.id.Num1_Step)).getValue() + ((NumberPicker) in(c, R.id.Num2_Step)).getValue() + ((NumberPicker) in(c, R.id.Num3_Step)).getValue());

        ((EditText) in(c, R.id.NameCount)).setText("Cold");
        ((NumberPicker) in(c, R.id.Num8_Count)).setValue(9);
        ((NumberPicker) in(c, R.id.Num2_Step)).setValue(0);
        ((NumberPicker) in(c, R.id.Num1_Step)).setValue(1);
        // The last digit set to 9 makes 12345679, and step pickers 1, 0, 0 make 100. Only the
        // third counter changes; the other values and steps stay as loaded.
        in(c, R.id.ButtonSave).performClick();
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Settings)));
        assertEquals("Cold", dev.counterNames[2]);
        assertEquals("[5, 6, 12345679, 7]", Arrays.toString(dev.counterValues));
        assertEquals("[1, 100, 100, 1]", Arrays.toString(dev.counterSteps));
    }

    @Test
    public void wifiSendsPickedTwoGigahertzNetworkAndPasswordButNotAnEmptyName() {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two networks are scanned, at 5180 and 2412 MHz. The list offered below holds only the
        // 2.4 GHz one.
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Home5", "00:00:00:00:00:01", "", -40, 5180),
                ShadowScanResult.newInstance("Home24", "00:00:00:00:00:02", "", -50, 2412)));
        settingsOf(0);
        row(R.id.ViewButton_Settings_WiFi);
        LayoutFragment w = Activity_Fragments.LayoutFragment_Menu_Center_WiFi;
        assertTrue(shown(w));

        // Saving without a network name keeps the screen and writes nothing.
        in(w, R.id.ButtonSave).performClick();
        advance(1000);
        assertTrue(shown(w));
        assertEquals("", dev.wifiName);

        in(w, R.id.Button_Select).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Half a second lets the dialog fill its list. Picking a row closes it and copies the name
        // into the field.
        advance(500);
        List<View> ssids = rows(dialog.findViewById(R.id.LinearLayout_SSID));
        assertEquals(1, ssids.size());
        assertTrue(drawnTexts(ssids.get(0)).contains("Home24"));
        touch(ssids.get(0));
        assertFalse(dialog.isShowing());
        assertEquals("Home24", text(w, R.id.EditText_WiFi_Name));

        ((EditText) in(w, R.id.EditText_WiFi_Password)).setText("secret");
        in(w, R.id.ButtonSave).performClick();
        // Saving sends name and password, after which the stub records a rejoin and Local shows.
        assertTrue(waitFor(() -> dev.rejoined && shown(Activity_Fragments.LayoutFragment_Menu_Center_Local)));
        assertEquals("Home24", dev.wifiName);
        assertEquals("secret", dev.wifiPassword);
    }

    @Test
    public void internetSavesAPortIntoItsServerAndLocalSearchesIt() throws Exception {
        modules("127.0.0.4:6351,Garage", "127.0.0.4:6352,Shed");
        JSONData data = new JSONData(RuntimeEnvironment.getApplication(), "Data");
        // One server with port 6351 is saved before start, while stubs answer on 6351 and 6352.
        data.Upload(new JSONArray().put(new JSONObject().put("IP", "127.0.0.4").put("Ports", new JSONArray().put("6351")).put("Name", "")));
        startApp();
        openSettings();
        row(R.id.ViewButton_Settings_Internet);
        LayoutFragment i = Activity_Fragments.LayoutFragment_Menu_Center_Internet;
        assertTrue(shown(i));
        EditText ip = in(i, R.id.EditText_Internet_Server), port = in(i, R.id.EditText_Internet_Port);

        // Before an address is typed, Connect keeps the screen and the saved ports stay as they
        // were.
        port.setText("6352");
        in(i, R.id.Button_Internet_Connect).performClick();
        assertTrue(shown(i));
        assertEquals("[\"6351\"]", data.Load().getJSONObject(0).getJSONArray("Ports").toString());

        View oldPanel = activity.findViewById(R.id.LinearLayout_Menu_Left);
        // With the saved server's address, the port joins that server's list instead of adding an
        // entry. The left panel is replaced: the old one is detached, and the new one has four
        // rows with the address in the second.
        ip.setText("127.0.0.4");
        in(i, R.id.Button_Internet_Connect).performClick();
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Local));
        JSONArray saved = data.Load();
        assertEquals(1, saved.length());
        assertEquals("[\"6351\",\"6352\"]", saved.getJSONObject(0).getJSONArray("Ports").toString());
        frames(300);
        assertFalse(oldPanel.isAttachedToWindow());
        List<View> left = rows(activity.findViewById(R.id.LinearLayout_Menu_Left));
        assertEquals(4, left.size());
        assertTrue(drawnTexts(left.get(1)).contains("127.0.0.4"));

        // Local then searches both ports and lists two modules, Shed second.
        assertTrue(waitFor(() -> shown(Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms)));
        assertEquals(2, Activity_Fragments.ArrayList_Devices.size());
        assertEquals("Shed", Activity_Fragments.ArrayList_Devices.get(1).GetName());
    }

    @Test
    public void deviceShowsTypeVersionIpAndMac() {
        settingsOf(0);
        row(R.id.ViewButton_Settings_Device);
        LayoutFragment d = Activity_Fragments.LayoutFragment_Menu_Center_Device;
        assertTrue(shown(d));
        // Type, program version, address and the stub's MAC are shown as read from the module.
        assertEquals("Neptun ProW+WiFi", text(d, R.id.TextView_Device_Type));
        assertEquals("1.0.4", text(d, R.id.TextView_Device_Program));
        assertEquals("127.0.0.2", text(d, R.id.TextView_Device_IP));
        assertEquals(dev.mac, text(d, R.id.TextView_Device_MAC));
    }

    @Test
    public void aModuleThatStopsAnsweringKeepsTheRoomScreenWithNotSaved() {
        settingsOf(0);
        // Answering stops after Settings opened, so the rename fails. The not-saved toast appears,
        // the room screen stays and the Mode title keeps the old name.
        dev.setAnswering(false);
        row(R.id.ViewButton_Settings_Room);
        ((EditText) in(Activity_Fragments.LayoutFragment_Menu_Center_Room, R.id.EditText_Room_Name)).setText("Hall");
        in(Activity_Fragments.LayoutFragment_Menu_Center_Room, R.id.Button_Room_Remember).performClick();
        assertTrue(waitFor(() -> activity.getString(R.string.ToastSettingsNotSave).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(shown(Activity_Fragments.LayoutFragment_Menu_Center_Room));
        assertEquals("Kitchen", Activity_Fragments.TextView_Mode_Title.getText().toString());
    }
}
