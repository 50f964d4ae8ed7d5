/*
 * Looks up the eleven content containers inside the center view of the menu, stores them in static
 * fields of Activity_Fragments, and then shows the local device screen as the first center page.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.view.View;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.LayoutFragment;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu_Center {
    public Fragment_Menu_Center(View view){
        // findViewById yields null for an id that is not in this view, so a field stays null if
        // its container is missing from the layout passed in.
        Activity_Fragments.LayoutFragment_Menu_Center_About = (LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_About);
        Activity_Fragments.LayoutFragment_Menu_Center_Device = (LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_Device);
        Activity_Fragments.LayoutFragment_Menu_Center_Internet = (LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_Internet);
        Activity_Fragments.LayoutFragment_Menu_Center_Local = (LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_Local);
        Activity_Fragments.LayoutFragment_Menu_Center_Mode = (LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_Mode);
        Activity_Fragments.LayoutFragment_Menu_Center_Room = (LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_Room);
        Activity_Fragments.LayoutFragment_Menu_Center_Settings = (LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_Settings);
        Activity_Fragments.LayoutFragment_Menu_Center_WiFi = (LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_WiFi);
        Activity_Fragments.LayoutFragment_Menu_Center_Config_Module = (LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_Config_Module);
        Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter = (LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_Config_Counter);
        Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters=(LayoutFragment) view.findViewById(R.id.LayoutFragment_Menu_Center_Mode_Change_Counters);

        // Read from resources, so it follows the device language at the time this screen is built.
        Activity_Fragments.String_TitleLocal = Activity_Fragments.Resources_.getString(R.string.Local);

        // Runs last because its target, the local container, is one of the fields assigned above;
        // moving before that would pass null.
        Activity_Fragments.FragmentsFramework_.Move(false, false, 1, Activity_Fragments.LayoutFragment_Menu_Center_Local);
    }
}
