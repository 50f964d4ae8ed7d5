/*
 * Lets the user rename the room of the selected device. The current name is read from the room
 * button on the settings screen and placed in the edit field. On save, a changed, non-empty name
 * is sent to the device with SetName in the background while a non-cancellable progress dialog is
 * shown. The UI step then always dismisses the dialog. On success it stores the name in
 * String_RoomName, updates the title and the settings room button, and returns to the settings
 * layout. In read mode the save button is hidden, and the background step also refuses to write.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.BackgroundComputings;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.Libraries.ViewButtonNotPic;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu_Center_Room extends Fragment {

    @Override
    public void Fragment() {

        CreateFragment(R.layout.fragment_menu_center_room,
                Activity_Fragments.Activity_,
                Activity_Fragments.LayoutFragment_Menu_Center_Room);

        final EditText EditText_Room_Name = (EditText) Activity_Fragments.LayoutFragment_Menu_Center_Room.findViewById(R.id.EditText_Room_Name);

        // This requires that the settings layout has already been built and that its room button
        // is filled. The settings fragment fills that button from String_RoomName, so its text is
        // the current name.
        final String roomName = ((ViewButtonNotPic) Activity_Fragments.LayoutFragment_Menu_Center_Settings.findViewById(R.id.ViewButton_Settings_Room)).GetText();

        EditText_Room_Name.setText(roomName);

        Button Button_Room_Save = (Button) Activity_Fragments.LayoutFragment_Menu_Center_Room.findViewById(R.id.Button_Room_Remember);

        Button_Room_Save.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                final String String_Name = EditText_Room_Name.getText().toString();

                // An empty name or an unchanged one (for example "Kitchen" saved as "Kitchen")
                // does nothing: no dialog, no call and no toast.
                if (!String_Name.equals("") && !String_Name.equals(roomName)) {

                    final Dialog Dialog_ = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);

                    Dialog_.setContentView(R.layout.interface_dialog_progress);

                    Dialog_.setCanceledOnTouchOutside(false);

                    Dialog_.setCancelable(false);

                    Dialog_.show();

                    BackgroundComputings Computings = new BackgroundComputings(Activity_Fragments.Activity_);

                    Computings.SetAction(new BackgroundComputings.Action() {

                        // -2 stays in place when the guard below blocks the call, so DoInUI then
                        // reports "not saved".
                        private int Int_SetName = -2;

                        public void DoInBackground() {

                            // The size check keeps get() inside the list, and Boolean_ModeRead
                            // blocks any write to the device in read mode.
                            if (Activity_Fragments.ArrayList_Devices.size() > Activity_Fragments.Int_Device && !Activity_Fragments.Boolean_ModeRead)

                                if (!String_Name.equals("")) {

                                    Int_SetName = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SetName(String_Name);

                                }

                        }

                        public void DoInUI() {

                            // The two branches cover every int value, so the progress dialog is
                            // dismissed on every outcome.
                            if (Int_SetName < 0) {

                                Dialog_.dismiss();

                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();

                            } else if (Int_SetName >= 0) {

                                Dialog_.dismiss();

                                Activity_Fragments.String_RoomName = String_Name;

                                Activity_Fragments.TextView_Mode_Title.setText(String_Name);

                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();

                                // The settings room button is rewritten with the new name, because
                                // that text is what this fragment reads back as the current name
                                // next time.
                                Activity_Fragments.Button(false,
                                        R.id.ViewButton_Settings_Room,
                                        Activity_Fragments.Resources_.getString(R.string.SettingsRoom),
                                        String_Name,
                                        Activity_Fragments.LayoutFragment_Menu_Center_Settings);

                                Activity_Fragments.FragmentsFramework_.Move(true,
                                        false,
                                        1,
                                        Activity_Fragments.LayoutFragment_Menu_Center_Settings);

                            }
                        }

                    });

                    Computings.Start();

                }

            }
        });

        // INVISIBLE hides the button but keeps its space in the layout.
        if (Activity_Fragments.Boolean_ModeRead)

            Button_Room_Save.setVisibility(View.INVISIBLE);

    }

}
