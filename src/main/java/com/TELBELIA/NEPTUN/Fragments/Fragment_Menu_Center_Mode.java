/*
 * Builds the mode screen for the selected room. It creates the layout, stores the Change and Error
 * sub-layouts and the title and settings views in Activity_Fragments statics, shows
 * String_RoomName as the title, wires the settings button, and finally moves to the Change
 * sub-layout.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.Libraries.LayoutFragment;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu_Center_Mode extends Fragment{

	public void Fragment(){
      this.CreateFragment(R.layout.fragment_menu_center_mode,Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_Mode);
      // These lookups must come after CreateFragment, since they search inside the layout it
      // fills.
      Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change = (LayoutFragment) Activity_Fragments.LayoutFragment_Menu_Center_Mode.findViewById(R.id.LayoutFragment_Menu_Center_Mode_Change);
      Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error = (LayoutFragment) Activity_Fragments.LayoutFragment_Menu_Center_Mode.findViewById(R.id.LayoutFragment_Menu_Center_Mode_Error);
      
      Activity_Fragments.TextView_Mode_Title = (TextView)Activity_Fragments.LayoutFragment_Menu_Center_Mode.findViewById(R.id.TextView_Mode_Title);
      Activity_Fragments.TextView_Mode_Title.setText(Activity_Fragments.String_RoomName);
      Activity_Fragments.Button_Mode_Settings = (Button)Activity_Fragments.LayoutFragment_Menu_Center_Mode.findViewById(R.id.Button_Mode_Settings);
   	  Activity_Fragments.Button_Mode_Settings.setOnClickListener(new View.OnClickListener() {
   			public void onClick(View view) {
   				// Pressing settings moves the center area to the settings layout.
   				Activity_Fragments.FragmentsFramework_.Move(false, false, 1, Activity_Fragments.LayoutFragment_Menu_Center_Settings);
   			}
   	  });
      // The Change sub-layout is shown by default once the screen is built.
      Activity_Fragments.FragmentsFramework_.Move(false, false, 3, Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change);
	}
	
}
