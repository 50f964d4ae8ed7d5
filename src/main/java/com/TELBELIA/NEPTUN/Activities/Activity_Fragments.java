/*
 * A single activity hosts every screen as a layout panel that a FragmentsFramework swaps in and
 * out, and it publishes its state in static fields that other classes read and write. onCreate
 * registers a constructor callback that cancels the shared timers and builds a fresh fragment
 * object for whichever panel is being moved to. It then shows the logo panel, starts
 * Neptun_Service, and reads a version string from a bundled asset on a background thread. Back
 * presses are routed by checking which panel is visible and moving to its parent panel. onPause
 * stops the timers and disconnects devices, and onResume moves away from the rooms or mode-change
 * panels.
 */
package com.TELBELIA.NEPTUN.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.TELBELIA.NEPTUN.Fragments.Fragment_Logo;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_About;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Config_Counter;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Config_Module;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Device;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Internet;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Local;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Local_NotFound;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Local_Rooms;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Local_Search;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Mode;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Mode_Change;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Mode_Change_Counters;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Mode_Error;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Room;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_Settings;
import com.TELBELIA.NEPTUN.Fragments.Fragment_Menu_Center_WiFi;
import com.TELBELIA.NEPTUN.Libraries.BackgroundComputings;
import com.TELBELIA.NEPTUN.Libraries.CountDownTimer;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.Libraries.FragmentsFramework;
import com.TELBELIA.NEPTUN.Libraries.JSONData;
import com.TELBELIA.NEPTUN.Libraries.LayoutFragment;
import com.TELBELIA.NEPTUN.Libraries.Regulator.Neptun;
import com.TELBELIA.NEPTUN.Libraries.ViewButtonNotPic;
import com.TELBELIA.NEPTUN.Libraries.ViewSlidingMenu;
import com.TELBELIA.NEPTUN.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;

public class Activity_Fragments extends Activity {
    /**
     * Flags shared across screens. Boolean_Refresh starts true and is set true again by
     * RegulatorError; CreateFragment reads it to decide whether to rebuild the rooms fragment.
     * Boolean_ModeRead gates the WiFi and Internet buttons, Boolean_UpdateYes makes onBackPressed
     * do nothing, and Boolean_Update or Boolean_Internet_Present are set from the asset read in
     * onCreate.
     */
    public static boolean Boolean_About_Local = true, Boolean_Local = true, Boolean_Refresh = true, Boolean_Demo, Boolean_Internet, Boolean_ProgUpd, Boolean_Symbols, Boolean_About, Boolean_Update, Boolean_UpdateYes, Boolean_ModeRead, Boolean_Internet_Present;

    public static int Int_Device, Num_Group;

    /**
     * Stays -1 until one of the four counter buttons in Button stores its index, 0 to 3, just
     * before moving to the counter config panel.
     */
    public static byte Byte_Number_Counter = -1;

    /**
     * String_Version is filled by DoInUI in onCreate with the text between the first string tags
     * of the firmware asset.
     */
    public static String String_URL, String_IP = "255.127.63.31", String_Name, String_RoomName, String_TitleLocal = "", String_Version;

    public static String[] String_Ports = {"5000"};

    public static ArrayList<Neptun> ArrayList_Devices;

    public static Button Button_Local_Refresh, Button_Mode_Settings;

    public static TextView TextView_Local_Title, TextView_Mode_Title;

    /**
     * Each of these timers is cancelled, when it is not null, whenever a fragment is constructed
     * and in onPause.
     */
    public static CountDownTimer CountDownTimer_Rooms, CountDownTimer_, TimerLEDsBlinc;

    public static Context Context_;

    /**
     * References kept so that CreateFragment can skip rebuilding the menu and so that
     * onBackPressed can call Back on the settings fragment.
     */
    private Fragment Fragment_Logo_, Fragment_Menu_, Fragment_Menu_Center_Local_, Fragment_Menu_Center_Local_NotFound_, Fragment_Menu_Center_Local_Rooms_, Fragment_Menu_Center_Local_Search_, Fragment_Menu_Center_About_, Fragment_Menu_Center_Settings_, Fragment_Menu_Center_Room_, Fragment_Menu_Center_WiFi_, Fragment_Menu_Center_Config_Module_, Fragment_Menu_Center_Config_Counter_, Fragment_Menu_Center_Internet_, Fragment_Menu_Center_Mode_, Fragment_Menu_Center_Device_, Fragment_Menu_Center_Mode_Error_;

