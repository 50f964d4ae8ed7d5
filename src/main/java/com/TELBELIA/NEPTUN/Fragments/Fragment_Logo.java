/*
 * Shows the logo layout in its fragment container and, once a two-second CountDownTimer ends,
 * moves the fragment framework on to the menu container.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.os.CountDownTimer;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Logo extends Fragment {
    @Override
    public void Fragment() {
        CreateFragment(R.layout.fragment_logo, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Logo);
        new CountDownTimer(2000, 1000) {
            // Ticks are ignored; only the end of the two seconds matters.
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                Activity_Fragments.FragmentsFramework_.Move(false, false, 0, Activity_Fragments.LayoutFragment_Menu);
            }
        }.start();
    }
}
