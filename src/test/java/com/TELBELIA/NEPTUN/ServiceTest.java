package com.TELBELIA.NEPTUN;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.TELBELIA.NEPTUN.Activities.Neptun_Service;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import stubs.NeptunDevice;

/** The service the app starts polls the saved servers' modules every 15 minutes. */
public class ServiceTest extends AppTestBase {

    @Test
    public void everyFifteenMinutesNonZeroStatusesAreNotified() throws Exception {
        NeptunDevice cellar = modules("127.0.0.4:6352,Cellar,0", "127.0.0.4:6351,Garage,0x0C", "127.0.0.5:6351,Attic,1").get(0);
        saveServers(new JSONObject().put("IP", "127.0.0.4").put("Ports", new JSONArray().put("6352").put("6351")).put("Name", ""),
                new JSONObject().put("IP", "127.0.0.5").put("Ports", new JSONArray().put("6351")).put("Name", ""));
        startApp();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(Neptun_Service.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(Neptun_Service.class, started).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        minutes(14);
        assertEquals(0, notifications.size());
        minutes(1);
        assertTrue(waitFor(() -> notifications.size() > 1));
        // The Cellar at 0 posts nothing; for the Garage 0x04 (sensor battery) wins over 0x08.
        // Each port of each server has its own notification.
        assertEquals(2, notifications.size());
        assertNotified(notifications.getNotification(161), "Garage", R.string.StatusBatterySensor);
        assertNotified(notifications.getNotification(162), "Attic", R.string.StatusAlarm);

        // The pass starts the next one (a minute more for the restart's own thread): dry wins over alarm.
        cellar.status = 0x11;
        minutes(16);
        assertTrue(waitFor(() -> notifications.size() > 2));
        assertNotified(notifications.getNotification(160), "Cellar", R.string.StatusModeDry);
    }

    @Test
    public void aSecondStartReplacesTheTimerAndDestroyEndsThePolling() throws Exception {
        NeptunDevice garage = modules("127.0.0.4:6351,Garage,1").get(0);
        saveServers(new JSONObject().put("IP", "127.0.0.4").put("Ports", new JSONArray().put("6351")).put("Name", ""));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<Neptun_Service> service = Robolectric.buildService(Neptun_Service.class).create().startCommand(0, 1);
        minutes(7);
        // The second start's timer replaces the first, so nothing is polled at the first one's end.
        service.startCommand(0, 2);
        minutes(8);
        advance(8000);
        assertEquals(0, shadowOf(manager).size());
        // Destroyed while its pass waits for the module's answer, the service polls no more.
        synchronized (garage) {
            minutes(7);
            service.destroy();
        }
        assertTrue(waitFor(() -> shadowOf(manager).size() == 1));
        manager.cancelAll();
        minutes(16);
        advance(8000);
        assertEquals(0, shadowOf(manager).size());
    }

    private void assertNotified(Notification posted, String title, int text) {
        assertEquals(title, posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(text), posted.extras.getString(Notification.EXTRA_TEXT));
    }

    private static void minutes(int count) {
        for (int i = 0; i < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
            advance(500);
        }
    }
}
