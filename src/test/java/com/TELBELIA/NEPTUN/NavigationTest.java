/*
 * Runs the app against stub modules on loopback addresses and checks four areas: the firmware
 * update offer, the About screen, back navigation, and pause and resume. Tests prepare Wi-Fi and
 * modules with base-class helpers before startApp. They then act on views and check the fragments
 * kept in static fields of Activity_Fragments. Module traffic runs off the main thread, so results
 * are awaited with waitFor, advance, frames or real time.
 */
package com.TELBELIA.NEPTUN;

import static com.TELBELIA.NEPTUN.Activities.Activity_Fragments.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.TELBELIA.NEPTUN.Libraries.Regulator.Neptun;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.InputStream;
import java.util.List;

import stubs.NeptunDevice;

/** Firmware update, About, back navigation, pause and resume. */
public class NavigationTest extends AppTestBase {

    @Test
    public void updateSendsTheImageToEachOutdatedModuleWithProgressThenSearchesAgain() throws Exception {
        wifi();
        // Three stub modules are made, and found keeps them in argument order. The fourth field
        // "ro" makes Attic read-only.
        List<NeptunDevice> found = modules("127.0.0.2,Kitchen", "127.0.0.3,Bath", "127.0.0.4,Attic,0,ro");
        NeptunDevice kitchen = found.get(0), bath = found.get(1), attic = found.get(2);
        // Bath refuses the first end of the update, as if still busy, and takes it when resent;
        // Attic, first in the list, is read-only and gets no update.
        bath.endsRefused = 1;
        startApp();
        // At startup a dialog offers the update. It is awaited until showing before it is kept as
        // the latest dialog.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog offer = ShadowDialog.getLatestDialog();
        List<View> rooms = rooms();
        byte[] image;
        // The asset is read here so the bytes each module receives can be compared with it in
        // full.
        try (InputStream in = activity.getAssets().open("firmware_neptun_wifi_000.bin")) {
            image = in.readAllBytes();
        }

        // Kitchen is held on its first firmware request while Bath takes the whole image.
        synchronized (kitchen) {
            // Yes closes the offer at once. The transfer runs off the main thread, so the loop
            // below polls real time every 20 ms for up to ten seconds instead of advancing the
            // looper.
            offer.findViewById(R.id.Button_Dialog_Yes).performClick();
            assertFalse(offer.isShowing());
            long end = System.currentTimeMillis() + 10000;
            while (bath.firmware == null && System.currentTimeMillis() < end) Thread.sleep(20);
            assertArrayEquals(image, bath.firmware);
            // Two seconds of looper time let the rows redraw. One row shows 100% while another
            // still shows 0%, because its module is blocked on the monitor held here. The rooms
            // screen stays up throughout.
            advance(2000);
            assertTrue(drawnTexts(rooms.get(1)).contains("100%"));
            assertTrue(drawnTexts(rooms.get(2)).contains("0%"));
            assertTrue(shown(LayoutFragment_Menu_Center_Local_Rooms));
        }
        // Leaving the block frees Kitchen so its transfer can finish. The search screen is then
        // expected, the read-only module gets nothing, and the static update flag ends cleared.
        assertTrue(waitFor(() -> shown(LayoutFragment_Menu_Center_Local_Search)));
        assertArrayEquals(image, kitchen.firmware);
        assertNull(attic.firmware);
        assertFalse(Neptun.isFirmware);
        assertTrue(waitFor(() -> shown(LayoutFragment_Menu_Center_Local_Rooms)));
        assertTrue(drawnTexts(rooms().get(1)).contains(activity.getString(R.string.StatusNormal)));
    }

    @Test
    public void noClosesTheOfferAndSendsNothing() {
        wifi();
        NeptunDevice kitchen = modules("127.0.0.2,Kitchen").get(0);
        startApp();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog offer = ShadowDialog.getLatestDialog();
        // No only dismisses the dialog. Seven seconds later no firmware has reached the module,
        // and its row shows the normal status.
        offer.findViewById(R.id.Button_Dialog_No).performClick();
        assertFalse(offer.isShowing());
        advance(7000);
        assertNull(kitchen.firmware);
        assertTrue(drawnTexts(rooms().get(0)).contains(activity.getString(R.string.StatusNormal)));
    }