    public static Activity Activity_;
    /**
     * Kept with its concrete type so onBackPressed can call Back on it without a cast.
     */
    private Fragment_Menu_Center_Mode_Change Fragment_Menu_Center_Mode_Change_;
    private Fragment_Menu_Center_Mode_Change_Counters Fragment_Menu_Center_Mode_Change_Counters_;

    public static FragmentsFramework FragmentsFramework_;

    public static InputMethodManager InputMethodManager_;

    public static JSONArray JSONArray_;

    public static JSONData JSONData_;

    /**
     * Panel views used as identity keys: CreateFragment and onBackPressed compare them by
     * reference or visibility. This class looks up only the logo and menu panels itself, in
     * onCreate.
     */
    public static LayoutFragment

            LayoutFragment_Logo,
            LayoutFragment_Menu,
            LayoutFragment_Menu_Center_Local,
            LayoutFragment_Menu_Center_Local_NotFound,
            LayoutFragment_Menu_Center_Local_Rooms,
            LayoutFragment_Menu_Center_Local_Search,
            LayoutFragment_Menu_Center_About,
            LayoutFragment_Menu_Center_Settings,
            LayoutFragment_Menu_Center_Config_Module,
            LayoutFragment_Menu_Center_Config_Counter,
            LayoutFragment_Menu_Center_Room, LayoutFragment_Menu_Center_WiFi,
            LayoutFragment_Menu_Center_Internet,
            LayoutFragment_Menu_Center_Device,
            LayoutFragment_Menu_Center_Mode,
            LayoutFragment_Menu_Center_Mode_Change,
            LayoutFragment_Menu_Center_Mode_Change_Counters,
            LayoutFragment_Menu_Center_Mode_Error
            ;

    public static AssetManager AssetManager_;

    public static Resources Resources_;

    /**
     * Setting Boolean_Refresh makes the next move to the rooms panel build a new rooms fragment,
     * even when none exists yet.
     */
    public static void RegulatorError(){
        Boolean_Refresh = true;
    }

