/*
 * Drives the module's mode screen. It reads the selected device from the shared device list in
 * Activity_Fragments, shows its status byte, valve state, dry flag, input lines and sensors in
 * views, and sends user changes back to that device. Fragment() inflates the layout, looks up the
 * views, builds one button and one divider per sensor, starts an LED blink timer and a status poll
 * timer, and wires the listeners. Each device read or write goes through BackgroundComputings: the
 * action stores an int in DoInBackground and reads it in DoInUI, where a negative value means
 * failure. UpdateUI and UpdateButton then re-sync the views from the device.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.TELBELIA.NEPTUN.R;

/**
 * Screen logic for one device, always the entry at Activity_Fragments.Int_Device in
 * Activity_Fragments.ArrayList_Devices. Every method here indexes that list afresh, so changing
 * Int_Device changes which device the next refresh or action targets.
 */
public class Fragment_Menu_Center_Mode_Change_Old extends Fragment{

    /**
     * Status byte from the last UpdateUI call. UpdateButton reads it without fetching it again, so
     * sensor buttons follow the alarm state seen by the most recent UpdateUI.
     */
    private byte Byte_Status;
    /**
     * The view references are static, so they are shared by every instance of this class.
     * Fragment() reassigns them, and only views from the latest inflation get updated.
     */
    private static TextView Module_Status;
    private static TextView Mode_Read;
    private static ImageView Led1, Led2, Led3, Led4;
    private static ToggleButton ToggleButton_Open, ToggleButton_Close, ToggleButton_Dry;
    private static Button ButtonConfig, Button_Counter;
    /**
     * Cache of GetTypeIn(1..4), refreshed by each UpdateUI. The counters button is shown only when
     * at least one of these is true.
     */
    private boolean In1Conf_, In2Conf_, In3Conf_, In4Conf_;