    @Test
    public void aboutShowsVersionAndDateAndStartsShopAndMail() {
        startApp();
        assertTrue(waitFor(() -> shown(Button_Local_Refresh)));
        viewWithText(R.string.Menu).performClick();
        // A second of frames lets the panel open before its rows are read. Its last row opens
        // About.
        frames(1000);
        List<View> panel = rows(activity.findViewById(R.id.LinearLayout_Menu_Left));
        touch(panel.get(panel.size() - 1));
        assertTrue(shown(LayoutFragment_Menu_Center_About));

        String date = ((TextView) LayoutFragment_Menu_Center_About.findViewById(R.id.TextView_About_Date)).getText().toString();
        // The date line must start with the version label and number, and end with day 23 or 24,
        // the twelfth month name from the array, the year and the year word. The text itself is
        // the assertion message.
        assertTrue(date, date.startsWith(activity.getString(R.string.AboutVersion) + " 1.31, "));
        assertTrue(date, date.matches(".* (23|24) " + activity.getResources().getStringArray(R.array.AboutMounths)[11] + " 2019 " + activity.getString(R.string.AboutYear) + "\\."));

        viewWithText(R.string.AboutShop).performClick();
        // Shop starts a plain VIEW intent. The problem button instead wraps a SENDTO mail intent
        // in a chooser, so the mail intent is read from EXTRA_INTENT.
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://www.shop-de.example", shop.getDataString());

        viewWithText(R.string.AboutProblem).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@support.example", mail.getDataString());
    }

    @Test
    public void backLeadsEachScreenToItsParentAndEndsTheAppFromLocal() {
        wifi();
        modules("127.0.0.2,Kitchen").get(0).version = "105";
        startApp();
        assertTrue(waitFor(() -> shown(LayoutFragment_Menu_Center_Local_Rooms)));
        // Back is checked from the deepest screen upward. Device's Back button returns to
        // Settings, and system back from Settings or Counters returns to Mode. Mode's Back returns
        // to Local, each time with the child hidden.
        openRoom();

        viewWithText(R.string.Settings).performClick();
        assertTrue(shown(LayoutFragment_Menu_Center_Settings));
        frames(500);
        touch(LayoutFragment_Menu_Center_Settings.findViewById(R.id.ViewButton_Settings_Device));
        assertTrue(shown(LayoutFragment_Menu_Center_Device));
        viewWithText(R.string.Back).performClick();
        assertTrue(shown(LayoutFragment_Menu_Center_Settings));
        assertFalse(shown(LayoutFragment_Menu_Center_Device));
        activity.onBackPressed();
        assertTrue(shown(LayoutFragment_Menu_Center_Mode));
        assertFalse(shown(LayoutFragment_Menu_Center_Settings));

        LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.Button_Counters).performClick();
        assertTrue(waitFor(() -> shown(LayoutFragment_Menu_Center_Mode_Change_Counters)));
        activity.onBackPressed();
        assertTrue(shown(LayoutFragment_Menu_Center_Mode));
        assertFalse(shown(LayoutFragment_Menu_Center_Mode_Change_Counters));

        viewWithText(R.string.Back).performClick();
        assertTrue(shown(LayoutFragment_Menu_Center_Local));
        assertFalse(shown(LayoutFragment_Menu_Center_Mode));
        assertTrue(waitFor(() -> shown(LayoutFragment_Menu_Center_Local_Rooms)));

        // An open panel is closed first; the next back ends the app.
        viewWithText(R.string.Menu).performClick();
        frames(1000);
        activity.onBackPressed();
        frames(1000);
        // The first back only closes the panel, so the center child is open and the process lives.
        // The second hides the menu and kills the app's own pid, as ShadowProcess records.
        assertEquals(ViewSlidingMenu_Menu.Int_ChildCenter, ViewSlidingMenu_Menu.GetOpenScreen());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.onBackPressed();
        assertFalse(shown(LayoutFragment_Menu));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pauseDisconnectsAndResumeLeavesRoomsAndModuleScreenForLocal() throws Exception {
        wifi();
        NeptunDevice kitchen = modules("127.0.0.2,Kitchen").get(0);
        kitchen.version = "105";
        startApp();
        assertTrue(waitFor(() -> shown(LayoutFragment_Menu_Center_Local_Rooms)));
        // Pausing and resuming on the rooms screen falls back to the search screen, which then
        // finds the module again.
        controller.pause().resume();
        assertTrue(shown(LayoutFragment_Menu_Center_Local_Search));
        assertTrue(waitFor(() -> shown(LayoutFragment_Menu_Center_Local_Rooms)));

        openRoom();
        // An open room holds one connection. Pausing closes it off the main thread, so the count
        // is awaited. Resuming lands on Local, not on the Mode screen that was open.
        assertEquals(1, kitchen.openConnections());
        controller.pause();
        assertTrue(waitFor(() -> kitchen.openConnections() == 0));
        controller.resume();
        assertTrue(shown(LayoutFragment_Menu_Center_Local));
        assertFalse(shown(LayoutFragment_Menu_Center_Mode));
        assertTrue(waitFor(() -> shown(LayoutFragment_Menu_Center_Local_Rooms)));
    }

    /**
     * Touches the first room row and waits for the mode change screen.
     */
    private void openRoom() {
        touch(rooms().get(0));
        assertTrue(waitFor(() -> shown(LayoutFragment_Menu_Center_Mode_Change)));
    }
}