    /**
     * Fills the ViewButtonNotPic with id Int_Id inside View_ with a name and a value, then
     * attaches a click listener that moves forward, at level 1, to the panel matching that id. Ids
     * not listed in the switch get a listener that does nothing.
     */
    public static void Button(boolean Boolean_Color, final int Int_Id, String String_Name, String String_Value, View View_) {
        final ViewButtonNotPic ViewButton = View_.findViewById(Int_Id);

        ViewButton.SetTextName(String_Name);
        ViewButton.SetTextValue(String_Value);
        // The WiFi and Internet buttons are enabled only while Boolean_ModeRead is true; every
        // other button is left in its existing enabled state.
        if (Int_Id == R.id.ViewButton_Settings_WiFi || Int_Id == R.id.ViewButton_Settings_Internet){
            ViewButton.SetEnabled(Boolean_ModeRead);
        }

        ViewButton.SetButtonListener(new ViewButtonNotPic.ButtonListener() {
            public void Click() {
                switch (Int_Id){
                    case R.id.ViewButton_Settings_WiFi:
                        FragmentsFramework_.Move(false, false, 1, LayoutFragment_Menu_Center_WiFi);
                        break;
                    case R.id.ViewButton_Settings_Internet:
                        FragmentsFramework_.Move(false, false, 1, LayoutFragment_Menu_Center_Internet);
                        break;
                    case R.id.ViewButton_Settings_Device:
                        FragmentsFramework_.Move(false, false, 1, LayoutFragment_Menu_Center_Device);
                        break;
                    case R.id.ViewButton_Settings_Room:
                        FragmentsFramework_.Move(false, false, 1, LayoutFragment_Menu_Center_Room);
                        break;
                    case R.id.ViewButton_Settings_Config_Module:
                        FragmentsFramework_.Move(false, false, 1, LayoutFragment_Menu_Center_Config_Module);
                        break;
                    // The four counter buttons share one panel and differ only in the index stored
                    // first; for example, Counter3 stores 2 before the move.
                    case R.id.ViewButton_Settings_Config_Counter1:
                        Byte_Number_Counter = 0;
                        FragmentsFramework_.Move(false, false, 1, LayoutFragment_Menu_Center_Config_Counter);
                        break;
                    case R.id.ViewButton_Settings_Config_Counter2:
                        Byte_Number_Counter = 1;
                        FragmentsFramework_.Move(false, false, 1, LayoutFragment_Menu_Center_Config_Counter);
                        break;
                    case R.id.ViewButton_Settings_Config_Counter3:
                        Byte_Number_Counter = 2;
                        FragmentsFramework_.Move(false, false, 1, LayoutFragment_Menu_Center_Config_Counter);
                        break;
                    case R.id.ViewButton_Settings_Config_Counter4:
                        Byte_Number_Counter = 3;
                        FragmentsFramework_.Move(false, false, 1, LayoutFragment_Menu_Center_Config_Counter);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public static ViewSlidingMenu ViewSlidingMenu_Menu;

    /**
     * Hides the soft keyboard for the clicked view's window before running the same back logic as
     * the system back key, so the keyboard does not stay over the next panel.
     */
    public void BackClick(View Click) {
        InputMethodManager_.hideSoftInputFromWindow(Click.getWindowToken(), 0);
        onBackPressed();
    }

    public void MenuClick(View Click) {
        ViewSlidingMenu_Menu.OpenLeft();
    }

    /**
     * Acts only while the menu panel is visible and no update has been confirmed. It never calls
     * super, so the system's default back action never runs. An open left or right side menu is
     * closed first. Otherwise the first visible panel in this chain decides the move; the settings
     * and mode-change-counters panels delegate to their own fragment's Back.
     */
    public void onBackPressed() {
        if (LayoutFragment_Menu.getVisibility() == View.VISIBLE) {
            if (!Boolean_UpdateYes) {
                if (ViewSlidingMenu_Menu.GetOpenScreen() == ViewSlidingMenu_Menu.Int_ChildLeft || ViewSlidingMenu_Menu.GetOpenScreen() == ViewSlidingMenu_Menu.Int_ChildRight) {
                    ViewSlidingMenu_Menu.CloseMenu();
                } else {
                    if (LayoutFragment_Menu_Center_Device.getVisibility() == View.VISIBLE) {
                        FragmentsFramework_.Move(true, false, 1, LayoutFragment_Menu_Center_Settings);
                    } else if (LayoutFragment_Menu_Center_Internet.getVisibility() == View.VISIBLE) {
                        FragmentsFramework_.Move(true, false, 1, LayoutFragment_Menu_Center_Settings);
                    } else if (LayoutFragment_Menu_Center_Mode.getVisibility() == View.VISIBLE) {
                        FragmentsFramework_.Move(true, false, 1, LayoutFragment_Menu_Center_Local);
                    } else if (LayoutFragment_Menu_Center_Room.getVisibility() == View.VISIBLE) {
                        FragmentsFramework_.Move(true, false, 1, LayoutFragment_Menu_Center_Settings);
                    } else if (LayoutFragment_Menu_Center_Settings.getVisibility() == View.VISIBLE) {
                        ((Fragment_Menu_Center_Settings) Fragment_Menu_Center_Settings_).Back();
                    } else if (LayoutFragment_Menu_Center_Mode_Change_Counters.getVisibility() == View.VISIBLE) {
                        Fragment_Menu_Center_Mode_Change_Counters_.Back();
                    } else if (LayoutFragment_Menu_Center_WiFi.getVisibility() == View.VISIBLE) {
                        FragmentsFramework_.Move(true, false, 1, LayoutFragment_Menu_Center_Settings);
                    } else if (LayoutFragment_Menu_Center_Config_Module.getVisibility() == View.VISIBLE) {
                        FragmentsFramework_.Move(true, false, 1, LayoutFragment_Menu_Center_Settings);
                    } else if (LayoutFragment_Menu_Center_Config_Counter.getVisibility() == View.VISIBLE) {
                        FragmentsFramework_.Move(true, false, 1, LayoutFragment_Menu_Center_Settings);
                    } else if (LayoutFragment_Menu_Center_Local_Search.getVisibility() == View.GONE) {
                        FragmentsFramework_.Move(true, false, 0, null);
                    }
                }
            }
        }
    }

    /**
     * Static references are set before the FragmentsFramework is built, because it receives
     * Context_. The logo and menu panels are looked up before the first Move, because
     * CreateFragment compares against them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("NEPTUN","CREATE");
        AssetManager_ = getAssets();
        setContentView(R.layout.activity_fragments);
        Activity_ = this;
        Context_ = this;
        Resources_ = getResources();
        InputMethodManager_ = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        FragmentsFramework_ = new FragmentsFramework(4, Context_);
        FragmentsFramework_.SetAnimations(R.anim.close, R.anim.close_back, R.anim.open, R.anim.open_back);
        FragmentsFramework_.SetConstructor(new FragmentsFramework.Constructor() {
            // Cancels the shared timers first, so a timer from the previous screen cannot fire
            // after the switch. It then creates a new fragment only for the branch that matches by
            // reference; a layout with no matching branch gets no new fragment.
            public void CreateFragment(boolean Boolean_Revert, View Layout) {

                Log.d("NEPTUN","CreateFragment");

                if (CountDownTimer_Rooms != null) CountDownTimer_Rooms.cancel();
                if (TimerLEDsBlinc != null) TimerLEDsBlinc.cancel();
                if (CountDownTimer_ != null) CountDownTimer_.cancel();

                if (Layout == LayoutFragment_Logo) {
                    Fragment_Logo_ = new Fragment_Logo();
                } else if (Layout == LayoutFragment_Menu && Fragment_Menu_ == null) {
                    Fragment_Menu_ = new Fragment_Menu();
                } else if (Layout == LayoutFragment_Menu_Center_About) {
                    Fragment_Menu_Center_About_ = new Fragment_Menu_Center_About();
                } else if (Layout == LayoutFragment_Menu_Center_Device) {
                    Fragment_Menu_Center_Device_ = new Fragment_Menu_Center_Device();
                } else if (Layout == LayoutFragment_Menu_Center_Internet) {
                    Fragment_Menu_Center_Internet_ = new Fragment_Menu_Center_Internet();
                } else if (Layout == LayoutFragment_Menu_Center_Local) {
                    Fragment_Menu_Center_Local_ = new Fragment_Menu_Center_Local();
                } else if (Layout == LayoutFragment_Menu_Center_Local_NotFound) {
                    Fragment_Menu_Center_Local_NotFound_ = new Fragment_Menu_Center_Local_NotFound();
                } else if (Layout == LayoutFragment_Menu_Center_Local_Rooms && (Fragment_Menu_Center_Local_Rooms_ != null || Boolean_Refresh)) {
                    Fragment_Menu_Center_Local_Rooms_ = new Fragment_Menu_Center_Local_Rooms();
                } else if (Layout == LayoutFragment_Menu_Center_Local_Search) {
                    Fragment_Menu_Center_Local_Search_ = new Fragment_Menu_Center_Local_Search();
                } else if (Layout == LayoutFragment_Menu_Center_Mode) {
                    Fragment_Menu_Center_Mode_ = new Fragment_Menu_Center_Mode();
                } else if (Layout == LayoutFragment_Menu_Center_Mode_Change) {
                    Fragment_Menu_Center_Mode_Change_ = new Fragment_Menu_Center_Mode_Change();
                } else if (Layout == LayoutFragment_Menu_Center_Mode_Error) {
                    Fragment_Menu_Center_Mode_Error_ = new Fragment_Menu_Center_Mode_Error();
                } else if (Layout == LayoutFragment_Menu_Center_Room) {
                    Fragment_Menu_Center_Room_ = new Fragment_Menu_Center_Room();
                } else if (Layout == LayoutFragment_Menu_Center_Settings && !Boolean_Revert) {
                    Fragment_Menu_Center_Settings_ = new Fragment_Menu_Center_Settings();
                } else if (Layout == LayoutFragment_Menu_Center_WiFi) {
                    Fragment_Menu_Center_WiFi_ = new Fragment_Menu_Center_WiFi();
                } else if (Layout == LayoutFragment_Menu_Center_Config_Module) {
                    Fragment_Menu_Center_Config_Module_ = new Fragment_Menu_Center_Config_Module();
                } else if (Layout == LayoutFragment_Menu_Center_Config_Counter) {
                    Fragment_Menu_Center_Config_Counter_ = new Fragment_Menu_Center_Config_Counter();
                } else if (Layout == LayoutFragment_Menu_Center_Mode_Change_Counters) {
                    Fragment_Menu_Center_Mode_Change_Counters_ = new Fragment_Menu_Center_Mode_Change_Counters();
                }
            }

            // A null layout ends the whole app process rather than just finishing the activity.
            public void Listener(boolean Boolean_Mode, View Layout) {
                if (Layout == null) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });

        // Loads the stored "Data" records into the shared JSONArray_ before any screen is shown.
        JSONData_ = new JSONData(Context_, "Data");
        JSONArray_ = JSONData_.Load();

        Intent Intent_ = new Intent(this, Neptun_Service.class);
        startService(Intent_);

        LayoutFragment_Logo = findViewById(R.id.LayoutFragment_Logo);
        LayoutFragment_Menu = findViewById(R.id.LayoutFragment_Menu);

        // Shows the logo panel at level 0 as a forward move; CreateFragment builds the logo
        // fragment for it.
        FragmentsFramework_.Move(false, false, 0, LayoutFragment_Logo);

        // Reads the bundled firmware asset off the UI thread, then parses it in DoInUI, which runs
        // on the UI thread, because that method writes the shared flags.
        BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_);
        BackgroundComputings_.SetAction(new BackgroundComputings.Action() {

            // Shared between the two phases. It stays empty if the read fails.
            private String String_ = "";

            public void DoInBackground() {

                try {
                    InputStream InputStream_ = AssetManager_.open("firmware_neptun.xml");
                    InputStreamReader InputStreamReader_ = new InputStreamReader(InputStream_);
                    BufferedReader BufferedReader_ = new BufferedReader(InputStreamReader_);

                    String String_File = "";

                    StringBuilder StringBuilder_ = new StringBuilder();

                    // readLine returns null at the end of the file. Lines are appended without
                    // separators, so a tag split across two lines still matches later.
                    while (String_File != null) {
                        String_File = BufferedReader_.readLine();
                        if (String_File != null) StringBuilder_.append(String_File);
                    }

                    String_ = StringBuilder_.toString();

                    BufferedReader_.close();
                    InputStreamReader_.close();
                    InputStream_.close();

                } catch (Exception Error) {
                    // On failure String_ stays empty. DoInUI then computes substring(7, -1), which
                    // throws and is swallowed, so neither flag changes.
                    Log.e("HTTPS Error", Error.getMessage());
                }
            }

            public void DoInUI() {
                try {

                    // For the text "<string>abc</string>", Int_Start is 0 and Int_Stop is 11, so
                    // the substring from 8 to 11 yields "abc".
                    int Int_Start = String_.indexOf("<string>");
                    int Int_Stop = String_.indexOf("</string>");

                    String_Version = String_.substring(Int_Start + 8, Int_Stop);
                    Log.d("polaris","string version " + String_Version);
                    // A non-empty version sets Boolean_Update. Empty text between the tags clears
                    // Boolean_Internet_Present instead.
                    if (String_Version.length() > 0 && !String_Version.equals("")) {
                        Boolean_Update = true;
                    }else{
                        Boolean_Internet_Present = false;
                    }

                } catch (Exception Error) {
                }
            }
        });
        BackgroundComputings_.Start();
    }

    /**
     * Cancels the shared timers and disconnects every known device, unless Neptun.isFirmware is
     * set, in which case connections are left open.
     */
    public void onPause() {
        super.onPause();
        Log.d("NEPTUN","PAUSE");
        if (Activity_Fragments.CountDownTimer_Rooms != null) Activity_Fragments.CountDownTimer_Rooms.cancel();
        if (Activity_Fragments.TimerLEDsBlinc != null) Activity_Fragments.TimerLEDsBlinc.cancel();
        if (Activity_Fragments.CountDownTimer_ != null) Activity_Fragments.CountDownTimer_.cancel();
        if (Activity_Fragments.ArrayList_Devices != null && !Neptun.isFirmware){
            for (int i = 0; i < ArrayList_Devices.size(); i++){
                ArrayList_Devices.get(i).Disconnect();
            }
        }
    }

    /**
     * If the rooms panel or the mode-change panel is visible on return, the app moves forward to
     * the local panel. The two checks are independent, so each one that matches triggers its own
     * move.
     */
    public void onResume() {
        super.onResume();
        Log.d("NEPTUN","RESUME");
        if (Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms != null && Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms.getVisibility() == View.VISIBLE) {
            Activity_Fragments.FragmentsFramework_.Move(false, false, 1, Activity_Fragments.LayoutFragment_Menu_Center_Local);
        }
        if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change != null && Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.getVisibility() == View.VISIBLE) Activity_Fragments.FragmentsFramework_.Move(false, false, 1, Activity_Fragments.LayoutFragment_Menu_Center_Local);

    }
}
