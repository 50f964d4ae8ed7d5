/*
 * Shows and edits the close-valve flag and the sensor-or-counter type of four inputs for the
 * device at index Int_Device in Activity_Fragments.ArrayList_Devices. Fragment() reads the device
 * once into two sets of fields: the plain ones, which the checkbox listeners change, and the
 * underscore ones, which keep the loaded values. The Save listener compares the two sets. When
 * nothing differs it only calls Move to the settings layout. Otherwise it shows a progress dialog
 * and hands the save to BackgroundComputings, whose DoInBackground writes to the device and whose
 * DoInUI reports the result and leaves the screen.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.BackgroundComputings;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu_Center_Config_Module extends Fragment {

    /**
     * Working values changed by the listeners and sent on Save; for each input, true shows its
     * Counter box checked and false shows its Sensor box checked.
     */
    private boolean In1Conf;
    private boolean In2Conf;
    private boolean In3Conf;
    private boolean In4Conf;
    private boolean Flag_Close;

    /**
     * Values as read from the device; no listener writes them, so they serve only the Save check
     * for changes.
     */
    private boolean In1Conf_;
    private boolean In2Conf_;
    private boolean In3Conf_;
    private boolean In4Conf_;
    private boolean Flag_Close_;

    @Override
    public void Fragment(){

        CreateFragment(R.layout.fragment_menu_center_config_module, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_Config_Module);

        final CheckBox Flag_Close_Valve = (CheckBox) Activity_Fragments.LayoutFragment_Menu_Center_Config_Module.findViewById(R.id.FlagClose);

        final CheckBox Sensor1 = (CheckBox) Activity_Fragments.LayoutFragment_Menu_Center_Config_Module.findViewById(R.id.Sensor1);
        final CheckBox Sensor2 = (CheckBox) Activity_Fragments.LayoutFragment_Menu_Center_Config_Module.findViewById(R.id.Sensor2);
        final CheckBox Sensor3 = (CheckBox) Activity_Fragments.LayoutFragment_Menu_Center_Config_Module.findViewById(R.id.Sensor3);
        final CheckBox Sensor4 = (CheckBox) Activity_Fragments.LayoutFragment_Menu_Center_Config_Module.findViewById(R.id.Sensor4);

        final CheckBox Counter1 = (CheckBox) Activity_Fragments.LayoutFragment_Menu_Center_Config_Module.findViewById(R.id.Counter1);
        final CheckBox Counter2 = (CheckBox) Activity_Fragments.LayoutFragment_Menu_Center_Config_Module.findViewById(R.id.Counter2);
        final CheckBox Counter3 = (CheckBox) Activity_Fragments.LayoutFragment_Menu_Center_Config_Module.findViewById(R.id.Counter3);
        final CheckBox Counter4 = (CheckBox) Activity_Fragments.LayoutFragment_Menu_Center_Config_Module.findViewById(R.id.Counter4);

         Button Button_Save = (Button) Activity_Fragments.LayoutFragment_Menu_Center_Config_Module.findViewById(R.id.Button_Save);

        // The chained assignment gives each working field and its snapshot the same starting
        // value, so an untouched screen compares equal on Save.
        Flag_Close = Flag_Close_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetFlagCloseValve();

        // Inputs are numbered 1 to 4 here, matching the Sensor1..4 and Counter1..4 boxes.
        In1Conf = In1Conf_ =Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(1);
        In2Conf = In2Conf_ =Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(2);
        In3Conf = In3Conf_ =Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(3);
        In4Conf = In4Conf_ =Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(4);

        Flag_Close_Valve.setChecked(Flag_Close);

        // Each pair shows one box checked: Sensor when the value is false, Counter when it is
        // true.
        Sensor1.setChecked(!In1Conf);
        Counter1.setChecked(In1Conf);
        Sensor2.setChecked(!In2Conf);
        Counter2.setChecked(In2Conf);
        Sensor3.setChecked(!In3Conf);
        Counter3.setChecked(In3Conf);
        Sensor4.setChecked(!In4Conf);
        Counter4.setChecked(In4Conf);

        Button_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All five working values must equal the loaded ones to skip saving; for example,
                // if In2Conf loads as false and the user taps Counter2 and then Sensor2, In2Conf
                // is false again and no save is done.
                if (Flag_Close_ == Flag_Close &&
                        In1Conf_ == In1Conf &&
                        In2Conf_ == In2Conf &&
                        In3Conf_ == In3Conf &&
                        In4Conf_ == In4Conf ) {

                    Activity_Fragments.FragmentsFramework_.Move(true,false,1,
                            Activity_Fragments.LayoutFragment_Menu_Center_Settings);

                }
                else {

                    // The dialog cannot be cancelled by Back or by touching outside, so it stays
                    // until one of the DoInUI branches dismisses it.
                    final Dialog Dialog_ = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);

                    Dialog_.setContentView(R.layout.interface_dialog_progress);
                    Dialog_.setCanceledOnTouchOutside(false);
                    Dialog_.setCancelable(false);
                    Dialog_.show();

                    Log.d("ButtonSave", "Pressed");

                    BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);

                    BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                        // Starts at -1 so that, when Int_Device is past the end of the list and
                        // nothing is saved, DoInUI takes the failure branch.
                        private int Int_=-1;

                        @Override
                        public void DoInBackground() {
                            // Skips the save if Int_Device no longer indexes the list, which
                            // leaves Int_ at -1.
                            if (Activity_Fragments.ArrayList_Devices.size() > Activity_Fragments.Int_Device) {

                                Log.d("Line In","Start Savae");

                                // The working values are passed in the order flag, then inputs 1
                                // to 4; DoInUI treats a negative result as failure.
                                Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).
                                        SaveInStateEndFlagClose(Flag_Close,In1Conf,In2Conf,In3Conf,In4Conf);

                                // The counter list is refreshed only after a successful save, and
                                // its result overwrites Int_, so a failure in either step gives
                                // the not-saved toast.
                                if (Int_ >=0)
                                {
                                    Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateCounterList();
                                }
                            }
                        }

                        @Override
                        public void DoInUI() {

                            // On failure the dialog closes and the screen stays as it is with the
                            // edited values; on success the screen moves to the settings layout.
                            if (Int_<0) {
                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                                Dialog_.dismiss();
                            }
                            else {
                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();
                                Dialog_.dismiss();
                                // This path passes false as the first Move argument, while the
                                // unchanged path above passes true.
                                Activity_Fragments.FragmentsFramework_.Move(false,false,1,
                                        Activity_Fragments.LayoutFragment_Menu_Center_Settings);
                            }
                        }
                    });

                    BackgroundComputings_.Start();

                }
            }
        });

        // A CheckBox already toggles itself on click; the listener flips the field and then sets
        // the box from it, so the two stay in step.
        Flag_Close_Valve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Flag_Close = !Flag_Close;
                Flag_Close_Valve.setChecked(Flag_Close);
            }
        });

        // Setting a fixed value instead of toggling makes each Sensor/Counter pair act like radio
        // buttons: a click on an already checked Sensor1, which would uncheck it, re-checks it and
        // keeps Counter1 unchecked.
        Sensor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In1Conf = false;
                Sensor1.setChecked(!In1Conf);
                Counter1.setChecked(In1Conf);
            }
        });

        // Counter side of the same pattern: the value becomes true, so Counter1 ends checked and
        // Sensor1 unchecked whatever their state before the click.
        Counter1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In1Conf = true;
                Sensor1.setChecked(!In1Conf);
                Counter1.setChecked(In1Conf);
            }
        });

        // Inputs 2 to 4 repeat the input 1 listeners, each with its own field and box pair.
        Sensor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In2Conf = false;
                Sensor2.setChecked(!In2Conf);
                Counter2.setChecked(In2Conf);
            }
        });

        Counter2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In2Conf = true;
                Sensor2.setChecked(!In2Conf);
                Counter2.setChecked(In2Conf);
            }
        });

        Sensor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In3Conf = false;
                Sensor3.setChecked(!In3Conf);
                Counter3.setChecked(In3Conf);
            }
        });

        Counter3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In3Conf = true;
                Sensor3.setChecked(!In3Conf);
                Counter3.setChecked(In3Conf);
            }
        });

        Sensor4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In4Conf = false;
                Sensor4.setChecked(!In4Conf);
                Counter4.setChecked(In4Conf);
            }
        });

        Counter4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                In4Conf = true;
                Sensor4.setChecked(!In4Conf);
                Counter4.setChecked(In4Conf);
            }
        });
    }
}
