/*
 * Handles the Connect button for a server address and port typed by the user. It merges them into
 * Activity_Fragments.JSONArray_, a list of objects that each hold "IP", a "Ports" array and
 * "Name". The port is added to an existing entry with the same IP, or a new entry is appended. It
 * then uploads the list through JSONData_.Upload and adds a new left menu view with a
 * Fragment_Menu_Left built on it. Finally it disconnects the selected device in the background,
 * sets Boolean_Refresh and moves to the local layout.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.BackgroundComputings;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Menu_Center_Internet extends Fragment {


    @Override
    public void Fragment() {
        CreateFragment(R.layout.fragment_menu_center_internet, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_Internet);

        final EditText EditText_Internet_Server = (EditText) Activity_Fragments.LayoutFragment_Menu_Center_Internet.findViewById(R.id.EditText_Internet_Server);
        final EditText EditText_Internet_Port = (EditText) Activity_Fragments.LayoutFragment_Menu_Center_Internet.findViewById(R.id.EditText_Internet_Port);
        final Button Button_Internet_Connect = (Button) Activity_Fragments.LayoutFragment_Menu_Center_Internet.findViewById(R.id.Button_Internet_Connect);

        Button_Internet_Connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the soft keyboard, using the button's window token, before anything else
                // runs.
                Activity_Fragments.InputMethodManager_.hideSoftInputFromWindow(Button_Internet_Connect.getWindowToken(),0);

                Editable Editable_IP = EditText_Internet_Server.getText();
                Editable Editable_Port = EditText_Internet_Port.getText();

                String IP = Editable_IP.toString();
                String Port = Editable_Port.toString();

                // An empty server or port makes the click do nothing: no list change, upload,
                // disconnect or move.
                if (IP.equals("") || Port.equals("")) {
                    return;
                }
                try {
                    if (Activity_Fragments.JSONArray_.length()>0)
                    {

                        // Stays true only if no entry's IP matches, and this decides below whether
                        // a new entry is appended.
                        boolean Check = true;

                        for (int index = 0; index < Activity_Fragments.JSONArray_.length(); index++) {

                            JSONObject JSONObject_ = Activity_Fragments.JSONArray_.getJSONObject(index);
                            String IP_JSON = JSONObject_.getString("IP");
                            if (IP_JSON.equals(IP)) {
                                if ((!IP_JSON.equals(""))) {
                                    Check = false;
                                    // This local JSONArray_ is the matching entry's own port list,
                                    // not the Activity_Fragments field, so appending to it changes
                                    // the stored entry in place.
                                    JSONArray JSONArray_ = JSONObject_.getJSONArray("Ports");

                                    boolean Port_Check = true;

                                    for (int j = 0; j < JSONArray_.length(); j++) {
                                        String Port_JSON = JSONArray_.getString(j);
                                        if (Port_JSON.equals(Port)) {
                                            if (!Port_JSON.equals("")) {
                                                Port_Check = false;
                                            }
                                        }
                                    }

                                    if (Port_Check) {
                                        JSONArray_.put(Port);
                                    }
                                }
                            }
                        }

                        // A new entry gets an empty Name and a one-element Ports array holding the
                        // typed port.
                        if (Check) {
                            JSONObject JSONObject_ = new JSONObject();
                            JSONArray JSONArray_ = new JSONArray();

                            JSONObject_.put("IP", IP);

                            JSONArray_.put(Port);

                            JSONObject_.put("Ports", JSONArray_);

                            JSONObject_.put("Name","");

                            Activity_Fragments.JSONArray_.put(JSONObject_);

                        }
                    }
                    else {

                        // An empty list skips the search and adds the same kind of entry directly.
                        JSONObject JSONObject_ = new JSONObject();
                        JSONArray JSONArray_ = new JSONArray();

                        JSONObject_.put("IP", IP);

                        JSONArray_.put(Port);

                        JSONObject_.put("Ports", JSONArray_);

                        JSONObject_.put("Name","");

                        Activity_Fragments.JSONArray_.put(JSONObject_);
                    }
                } catch (Exception e) {

                }

                // Runs even when the JSON code threw, because the empty catch above swallows every
                // exception; the list is uploaded with whatever changes were made before the
                // exception.
                Activity_Fragments.JSONData_.Upload(Activity_Fragments.JSONArray_);

                View ViewNavigation_ = Activity_Fragments.ViewSlidingMenu_Menu.AddLeft(R.layout.fragment_menu_left, Activity_Fragments.Activity_);

                new Fragment_Menu_Left(ViewNavigation_);

                BackgroundComputings BackgroundComputings_ =new BackgroundComputings(Activity_Fragments.Activity_);

                BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                    @Override
                    public void DoInBackground() {
                        // The disconnect is skipped when Int_Device is past the end of the device
                        // list.
                        if (Activity_Fragments.ArrayList_Devices.size() > Activity_Fragments.Int_Device) {
                            Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).Disconnect();
                        }
                    }

                    // Nothing is done on the UI side once the disconnect finishes.
                    @Override
                    public void DoInUI() {

                    }
                });

                BackgroundComputings_.Start();

                // Boolean_Refresh is set and the move is made right after Start returns, not from
                // DoInUI.
                Activity_Fragments.Boolean_Refresh = true;
                Activity_Fragments.FragmentsFramework_.Move(true,false,1,
                        Activity_Fragments.LayoutFragment_Menu_Center_Local);
            }
        });
    }
}