    // Обновление главного окна
    private void UpdateUI() {
        // Если отображается ошибка, то возвращаемся к окну режима
        if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.getVisibility() == View.VISIBLE) {
            // If the error layout is still showing, the framework is asked to move back to this
            // layout. When the move leaves this layout invisible, the two visibilities are swapped
            // by hand, so the screen never stays on the error view after a refresh.
            Activity_Fragments.FragmentsFramework_.Move(false, false, 3, Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change);
            if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.getVisibility() == View.INVISIBLE) {
                Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.setVisibility(View.INVISIBLE);
                Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.setVisibility(View.VISIBLE);
            }
        }
        // Inputs are numbered 1 to 4 here, while GetLineStatus below takes 0 to 3.
        In1Conf_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(1);
        In2Conf_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(2);
        In3Conf_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(3);
        In4Conf_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(4);
        // With all four inputs unconfigured there are no counters to open, so the button is hidden
        // but keeps its space (INVISIBLE, not GONE).
        if (!In1Conf_ && !In2Conf_ && !In3Conf_ && !In4Conf_) {
            Button_Counter.setVisibility(View.INVISIBLE);
        } else {
            Button_Counter.setVisibility(View.VISIBLE);
        }
        // Получение статуса модуля
        Byte_Status = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetStatus();
        // В зависимости от полученого статуса выставляем строку статуса
        if ((Byte_Status & (1 << 4)) > 0) {
            // Bit 4 is tested before everything else, so it outranks the alarm bit. Example:
            // status 0x11 (bits 0 and 4) shows the dry text, yet bit 0 still locks the controls
            // further down.
            Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusModeDry));
        // режим нормы
        } else if (Byte_Status == 0) {
            Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusNormal));
        } else {
            // режим тревоги
            if ((Byte_Status & 1) > 0) {
                Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusAlarm));
            // низкая напряжение батареи модуля
            } else if ((Byte_Status & (1 << 1)) > 0) {
                Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusBattery));
            // низкое напряжение батареи датчика
            } else if ((Byte_Status & (1 << 2)) > 0) {
                Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusBatterySensor));
            // пропадание связи с датчиком
            } else if ((Byte_Status & (1 << 3)) > 0) {
                Module_Status.setText(Activity_Fragments.Resources_.getString(R.string.StatusSensor));
            }
        }
        // Если значение равно 1, то выставляем открыто, при 0 закрыто
        if (!Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetValveStatus()) {
            ToggleButton_Open.setChecked(false);
            ToggleButton_Close.setChecked(true);
        } else {
            ToggleButton_Open.setChecked(true);
            ToggleButton_Close.setChecked(false);
        }

        if (Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetFlagDry()) {
            ToggleButton_Dry.setChecked(true);
        } else {
            ToggleButton_Dry.setChecked(false);
        }

        // Read mode is written into a shared static. UpdateButton reads it too, so UpdateUI must
        // run before the buttons are refreshed for both to see the same value.
        Activity_Fragments.Boolean_ModeRead = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).IsReadMode();
        // An active alarm (bit 0) or read mode disables every actuator control and hides the
        // settings button entirely (GONE). Otherwise all controls are enabled.
        if (((Byte_Status & 1) > 0) || Activity_Fragments.Boolean_ModeRead) {
            ToggleButton_Open.setClickable(false);
            ToggleButton_Close.setClickable(false);
            ToggleButton_Dry.setClickable(false);
            Button_Counter.setClickable(false);
            ButtonConfig.setVisibility(View.GONE);
        } else {
            Button_Counter.setClickable(true);
            ToggleButton_Open.setClickable(true);
            ToggleButton_Close.setClickable(true);
            ToggleButton_Dry.setClickable(true);
            ButtonConfig.setVisibility(View.VISIBLE);
        }

        // Lines are indexed 0 to 3 and mapped to Led1 to Led4. Status 1 is drawn solid green; any
        // other value is drawn off here. Lines with status 2 are then switched between green and
        // off by the blink timer in Fragment().
        for (int J = 0; J < 4; J++) {
            if (Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetLineStatus(J) == 1) {
                if (J == 0)
                    Led1.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_green));
                else if (J == 1)
                    Led2.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_green));
                else if (J == 2)
                    Led3.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_green));
                else if (J == 3)
                    Led4.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_green));
            } else {
                if (J == 0)
                    Led1.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_off));
                else if (J == 1)
                    Led2.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_off));
                else if (J == 2)
                    Led3.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_off));
                else if (J == 3)
                    Led4.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_off));
            }
        }

        // GONE, not INVISIBLE, so the read-mode label takes no space when it is hidden.
        if (Activity_Fragments.Boolean_ModeRead) {
            Mode_Read.setVisibility(View.VISIBLE);
        } else {
            Mode_Read.setVisibility(View.GONE);
        }
    }

    // Обновление кнопки датчика, получение данных и обновление положения флага тревоги
    private void UpdateButton(int Int, ViewButtonSensor ViewButton){
        // Если имя датчика не пустое, то выставляем полученое имя
        if (!"".equals(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorName(Int))) {
            // An empty name from the device keeps whatever name the button already shows rather
            // than blanking it. Sensor creation in Fragment() sets the name with no such check.
            ViewButton.SetTextName(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorName(Int));
        }
        // Получаем уровень заряда и выставляем кнопке
        ViewButton.SetBatterylLevel(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorBattery(Int));
        // Получаем уровень сигнала и выставляем кнопке
        ViewButton.SetSignalLevel(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorSignal(Int));
        // Получаем статус флага тревоги и выставляем кнопке
        ViewButton.SetAttention(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorAttention(Int));
        // Same lock rule as UpdateUI, using the Byte_Status and Boolean_ModeRead values stored
        // there. This call is what makes a sensor button clickable, because buttons are created
        // unclickable.
        if (((Byte_Status & 1) > 0) || Activity_Fragments.Boolean_ModeRead) {
            ViewButton.setClickable(false);
        } else {
            ViewButton.setClickable(true);
        }
        // Int is the sensor index passed to the device getters. The caller finds the matching
        // button at child Int*2 of the sensor container.
        Log.d("UpdateButton", "Sensor " + Int + " updated");
    }

    /**
     * Entry point that builds the screen and starts all timers and listeners. It assumes the
     * Activity_Fragments statics (activity, context, resources, layouts, device list and index)
     * are set up and that Int_Device is a valid index, since it is read with no bounds check.
     */
    @Override
    public void Fragment() {
        // Подключаем разметку
        CreateFragment(R.layout.fragment_menu_center_mode_change, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change);
        // Получаем элементы интерфейса
        Module_Status = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.Status_Module);
        // Every view below is looked up in this screen's layout except ButtonConfig, which comes
        // from LayoutFragment_Menu_Center_Mode.
        Mode_Read = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.ModeRead);
        ToggleButton_Close = (ToggleButton) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.ToggleButton_Close);
        ToggleButton_Open = (ToggleButton) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.ToggleButton_Open);
        ToggleButton_Dry = (ToggleButton) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.ToggleButton_Dry);
        Button_Counter = (Button) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.Button_Counters);
        Led1 = (ImageView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.led1);
        Led2 = (ImageView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.led2);
        Led3 = (ImageView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.led3);
        Led4 = (ImageView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.led4);
        // Looked up in a different, shared layout, so showing or hiding it in UpdateUI affects
        // that screen's settings button.
        ButtonConfig = (Button) Activity_Fragments.LayoutFragment_Menu_Center_Mode.findViewById(R.id.Button_Mode_Settings);

        // Обновляем информацию о состоянии модуля
        UpdateUI();

        // Выставляем кнопки на исполнительных механизмах
        ToggleButton_Open.setClickable(false);
        // These calls run after UpdateUI, so they override its enabling. The actuator controls
        // stay locked until the next UpdateUI, which follows the first successful status poll or a
        // completed action.
        ToggleButton_Close.setClickable(false);
        ToggleButton_Dry.setClickable(false);
        Button_Counter.setClickable(false);
        // Заносим в переменную контейнер для кнопок
        final LinearLayout LinearLayout_Sensors = (LinearLayout) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.findViewById(R.id.Sensors);

        // Если количество датчиков больше 0, то добавляем кнопки
        if (Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity() > 0) {
            // Цикл добавляющий кнопки в зависимости от колличества подключенных датчиков
            for (int Int = 0; Int < Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity(); Int++) {
                // Создаем кнопку и разделитель
                ViewButtonSensor ViewButton = new ViewButtonSensor(Activity_Fragments.Context_, null);
                //Параметры кнопки
                ViewButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.DpToPx(60, Activity_Fragments.Context_)));

                // Выставляем полученное имя
                ViewButton.SetTextName(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorName(Int));
                // Выставляем статус заряда датчика
                ViewButton.SetBatterylLevel(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorBattery(Int));
                // Выставляем уровень сигнала на кнопке
                ViewButton.SetSignalLevel(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorSignal(Int));
                // Выставляем флаг внимания на кнопке
                ViewButton.SetAttention(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorAttention(Int));
                // Выставляем кнопку недоступной для нажатия
                ViewButton.setClickable(false);

                // A final copy is needed so the anonymous listener can capture the loop index.
                // Int_B keeps it as the sensor index used for reading the name and for renaming.
                final int Int_Index = Int;
                // Обработчик нажатия
                ViewButton.SetButtonListener(new ViewButtonSensor.ButtonListener() {
                    private int Int_B = Int_Index;

                    @Override
                    public void Click() {
                        // Clicks arrive only once UpdateButton has made the button clickable, so
                        // nothing opens while the screen is still locked.
                        Log.d("Sensor", "Sensor " + Int_B + " Pressed");
                        // Создаем окно с настройками
                        final Dialog Dialog_ = new Dialog(Activity_Fragments.Context_, R.style.Dialog);
                        // Подключаем разметку для диалога
                        Dialog_.setContentView(R.layout.interface_dialog_rename_sensor);
                        // Получаем элементы интерфейса
                        final EditText EditText_Dialog_Rename = Dialog_.findViewById(R.id.CounterName1);
                        // The edit field starts with the device's current name, so pressing the
                        // button without editing takes the unchanged-name branch and simply closes
                        // the dialog.
                        EditText_Dialog_Rename.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorName(Int_B));
                        Button Button_Dialog_Rename = Dialog_.findViewById(R.id.Button_Dialog_Rename);
                        Button_Dialog_Rename.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String String_Name = EditText_Dialog_Rename.getText().toString();
                                // An empty name does nothing: the rename dialog stays open and no
                                // request is sent.
                                if (!String_Name.equals("")) {
                                    // A name equal to the current one closes the dialog with no
                                    // device call. Only a changed, non-empty name is sent.
                                    if (!String_Name.equals(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorName(Int_B))) {
                                        // Создаем окно загрузки
                                        final Dialog DialogProgres = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                                        // Подключаем разметку для диалога загрузки
                                        DialogProgres.setContentView(R.layout.interface_dialog_progress);
                                        // Установим настройки окна загрузки
                                        DialogProgres.setCanceledOnTouchOutside(false);
                                        // The progress dialog cannot be dismissed by the user, so
                                        // it blocks input until DoInUI closes it on both success
                                        // and failure.
                                        DialogProgres.setCancelable(false);
                                        // Отображаем диалоговое окно
                                        DialogProgres.show();
                                        BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                                        BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                                            // Starts at -1 so that, if DoInBackground never
                                            // assigns it, DoInUI reports failure.
                                            private int Int_ = -1;

                                            @Override
                                            public void DoInBackground() {
                                                // The index is narrowed to a byte for the device
                                                // call. SetNameSensor's int result carries success
                                                // (non-negative) or failure (negative) back to
                                                // DoInUI through Int_.
                                                Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SetNameSensor((byte) Int_B, String_Name);
                                            }

                                            @Override
                                            public void DoInUI() {
                                                // On failure only the progress dialog closes and the
                                                // rename dialog stays open, so the user can retry.
                                                // On success both close. The button label is not
                                                // changed here; it picks up the new name on the next
                                                // UpdateButton.
                                                if (Int_ < 0) {
                                                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();
                                                    Dialog_.dismiss();
                                                }
                                                DialogProgres.dismiss();
                                            }
                                        });
                                        BackgroundComputings_.Start();
                                    } else {
                                        Dialog_.dismiss();
                                    }
                                }
                            }
                        });
                        // Отображаем диалоговое окно
                        Dialog_.show();
                    }
                });

                // Each sensor adds two children, the button and then a 2 dp black divider. Button
                // i is therefore at child index i*2. Example: sensor 2 is child 4 and its divider
                // is child 5, which is why the refresh loops use getChildAt(I*2).
                LinearLayout_Sensors.addView(ViewButton);
                LinearLayout LinearHorizon = new LinearLayout(Activity_Fragments.Context_);
                LinearHorizon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.DpToPx(2, Activity_Fragments.Context_)));
                LinearHorizon.setBackgroundColor(Activity_Fragments.Resources_.getColor(R.color.Black));
                LinearLayout_Sensors.addView(LinearHorizon);
            }

            // A one-time sensor status load right after the buttons are built, so batteries,
            // signal and attention show before the first periodic poll.
            BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
            BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                // Starts at -3, a negative value, so a result that is never assigned is treated as
                // failure and no refresh happens.
                private int Int_ = -3;

                @Override
                public void DoInBackground() {
                    Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateSensorStatus();
                }

                @Override
                public void DoInUI() {
                    // Any non-negative result refreshes every button. A failure here does nothing
                    // visible and leaves the buttons unclickable.
                    if (Int_ >= 0) {
                        for (int I = 0; I < Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity(); I++) {
                            // Обновляем кнопку датчика
                            UpdateButton(I, ((ViewButtonSensor) LinearLayout_Sensors.getChildAt(I*2)));
                        }
                    }
                }
            });
            BackgroundComputings_.Start();
        }
        // Создаем таймер мигания светодиода
        Activity_Fragments.TimerLEDsBlinc = new CountDownTimer(500, 500) {
            // Phase flag. True draws status-2 lines green and false draws them off, so a blinking
            // line changes state on each cycle.
            private boolean Blinc = true;

            @Override
            public void onTick(long millisUntilFinished) {

            }
            @Override
            public void onFinish() {
                // Views are only changed while this layout is visible. Lines with any other status
                // are left as UpdateUI drew them.
                if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.getVisibility() == View.VISIBLE) {
                    for (int J = 0; J < 4; J++) {
                        if (Blinc) {
                            if (Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetLineStatus(J) == 2) {
                                if (J == 0)
                                    Led1.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_green));
                                else if (J == 1)
                                    Led2.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_green));
                                else if (J == 2)
                                    Led3.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_green));
                                else if (J == 3)
                                    Led4.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_green));
                            }
                        } else {
                            if (Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetLineStatus(J) == 2) {
                                if (J == 0)
                                    Led1.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_off));
                                else if (J == 1)
                                    Led2.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_off));
                                else if (J == 2)
                                    Led3.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_off));
                                else if (J == 3)
                                    Led4.setImageDrawable(Activity_Fragments.Resources_.getDrawable(R.drawable.led_on_off));
                            }
                        }
                    }
                }
                // The phase flips even when nothing was drawn. Re-arming only while visible means
                // the blink stops for good once the layout is hidden, until Fragment() creates a
                // new timer.
                Blinc = !Blinc;
                if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.getVisibility() == View.VISIBLE) {
                    start();
                }
            }
        }.start();

        // Событие нажатия на ToggleButtonOpen
        ToggleButton_Open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its own checked state on click. When the valve is already
                // open the click would uncheck Open, so the else branch checks it again and sends
                // nothing. Otherwise the pair is switched optimistically before the save.
                if (!Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetValveStatus()) {
                    ToggleButton_Open.setChecked(true);
                    ToggleButton_Close.setChecked(false);
                    // Создаем окно загрузки
                    final Dialog DialogProgres = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                    // Подключаем разметку для диалога загрузки
                    DialogProgres.setContentView(R.layout.interface_dialog_progress);
                    // Установим настройки окна загрузки
                    DialogProgres.setCanceledOnTouchOutside(false);
                    DialogProgres.setCancelable(false);
                    // Отображаем диалоговое окно
                    DialogProgres.show();
                    BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                    BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                        private int Int_ = -1;
                        @Override
                        public void DoInBackground() {
                            // true asks the device to open the valve. Int_ keeps its initial -1 if
                            // this line does not assign it.
                            Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SaveValveState(true);
                        }

                        @Override
                        public void DoInUI() {
                            if (Int_ < 0) {
                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();
                            }
                            DialogProgres.dismiss();
                            // Re-reads the device after the toast, so a failed save sets the
                            // toggles back to the device's actual valve state.
                            UpdateUI();
                        }
                    });
                    BackgroundComputings_.Start();
                } else {
                    ToggleButton_Open.setChecked(true);
                }
            }
        });

        // Событие нажатия на ToggleButtonClose
        ToggleButton_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the Open handler: a save is sent only when the device reports the
                // valve open. Clicking Close while already closed just re-checks Close.
                if (Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetValveStatus()) {
                    ToggleButton_Open.setChecked(false);
                    ToggleButton_Close.setChecked(true);
                    // Создаем окно загрузки
                    final Dialog DialogProgres = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                    // Подключаем разметку для диалога загрузки
                    DialogProgres.setContentView(R.layout.interface_dialog_progress);
                    // Установим настройки окна загрузки
                    DialogProgres.setCanceledOnTouchOutside(false);
                    DialogProgres.setCancelable(false);
                    // Отображаем диалоговое окно
                    DialogProgres.show();
                    BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                    BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                        private int Int_ = -1;

                        @Override
                        public void DoInBackground() {
                            // false asks the device to close the valve.
                            Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SaveValveState(false);
                        }

                        @Override
                        public void DoInUI() {
                            if (Int_ < 0) {
                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();
                            }
                            DialogProgres.dismiss();
                            // Re-syncs the toggle pair from the device, which undoes the
                            // optimistic switch if the save failed.
                            UpdateUI();
                        }
                    });
                    BackgroundComputings_.Start();
                } else {
                    ToggleButton_Close.setChecked(true);
                }
            }
        });


        // Событие нажатия на ToggleButtonDry
        ToggleButton_Dry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Создаем окно загрузки
                final Dialog DialogProgres = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                // Подключаем разметку для диалога загрузки
                DialogProgres.setContentView(R.layout.interface_dialog_progress);
                // Установим настройки окна загрузки
                DialogProgres.setCanceledOnTouchOutside(false);
                DialogProgres.setCancelable(false);
                // Отображаем диалоговое окно
                DialogProgres.show();
                // Unlike the valve handlers there is no current-state check. Every click sends a
                // save with the toggle's new checked state.
                BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                    private int Int_ = -1;

                    @Override
                    public void DoInBackground() {
                        // isChecked() already reflects the flip caused by this click, so the value
                        // sent is the requested dry setting.
                        Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SaveDry(ToggleButton_Dry.isChecked());
                    }

                    @Override
                    public void DoInUI() {
                        if (Int_ < 0) {
                            Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();
                        }
                        DialogProgres.dismiss();
                        // Re-syncs the dry toggle from GetFlagDry, which undoes the flip if the
                        // device did not accept it.
                        UpdateUI();
                    }
                });
                BackgroundComputings_.Start();
            }
        });

        Button_Counter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Создаем окно загрузки
                final Dialog DialogProgres = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                // Подключаем разметку для диалога загрузки
                DialogProgres.setContentView(R.layout.interface_dialog_progress);
                // Установим настройки окна загрузки
                DialogProgres.setCanceledOnTouchOutside(false);
                DialogProgres.setCancelable(false);
                // Отображаем диалоговое окно
                DialogProgres.show();
                BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                    private int Int_ = -1;

                    @Override
                    public void DoInBackground() {
                        // Int_Device is checked against the list size here, unlike the other
                        // calls. If it is out of range Int_ stays -1 and the no-answer path runs.
                        if (Activity_Fragments.ArrayList_Devices.size() > Activity_Fragments.Int_Device) {
                            Log.d("Counters", "Load name");
                            // Loads the counter list first, then the values, and only when the
                            // list load succeeded. The first negative result stops the chain and
                            // is the one reported.
                            Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateCounterList();
                            if (Int_ >= 0) {
                                Log.d("Counters", "Load value");
                                Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateCounterValue();
                            }
                        }
                    }

                    @Override
                    public void DoInUI() {
                        if (Int_ < 0) {
                            // Any failure in either step shows the no-answer toast and stays on
                            // this screen.
                            Toast.makeText(Activity_Fragments.Activity_, R.string.ToastNoAnswer, Toast.LENGTH_SHORT).show();
                            DialogProgres.dismiss();
                            Log.d("Counters", "Not load");
                        } else {
                            DialogProgres.dismiss();
                            Log.d("Counters", "All load");
                            // The counters screen opens only after both loads succeed, so it finds
                            // the list and values already fetched.
                            Activity_Fragments.FragmentsFramework_.Move(true, false, 1, Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters);
                        }
                    }
                });
                BackgroundComputings_.Start();
            }
        });


        // Таймер периодического обновления статуса модуля и датчиков
        Activity_Fragments.CountDownTimer_ = new CountDownTimer(6000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Здесь не требуется построение прогресса
            }

            @Override
            public void onFinish() {
                Log.d("Timer","Start Load Status of Module and Sensors");
                // The module is polled with or without sensors; sensor status only with them.
                {
                    // Each poll creates a new BackgroundComputings with its own result holder,
                    // starting at -3.
                    Log.d("Load", "Start Load Status of Sensors");
                    BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                    BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                        private int Int_ = -3;

                        @Override
                        public void DoInBackground() {
                            // Sensor status is requested only when UpdateDevice returns exactly 0
                            // and there are sensors.
                            Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateDevice();
                            // Example: UpdateDevice returns 0 and the device has 3 sensors, so
                            // UpdateSensorStatus runs and its result replaces Int_. With no
                            // sensors, UpdateDevice's 0 stands and the button loop below runs zero
                            // times.
                            if (Int_ == 0 && Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity() > 0) {
                                Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateSensorStatus();
                            }
                        }

                        @Override
                        public void DoInUI() {
                            // Only an exact 0 refreshes the screen and re-arms the poll. UpdateUI
                            // runs first so Byte_Status and Boolean_ModeRead are current before
                            // the buttons use them. A positive result matches neither branch, so
                            // polling stops without showing an error.
                            if (Int_ == 0) {
                                UpdateUI();
                                for (int I = 0; I < Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetSensorQuantity(); I++) {
                                    // Обновляем кнопку датчика
                                    UpdateButton(I, ((ViewButtonSensor) LinearLayout_Sensors.getChildAt(I*2)));
                                }
                                // start() here re-arms the outer polling timer, since DoInUI is
                                // called from within its onFinish.
                                start();
                            }
                            // A negative result from either call disconnects the device. The error
                            // layout is shown only while this layout is visible; otherwise it only
                            // disconnects. In both cases the timer is not re-armed.
                            if (Int_ < 0) {
                                Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).Disconnect();
                                if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.getVisibility() == View.VISIBLE) {
                                    // Mirror of the swap at the top of UpdateUI: move to the error
                                    // layout and, if that leaves it invisible, switch the two
                                    // visibilities by hand.
                                    Activity_Fragments.FragmentsFramework_.Move(false, false, 3, Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error);
                                    if (Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.getVisibility() == View.INVISIBLE) {
                                        Activity_Fragments.LayoutFragment_Menu_Center_Mode_Error.setVisibility(View.VISIBLE);
                                        Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }
                        }
                    });
                    BackgroundComputings_.Start();
                    Log.d("Load", "Load complite");
                }
                Log.d("Timer=","Task complite");
            }
        }.start();
    }
}
