/*
 * Builds the settings menu for the selected device. Each time it is built, it clears the shared
 * Boolean_ProgUpd flag and String_Name. It asks the device which of inputs 1 to 4 are configured
 * and hides the counter rows for the others. It then fills every labelled menu button through
 * Activity_Fragments.Button, with a value text where one applies. The back button and Back() both
 * return to the mode layout.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu_Center_Settings extends Fragment {

    /**
     * These flags hold the GetTypeIn results for inputs 1 to 4, refreshed on each build and used
     * only to hide counter rows.
     */
    private boolean In1Conf, In2Conf, In3Conf, In4Conf;

    @Override
    public void Fragment() {

        Activity_Fragments.Boolean_ProgUpd = false;

        CreateFragment(R.layout.fragment_menu_center_settings,
                Activity_Fragments.Activity_,
                Activity_Fragments.LayoutFragment_Menu_Center_Settings);

        Activity_Fragments.String_Name = "";

        final LinearLayout Counter1 = (LinearLayout) Activity_Fragments.LayoutFragment_Menu_Center_Settings.findViewById(R.id.Counter1);

        final LinearLayout Counter2 = (LinearLayout) Activity_Fragments.LayoutFragment_Menu_Center_Settings.findViewById(R.id.Counter2);

        final LinearLayout Counter3 = (LinearLayout) Activity_Fragments.LayoutFragment_Menu_Center_Settings.findViewById(R.id.Counter3);

        final LinearLayout Counter4 = (LinearLayout) Activity_Fragments.LayoutFragment_Menu_Center_Settings.findViewById(R.id.Counter4);

        Log.d("Neptun", "Center_Settings - Fragment");

        // No bounds check is made here, so Int_Device must already be a valid index into
        // ArrayList_Devices, or get() throws IndexOutOfBoundsException. Input numbers are passed
        // as 1 to 4.
        In1Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(1);

        In2Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(2);

        In3Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(3);

        In4Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(4);

        Button Button_Settings_Back = (Button) Activity_Fragments.LayoutFragment_Menu_Center_Settings.findViewById(R.id.Button_Settings_Back);

        Button_Settings_Back.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                Back();

            }

        });

        // GONE removes the row's space entirely. For example, if GetTypeIn(3) returns false, only
        // rows 1, 2 and 4 remain and close up.
        if (!In1Conf)

            Counter1.setVisibility(View.GONE);

        if (!In2Conf)

            Counter2.setVisibility(View.GONE);

        if (!In3Conf)

            Counter3.setVisibility(View.GONE);

        if (!In4Conf)

            Counter4.setVisibility(View.GONE);

        // The room button gets String_RoomName as its value text. The room fragment reads this
        // text as the current name, so it must match the stored name.
        Activity_Fragments.Button(false,
                R.id.ViewButton_Settings_Room,
                Activity_Fragments.Resources_.getString(R.string.SettingsRoom),
                Activity_Fragments.String_RoomName,
                Activity_Fragments.LayoutFragment_Menu_Center_Settings);

        // Buttons that show no value are given an empty value text.
        Activity_Fragments.Button(false,
                R.id.ViewButton_Settings_Config_Module,
                Activity_Fragments.Resources_.getString(R.string.SettingsConfigModule),
                "",
                Activity_Fragments.LayoutFragment_Menu_Center_Settings);

        // All four counter buttons share one label and differ only by their number text, "1" to
        // "4".
        Activity_Fragments.Button(false,
                R.id.ViewButton_Settings_Config_Counter1,
                Activity_Fragments.Resources_.getString(R.string.SettingsConfigCounter),
                "1",
                Activity_Fragments.LayoutFragment_Menu_Center_Settings);

        Activity_Fragments.Button(false,
                R.id.ViewButton_Settings_Config_Counter2,
                Activity_Fragments.Resources_.getString(R.string.SettingsConfigCounter),
                "2",
                Activity_Fragments.LayoutFragment_Menu_Center_Settings);

        Activity_Fragments.Button(false,
                R.id.ViewButton_Settings_Config_Counter3,
                Activity_Fragments.Resources_.getString(R.string.SettingsConfigCounter),
                "3",
                Activity_Fragments.LayoutFragment_Menu_Center_Settings);

        Activity_Fragments.Button(false,
                R.id.ViewButton_Settings_Config_Counter4,
                Activity_Fragments.Resources_.getString(R.string.SettingsConfigCounter),
                "4",
                Activity_Fragments.LayoutFragment_Menu_Center_Settings);

        Activity_Fragments.Button(false,
                R.id.ViewButton_Settings_WiFi,
                Activity_Fragments.Resources_.getString(R.string.SettingsWiFi),
                "",
                Activity_Fragments.LayoutFragment_Menu_Center_Settings);

        Activity_Fragments.Button(false,
                R.id.ViewButton_Settings_Internet,
                Activity_Fragments.Resources_.getString(R.string.InternetTitle),
                "",
                Activity_Fragments.LayoutFragment_Menu_Center_Settings);

        Activity_Fragments.Button(false,
                R.id.ViewButton_Settings_Device,
                Activity_Fragments.Resources_.getString(R.string.SettingsDevice),
                "",
                Activity_Fragments.LayoutFragment_Menu_Center_Settings);

    }

    /**
     * Back() uses the same Move arguments, true, false and 1, that the room and WiFi screens use
     * when they navigate on success, here targeting the mode layout.
     */
    public void Back() {

        Activity_Fragments.FragmentsFramework_.Move(true,
                false,
                1,
                Activity_Fragments.LayoutFragment_Menu_Center_Mode);

    }

}
