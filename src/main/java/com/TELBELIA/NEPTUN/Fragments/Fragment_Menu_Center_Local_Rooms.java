/*
 * Builds the local rooms screen: one button per entry in ArrayList_Devices, each followed by a
 * thin black separator, showing the device's name, valve state and a status text picked from its
 * status byte. Two self-restarting timers refresh the buttons: a 2-second one shows flashing
 * progress while isFirmware is set, and a 6-second one otherwise polls each device in the
 * background. Tapping a button connects to that device and, on success, moves to the mode screen.
 * After the list is built, a background task reads a firmware asset. If the update and local flags
 * are both set and some device is behind String_Version and not in read mode, a dialog offers to
 * flash each such device from a bundled image, and the local screen is shown again once every
 * flash has ended. State is shared with the activity through its static fields, including the
 * timers, the device list and the flags.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.TELBELIA.NEPTUN.Libraries.BackgroundComputings;
import com.TELBELIA.NEPTUN.Libraries.CountDownTimer;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.Libraries.Regulator.Neptun;
import com.TELBELIA.NEPTUN.Libraries.Utilities;
import com.TELBELIA.NEPTUN.Libraries.ViewButton;
import com.TELBELIA.NEPTUN.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import static com.TELBELIA.NEPTUN.Activities.Activity_Fragments.*;
import static com.TELBELIA.NEPTUN.Libraries.Regulator.Neptun.isFirmware;

public class Fragment_Menu_Center_Local_Rooms extends Fragment {

    @Override
    public void Fragment() {
        Log.d("Neptun","Center_Local_Rooms - Fragment");
        CreateFragment(R.layout.fragment_menu_center_local_rooms,Activity_,LayoutFragment_Menu_Center_Local_Rooms);
        // Stops a timer left running from an earlier screen before any new one is made.
        if(CountDownTimer_!=null){
            CountDownTimer_.cancel();
        }
        final LinearLayout LinearLayout_Rooms=LayoutFragment_Menu_Center_Local_Rooms.findViewById(R.id.LinearLayout_Rooms);
        if(ArrayList_Devices.size()>0){


            for(int i=0; i<ArrayList_Devices.size(); i++){
                // String_Name is final so the click listener can later copy it into
                // String_RoomName.
                final String String_Name=ArrayList_Devices.get(i).GetName();

                byte Status=ArrayList_Devices.get(i).GetStatus();
                ViewButton ViewButton_=new ViewButton(Context_,null);
                // Each button is full width and 60 dp tall, converted to pixels for this display.
                ViewButton_.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.DpToPx(60,Context_)));
                ViewButton_.SetTextName(String_Name);
                ViewButton_.SetStatus(Status);
                // At build time the read-mode label follows the shared Boolean_ModeRead as last
                // written, which UpdateButton later rewrites from each device.
                if(Boolean_ModeRead){
                    ViewButton_.SetModeRead(Resources_.getString(R.string.ChangeRead));
                }
                if(ArrayList_Devices.get(i).GetValveStatus()){
                    ViewButton_.SetTextValve(Resources_.getString(R.string.StatusValveOpen));
                }
                else{
                    ViewButton_.SetTextValve(Resources_.getString(R.string.StatusValveClose));
                }
                // Bits are tested in a fixed order, so the first match wins: 0x11 shows dry mode
                // because 0x10 is tested first, and 0x06 shows battery because 0x02 comes before
                // 0x04. A byte with none of these bits, such as 0x20, sets no value text.
                if((Status&0x10)>0){
                    ViewButton_.SetTextValue(Resources_.getString(R.string.StatusModeDry));
                }
                else if(Status==0x00){
                    ViewButton_.SetTextValue(Resources_.getString(R.string.StatusNormal));
                }
                else if((Status&0x01)>0){
                    ViewButton_.SetTextValue(Resources_.getString(R.string.StatusAlarm));
                }
                else if((Status&0x02)>0){
                    ViewButton_.SetTextValue(Resources_.getString(R.string.StatusBattery));
                }
                else if((Status&0x04)>0){
                    ViewButton_.SetTextValue(Resources_.getString(R.string.StatusBatterySensor));
                }
                else if((Status&0x08)>0){
                    ViewButton_.SetTextValue(Resources_.getString(R.string.StatusSensor));
                }

                // The timers are recreated on every pass, and each pass cancels the pair made by
                // the pass before, so once the loop ends only the last pair is left running and it
                // refreshes every button.
                if(CountDownTimer_Rooms!=null){
                    CountDownTimer_Rooms.cancel();
                }
                if(CountDownTimer_!=null){
                    CountDownTimer_.cancel();
                }
                // Buttons and separators alternate in the layout, so buttons sit at even indices
                CountDownTimer_=new CountDownTimer(2000,2000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        if(isFirmware) {
                            Log.d("Neptun", "CountDownTimer_2_Sec_ finish ");
                            for(int i=0; i<ArrayList_Devices.size(); i++){
                                // Device i maps to child i*2, so device 2 is child 4, and the
                                // separator after it is child 5.
                                UpdateButton(i,(ViewButton)LinearLayout_Rooms.getChildAt(i*2));
                            }
                        }
                        start();

                    }
                }.start();

                // Repeats every 6 seconds in the same way. It polls only while no flash is
                // running, and each UpdateButton call starts its own background connection.
                CountDownTimer_Rooms=new CountDownTimer(6000,6000) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        Log.d("Neptun","CountDownTimer_6_Sec finish ");
                        if(!isFirmware) {


                            for(int i=0; i<ArrayList_Devices.size(); i++){
                                UpdateButton(i,(ViewButton)LinearLayout_Rooms.getChildAt(i*2));
                            }

                        }
                        start();
                    }
                }.start();



                // Int_A fixes the loop index for the listener, since the loop variable itself
                // changes and cannot be captured.
                final int Int_A=i;
                ViewButton_.SetButtonListener(new ViewButton.ButtonListener() {
                    @Override
                    public void Click() {
                        // Polling is paused for the connection attempt and is started again only
                        // if that attempt fails.
                        CountDownTimer_Rooms.cancel();
                        // The chosen room's name and index are stored in the activity's shared
                        // fields before connecting.
                        String_RoomName=String_Name;
                        Int_Device=Int_A;
                        // The progress dialog cannot be cancelled by the user; only DoInUI
                        // dismisses it, on success or failure.
                        final Dialog Dialog_=new Dialog(Activity_,R.style.DialogProgress);
                        Dialog_.setContentView(R.layout.interface_dialog_progress);
                        Dialog_.setCanceledOnTouchOutside(false);
                        Dialog_.setCancelable(false);
                        Dialog_.show();
                        BackgroundComputings BackgroundComputing_=new BackgroundComputings(Activity_);
                        BackgroundComputing_.SetAction(new BackgroundComputings.Action() {
                            private boolean Boolean_Connected=false;

                            @Override
                            public void DoInBackground() {

                                // Disconnecting first means each tap starts from a new connection.
                                ArrayList_Devices.get(Int_A).Disconnect();
                                Boolean_Connected=ArrayList_Devices.get(Int_A).Connect();


                                if(Boolean_Connected) {
                                    // A device that reports zero sensors counts as reached on
                                    // Connect alone. Otherwise the sensor status read must also
                                    // return a non-negative code.
                                    if (ArrayList_Devices.get(Int_A).GetSensorQuantity() > 0) {

                                            if (ArrayList_Devices.get(Int_A).UpdateSensorStatus() >= 0) {
                                                Boolean_Connected = true;
                                            } else {
                                                Boolean_Connected = false;
                                            }

                                    }

                                }

                            }

                            @Override
                            public void DoInUI() {
                                // On success the timer stays stopped and the mode screen is shown.
                                // On failure a toast appears and polling resumes.
                                if(Boolean_Connected){
                                    CountDownTimer_Rooms.cancel();
                                    FragmentsFramework_.Move(false,false,1,LayoutFragment_Menu_Center_Mode);
                                }
                                else{
                                    Toast.makeText(Activity_,R.string.ToastNoAnswer,Toast.LENGTH_SHORT).show();


                                    CountDownTimer_Rooms.start();
                                }
                                Dialog_.dismiss();
                            }
                        });
                        BackgroundComputing_.Start();
                    }
                });
                LinearLayout_Rooms.addView(ViewButton_);

                // A 2 dp black separator follows every button, which is what puts the buttons on
                // even child indices.
                LinearLayout LinearLayout_Space=new LinearLayout(Context_);
                LinearLayout_Space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,Utilities.DpToPx(2,Context_)));
                LinearLayout_Space.setBackgroundColor(Resources_.getColor(R.color.Black));
                LinearLayout_Rooms.addView(LinearLayout_Space);
            }
        }



        BackgroundComputings BackgroundComputings_=new BackgroundComputings(Activity_);

        BackgroundComputings_.SetAction(new BackgroundComputings.Action() {

            // Stays empty if the asset cannot be read, and then the whole update offer is skipped.
            private String String_="";
            @Override
            public void DoInBackground() {
                try {
                    InputStream in = AssetManager_.open("firmware_neptun.xml");
                    InputStreamReader inputStreamReader = new InputStreamReader(in);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String readLine = "";
                    StringBuilder sbuf = new StringBuilder();
                    // Lines are joined without separators; later only whether any text was read is
                    // tested.
                    while (readLine != null) {
                        readLine=bufferedReader.readLine();
                        if (readLine != null) sbuf.append(readLine);
                    }
                    String_=sbuf.toString();
                    bufferedReader.close();
                    inputStreamReader.close();
                    in.close();
                }
                catch (Exception e)
                {
                    // A read failure is only logged, leaving String_ empty.
                    Log.e("HTTPS Error", e.getMessage());
                }

            }

            @Override
            public void DoInUI() {
                if(!String_.equals("")){

                    // Boolean_Update is cleared at once, so the offer is made once until something
                    // sets the flag again.
                    if(Boolean_Update && Boolean_Local) {
                        Boolean_Update = false;
                        boolean Boolean_=false;
                        for(int i=0; i<ArrayList_Devices.size(); i++) {

                            boolean readMode = ArrayList_Devices.get(i).IsReadMode();
                            Log.d("polaris", "version " + ArrayList_Devices.get(i).GetVersion() + " readmode "+readMode);

                            // String.compareTo compares character by character: String_Version
                            // "2.1" against a device's "2.0" differs at the third character, '1'
                            // after '0', so the result is positive and an update is offered.
                            if (String_Version.compareTo(ArrayList_Devices.get(i).GetVersion()) > 0 && !readMode) {
                                Boolean_ = true;
                                Log.d("polaris", "need update");
                                // One outdated device is enough to show the dialog; the flashing
                                // step below finds every such device again.
                                break;
                            }

                        }
                        if(Boolean_){
                            final Dialog Dialog_=new Dialog(Context_,R.style.Dialog);
                            Dialog_.setContentView(R.layout.interface_dialog_update);

                            Button Button_DialogYes=Dialog_.findViewById(R.id.Button_Dialog_Yes);

                            Button_DialogYes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Marks that the user accepted; the flag is cleared when
                                    // flashing finishes or when no image can be read.
                                    Boolean_UpdateYes=true;
                                    Dialog_.dismiss();



                                    final Dialog Dialog_StatusConnect=new Dialog(Activity_,R.style.DialogProgress);
                                    Dialog_StatusConnect.setContentView(R.layout.interface_dialog_progress);
                                    Dialog_StatusConnect.setCanceledOnTouchOutside(false);
                                    Dialog_StatusConnect.setCancelable(false);
                                    Dialog_StatusConnect.show();

                                    // Polling stops while the image loads; once the flashing tasks
                                    // set isFirmware, the 2-second timer shows progress instead.
                                    if(CountDownTimer_Rooms!=null) {
                                        CountDownTimer_Rooms.cancel();
                                    }

                                    BackgroundComputings BackgroundComputings_=new BackgroundComputings(Activity_);
                                    BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                                        private byte[] Bytes=null;
                                        @Override
                                        public void DoInBackground() {

                                            try {
                                                InputStream in = AssetManager_.open("firmware_neptun_wifi_000.bin");
                                                // available() is taken as the whole file size, and
                                                // the image is kept only if a single read() returns
                                                // exactly that many bytes; a shorter read leaves
                                                // Bytes null.
                                                int size = in.available();
                                                Log.e("SIZE",""+size);
                                                if(size>0) {
                                                    byte[] Data = new byte[size];
                                                    int i;
                                                    try {
                                                        i = in.read(Data);
                                                    }
                                                    catch (Exception E) {
                                                        // No buffer is kept when reading fails
                                                        Bytes = null;
                                                        throw E;
                                                    }
                                                    if(i==size) {
                                                        Bytes = Data;
                                                    }
                                                    in.close();
                                                }
                                            }
                                            catch (Exception E)
                                            {
                                                // Any load failure is logged here and leaves Bytes
                                                // null, which the UI step handles.
                                                Log.d("Load",E.getMessage());
                                            }
                                            if(Bytes!=null){

                                                // 1 while a device is being flashed, then the result of SetFirmware
                                                final int[] Int_Results = new int[ArrayList_Devices.size()];
                                                // One background task is started from this thread
                                                // for each device behind String_Version and not in
                                                // read mode. All of them share the same image.
                                                for(int j=0; j<ArrayList_Devices.size(); j++) {

                                                    if (String_Version.compareTo(ArrayList_Devices.get(j).GetVersion()) > 0 && !(ArrayList_Devices.get(j).IsReadMode() == true)) {

                                                        // Set before the task starts so the completion check
                                                        // sees this device as pending. Devices skipped here
                                                        // keep 0, which counts as finished.
                                                        Int_Results[j] = 1;
                                                        final int Int_J=j;
                                                        BackgroundComputings BackgroundComputings_=new BackgroundComputings(Activity_);
                                                        BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                                                            @Override
                                                            public void DoInBackground() {
                                                                // Setting isFirmware switches both timers: the
                                                                // 2-second one shows each device's percentage and
                                                                // the 6-second one stops polling.
                                                                isFirmware=true;



                                                                        ArrayList_Devices.get(Int_J).Disconnect();
                                                                        ArrayList_Devices.get(Int_J).Connect();

                                                                // The SetFirmware result replaces the pending 1.
                                                                // Only values above 0 keep the wait going, so both 0
                                                                // and negative codes end it for this device.
                                                                int Int_Return = ArrayList_Devices.get(Int_J).SetFirmware(Bytes);
                                                                Int_Results[Int_J] = Int_Return;

                                                                Log.e("FIRMWARE", "Size: " + Bytes.length + ", Return: " + Int_Return);
                                                                ArrayList_Devices.get(Int_J).Disconnect();

                                                            }

                                                            @Override
                                                            public void DoInUI() {
                                                                // Each finishing task rechecks every slot, and the
                                                                // screen moves on only after the last pending one
                                                                // drops to 0 or below; results {0, -1, 0} count as
                                                                // done, {0, 1} do not.
                                                                boolean Boolean_Done=true;
                                                                for(int i=0; i<ArrayList_Devices.size(); i++) {
                                                                    if(Int_Results[i]>0) {
                                                                        Boolean_Done=false;
                                                                    }
                                                                }
                                                                if(Boolean_Done) {
                                                                    Dialog_StatusConnect.dismiss();
                                                                    isFirmware=false;
                                                                    Boolean_UpdateYes=false;
                                                                    Boolean_Refresh=true;
                                                                    // Flashing state and the accept flag are reset,
                                                                    // Boolean_Refresh is set, and the local screen is
                                                                    // shown again.
                                                                    FragmentsFramework_.Move(true,false,1,LayoutFragment_Menu_Center_Local);
                                                                }

                                                            }
                                                        });
                                                        BackgroundComputings_.Start();

                                                    }
                                                }
                                            }



                                        }

                                        @Override
                                        public void DoInUI() {
                                            // When an image was read, this dialog stays up; the
                                            // per-device tasks dismiss it once all have finished.
                                            Log.d("Load","Firmware is Loading");
                                            // With no image no device is flashed, so the rooms
                                            // are searched again as after an update.
                                            if(Bytes==null) {
                                                Dialog_StatusConnect.dismiss();
                                                Boolean_UpdateYes=false;
                                                Boolean_Refresh=true;
                                                FragmentsFramework_.Move(true,false,1,LayoutFragment_Menu_Center_Local);
                                            }

                                        }
                                    });
                                    BackgroundComputings_.Start();
                                }
                            });
                            Button Button_DialogNo=Dialog_.findViewById(R.id.Button_Dialog_No);
                            Button_DialogNo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Declining only closes the dialog. Boolean_Update was already
                                    // cleared, so the offer does not return until that flag is set
                                    // again.
                                    Dialog_.dismiss();
                                }
                            });
                            Dialog_.show();
                        }

                    }

                }
            }
        });
        BackgroundComputings_.Start();
    }

    /**
     * Refreshes one button. While flashing, it shows the stored progress. Otherwise it polls the
     * device on a background task and redraws the button from the result.
     */
    private void UpdateButton(final int Int_A, final ViewButton ViewButton_){
        Log.d("Neptun","update button");
        if(isFirmware){

                    // Only the device's stored percentage is shown here; no connection is made.
                    ViewButton_.SetTextValue(String.valueOf(ArrayList_Devices.get(Int_A).GetProcent())+"%");



        }
       else {
            BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_);
            BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                private int Int_;
                private byte Status;

                // The device is taken when the action object is built, which happens when
                // UpdateButton is called, not when the background work runs.
                private Neptun Neptun_ = ArrayList_Devices.get(Int_A);

                @Override
                public void DoInBackground() {
                    Neptun_.Connect();
                    Log.d("Neptun", "UpdateDevice start");
                    // Each step runs only if the one before returned a non-negative code. The
                    // sensor and counter lists are fetched only while their first name is still
                    // null, so after one success they are not fetched again.
                    Int_ = Neptun_.UpdateDevice();
                    if (Int_ >= 0) {
                        if (Neptun_.GetSensorName(0) == null) {
                            Int_ = Neptun_.UpdateSensorList();
                        }
                    }

                    if (Int_ >= 0) {
                        if (Neptun_.GetCounterName(0) == null) {
                            Int_ = Neptun_.UpdateCounterList();
                        }
                    }

                    // Status is read even after a failed step, but in that case the UI step
                    // overwrites it.
                    Status = Neptun_.GetStatus();
                    Log.d("Neptun", "UpdateDevice done");
                }

                @Override
                public void DoInUI() {
                    // A negative code marks the button as failed: the valve text is cleared, the
                    // status is forced to 0x01, and the value shows the error string.
                    if (Int_ < 0) {
                        ViewButton_.SetTextValve("");
                        Status = 0x01;
                        ViewButton_.SetStatus(Status);
                        ViewButton_.SetTextValue(Resources_.getString(R.string.Error1));
                        ViewButton_.SetModeRead("");
                        Neptun_.Disconnect();

                    } else {
                        ViewButton_.SetTextName(Neptun_.GetName());
                        // Every polled button writes the shared Boolean_ModeRead, so after a round
                        // it holds the read mode of the last device to answer.
                        Boolean_ModeRead = Neptun_.IsReadMode();
                        ViewButton_.SetStatus(Status);
                        if (Neptun_.GetValveStatus()) {
                            ViewButton_.SetTextValve(Resources_.getString(R.string.StatusValveOpen));
                        } else {
                            ViewButton_.SetTextValve(Resources_.getString(R.string.StatusValveClose));
                        }
                        // Uses the same bit order as the build loop, so a button reads the same
                        // after a refresh as when it was first built.
                        if (((Status) & 0x10) > 0) {
                            ViewButton_.SetTextValue(Resources_.getString(R.string.StatusModeDry));
                        } else if (Status == 0x00) {
                            ViewButton_.SetTextValue(Resources_.getString(R.string.StatusNormal));
                        } else if ((Status & 0x01) > 0) {
                            ViewButton_.SetTextValue(Resources_.getString(R.string.StatusAlarm));
                        } else if ((Status & 0x02) > 0) {
                            ViewButton_.SetTextValue(Resources_.getString(R.string.StatusBattery));
                        } else if ((Status & 0x04) > 0) {
                            ViewButton_.SetTextValue(Resources_.getString(R.string.StatusBatterySensor));
                        } else if ((Status & 0x08) > 0) {
                            ViewButton_.SetTextValue(Resources_.getString(R.string.StatusSensor));
                        }
                        Neptun_.Disconnect();
                    }
                    // The read-mode label follows the shared flag after either branch.
                    if (Boolean_ModeRead) {
                        ViewButton_.SetModeRead(Resources_.getString(R.string.ChangeRead));
                    } else {
                        ViewButton_.SetModeRead("");
                    }

                }
            });
            BackgroundComputings_.Start();
        }
    }

}
