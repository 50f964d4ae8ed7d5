/*
 * Shows an error message and then polls the selected device in the background until a poll
 * succeeds, at which point it switches to the mode-change screen. A CountDownTimer kept in
 * Activity_Fragments.CountDownTimer_ starts the poll from onFinish. A BackgroundComputings action
 * connects to the device, refreshes its data and passes an int result from DoInBackground to
 * DoInUI. On a non-negative result the UI step moves from the error layout to the mode-change
 * layout. On a negative result it calls start() again. The device list, the selected index, the
 * layouts and the navigation framework are all static state shared through Activity_Fragments.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.BackgroundComputings;
import com.TELBELIA.NEPTUN.Libraries.CountDownTimer;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu_Center_Mode_Error extends Fragment {

    @Override
    public void Fragment() {

        CreateFragment(R.layout.fragment_menu_center_mode_error,
                Activity_Fragments.Activity_,
                Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error);

        final TextView TextView_Center_Mode_Error = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.findViewById(R.id.TextView_);

        TextView_Center_Mode_Error.setText(Activity_Fragments.Resources_.getString(R.string.Error1));

        // Проверка условий для перехода в другой фрагмент

        Activity_Fragments.CountDownTimer_ = new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                Log.d("Timer", "Start Load Status of Module and Sensors");

                Log.d("Load", "Start Load Status of Sensors");

                BackgroundComputings Computings = new BackgroundComputings(Activity_Fragments.Activity_);

                Computings.SetAction(new BackgroundComputings.Action() {

                    // Int_ carries the poll result from DoInBackground to DoInUI, and its starting
                    // value of -1 means failure unless UpdateDevice assigns something
                    // non-negative.
                    private int Int_ = -1;

                    public void DoInBackground() {

                        // The failed poll disconnected the module, so each poll connects first.
                        Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).Connect();
                        Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateDevice();

                        // Sensor status is only refreshed when the device has sensors and
                        // UpdateDevice returned exactly 0; for example, 3 sensors and a 0 result
                        // make Int_ the UpdateSensorStatus result, so a -1 there still fails the
                        // poll, while a positive UpdateDevice result skips the sensors and counts
                        // as success.
                        if (Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity() > 0 && Int_ == 0) {

                            Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateSensorStatus();

                        }

                        // In read mode the connection is closed after each poll; otherwise it is
                        // left open.
                        if (Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).IsReadMode())

                            Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).Disconnect();
                    }

                    public void DoInUI() {

                        if (Int_ >= 0) {

                            // The move only happens while the error layout is still showing, so a
                            // late success does not pull the user back from another screen.
                            if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.getVisibility() == View.VISIBLE) {

                                Activity_Fragments.FragmentsFramework_.Move(false,
                                        false,
                                        3,
                                        Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change);

                                // If Move left the mode-change layout invisible, the two layouts
                                // are swapped here directly.
                                if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.getVisibility() == View.INVISIBLE) {

                                    Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.setVisibility(View.INVISIBLE);

                                    Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.setVisibility(View.VISIBLE);

                                }

                            }

                        } else {

                            // A failed poll never navigates; start() is called so the
                            // waiting-and-polling cycle repeats.
                            start();

                        }

                    }

                });

                Computings.Start();

                // These logs run as soon as Start() returns, not when the background work has
                // reported back.
                Log.d("Load", "Load complite");

                Log.d("Timer", "Task complite");

            }

        }.start();

    }

}
