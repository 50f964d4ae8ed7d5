/*
 * Lets the user edit one of a device's four counters: its name, an eight-digit value picked digit
 * by digit, and a step of 100, 10 or 1. Fragment() binds and styles the pickers, then loads the
 * device's counter data on a background task behind a non-cancelable progress dialog. On success
 * it fills working and snapshot copies and calls UpdateUI to spread the chosen counter over the
 * pickers. The save button folds the pickers back into the working copy and writes the name if it
 * changed. It then writes all four value/step pairs in one call if any differ from the snapshot.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.app.Dialog;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.BackgroundComputings;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.R;

import java.lang.reflect.Field;
import java.util.Arrays;

public class Fragment_Menu_Center_Config_Counter  extends Fragment {

    /**
     * Zero-based index of the counter being edited, copied from
     * Activity_Fragments.Byte_Number_Counter; it picks the slot in the four-element arrays and the
     * name that is read and written.
     */
    private byte                number_counters;
    /**
     * Eight decimal digit wheels, most significant first, whose digits make up the counter value;
     * being static, they are shared by every instance of this class.
     */
    private static NumberPicker Num1_Counter, Num2_Counter, Num3_Counter, Num4_Counter, Num5_Counter, Num6_Counter, Num7_Counter, Num8_Counter;
    /**
     * Three wheels of range 0..1 for the hundreds, tens and units of the step; their listeners
     * keep exactly one of them at 1.
     */
    private static NumberPicker Num1_Step, Num2_Step, Num3_Step;
    private static EditText     Name_Counter;
    private boolean             In1Conf, In2Conf, In3Conf, In4Conf;
    /**
     * NameCounter holds the edited name; NameCounter_ keeps the name as loaded, and save compares
     * the two so that an unchanged name is not written.
     */
    private String              NameCounter, NameCounter_;
    /**
     * One slot per device counter; the underscore arrays keep the values as loaded so that save
     * can tell whether anything changed.
     */
    private long []             ValueCounter, ValueCounter_;
    private byte []             StepCounter, StepCounter_;

    // Recolors the wheel through NumberPicker's private paint field
    public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
    {
        // The field is looked up with getDeclaredField on the picker's runtime class, which sees
        // only fields declared by that exact class. A reflective failure is swallowed and the loop
        // goes on to the next EditText child; true means one update completed, false means none
        // did.
        final int count = numberPicker.getChildCount();
        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field selectorWheelPaintField = numberPicker.getClass()
                            .getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText)child).setTextColor(color);
                    // invalidate asks for a redraw so the new colour shows at once rather than at
                    // the next scroll.
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                }
                catch(IllegalAccessException e){
                }
                catch(IllegalArgumentException e){
                }
            }
        }
        return false;
    }

    // Replaces the selection divider through NumberPicker's private field
    public static boolean setNumberPickerDividerDraweble(NumberPicker numberPicker, Drawable drawable)
    {
        // Follows the same search-and-reflect pattern as setNumberPickerTextColor but stores the
        // given drawable, which Fragment() always passes as null, into the divider field; true
        // only once the store succeeds.
        final int count = numberPicker.getChildCount();

        for(int i = 0; i < count; i++){
            View child = numberPicker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    Field mSelectionDividerField = numberPicker.getClass().getDeclaredField("mSelectionDivider");
                    mSelectionDividerField.setAccessible(true);
                    mSelectionDividerField.set(numberPicker, drawable);
                    numberPicker.invalidate();
                    return true;
                }
                catch(NoSuchFieldException e){
                }
                catch(IllegalAccessException e){
                }
                catch(IllegalArgumentException e){
                }
            }
        }
        return false;
    }

    /**
     * Splits the selected counter's value into eight decimal digits and its step into three; it
     * reads only index number_counters, so it must run after the load has filled the arrays.
     */
    private void UpdateUI ()
    {
        Name_Counter.setText(NameCounter);
        // The chained moduli each equal the value modulo the next power of ten, so 12345678 gives
        // 1,2,3,4,5,6,7,8 and 4021 gives 0,0,0,0,4,0,2,1. The first digit has no modulo, so a
        // value of 100000000 or more yields a number above the wheel's 0..9 range.
        Num1_Counter.setValue((int)(ValueCounter[number_counters] / 10000000));
        Num2_Counter.setValue((int)((ValueCounter[number_counters] % 10000000) / 1000000));
        Num3_Counter.setValue((int)(((ValueCounter[number_counters] % 10000000) % 1000000) / 100000));
        Num4_Counter.setValue((int)((((ValueCounter[number_counters] % 10000000) % 1000000) % 100000) / 10000));
        Num5_Counter.setValue((int)(((((ValueCounter[number_counters] % 10000000) % 1000000) % 100000) % 10000) / 1000));
        Num6_Counter.setValue((int)((((((ValueCounter[number_counters] % 10000000) % 1000000) % 100000) % 10000) % 1000) / 100));
        Num7_Counter.setValue((int)(((((((ValueCounter[number_counters] % 10000000) % 1000000) % 100000) % 10000) % 1000) % 100) / 10));
        Num8_Counter.setValue((int)(((((((ValueCounter[number_counters] % 10000000) % 1000000) % 100000) % 10000) % 1000) % 100) % 10));

        // The byte step is split into hundreds, tens and units: step 10 gives 0,1,0 and step 100
        // gives 1,0,0. Because the wheels only go to 1, only steps built from 0 and 1 digits map
        // onto them.
        Num1_Step.setValue(StepCounter[number_counters] / 100);
        Num2_Step.setValue((StepCounter[number_counters] % 100) / 10);
        Num3_Step.setValue((StepCounter[number_counters] % 100) % 10);
    }

    @Override
    public void Fragment()
    {
        // Every view lookup below goes through
        // Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter, which is passed to
        // CreateFragment with the layout id, so this call must come first.
        CreateFragment(R.layout.fragment_menu_center_config_counter, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter);
        final Button ButtonSave = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.ButtonSave);
        // The arrays hold all four counters because SetValueCounter writes all four value/step
        // pairs at once, even though only index number_counters is edited here.
        ValueCounter = new long [4];
        ValueCounter_ = new long [4];
        StepCounter = new byte [4];
        StepCounter_ = new byte [4];

        TextView TitleCounter_ = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.TitleCounter);
        Name_Counter = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.NameCount);
        Num1_Counter = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num1_Count);
        Num2_Counter = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num2_Count);
        Num3_Counter = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num3_Count);
        Num4_Counter = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num4_Count);
        Num5_Counter = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num5_Count);
        Num6_Counter = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num6_Count);
        Num7_Counter = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num7_Count);
        Num8_Counter = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num8_Count);

        Num1_Step = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num1_Step);
        Num2_Step = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num2_Step);
        Num3_Step = Activity_Fragments.LayoutFragment_Menu_Center_Config_Counter.findViewById(R.id.Num3_Step);

        //region Constructor_Num1_Counter
        Num1_Counter.setMaxValue(9);
        Num1_Counter.setMinValue(0);
        Num1_Counter.setWrapSelectorWheel(true);
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num1_Counter, Activity_Fragments.Resources_.getColor(R.color.White));
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num1_Counter, null);
        Num1_Counter.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // The first digit reapplies its colour after every change; the other wheels set
                // their colour only once, here.
                setNumberPickerTextColor(Num1_Counter, Activity_Fragments.Resources_.getColor(R.color.White));
            }
        });
        //endregion

        //region Constructor_Num2_Counter
        Num2_Counter.setMaxValue(9);
        Num2_Counter.setMinValue(0);
        Num2_Counter.setWrapSelectorWheel(true);
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num2_Counter, null);
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num2_Counter, Activity_Fragments.Resources_.getColor(R.color.White));

        ///endregion

        //region Constructor_Num3_Counter
        Num3_Counter.setMaxValue(9);
        Num3_Counter.setMinValue(0);
        Num3_Counter.setWrapSelectorWheel(true);
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num3_Counter, null);
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num3_Counter, Activity_Fragments.Resources_.getColor(R.color.White));
        //endregion

        //region Constructor_Num4_Counter
        Num4_Counter.setMaxValue(9);
        Num4_Counter.setMinValue(0);
        Num4_Counter.setWrapSelectorWheel(true);
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num4_Counter, null);
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num4_Counter, Activity_Fragments.Resources_.getColor(R.color.White));
        //endregion

        //region Constructor_Num5_Counter
        Num5_Counter.setMaxValue(9);
        Num5_Counter.setMinValue(0);
        Num5_Counter.setWrapSelectorWheel(true);
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num5_Counter, Activity_Fragments.Resources_.getColor(R.color.White));
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num5_Counter, null);
        //endregion

        //region Constructor_Num6_Counter
        Num6_Counter.setMaxValue(9);
        Num6_Counter.setMinValue(0);
        Num6_Counter.setWrapSelectorWheel(true);
        // Digits six to eight (hundreds, tens, units) are coloured orange; the five higher digits
        // are white.
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num6_Counter, Activity_Fragments.Resources_.getColor(R.color.Orange));
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num6_Counter, null);
        //endregion

        //region Constructor_Num7_Counter
        Num7_Counter.setMaxValue(9);
        Num7_Counter.setMinValue(0);
        Num7_Counter.setWrapSelectorWheel(true);
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num7_Counter, Activity_Fragments.Resources_.getColor(R.color.Orange));
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num7_Counter, null);
        //endregion

        //region Constructor_Num8_Counter
        Num8_Counter.setMaxValue(9);
        Num8_Counter.setMinValue(0);
        Num8_Counter.setWrapSelectorWheel(true);
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num8_Counter, Activity_Fragments.Resources_.getColor(R.color.Orange));
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num8_Counter, null);
        //endregion

        //region Constructor_Num1_Step
        Num1_Step.setMaxValue(1);
        Num1_Step.setMinValue(0);
        Num1_Step.setWrapSelectorWheel(true);
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num1_Step, Activity_Fragments.Resources_.getColor(R.color.Orange));
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num1_Step, null);
        Num1_Step.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Turning the hundreds wheel on clears the others (step 100); turning it off moves
                // the mark to the tens wheel (step 10).
                if(Num1_Step.getValue() == 1){
                    Num2_Step.setValue(0);
                    Num3_Step.setValue(0);
                }
                else {
                    Num2_Step.setValue(1);
                    Num3_Step.setValue(0);
                }
            }
        });
        //endregion

        //region Constructor_Num2_Step
        Num2_Step.setMaxValue(1);
        Num2_Step.setMinValue(0);
        Num2_Step.setWrapSelectorWheel(true);
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num2_Step, null);
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num2_Step, Activity_Fragments.Resources_.getColor(R.color.Orange));
        Num2_Step.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Turning tens on gives step 10; turning it off moves the mark to the units wheel,
                // step 1.
                if(Num2_Step.getValue() == 1){
                    Num1_Step.setValue(0);
                    Num3_Step.setValue(0);
                }
                else {
                    Num1_Step.setValue(0);
                    Num3_Step.setValue(1);
                }
            }
        });
        //endregion

        //region Constructor_Num3_Step
        Num3_Step.setMaxValue(1);
        Num3_Step.setMinValue(0);
        Num3_Step.setWrapSelectorWheel(true);
        Fragment_Menu_Center_Config_Counter.setNumberPickerDividerDraweble(Num3_Step, null);
        Fragment_Menu_Center_Config_Counter.setNumberPickerTextColor(Num3_Step, Activity_Fragments.Resources_.getColor(R.color.Orange));
        Num3_Step.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){

            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // Turning units on gives step 1; turning it off wraps the mark back to hundreds,
                // step 100, so switching each one off cycles 100, 10, 1, 100.
                if(Num3_Step.getValue() == 1){
                    Num1_Step.setValue(0);
                    Num2_Step.setValue(0);
                }
                else {
                    Num1_Step.setValue(1);
                    Num2_Step.setValue(0);
                }
            }
        });
        //endregion

        In1Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(1);
        In2Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(2);
        In3Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(3);
        In4Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(4);

        number_counters = Activity_Fragments.Byte_Number_Counter;
        // The title numbers counters from one: index 2 is shown as the SettingsConfigCounter
        // string followed by 3.
        TitleCounter_.setText(Activity_Fragments.Resources_.getString(R.string.SettingsConfigCounter) + " " + (number_counters + 1));

        // The progress dialog cannot be cancelled; both DoInUI branches dismiss it, so it stays up
        // until the load succeeds or fails.
        final Dialog Dialog_ = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
        Dialog_.setContentView(R.layout.interface_dialog_progress);
        Dialog_.setCanceledOnTouchOutside(false);
        Dialog_.setCancelable(false);
        Dialog_.show();
        BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
        BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
            // Int_ starts at -1, so a device index outside ArrayList_Devices, which skips all
            // loading, reads as a failure in DoInUI.
            private int     Int_ = -1;
            @Override
            public void DoInBackground() {
                if(Activity_Fragments.ArrayList_Devices.size() > Activity_Fragments.Int_Device) {
                    Log.d("Counters", "Load name");
                    // Names are fetched first and values only if that returned non-negative; the
                    // value result then replaces Int_, so a failure of either call leaves it
                    // negative.
                    Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateCounterList();
                    if(Int_ >= 0) {
                        Log.d("Counters", "Load value");
                        Int_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).UpdateCounterValue();
                    }
                }
            }

            @Override
            public void DoInUI() {
                // On failure the user sees the no-answer toast and is sent back to the settings
                // layout without the pickers being filled.
                if(Int_ < 0) {
                    Toast.makeText(Activity_Fragments.Activity_, R.string.ToastNoAnswer, Toast.LENGTH_SHORT).show();
                    Dialog_.dismiss();
                    Log.d("Counters", "Not load");
                    Activity_Fragments.FragmentsFramework_.Move(false, false, 1, Activity_Fragments.LayoutFragment_Menu_Center_Settings);
                }
                else {
                    // The working and snapshot copies receive the same loaded data, so save sees
                    // no change until the user edits something.
                    NameCounter = NameCounter_ = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterName(number_counters);
                    for(int c = 0; c < 4; c++){
                        // All four counters are copied, not just number_counters, because the save
                        // call resends all four pairs.
                        ValueCounter_[c] = ValueCounter[c] = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterValue(c);
                        StepCounter_[c] = StepCounter[c] = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterStep(c);
                    }
                    UpdateUI();
                    Dialog_.dismiss();
                    Log.d("Counters", "All load");
                }
            }
        });
        BackgroundComputings_.Start();

        ButtonSave.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The edits go into the working copy; only slot number_counters changes, and the
                // other three keep their loaded values.
                NameCounter = Name_Counter.getText().toString();
                // Each digit is cast to long before multiplying, so digits 0,0,0,1,2,3,4,5 give
                // 12345 and all nines give 99999999.
                ValueCounter[number_counters] =
                        (long)Num1_Counter.getValue() * 10000000 +
                        (long)Num2_Counter.getValue() * 1000000 +
                        (long)Num3_Counter.getValue() * 100000 +
                        (long)Num4_Counter.getValue() * 10000 +
                        (long)Num5_Counter.getValue() * 1000 +
                        (long)Num6_Counter.getValue() * 100 +
                        (long)Num7_Counter.getValue() * 10 +
                        (long)Num8_Counter.getValue();
                // Step digits 0,1,0 give 10; the sum is at most 111, which fits within the byte
                // limit of 127.
                StepCounter[number_counters] =
                        (byte) (Num1_Step.getValue() * 100 +
                        Num2_Step.getValue() * 10 +
                        Num3_Step.getValue());

                final Dialog Dialog_ = new Dialog(Activity_Fragments.Activity_, R.style.DialogProgress);
                Dialog_.setContentView(R.layout.interface_dialog_progress);
                Dialog_.setCanceledOnTouchOutside(false);
                Dialog_.setCancelable(false);
                Dialog_.show();
                Log.d("ButtonSave", "Pressed");
                BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
                BackgroundComputings_.SetAction(new BackgroundComputings.Action() {
                    // Both results start at -1, and DoInUI treats any negative result as a
                    // failure.
                    private int     Int_Name = -1, Int_Value = -1;
                    @Override
                    public void DoInBackground() {
                        // The name is written only if it differs from the loaded one; an unchanged
                        // name counts as success, 0.
                        if(!NameCounter_.equals(NameCounter)){
                            Log.d("Couner1", "Name Save");
                            Int_Name = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SetNameCounter(number_counters, NameCounter);

                        } else Int_Name = 0;
                        // Only a result of exactly 0 lets the value write run; any other name
                        // result leaves Int_Value at -1, which DoInUI reports as not saved.
                        if(Int_Name == 0) {
                            Log.d("Couner", "Value and Step Save");
                            // Values and steps are sent only if some slot differs from the
                            // snapshot, and then all four pairs go in one call; no change counts
                            // as success, 0.
                            if (!Arrays.equals(ValueCounter, ValueCounter_) || !Arrays.equals(StepCounter, StepCounter_))
                                Int_Value = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).SetValueCounter(ValueCounter[0], StepCounter[0], ValueCounter[1], StepCounter[1], ValueCounter[2], StepCounter[2], ValueCounter[3], StepCounter[3]);
                            else Int_Value = 0;
                        }
                    }

                    @Override
                    public void DoInUI() {
                        // On failure the dialog closes and the fragment stays with the edits kept;
                        // the snapshots are not updated, so a retry compares against the loaded
                        // data again.
                        if(Int_Name < 0 || Int_Value < 0){
                            Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsNotSave, Toast.LENGTH_SHORT).show();
                            Dialog_.dismiss();
                        }
                        else {
                            Toast.makeText(Activity_Fragments.Activity_, R.string.ToastSettingsSave, Toast.LENGTH_SHORT).show();
                            Dialog_.dismiss();
                            // After a successful save the user returns to the settings layout;
                            // unlike the load-failure path, Move gets true as its first argument
                            // here.
                            Activity_Fragments.FragmentsFramework_.Move(true, false, 1, Activity_Fragments.LayoutFragment_Menu_Center_Settings);
                        }
                    }
                });
                BackgroundComputings_.Start();
            }
        });
    }

}
