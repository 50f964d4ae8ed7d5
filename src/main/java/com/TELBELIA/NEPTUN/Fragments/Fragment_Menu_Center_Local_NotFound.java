/*
 * Shows the not-found layout and starts a timer, kept in Activity_Fragments.CountDownTimer_Rooms,
 * whose onFinish moves back to the local layout with 1 as the third Move argument.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.util.Log;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.CountDownTimer;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu_Center_Local_NotFound extends Fragment {


    @Override
    public void Fragment() {

        CreateFragment(R.layout.fragment_menu_center_local_notfound, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_Local_NotFound);

        // Created with 5000 and 1000; onTick is empty, so only the finish has any effect.
        Activity_Fragments.CountDownTimer_Rooms  = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not used
            }
            public void onFinish() {
                Log.d("Neptun","Refresh BroadCast");

                Activity_Fragments.FragmentsFramework_.Move(true,false,1,
                        Activity_Fragments.LayoutFragment_Menu_Center_Local);
            }
        }.start();
    }
}
