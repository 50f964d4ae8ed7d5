/*
 * Sends Wi-Fi credentials to the selected device. The Select button fills a dialog with network
 * names, taken from the phone's last scan results or, when there are none, from its saved
 * networks. Tapping a name puts it into the name field. The Connect button hides the keyboard and,
 * for a non-empty name, reconnects to the device in the background and calls SetWiFi with the name
 * and password, then disconnects. The UI step then either reports an error through RegulatorError
 * or moves to the local layout and sets Boolean_Refresh. SSID_List and SSID_Number are rebuilt on
 * each Select click and read right after by the dialog-filling loop.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.BackgroundComputings;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.Libraries.Utilities;
import com.TELBELIA.NEPTUN.Libraries.ViewButtonNotPic;
import com.TELBELIA.NEPTUN.R;

import java.util.List;

public class Fragment_Menu_Center_WiFi extends Fragment {

    /**
     * Counts the filled entries at the front of SSID_List. The array is sized to the whole source
     * list, so any slots past this count stay null and are never read.
     */
    int SSID_Number;

    /**
     * Holds the name picked last in the dialog.
     */
    String SSID;

    String[] SSID_List;

    @Override
    public void Fragment() {

        CreateFragment(R.layout.fragment_menu_center_wifi,
                Activity_Fragments.Activity_,
                Activity_Fragments.LayoutFragment_Menu_Center_WiFi);

        final EditText EditText_WiFi_Name = (EditText) Activity_Fragments.LayoutFragment_Menu_Center_WiFi.findViewById(R.id.EditText_WiFi_Name);

        final EditText EditText_WiFi_Password = (EditText) Activity_Fragments.LayoutFragment_Menu_Center_WiFi.findViewById(R.id.EditText_WiFi_Password);

        final Button Button_WiFi_Connect = (Button) Activity_Fragments.LayoutFragment_Menu_Center_WiFi.findViewById(R.id.ButtonSave);

        final Button Button_Select = (Button) Activity_Fragments.LayoutFragment_Menu_Center_WiFi.findViewById(R.id.Button_Select);

        final WifiManager mainWifiObj = (WifiManager) Activity_Fragments.Context_.getSystemService(Context.WIFI_SERVICE);

        Button_Select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When phone Wi-Fi is off, the click does nothing: no dialog and no message.
                if (mainWifiObj.isWifiEnabled()) {

                    final Dialog Dialog_ = new Dialog(Activity_Fragments.Context_, R.style.Dialog);

                    Dialog_.setContentView(R.layout.interface_dialog_select_ssid);

                    Dialog_.setCanceledOnTouchOutside(false);

                    // Only the latest stored results are read; this code never starts a scan.
                    List<ScanResult> scanResults = mainWifiObj.getScanResults();

                    Log.d("WiFi List", " " + scanResults.size());

                    if (scanResults.size() == 0) {

                        // Нет результатов сканирования - берём сохранённые сети
                        List<WifiConfiguration> configuredNetworks = mainWifiObj.getConfiguredNetworks();

                        SSID_List = new String[configuredNetworks.size()];

                        SSID_Number = 0;

                        for (int i = 0; i < configuredNetworks.size(); i++) {

                            // Names that are empty are skipped, so the list stays packed. A saved
                            // name such as "Home" with its quotes (length 6) becomes substring(1,
                            // 5), which is Home.
                            if (!"".equals(configuredNetworks.get(i).SSID)) {
                                SSID_List[SSID_Number] = configuredNetworks.get(i).SSID;
                                // SSID сохранённой сети хранится в кавычках
                                SSID_List[SSID_Number] = SSID_List[SSID_Number].substring(1, SSID_List[SSID_Number].length() - 1);
                                SSID_Number += 1;
                            }

                        }

                    } else {

                        SSID_List = new String[scanResults.size()];

                        SSID_Number = 0;

                        for (int i = 0; i < scanResults.size(); i++) {

                            // Только сети 2.4 ГГц
                            if ((!"".equals(scanResults.get(i).SSID)) && (scanResults.get(i).frequency < 3000)) {
                                SSID_List[SSID_Number] = scanResults.get(i).SSID;
                                SSID_Number += 1;
                            }
                        }

                    }

                    LinearLayout LinearLayout_SSID = (LinearLayout) Dialog_.findViewById(R.id.LinearLayout_SSID);

                    // Each name gets a 60 dp button followed by a 2 dp black divider. String_Name
                    // is a fresh final per iteration, so each button's click fills in its own
                    // name.
                    for (int i = 0; i < SSID_Number; i++) {

                        final String String_Name = SSID_List[i];

                        ViewButtonNotPic ViewButton_WiFi = new ViewButtonNotPic(Activity_Fragments.Context_, null);

                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Utilities.DpToPx(60, Activity_Fragments.Context_));

                        ViewButton_WiFi.setLayoutParams(layoutParams);

                        ViewButton_WiFi.SetTextName(String_Name);

                        ViewButton_WiFi.SetButtonListener(new ViewButtonNotPic.ButtonListener() {

                            // Picking a name stores it in SSID, writes it to the name field and
                            // closes the dialog.
                            public void Click() {

                                Log.d("Neptun", "itemClick: position = " + String_Name);

                                SSID = String_Name;

                                EditText_WiFi_Name.setText(SSID);

                                Dialog_.dismiss();

                            }

                        });

                        LinearLayout_SSID.addView(ViewButton_WiFi);

                        LinearLayout Line = new LinearLayout(Activity_Fragments.Context_);

                        LinearLayout.LayoutParams layoutParams_ = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                Utilities.DpToPx(2, Activity_Fragments.Context_));

                        Line.setLayoutParams(layoutParams_);

                        Line.setBackgroundColor(Activity_Fragments.Resources_.getColor(R.color.Black));

                        LinearLayout_SSID.addView(Line);

                    }

                    // The dialog is shown even with zero names. It cannot be closed by touching
                    // outside it, only by a pick or by the default back-key cancel.
                    Dialog_.show();
                }

            }

        });

        Button_WiFi_Connect.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // The keyboard is hidden on every click, before the empty-name check.
                Activity_Fragments.InputMethodManager_.hideSoftInputFromWindow(Button_WiFi_Connect.getWindowToken(), 0);

                Editable Editable_Name = EditText_WiFi_Name.getText();

                Editable Editable_Password = EditText_WiFi_Password.getText();

                final String String_Name = Editable_Name.toString();

                final String String_Password = Editable_Password.toString();

                // Nothing is sent for an empty name; the password is sent as typed, even when
                // empty.
                if (!String_Name.equals("")) {

                    BackgroundComputings Computings = new BackgroundComputings(Activity_Fragments.Activity_);

                    Computings.SetAction(new BackgroundComputings.Action() {

                        // The value stays -1 when Int_Device is out of range, which leads to the
                        // failure branch.
                        private int Int_SetWiFi = -1;

                        public void DoInBackground() {

                            if (Activity_Fragments.ArrayList_Devices.size() > Activity_Fragments.Int_Device) {

                                // The device is disconnected and reconnected before SetWiFi, and
                                // disconnected again afterwards whatever SetWiFi returned.
                                Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).Disconnect();

                                Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).Connect();

                                Int_SetWiFi = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SetWiFi(String_Name, String_Password);

                                Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).Disconnect();

                            }

                        }

                        public void DoInUI() {

                            // Only exactly -1 counts as failure; any other value, including other
                            // negatives such as -2, takes the saved path.
                            if (Int_SetWiFi == -1) {

                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();

                                Activity_Fragments.RegulatorError();

                            } else {

                                // On success the screen moves to the local layout, the shared
                                // Boolean_Refresh flag is raised, and only then is the "saved"
                                // toast shown.
                                Activity_Fragments.FragmentsFramework_.Move(true,
                                        false,
                                        1,
                                        Activity_Fragments.LayoutFragment_Menu_Center_Local);

                                Activity_Fragments.Boolean_Refresh = true;

                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();

                            }

                        }

                    });

                    Computings.Start();

                }

            }

        });

    }

}
