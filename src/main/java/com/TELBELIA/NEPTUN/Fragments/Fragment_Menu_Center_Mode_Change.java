/*
 * Shows and controls one device, the entry of Activity_Fragments.ArrayList_Devices at index
 * Int_Device. The screen has a status line, open and close valve toggles, a dry toggle, a counters
 * button, one button per wire input whose GetTypeIn is false, and one button per RF sensor.
 * Fragment() looks up the views, runs UpdateUI, builds the sensor buttons with rename dialogs,
 * attaches the handlers and starts a 10-second timer stored in Activity_Fragments.CountDownTimer_.
 * Every device call that saves a setting, loads counters or polls runs in a BackgroundComputings
 * action, and its DoInUI reports the result and re-reads the device through UpdateUI and the two
 * button-update methods. UpdateUI must run before those methods because it sets Byte_Status and
 * Activity_Fragments.Boolean_ModeRead, which decide clickability.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.BackgroundComputings;
import com.TELBELIA.NEPTUN.Libraries.CountDownTimer;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.Libraries.Utilities;
import com.TELBELIA.NEPTUN.Libraries.ViewButtonSensor;
import com.TELBELIA.NEPTUN.Libraries.ViewButtonSensorWire;
import com.TELBELIA.NEPTUN.R;

/**
 * Fragment() builds the screen once. After that, only the polling timer and the DoInUI callbacks
 * of background actions keep it current, and they all go back through UpdateUI and the two
 * button-update methods.
 */
public class Fragment_Menu_Center_Mode_Change extends Fragment
{
    /**
     * The view references are static, so every instance of this class shares them. Each call to
     * Fragment() overwrites them with views from the current layout.
     */
    private static ToggleButton ToggleButton_Close;
    private static ToggleButton ToggleButton_Open;

    private static TextView Module_Status;
    private static TextView Mode_Read;

    private static Button ButtonConfig;
    private static Button Button_Counter;

    private static TextView Wire_Sensor;
    private static TextView RF_Sensor;

    private static ToggleButton ToggleButton_Dry;

    /**
     * Holds the last status byte read in UpdateUI. The click handlers and both button-update
     * methods test its 0x01 bit between refreshes.
     */
    private byte Byte_Status;

    /**
     * These hold the types of inputs 1 to 4 from the last UpdateUI call. They are used only to
     * decide whether Button_Counter is visible.
     */
    private boolean In1Conf_;
    private boolean In2Conf_;
    private boolean In3Conf_;
    private boolean In4Conf_;

    /**
     * Holds 0 or 1 and chooses which poll the next timer finish runs. The background work flips it
     * itself.
     */
    private int CounterForRM;

