/*
 * Builds the local-network screen. It looks up three sub-layouts (not found, rooms, search) and a
 * refresh button, stores them in Activity_Fragments fields, and then moves to the search
 * sub-layout with 2 as the third Move argument. The refresh button disconnects every device in the
 * list, switches the mode flags to local, resets the title and moves to the same search
 * sub-layout.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.Libraries.LayoutFragment;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu_Center_Local extends Fragment {

    @Override
    public void Fragment() {

        CreateFragment(R.layout.fragment_menu_center_local, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_Local);

        Activity_Fragments.LayoutFragment_Menu_Center_Local_NotFound = (LayoutFragment) Activity_Fragments.LayoutFragment_Menu_Center_Local.findViewById(R.id.LayoutFragment_Menu_Center_Local_NotFound);
        Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms = (LayoutFragment) Activity_Fragments.LayoutFragment_Menu_Center_Local.findViewById(R.id.LayoutFragment_Menu_Center_Local_Rooms);
        Activity_Fragments.LayoutFragment_Menu_Center_Local_Search = (LayoutFragment) Activity_Fragments.LayoutFragment_Menu_Center_Local.findViewById(R.id.LayoutFragment_Menu_Center_Local_Search);

        Activity_Fragments.Button_Local_Refresh = (Button) Activity_Fragments.LayoutFragment_Menu_Center_Local.findViewById(R.id.Button_Local_Refresh);
        Activity_Fragments.Button_Local_Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("NEPTUN","Start refresh");
                // Every device is disconnected, not just the selected one, before the flags are
                // changed.
                for (int i = 0; i < Activity_Fragments.ArrayList_Devices.size(); i++) {

                    Activity_Fragments.ArrayList_Devices.get(i).Disconnect();

                }
                // Of the three mode flags only Local is left true, with Demo and Internet cleared,
                // and Boolean_Refresh is set.
                Activity_Fragments.Boolean_Refresh = true;
                Activity_Fragments.Boolean_Demo = false;
                Activity_Fragments.Boolean_Internet = false;
                Activity_Fragments.Boolean_Local = true;

                Activity_Fragments.String_TitleLocal = Activity_Fragments.Resources_.getString(R.string.MenuLeftLocal);
                // The title view is looked up again on each click and kept in an
                // Activity_Fragments field.
                Activity_Fragments.TextView_Local_Title = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Local.findViewById(R.id.TextView_Local_Title);
                Activity_Fragments.TextView_Local_Title.setText(Activity_Fragments.String_TitleLocal);

                Activity_Fragments.FragmentsFramework_.Move(false,false,2,
                        Activity_Fragments.LayoutFragment_Menu_Center_Local_Search);
            }
        });

        // Runs each time Fragment() builds the screen, so it opens on the search sub-layout.
        Activity_Fragments.FragmentsFramework_.Move(false,false,2,
                Activity_Fragments.LayoutFragment_Menu_Center_Local_Search);
    }
}
