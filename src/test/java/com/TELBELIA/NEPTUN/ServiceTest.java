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
import com.TELBELIA.NEPTUN.Libraries.JSONData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import stubs.NeptunDevice;

/** Job 23: the service the app starts polls the saved servers' modules every 15 minutes. */
public class ServiceTest extends AppTestBase {

    @Test
    public void everyFifteenMinutesNonZeroStatusesAreNotified() throws Exception {
        NeptunDevice cellar = modules("127.0.0.4:6352,Cellar,0", "127.0.0.4:6351,Garage,0x0C").get(0);
        new JSONData(RuntimeEnvironment.getApplication(), "Data").Upload(new JSONArray().put(new JSONObject()
                .put("IP", "127.0.0.4").put("Ports", new JSONArray().put("6352").put("6351")).put("Name", "")));
        startApp();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(Neptun_Service.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(Neptun_Service.class, started).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        minutes(14);
        assertEquals(0, notifications.size());
        minutes(1);
        assertTrue(waitFor(() -> notifications.size() > 0));
        // The Cellar at 0 posts nothing; for the Garage 0x04 (sensor battery) wins over 0x08.
        assertEquals(1, notifications.size());
        assertNotified(notifications.getNotification(161), "Garage", R.string.StatusBatterySensor);

        // The pass starts the next one (a minute more for the restart's own thread): dry wins over alarm.
        cellar.status = 0x11;
        minutes(16);
        assertTrue(waitFor(() -> notifications.size() > 1));
        assertNotified(notifications.getNotification(160), "Cellar", R.string.StatusModeDry);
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
