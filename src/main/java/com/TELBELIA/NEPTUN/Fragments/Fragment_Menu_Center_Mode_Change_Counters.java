/*
 * Fills the counters screen for the device at index Int_Device in ArrayList_Devices. It shows up
 * to four counters, each with a name and an eight-digit value spread one digit per TextView, and
 * hides every counter whose input GetTypeIn reports false. The code needs ArrayList_Devices to
 * hold an element at Int_Device, or get throws IndexOutOfBoundsException before anything is shown.
 * Names and values are read with indices 0–3, while GetTypeIn takes 1–4, so counter n is paired
 * with GetTypeIn(n+1). Back returns to the mode layout.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu_Center_Mode_Change_Counters extends Fragment{

	public void Fragment()
	{
		// The layout must be created first, because every findViewById below searches inside
		// LayoutFragment_Menu_Center_Mode_Change_Counters.
		this.CreateFragment(R.layout.fragment_menu_center_mode_change_counter, Activity_Fragments.Activity_, 
				Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters);
		Log.d("Neptun", "Menu_Center_Mode_Change_Counters - Fragment");
		// Each CounterLayout row wraps one counter's name and digits, so hiding it at the end
		// removes the whole counter.
		LinearLayout CounterLayout1 = 
				(LinearLayout) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Counter1);
		LinearLayout CounterLayout2 = 
				(LinearLayout) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Counter2);
		LinearLayout CounterLayout3 = 
				(LinearLayout) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Counter3);
		LinearLayout CounterLayout4 = 
				(LinearLayout) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Counter4);
		TextView TextViewName1 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.NameCount1);
		TextView TextViewName2 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.NameCount2);
		TextView TextViewName3 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.NameCount3);
		TextView TextViewName4 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.NameCount4);
		
		// Counter names use 0-based indices 0 to 3.
		TextViewName1.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterName(0));
		TextViewName2.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterName(1));
		TextViewName3.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterName(2));
		TextViewName4.setText(Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterName(3));
		
		// Input types use 1-based indices 1 to 4. In1Conf to In4Conf decide at the end whether
		// rows 1 to 4 stay visible.
		boolean In1Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(1);
		boolean In2Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(2);
		boolean In3Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(3);
		boolean In4Conf = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetTypeIn(4);
		// Values are read as long, which avoids int overflow for large meter readings before they
		// are split into digits.
		long Counter_Value_1 = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterValue(0);
		long Counter_Value_2 = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterValue(1);
		long Counter_Value_3 = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterValue(2);
		long Counter_Value_4 = Activity_Fragments.ArrayList_Devices.get(Activity_Fragments.Int_Device).GetCounterValue(3);
		//counter1
		TextView Count1Num1 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count1Num1);
		TextView Count1Num2 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count1Num2);
		TextView Count1Num3 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count1Num3);
		TextView Count1Num4 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count1Num4);
		TextView Count1Num5 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count1Num5);
		TextView Count1Num6 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count1Num6);
		TextView Count1Num7 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count1Num7);
		TextView Count1Num8 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count1Num8);	
		
		// Each step writes value / 10^k and then keeps value % 10^k, from ten million down to one,
		// which gives the eight digits left to right with leading zeros. For 12345678 the boxes
		// show 1 2 3 4 5 6 7 8, and for 123 they show 0 0 0 0 0 1 2 3. At 100000000 or more, the
		// first box holds the whole quotient; 123456789 gives "12" then 3 4 5 6 7 8 9. Java
		// division truncates toward zero, so a negative value spreads its sign into the boxes; -5
		// gives seven "0" boxes and "-5" in the last.
		Count1Num1.setText(""+Counter_Value_1/10000000);
		Counter_Value_1%=10000000;
		Count1Num2.setText(""+Counter_Value_1/1000000);
		Counter_Value_1%=1000000;
		Count1Num3.setText(""+Counter_Value_1/100000);
		Counter_Value_1%=100000;
		Count1Num4.setText(""+Counter_Value_1/10000);
		Counter_Value_1%=10000;
		Count1Num5.setText(""+Counter_Value_1/1000);
		Counter_Value_1%=1000;
		Count1Num6.setText(""+Counter_Value_1/100);
		Counter_Value_1%=100;
		Count1Num7.setText(""+Counter_Value_1/10);
		Counter_Value_1%=10;
		Count1Num8.setText(""+Counter_Value_1);
		
		//counter2
		TextView Count2Num1 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count2Num1);
		TextView Count2Num2 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count2Num2);
		TextView Count2Num3 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count2Num3);
		TextView Count2Num4 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count2Num4);
		TextView Count2Num5 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count2Num5);
		TextView Count2Num6 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count2Num6);
		TextView Count2Num7 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count2Num7);
		TextView Count2Num8 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count2Num8);	
		
		
		// Counter 2 is split into eight digits the same way as counter 1.
		Count2Num1.setText(""+Counter_Value_2/10000000);
		Counter_Value_2%=10000000;
		Count2Num2.setText(""+Counter_Value_2/1000000);
		Counter_Value_2%=1000000;
		Count2Num3.setText(""+Counter_Value_2/100000);
		Counter_Value_2%=100000;
		Count2Num4.setText(""+Counter_Value_2/10000);
		Counter_Value_2%=10000;
		Count2Num5.setText(""+Counter_Value_2/1000);
		Counter_Value_2%=1000;
		Count2Num6.setText(""+Counter_Value_2/100);
		Counter_Value_2%=100;
		Count2Num7.setText(""+Counter_Value_2/10);
		Counter_Value_2%=10;
		Count2Num8.setText(""+Counter_Value_2);
		//counter3
		TextView Count3Num1 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count3Num1);
		TextView Count3Num2 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count3Num2);
		TextView Count3Num3 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count3Num3);
		TextView Count3Num4 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count3Num4);
		TextView Count3Num5 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count3Num5);
		TextView Count3Num6 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count3Num6);
		TextView Count3Num7 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count3Num7);
		TextView Count3Num8 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count3Num8);	
		
		
		// Counter 3 is split into eight digits the same way as counter 1.
		Count3Num1.setText(""+Counter_Value_3/10000000);
		Counter_Value_3%=10000000;
		Count3Num2.setText(""+Counter_Value_3/1000000);
		Counter_Value_3%=1000000;
		Count3Num3.setText(""+Counter_Value_3/100000);
		Counter_Value_3%=100000;
		Count3Num4.setText(""+Counter_Value_3/10000);
		Counter_Value_3%=10000;
		Count3Num5.setText(""+Counter_Value_3/1000);
		Counter_Value_3%=1000;
		Count3Num6.setText(""+Counter_Value_3/100);
		Counter_Value_3%=100;
		Count3Num7.setText(""+Counter_Value_3/10);
		Counter_Value_3%=10;
		Count3Num8.setText(""+Counter_Value_3);
		
		//counter4
		TextView Count4Num1 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count4Num1);
		TextView Count4Num2 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count4Num2);
		TextView Count4Num3 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count4Num3);
		TextView Count4Num4 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count4Num4);
		TextView Count4Num5 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count4Num5);
		TextView Count4Num6 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count4Num6);
		TextView Count4Num7 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count4Num7);
		TextView Count4Num8 = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_Mode_Change_Counters.findViewById(R.id.Count4Num8);	
		
		
		// Counter 4 is split into eight digits the same way as counter 1.
		Count4Num1.setText(""+Counter_Value_4/10000000);
		Counter_Value_4%=10000000;
		Count4Num2.setText(""+Counter_Value_4/1000000);
		Counter_Value_4%=1000000;
		Count4Num3.setText(""+Counter_Value_4/100000);
		Counter_Value_4%=100000;
		Count4Num4.setText(""+Counter_Value_4/10000);
		Counter_Value_4%=10000;
		Count4Num5.setText(""+Counter_Value_4/1000);
		Counter_Value_4%=1000;
		Count4Num6.setText(""+Counter_Value_4/100);
		Counter_Value_4%=100;
		Count4Num7.setText(""+Counter_Value_4/10);
		Counter_Value_4%=10;
		Count4Num8.setText(""+Counter_Value_4);
		
		
		
		// Digits are filled before hiding, so a hidden counter still holds its values. GONE also
		// frees the row's space, so visible counters close up instead of leaving gaps.
		if(In1Conf==false)
		{
			
			CounterLayout1.setVisibility(View.GONE);
			
		}
		if(In2Conf==false)
			CounterLayout2.setVisibility(View.GONE);
		if(In3Conf==false)
			CounterLayout3.setVisibility(View.GONE);
		if(In4Conf==false)
			CounterLayout4.setVisibility(View.GONE);
	}

	/**
	 * Moves back to the mode layout. The first argument is true here, while forward moves
	 * elsewhere pass false.
	 */
	public void Back(){
		Activity_Fragments.FragmentsFramework_.Move(true, false, 1, Activity_Fragments.LayoutFragment_Menu_Center_Mode);
	}
	
}
