/*
 * Fills the device-information layout with the type, program version, IP and MAC of the device
 * selected by Int_Device in Activity_Fragments.ArrayList_Devices, all read once when the fragment
 * is built.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.widget.TextView;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu_Center_Device extends Fragment {

    @Override
    public void Fragment() {

        CreateFragment(R.layout.fragment_menu_center_device, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_Device);

        // When Int_Device is not below the list size nothing is filled, so the text views keep
        // whatever the layout defines.
        if (Activity_Fragments.ArrayList_Devices.size() > Activity_Fragments.Int_Device){

            // One variable is reused for each of the four text views in turn.
            TextView TextView_;

            TextView_ = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Device.findViewById(R.id.TextView_Device_Type);
            TextView_.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetType());

            TextView_ = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Device.findViewById(R.id.TextView_Device_Program);
            TextView_.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetVersion());

            TextView_ = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Device.findViewById(R.id.TextView_Device_IP);
            TextView_.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetIP());

            TextView_ = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Device.findViewById(R.id.TextView_Device_MAC);
            TextView_.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetMAC());
        }
    }
}
