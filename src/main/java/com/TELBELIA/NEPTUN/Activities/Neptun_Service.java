/*
 * Runs a background service that repeatedly checks the status of the saved devices and posts a
 * system notification for each port that reports a nonzero status. Each start reloads the device
 * list from stored JSON data and replaces the repeating CountDownTimer. When a timer run finishes,
 * a worker thread walks the list, builds a Neptun object per IP and port, asks each for its status
 * and maps the set status bits to message strings. The context, resources, data and timer live in
 * static fields that the worker thread reads, and the thread restarts the timer only while it is
 * still the current one.
 */
package com.TELBELIA.NEPTUN.Activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.TELBELIA.NEPTUN.Libraries.CountDownTimer;
import com.TELBELIA.NEPTUN.Libraries.JSONData;
import com.TELBELIA.NEPTUN.Libraries.Regulator.Neptun;
import com.TELBELIA.NEPTUN.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Neptun_Service extends Service {
    /**
     * Set again on each start and read by the polling thread to build intents, look up strings and
     * reach the notification manager.
     */
    public static Context Context_;
    public static Resources Resources_;

    /**
     * Store handle named "Data"; JSONArray_ holds what its Load returned, and a null array makes a
     * pass do nothing and keeps the timer from restarting.
     */
    public static JSONData JSONData_;
    public static JSONArray JSONArray_;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
    }

    public void onDestroy() {
        // Service_timer is assigned only in onStartCommand, so this relies on that having run
        // first. Clearing it keeps a pass still running from starting the timer again.
        Service_timer.cancel();
        Service_timer = null;
        super.onDestroy();
    }

    /**
     * The timer currently in use; a finished run restarts itself only if it is still this one, so
     * replacing or clearing it ends the old cycle.
     */
    public static CountDownTimer Service_timer;
    public static ArrayList <Neptun> ArrayList_Devices;

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("NEPTUN_Service", "Start Service");
        Context_ = this;
        Resources_ = getResources();
        JSONData_ = new JSONData(Context_, "Data");
        JSONArray_=JSONData_.Load();

        // One run lasts 15 minutes with a tick every minute, so devices are polled about every 15
        // minutes. A new start replaces the timer of the one before.
        if (Service_timer != null) Service_timer.cancel();
        Service_timer = new CountDownTimer(15*60*1000, 1*60*1000) {
            // Counts the minutes left in the run, for logging only: it drops from 15 by one per
            // tick and wraps back to 15 on reaching zero.
            private byte counter=15;
            private String IP, Name, Notification;
            private int Int_;
            private String[]Ports;
            private ArrayList<Neptun> Array_dev;

            private Thread Thread_ = null;

            public void onTick(long millisUntilFinished) {
                if (counter>0) {counter--;
                    Log.d("Neptun_Service", "Service_Timer=" + counter + " min");
                    if (counter==0)counter=15;
                }
            }
            public void onFinish() {
                // Captured so the worker can compare this timer with Service_timer and restart it
                // after the pass. Inside the Runnable, start() resolves to this timer's start
                // because Runnable has no such method.
                final CountDownTimer Timer_ = this;

                // The pass runs on its own thread, so the device status queries do not run on the
                // timer's callback.
                Thread_=new Thread(new Runnable() {
                    public void run() {
                        Log.d("NEPTUN_Service", "Start Service of check status ProW+Wifi module");
                        if (JSONArray_!=null) {
                            Log.d("NEPTUN_Service", "Start Query");
                            int Notification_id = 100+60;
                            for (int i = 0; i < JSONArray_.length(); i++) {  //Start queue array of devices ============
                                // Any exception for one device, such as a missing key or a port
                                // that is not a number, is caught below, so only the rest of that
                                // device is skipped and the loop goes on with the next.
                                try {
                                    JSONObject jsonObject = JSONArray_.getJSONObject(i);

                                    IP = jsonObject.getString("IP");
                                    Name = jsonObject.getString("Name");
                                    if (Name.isEmpty()) Name = IP;

                                    JSONArray jsonArray_Ports = jsonObject.getJSONArray("Ports");

                                    Ports = new String[jsonArray_Ports.length()];
                                    // Ports are stored as strings and parsed to int below; a value
                                    // such as "80a" throws NumberFormatException and ends this
                                    // device's entry.
                                    for (int j = 0; j < jsonArray_Ports.length(); j++) Ports[j]=jsonArray_Ports.getString(j);

                                    Array_dev = new ArrayList<>();

                                    for (int j = 0; j < Ports.length; j++) {
                                        Log.d("NEPTUN_Service", "add IP " + IP+", Port"+Ports[j]);
                                        // One Neptun object per port, so a device with three ports
                                        // is queried three times.
                                        Array_dev.add(new Neptun(IP, Integer.parseInt(Ports[j])));
                                    }

                                    for (int j = 0; j < Array_dev.size(); j++) {
                                        Log.d("NEPTUN_Servise", "Load Status");
                                        // Zero means nothing to report; any positive value leads
                                        // to a notification.
                                        Int_ = Array_dev.get(j).GetStatus();

                                        Log.d("NEPTUN_Servise", "Status=" + Int_);
                                        if (Int_ > 0) {  //Start queue status check
                                            // The flags reuse an existing Activity_Fragments
                                            // instance at the top instead of stacking a new one,
                                            // and request code 0 with FLAG_UPDATE_CURRENT makes
                                            // all these notifications share one PendingIntent.
                                            Intent intent = new Intent(Context_, Activity_Fragments.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            PendingIntent pending_intent = PendingIntent.getActivity(Context_, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                            Notification.Builder builder = new Notification.Builder(Context_);

                                            // Only the first set bit in this order picks the text:
                                            // 0x10 first, then 1, 2, 4 and 8. For example, status
                                            // 0x11 shows the dry-mode text and status 6 shows the
                                            // battery text.
                                            if ((Int_&0x10)>0) Notification=Resources_.getString(R.string.StatusModeDry);
                                            else if ((Int_&1)>0) Notification=Resources_.getString(R.string.StatusAlarm);
                                            else if ((Int_&2)>0) Notification=Resources_.getString(R.string.StatusBattery);
                                            else if ((Int_&4)>0) Notification=Resources_.getString(R.string.StatusBatterySensor);
                                            else if ((Int_&8)>0) Notification=Resources_.getString(R.string.StatusSensor);

                                            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                            // Android reads this as wait 400 ms, vibrate 600 ms,
                                            // then pause 4000 ms.
                                            long[] pattern = {400, 600,4000};

                                            // The title comes from the Neptun object for this
                                            // port, and auto-cancel removes the notification once
                                            // it is tapped.
                                            builder.setContentIntent(pending_intent)
                                                    .setSmallIcon(R.drawable.small_logo)
                                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                                                    .setWhen(System.currentTimeMillis())
                                                    .setAutoCancel(true)
                                                    .setContentTitle(Array_dev.get(j).GetName())
                                                    .setContentText(Notification);

                                            builder.setSound(sound);
                                            builder.setVibrate(pattern);
                                            builder.setLights(Color.RED, 500, 500);

                                            Notification mNotification = builder.build();

                                            NotificationManager notificationManager = (NotificationManager) Context_.getSystemService(Context.NOTIFICATION_SERVICE);
                                            // The id is 160 plus the port's place among the ports
                                            // of all devices. For example, device 1 with port 0
                                            // after a device with two ports gives 162, and a
                                            // repeat with the same id replaces the earlier
                                            // notification.
                                            notificationManager.notify(Notification_id+j, mNotification);
                                        } //(Int_ > 0)  End queue status check
                                    }
                                    // Advances past this device's ports so the next device's ids
                                    // follow on. If the device threw before this line, the id is
                                    // not advanced and the next device reuses those ids.
                                    Notification_id += Array_dev.size();
                                    Array_dev.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.d("NEPTUN_Servise", "Load Status Error");
                                }
                            }//End queue array of devices
                        }

                    // Restarts this timer after the pass, so polling repeats for as long as a
                    // device list was loaded and the service has neither stopped nor started anew.
                    if (JSONArray_!=null && Service_timer==Timer_) start();

                    };
                });Thread_.start();
            }
        }.start();

        return super.onStartCommand(intent,flags,startId);
    }
}