    /**
     * Re-reads the selected device into the fixed views. It first restores this layout if the
     * error layout is showing, then sets the counter button visibility, status text, valve and dry
     * toggles, read mode and the clickable lock. Call it before UpdateButtonWireSensor or
     * UpdateButtonRFSensor, since both depend on Byte_Status and Boolean_ModeRead set here.
     */
    private void UpdateUI()
    {
        //Проверка ошибки передачи данных
        if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.getVisibility() == View.VISIBLE)
        {
            // Move is asked to bring this layout back from the error state. If this layout is
            // still INVISIBLE afterwards, the visibility of the two layouts is swapped directly.
            Activity_Fragments.FragmentsFramework_.Move(false,false,3, Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change);
            if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.getVisibility() == View.INVISIBLE)
            {
                Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.setVisibility(View.INVISIBLE);
                Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.setVisibility(View.VISIBLE);
            }
        }

        // The four input types are read with 1-based input numbers. The wire loop in Fragment()
        // reads the name and line status of the same input with a 0-based index.
        In1Conf_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(1);
        In2Conf_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(2);
        In3Conf_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(3);
        In4Conf_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(4);

        // The counter button is hidden only when all four inputs report GetTypeIn false; any input
        // reporting true shows it.
        if (!In1Conf_&&!In2Conf_&&!In3Conf_&&!In4Conf_)
            Button_Counter.setVisibility(View.INVISIBLE);
        else
            Button_Counter.setVisibility(View.VISIBLE);

        // The value is kept in a field because code outside this method reads it until the next
        // refresh.
        Byte_Status = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetStatus();

        // Bits are tested in a fixed order and the first match wins, so 0x10 outranks the alarm
        // bit. For example, status 0x11 shows StatusModeDry, and 0x06 shows StatusBattery because
        // 0x02 is tested before 0x04. A nonzero status with none of the bits 0x01 to 0x10 set,
        // such as 0x20, matches no branch and leaves the previous text.
        if ((Byte_Status&0x10)>0)Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusModeDry));
        else if(Byte_Status==0)Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusNormal));
        else if ((Byte_Status&0x01)>0)Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusAlarm));
        else if ((Byte_Status&0x02)>0)Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusBattery));
        else if ((Byte_Status&0x04)>0)Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusBatterySensor));
        else if ((Byte_Status&0x08)>0)Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusSensor));


        // GetValveStatus false means closed, so Close is checked and Open unchecked; true gives
        // the reverse. Exactly one valve toggle is checked after each refresh.
        if(!Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetValveStatus())
        {
            ToggleButton_Open.setChecked(false);
            ToggleButton_Close.setChecked(true);
        }
        else
        {
            ToggleButton_Open.setChecked(true);
            ToggleButton_Close.setChecked(false);
        }

        if (Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetFlagDry())
            ToggleButton_Dry.setChecked(true);
        else
            ToggleButton_Dry.setChecked(false);

        // Boolean_ModeRead is a shared static in Activity_Fragments. It is refreshed here from
        // IsReadMode and read by the toggle handlers and both button-update methods.
        Activity_Fragments.Boolean_ModeRead = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).IsReadMode();

        //Если модуль обнаружил тревогу то кнопки все выключаются
        if (((Byte_Status&0x01)>0)||Activity_Fragments.Boolean_ModeRead)
        {
            // The alarm bit (0x01) or read mode locks the three toggles and hides the settings
            // button, which belongs to the mode screen.
            ToggleButton_Open.setClickable(false);
            ToggleButton_Close.setClickable(false);
            ToggleButton_Dry.setClickable(false);
            ButtonConfig.setVisibility(View.GONE);
        }
        else
        {
            // Button_Counter is made clickable only in this branch. The locked branch leaves its
            // clickability as it was, and its visibility is decided earlier from the input types.
            Button_Counter.setClickable(true);
            ToggleButton_Open.setClickable(true);
            ToggleButton_Close.setClickable(true);
            ToggleButton_Dry.setClickable(true);
            ButtonConfig.setVisibility(View.VISIBLE);
        }

        if (Activity_Fragments.Boolean_ModeRead)Mode_Read.setVisibility(View.VISIBLE);
        else Mode_Read.setVisibility(View.GONE);
    }

    /**
     * Refreshes one wire button for the 0-based input Int: its name, attention flag and
     * clickability. Each step has its own try, and later steps still run after a caught exception.
     * Any exception goes to UpdateList, for example when a null button is passed because a child
     * index found no view.
     */
    private void UpdateButtonWireSensor(int Int, ViewButtonSensorWire ViewButtonWire_)
    {
        //Имя счетчика
        String CounterName =Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterName(Int);
        // An empty counter name falls back to the LineName string plus the 1-based line number, so
        // input 0 shows LineName followed by 1 and input 3 shows it followed by 4.
        if (!"".equals(CounterName))
        {
            try
            {
                ViewButtonWire_.SetTextName(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterName(Int));
            } catch (Exception ex)
            {
                UpdateList();
            }
        }
        else
        {
            try
            {
                ViewButtonWire_.SetTextName(Activity_Fragments.Resources_.getString(R.string.LineName)+ (Int+1));
            }
            catch (Exception ex)
            {
                UpdateList();
            }
        }

        //Статус счетчика
        try
        {
            // Attention is shown only when GetLineStatus returns exactly 1; any other value clears
            // it.
            ViewButtonWire_.SetAttention(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetLineStatus(Int) == 1);
        }
        catch (Exception ex)
        {
            UpdateList();
        }

        try
        {
            // Clickability follows Byte_Status and Boolean_ModeRead from the last UpdateUI call,
            // not a fresh device read.
            if (((Byte_Status&0x01)>0)||Activity_Fragments.Boolean_ModeRead)
            {
                ViewButtonWire_.setClickable(false);
            }
            else
            {
                ViewButtonWire_.setClickable(true);
            }
        }
        catch (Exception ex)
        {
            UpdateList();
        }
    }

    /**
     * Shared recovery path for both button-update methods. It cancels the rooms timer before
     * asking FragmentsFramework_ for the mode layout.
     */
    private void UpdateList()
    {
        Activity_Fragments.CountDownTimer_Rooms.cancel();
        Activity_Fragments.FragmentsFramework_.Move(false,false,1,Activity_Fragments.LayoutFragment_Menu_Center_Mode);
    }
    /**
     * Follows the same pattern as UpdateButtonWireSensor for RF sensor Int: name, battery and
     * signal levels, attention flag and clickability, with each exception leading to UpdateList.
     */
    private void UpdateButtonRFSensor(int Int, ViewButtonSensor SensorButton)
    {
        //Имя датчика
        if (!"".equals(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorName(Int)))
        {
            // An empty sensor name leaves the button's current text. Unlike the wire lines, there
            // is no fallback label.
            try  { SensorButton.SetTextName(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorName(Int));}
            catch (Exception ex) {UpdateList();}
        }

        //Уровень батареи и сигнала
        try
        {
            // The three level calls share one try, so an exception in the battery call skips
            // signal and attention for this refresh.
            SensorButton.SetBatterylLevel(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorBattery(Int));
            SensorButton.SetSignalLevel(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorSignal(Int));
            SensorButton.SetAttention(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorAttention(Int));
        }
        catch (Exception ex)
        {
            UpdateList();
        }
        //Доступность
        try
        {
            if (((Byte_Status&0x01)>0)||Activity_Fragments.Boolean_ModeRead)
            {
                SensorButton.setClickable(false);
            }
            else
            {
                SensorButton.setClickable(true);
            }
        }
        catch (Exception ex)
        {
            UpdateList();
        }
    }

    /**
     * Builds the screen in this order: view lookups, an initial UpdateUI, the wire and RF buttons
     * with their rename dialogs, the toggle and counter handlers, and finally the polling timer.
     * The order matters because the first button refreshes read the state UpdateUI has just set.
     */
    @Override
    public void Fragment()
    {
        CreateFragment(R.layout.fragment_menu_center_mode_change, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change);

        // These lookups search LayoutFragment_Menu_Center_Mode_Change, the container passed to
        // CreateFragment, with one exception: ButtonConfig.
        Module_Status = (TextView)Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.Status_Module);
        Mode_Read = (TextView)Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.ModeRead);

        Wire_Sensor = (TextView)Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.Wire_Text);
        RF_Sensor = (TextView)Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.RF_Text);

        ToggleButton_Close = (ToggleButton)Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.ToggleButton_Close);
        ToggleButton_Open = (ToggleButton)Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.ToggleButton_Open);
        ToggleButton_Dry = (ToggleButton)Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.ToggleButton_Dry);

        Button_Counter = (Button)Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.Button_Counters);
        // ButtonConfig comes from the mode layout, not this one. UpdateUI therefore hides or shows
        // the settings button of the parent mode screen.
        ButtonConfig = (Button)Activity_Fragments.LayoutFragment_Menu_Center_Mode.findViewById(R.id.Button_Mode_Settings);

        UpdateUI();

        //Кнопки неактивны при первом запуске
        ToggleButton_Open.setClickable(false);
        ToggleButton_Close.setClickable(false);
        ToggleButton_Dry.setClickable(false);

        //Чередование опросов таймера: 0 - статус модуля и датчиков, 1 - списки датчиков и линий
        CounterForRM = 0;

        // Declared final so the timer callbacks below can reach the same container when they
        // refresh the wire buttons.
        final LinearLayout LinearLayout_SensorsWire = (LinearLayout)Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.SensorWire);
        int WireCount = 0;
        for (int i = 0;i<4;i++)//Создание и заполнение кнопок проводных датчиков
        {
            // Only inputs whose GetTypeIn is false get a wire button. The others are the inputs
            // that make Button_Counter visible in UpdateUI.
            if (!Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(i+1))
            {
                WireCount++;
                final ViewButtonSensorWire ViewButtonWire_ = new ViewButtonSensorWire(Activity_Fragments.Context_,null);
                // Each button is 60 dp high and each divider 2 dp, converted to pixels for the
                // current display by Utilities.DpToPx.
                ViewButtonWire_.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.DpToPx(60, Activity_Fragments.Context_)));
                ViewButtonWire_.SetTextName(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterName(i));
                ViewButtonWire_.SetAttention(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetLineStatus(i) == 1);
                // The button is created non-clickable. The update loop below enables it unless the
                // alarm bit or read mode is set.
                ViewButtonWire_.setClickable(false);
                final int Int_A = i;
                ViewButtonWire_.SetButtonListener(new ViewButtonSensorWire.ButtonListener()
                {
                    // Int_B copies the loop index captured through Int_A, so each listener renames
                    // the input it was built for. The same 0-based value goes to GetCounterName,
                    // SetNameCounter and UpdateButtonWireSensor.
                    private int Int_B = Int_A;
                    @Override
                    public void Click()
                    {
                        Log.d("Sensor", "Sensor " + Int_B + " Pressed");

                        // Opens a rename dialog for this input, prefilled with the current counter
                        // name.
                        final Dialog Dialog_ = new Dialog(Activity_Fragments.Context_, R.style.Dialog);

                        Dialog_.setContentView(R.layout.interface_dialog_rename_sensor);

                        final EditText EditText_Dialog_Rename = (EditText) Dialog_.findViewById(R.id.CounterName1);
                        EditText_Dialog_Rename.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterName(Int_B));

                        Button Button_Dialog_Rename = (Button) Dialog_.findViewById(R.id.Button_Dialog_Rename);
                        Button_Dialog_Rename.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                final String String_Name = EditText_Dialog_Rename.getText().toString();

                                // An empty name is ignored: the dialog stays open and no toast is
                                // shown.
                                if (!String_Name.equals(""))
                                {
                                    // A name equal to the current one closes the dialog without
                                    // contacting the device.
                                    if (!String_Name.equals(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterName(Int_B)))
                                    {
                                        // The user cannot dismiss the progress dialog, so it
                                        // blocks the screen until DoInUI dismisses it on either
                                        // outcome.
                                        final Dialog DialogProgres = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                                        DialogProgres.setContentView(R.layout.interface_dialog_progress);
                                        DialogProgres.setCanceledOnTouchOutside(false);
                                        DialogProgres.setCancelable(false);
                                        DialogProgres.show();

                                        BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                                        BackgroundComputings_.SetAction(new BackgroundComputings.Action()
                                        {
                                            // Starts at -1, so DoInUI reports failure unless
                                            // DoInBackground stored a non-negative result.
                                            private int Int_ = -1;

                                            @Override
                                            public void DoInBackground()
                                            {
                                                // The input index is narrowed to byte for the device
                                                // call; the values 0 to 3 fit unchanged.
                                                Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SetNameCounter((byte) Int_B, String_Name);
                                            }

                                            @Override
                                            public void DoInUI()
                                            {
                                                // On failure the rename dialog stays open with the
                                                // typed name so it can be submitted again. On
                                                // success it closes and the button shows the new
                                                // name at once.
                                                if (Int_ < 0)
                                                {
                                                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                                                }
                                                else
                                                {
                                                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();
                                                    Dialog_.dismiss();
                                                    ViewButtonWire_.SetTextName(String_Name);
                                                }

                                                DialogProgres.dismiss();

                                                // Re-reads the name, attention flag and clickability
                                                // for this button after either outcome. This can
                                                // replace the text just set with whatever
                                                // GetCounterName now returns.
                                                UpdateButtonWireSensor(Int_B, ViewButtonWire_);
                                            }
                                        });
                                        BackgroundComputings_.Start();
                                    }
                                    else
                                    {
                                        Dialog_.dismiss();
                                    }
                                }
                            }
                        });
                        Dialog_.show();
                    }
                });
                // The children of LinearLayout_SensorsWire alternate button, divider, button,
                // divider, so the k-th wire button sits at child k*2. The update loops rely on
                // this layout.
                LinearLayout_SensorsWire.addView(ViewButtonWire_);

                final LinearLayout LinearLayout_ = new LinearLayout(Activity_Fragments.Context_);
                LinearLayout_.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.DpToPx(2, Activity_Fragments.Context_)));
                LinearLayout_.setBackgroundColor(Activity_Fragments.Resources_.getColor(R.color.Black));
                LinearLayout_SensorsWire.addView(LinearLayout_);
            }
        }
        // When all four inputs report GetTypeIn true, no wire buttons exist and the wire header is
        // hidden; nothing here shows it again.
        if (WireCount==0)//Если проводных датчиков нет,то  скрыть
        {
            Wire_Sensor.setVisibility(View.GONE);
        }

        // Count maps input numbers to button positions. Example: if GetTypeIn is true for inputs 1
        // and 3 and false for 2 and 4, buttons exist for i = 1 and i = 3. They sit at children 0
        // and 2, and the dividers at 1 and 3 are skipped.
        int Count = 0;
        for (int i = 0;i<4;i++)//Обновление состояния кнопок
        {
            if(!Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(i+1))
            {
                UpdateButtonWireSensor(i,(ViewButtonSensorWire) LinearLayout_SensorsWire.getChildAt(Count*2));
                Count++;
            }
        }


        // Declared final for the same reason as the wire container: the rename callbacks and the
        // timer read it later.
        final LinearLayout LinearLayout_Sensors = (LinearLayout)Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.Sensors);
        // RF buttons are built only for a positive sensor count. Each sensor i gets a button at
        // child i*2 followed by a divider, with no gaps, unlike the wire list.
        if(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity()>0) //Сделать если кол-во датчиков больше 0
        {
            for (int i = 0;i<Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity();i++) //Конкретная единица
            {
                final ViewButtonSensor ViewButton_ = new ViewButtonSensor(Activity_Fragments.Context_,null);
                ViewButton_.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.DpToPx(60, Activity_Fragments.Context_)));
                ViewButton_.SetTextName(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorName(i));
                ViewButton_.SetBatterylLevel(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorBattery(i));
                ViewButton_.SetSignalLevel(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorSignal(i));
                ViewButton_.SetAttention(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorAttention(i));
                ViewButton_.setClickable(false);

                final int Int_A = i;
                ViewButton_.SetButtonListener(new ViewButtonSensor.ButtonListener()
                {
                    // Same capture as the wire listener; Int_B is the 0-based sensor index.
                    private int Int_B = Int_A;
                    @Override
                    public void Click()
                    {
                        Log.d("Sensor", "Sensor " + Int_B + " Pressed");

                        final Dialog Dialog_ = new Dialog(Activity_Fragments.Context_, R.style.Dialog);

                        Dialog_.setContentView(R.layout.interface_dialog_rename_sensor);

                        final EditText EditText_Dialog_Rename = (EditText) Dialog_.findViewById(R.id.CounterName1);
                        EditText_Dialog_Rename.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorName(Int_B));

                        Button Button_Dialog_Rename = (Button) Dialog_.findViewById(R.id.Button_Dialog_Rename);
                        Button_Dialog_Rename.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                final String String_Name = EditText_Dialog_Rename.getText().toString();

                                if (!String_Name.equals(""))
                                {
                                    // Same rules as the wire rename: empty input is ignored, and
                                    // an unchanged name just closes the dialog.
                                    if (!String_Name.equals(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorName(Int_B)))
                                    {
                                        final Dialog DialogProgres = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                                        DialogProgres.setContentView(R.layout.interface_dialog_progress);
                                        DialogProgres.setCanceledOnTouchOutside(false);
                                        DialogProgres.setCancelable(false);
                                        DialogProgres.show();

                                        BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                                        BackgroundComputings_.SetAction(new BackgroundComputings.Action()
                                        {
                                            private int Int_ = -1;

                                            @Override
                                            public void DoInBackground()
                                            {
                                                // SetNameSensor uses the same convention: DoInUI
                                                // treats a negative result as not saved.
                                                Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SetNameSensor((byte) Int_B, String_Name);
                                            }

                                            @Override
                                            public void DoInUI()
                                            {
                                                if (Int_ < 0)
                                                {
                                                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                                                }
                                                else
                                                {
                                                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();
                                                    Dialog_.dismiss();
                                                    ViewButton_.SetTextName(String_Name);
                                                }

                                                DialogProgres.dismiss();

                                                // Every sensor index has a button, so child Int_B*2
                                                // is this sensor's own button.
                                                UpdateButtonRFSensor(Int_B,(ViewButtonSensor) LinearLayout_Sensors.getChildAt(Int_B*2));
                                            }
                                        });
                                        BackgroundComputings_.Start();
                                    }
                                    else
                                    {
                                        Dialog_.dismiss();
                                    }
                                }
                            }
                        });
                        Dialog_.show();
                    }
                });
                LinearLayout_Sensors.addView(ViewButton_);

                final LinearLayout LinearLayout_ = new LinearLayout(Activity_Fragments.Context_);
                LinearLayout_.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.DpToPx(2, Activity_Fragments.Context_)));
                LinearLayout_.setBackgroundColor(Activity_Fragments.Resources_.getColor(R.color.Black));
                LinearLayout_Sensors.addView(LinearLayout_);
            }
        }

        // Sets the clickability of each new RF button from the state UpdateUI computed. With no
        // sensors the loop does nothing.
        for (int i = 0;i<Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity();i++) //Конкретная единица
        {
            UpdateButtonRFSensor(i,(ViewButtonSensor) LinearLayout_Sensors.getChildAt(i*2));
        }
        // All three toggle handlers check the alarm bit and read mode again before sending
        // anything, using the values last set by UpdateUI.
        ToggleButton_Open.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Ели нет тревоги и не мод чел
                if (((Byte_Status&0x01)==0)&&(!Activity_Fragments.Boolean_ModeRead))
                {
                    //Ели реле не включено
                    if(!Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetValveStatus())
                    {
                        // The toggles show the requested state before the device answers. UpdateUI
                        // in DoInUI then resets both from GetValveStatus, so the screen follows
                        // what the device object reports after the save.
                        ToggleButton_Open.setChecked(true);
                        ToggleButton_Close.setChecked(false);

                        final Dialog Dialog_ = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                        Dialog_.setContentView(R.layout.interface_dialog_progress);
                        Dialog_.setCanceledOnTouchOutside(false);
                        Dialog_.setCancelable(false);
                        Dialog_.show();

                        BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                        BackgroundComputings_.SetAction(new BackgroundComputings.Action()
                        {
                            private int Int_ = -1;

                            @Override
                            public void DoInBackground()
                            {
                                Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SaveValveState(true);
                            }

                            @Override
                            public void DoInUI()
                            {
                                if (Int_ < 0)
                                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();

                                Dialog_.dismiss();
                                // Unlike the rename dialogs there is no retry path: the progress
                                // dialog closes and the screen is redrawn on both outcomes.
                                UpdateUI();
                            }
                        });
                        BackgroundComputings_.Start();
                    }
                    else
                    {
                        // The valve already reports open, so the click only toggled this button
                        // off. Re-checking it keeps Open selected without contacting the device.
                        ToggleButton_Open.setChecked(true);
                    }
                }
            }
        });
        // Mirrors the Open handler: it acts only when the valve reports open, and it sends
        // SaveValveState(false).
        ToggleButton_Close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Ели нет тревоги и не мод чел
                if (((Byte_Status&0x01)==0)&&(!Activity_Fragments.Boolean_ModeRead))
                {
                    //Ели реле включено
                    if(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetValveStatus())
                    {
                        ToggleButton_Open.setChecked(false);
                        ToggleButton_Close.setChecked(true);

                        final Dialog Dialog_ = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                        Dialog_.setContentView(R.layout.interface_dialog_progress);
                        Dialog_.setCanceledOnTouchOutside(false);
                        Dialog_.setCancelable(false);
                        Dialog_.show();

                        BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                        BackgroundComputings_.SetAction(new BackgroundComputings.Action()
                        {
                            private int Int_ = -1;

                            @Override
                            public void DoInBackground()
                            {
                                Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SaveValveState(false);
                            }

                            @Override
                            public void DoInUI()
                            {
                                if (Int_ < 0)
                                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();

                                Dialog_.dismiss();
                                UpdateUI();
                            }
                        });
                        BackgroundComputings_.Start();
                    }
                    else
                    {
                        // The valve already reports closed and the click unchecked Close, so Close
                        // is re-checked without contacting the device.
                        ToggleButton_Close.setChecked(true);
                    }
                }
            }
        });
        // Unlike the valve toggles, the dry toggle sends its state on every allowed click, without
        // comparing against GetFlagDry first.
        ToggleButton_Dry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //Ели нет тревоги и не мод чел
                if (((Byte_Status&0x01)==0)&&(!Activity_Fragments.Boolean_ModeRead))
                {
                    final Dialog Dialog_ = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                    Dialog_.setContentView(R.layout.interface_dialog_progress);
                    Dialog_.setCanceledOnTouchOutside(false);
                    Dialog_.setCancelable(false);
                    Dialog_.show();

                    BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                    BackgroundComputings_.SetAction(new BackgroundComputings.Action()
                    {
                        private int Int_ = -1;

                        @Override
                        public void DoInBackground()
                        {
                            // isChecked already holds the state the click toggled to, so this
                            // requests the new dry setting. UpdateUI afterwards redraws the toggle
                            // from GetFlagDry, not from the click.
                            Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SaveDry(ToggleButton_Dry.isChecked());
                        }

                        @Override
                        public void DoInUI()
                        {
                            if (Int_ < 0)
                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();

                            Dialog_.dismiss();
                            UpdateUI();
                        }
                    });
                    BackgroundComputings_.Start();
                }
            }
        });
        // Loads counter values from the device before opening the counters layout.
        Button_Counter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stops the polling timer so no status or list poll runs alongside the counter
                // load. This handler does not start it again.
                if (Activity_Fragments.CountDownTimer_ !=null)
                {
                    Activity_Fragments.CountDownTimer_.cancel();
                }

                final Dialog Dialog_ = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                Dialog_.setContentView(R.layout.interface_dialog_progress);
                Dialog_.setCanceledOnTouchOutside(false);
                Dialog_.setCancelable(false);
                Dialog_.show();

                BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                BackgroundComputings_.SetAction(new BackgroundComputings.Action()
                {
                    private int Int_ = -1;
                    @Override
                    public void DoInBackground()
                    {
                        // Guards the device index. If the index is out of range, Int_ stays -1 and
                        // DoInUI shows the no-answer toast.
                        if (Activity_Fragments.ArrayList_Devices.size()>Activity_Fragments.Int_Device)
                        {
                            Log.d("Counters", "Load value");
                            Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateCounterValue();
                        }
                    }
                    @Override
                    public void DoInUI()
                    {
                        if (Int_ < 0)
                        {
                            Toast.makeText(Activity_Fragments.Activity_, R.string.ToastNoAnswer, Toast.LENGTH_SHORT).show();
                            Dialog_.dismiss();
                            Log.d("Counters", "Not load");
                        }
                        else
                        {
                            Dialog_.dismiss();
                            Log.d("Counters","All load");

                            // Only a successful load moves to the counters layout. After a failure
                            // the screen stays as it is, apart from the toast.
                            Activity_Fragments.FragmentsFramework_.Move(true,false,1,Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters);
                        }
                    }
                });
                BackgroundComputings_.Start();
            }
        });

        // Uses the project's CountDownTimer with a 10-second duration and a 1-second tick; only
        // onFinish does any work. Storing it in Activity_Fragments.CountDownTimer_ lets the
        // counters button cancel it.
        Activity_Fragments.CountDownTimer_ = new CountDownTimer (10 * 1000, 1000)
        {//ТАЙМЕР
                @Override
                public void onTick(long millisUntilFinished)
                {
                }

                // Each finish starts one background poll and then restarts the countdown.
                @Override
                public void onFinish()
                {
                    Log.d("Timer", "Start Load Status of Module and Sensors");
                    BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                    BackgroundComputings_.SetAction(new BackgroundComputings.Action()
                    {
                        // Per-poll results. Int_ stays -1 unless a call stores a result. Sensor_
                        // and Line_ stay 0, meaning no list failure, when the status branch runs.
                        private int Int_ = -1;
                        private int Sensor_ = 0;
                        private int Line_ = 0;
                        @Override
                        public void DoInBackground()
                        {
                            // The flag flips whether or not the calls succeed, so the first finish
                            // reads status, the second reads the lists, the third reads status
                            // again, and so on.
                            if (CounterForRM == 1)
                            {
                                Sensor_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateSensorList();
                                Line_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateCounterList();

                                // List reload results go to Sensor_ and Line_, so Int_ is forced
                                // to 1 here and DoInUI refreshes the buttons with whatever lists
                                // were loaded.
                                Int_ = 1;
                                CounterForRM = 0;
                            }
                            else if (CounterForRM == 0)
                            {
                                Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateDevice();

                                // Sensor status is read only after a successful UpdateDevice and
                                // only when sensors exist. Its result replaces Int_, so a failure
                                // here also counts as a failed poll.
                                if (Int_>=0)
                                {
                                    if(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity()>0)
                                    {
                                        Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateSensorStatus();
                                    }
                                }
                                CounterForRM = 1;
                            }
                            // In read mode the connection is closed after every poll, whichever
                            // branch ran.
                            if (Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).IsReadMode())
                                Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).Disconnect();
                        }
                        @Override
                        public void DoInUI()
                        {
                            if (Int_>=0)
                            {
                                // UpdateUI runs before the button loops so that Byte_Status and
                                // Boolean_ModeRead hold the just-polled values when clickability
                                // is set.
                                UpdateUI();
                                //Обновление если список датчиков не пустой
                                if(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity()>0)
                                {
                                    // Child index i*2 assumes one button and one divider per
                                    // sensor, as built in Fragment(). If a list reload raised
                                    // GetSensorQuantity above the number of buttons, getChildAt
                                    // returns null, the update throws, and UpdateButtonRFSensor's
                                    // catch calls UpdateList.
                                    for (int i = 0;i<Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity();i++) //Конкретная единица
                                    {
                                        UpdateButtonRFSensor(i,(ViewButtonSensor) LinearLayout_Sensors.getChildAt(i*2));
                                    }
                                }

                                // Uses the same Count*2 mapping as Fragment(). It assumes the
                                // input types have not changed since the wire buttons were built.
                                int Count = 0;
                                for (int i = 0;i<4;i++)//Обновление состояния кнопок
                                {
                                    if(!Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(i+1))
                                    {
                                        UpdateButtonWireSensor(i,(ViewButtonSensorWire) LinearLayout_SensorsWire.getChildAt(Count*2));
                                        Count++;
                                    }
                                }
                                Log.d("UpdateButton", "All Sensors buttons updated");
                            }


                            // Sensor_ and Line_ are set only on the list branch. A successful
                            // reload only refreshes the buttons above; a failed one rebuilds the
                            // mode screen, and the rooms timer is cancelled first.
                            if ((Sensor_<0)||(Line_<0))
                            {
                                Activity_Fragments.CountDownTimer_Rooms.cancel();
                                Activity_Fragments.FragmentsFramework_.Move(false,false,1, Activity_Fragments.LayoutFragment_Menu_Center_Mode);
                            }

                            if (Int_ < 0)
                            {
                                // A failed poll closes the connection. Then, only while this
                                // layout is showing, Move is asked for the error layout, with a
                                // direct visibility swap if the error layout stays invisible.
                                // UpdateUI's first block reverses this after the next poll that
                                // reports success.
                                Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).Disconnect();

                                //Активити ошибка, убрать все прочие фрагменты
                                if(Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.getVisibility()==View.VISIBLE)
                                {
                                    Activity_Fragments.FragmentsFramework_.Move(false,false,3,Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error);
                                    if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.getVisibility() == View.INVISIBLE)
                                    {
                                        Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.setVisibility(View.VISIBLE);
                                        Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    });
                    BackgroundComputings_.Start();
                    Log.d("Load", "Load complite");
                    // Restarting from onFinish turns the one-shot countdown into a poll roughly
                    // every 10 seconds, until the timer is cancelled, as the counters button does.
                    start(); // start timer again
                    Log.d("Timer", "Task complite");
                }
            }.start();

        //Если тревога или режим чтения,то все стоит как неактивное
        if (((Byte_Status&0x01)>0)||Activity_Fragments.Boolean_ModeRead)
        {
            // Calling setOnClickListener makes a view clickable again. So when the alarm bit or
            // read mode is set, the three toggles are locked once more here, using the values from
            // UpdateUI.
            ToggleButton_Open.setClickable(false);
            ToggleButton_Close.setClickable(false);
            ToggleButton_Dry.setClickable(false);
        }
    }
}
