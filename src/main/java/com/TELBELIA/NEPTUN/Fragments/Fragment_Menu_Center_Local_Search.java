/*
 * Builds the local-search screen and picks one of three modes (local Wi-Fi, internet or demo) by
 * writing static flags on Activity_Fragments. It then starts a BackgroundComputings action whose
 * DoInBackground fills Activity_Fragments.ArrayList_Devices and whose DoInUI switches to the rooms
 * or not-found layout. All state is shared statics, including Boolean_Demo, Boolean_Internet,
 * Boolean_Local, String_IP, String_Ports and Boolean_Refresh. Fragment() must set the mode before
 * Start(), because DoInBackground reads only those flags to decide what to scan.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.BackgroundComputings;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.Libraries.Regulator.BroadcastInit;
import com.TELBELIA.NEPTUN.Libraries.Regulator.Neptun;
import com.TELBELIA.NEPTUN.R;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Menu_Center_Local_Search extends Fragment{
	
	/**
	 * Returns true only when an active network exists and is connected or connecting. Any
	 * exception, such as an unset Context_, is swallowed and gives false.
	 */
	public boolean isOnline()
	{
	    try
	    {
	        ConnectivityManager cm=(ConnectivityManager) Activity_Fragments.Context_.getSystemService(Context.CONNECTIVITY_SERVICE); 
	        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	        if (networkInfo != null && networkInfo.isConnectedOrConnecting())
	        {
	            return true;
	        }
	    }catch(Exception e)
	        {
	            
	        }
	    return false;
	}
	
	/**
	 * With no active network, getActiveNetworkInfo gives null and getType throws. The catch turns
	 * that into false, so "no network" and "not Wi-Fi" look the same to the caller.
	 */
	public boolean isTypeWifi()
	{
		try
	    {
	        ConnectivityManager cm=(ConnectivityManager) Activity_Fragments.Context_.getSystemService(Context.CONNECTIVITY_SERVICE); 
	        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
	        if(networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
	        {
	            return true;
	        }
	    }catch(Exception e)
	        {
	            
	        }
	    return false;
	}
	
	public void Fragment(){
		Log.d("NEPTUN", "Center_Local_Search - Fragment");
		this.CreateFragment(R.layout.fragment_menu_center_local_search, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_Local_Search);
		// The refresh button stays hidden until DoInUI shows it again, so no second scan can be
		// asked for while this one runs.
		Activity_Fragments.Button_Local_Refresh.setVisibility(View.INVISIBLE);
		// Find Fragment
		TextView TextView_serch = (TextView)Activity_Fragments.LayoutFragment_Menu_Center_Local_Search.findViewById(R.id.TextView_serch);
		// Check Settings and Wifi status
		if(isTypeWifi()==true&&Activity_Fragments.Boolean_Local==true)
		{
        	// Local mode is kept only if Wi-Fi is active and Boolean_Local was already true from
        	// an earlier choice. Otherwise the internet and demo checks below decide.
        	Activity_Fragments.Boolean_Demo=false;
    		Activity_Fragments.Boolean_Internet=false;
    		Activity_Fragments.Boolean_Local=true;
    		// Save Name
    		Activity_Fragments.String_TitleLocal=Activity_Fragments.Resources_.getString(R.string.MenuLeftLocal);
    		Activity_Fragments.TextView_Local_Title = (TextView)Activity_Fragments.LayoutFragment_Menu_Center_Local.findViewById(R.id.TextView_Local_Title);
    		Activity_Fragments.TextView_Local_Title.setText(Activity_Fragments.String_TitleLocal);
		}
		else if((Activity_Fragments.JSONArray_.length()!=0)&&(Activity_Fragments.Boolean_Demo==false)&&(isOnline()==true))
		{
			// If the entry at Num_Group or its IP can't be read, these defaults stay and the title
			// falls back to the empty LocalIP; with no ports nothing is searched.
			String LocalIP ="";
			String LocalName="";
			String[] LocalPorts=new String[0];
			// Try Save and Set Activity_.Strings saved earlier
			try{
				// Get Activity_.JSONobject from Activity_.JSONArray
				JSONObject JSONobject_ = Activity_Fragments.JSONArray_.getJSONObject(Activity_Fragments.Num_Group);
				// Get IP
				LocalIP = JSONobject_.getString("IP");
				// Try Get Name
				try{
					// Name and Ports share one try, so a missing Name also leaves LocalPorts empty.
					LocalName = JSONobject_.getString("Name");
					// Get Ports
					JSONArray JSONArray_Ports = JSONobject_.getJSONArray("Ports");
					// The array is sized from the JSON "Ports" list, and each entry is read with
					// getString. The number of ports decides how many devices the internet branch
					// of DoInBackground creates.
					LocalPorts = new String[JSONArray_Ports.length()];
					for(int J_=0; J_<JSONArray_Ports.length(); J_++)
					{
						LocalPorts[J_]=JSONArray_Ports.getString(J_);
					}
				}catch(Exception e){
					
				}
			}catch(Exception e)
			{
			}
			// Save Name if there is
			if(LocalName.equals(""))
			{
				// With no usable Name, the title shows the group's IP string instead. If both
				// reads failed, the title is the empty LocalIP.
				Activity_Fragments.String_TitleLocal=LocalIP;
			}
			else
			{
				Activity_Fragments.String_TitleLocal=LocalName;
			}
			// Set Internet
    		Activity_Fragments.Boolean_Demo=false;
    		// Internet mode. String_IP and String_Ports saved here are the only inputs the
    		// background scan uses to build devices.
    		Activity_Fragments.Boolean_Internet=true;
    		Activity_Fragments.Boolean_Local=false;
    		Activity_Fragments.String_IP=LocalIP;
    		Activity_Fragments.String_Ports=LocalPorts;
    		// TextView Internet Set
    		Activity_Fragments.TextView_Local_Title = (TextView)Activity_Fragments.LayoutFragment_Menu_Center_Local.findViewById(R.id.TextView_Local_Title);
    		Activity_Fragments.TextView_Local_Title.setText(Activity_Fragments.String_TitleLocal);
		}
		else
		{
        	// Demo is the fallback when local mode was not kept and any of these holds: no saved
        	// groups, demo already on, or no network. Demo devices come from resources, not the
        	// network.
        	Activity_Fragments.Boolean_Demo=true;
    		Activity_Fragments.Boolean_Internet=false;
    		Activity_Fragments.Boolean_Local=false;
    		Activity_Fragments.String_TitleLocal=Activity_Fragments.Resources_.getString(R.string.MenuLeftDemo);
    		Activity_Fragments.TextView_Local_Title = (TextView)Activity_Fragments.LayoutFragment_Menu_Center_Local.findViewById(R.id.TextView_Local_Title);
    		Activity_Fragments.TextView_Local_Title.setText(Activity_Fragments.String_TitleLocal);
		}
		// New Action
		BackgroundComputings BackgroundComputings_ = new BackgroundComputings(Activity_Fragments.Activity_);
		// DoInUI reads only the list that DoInBackground leaves in ArrayList_Devices.
		BackgroundComputings_.SetAction(new BackgroundComputings.Action() 
		{

			// During firmware work the scan is skipped entirely. ArrayList_Devices keeps its
			// previous contents, and DoInUI still navigates on them.
			@Override
			public void DoInBackground() 
			{
				// If Neptun is doing firmware return 
				// need to wait firmware end 
				if(Neptun.isFirmware)
				   return;
				// Check 
				if (Activity_Fragments.Boolean_Refresh)
				{
					// A rebuild happens only when Boolean_Refresh is set. DoInUI clears it after
					// devices are found, so a later call reuses the list, and sets it after an
					// empty result so the next call scans again.
					if (Activity_Fragments.ArrayList_Devices != null)
					{
						// Clear array with WiFi devices
						Activity_Fragments.ArrayList_Devices.clear();
					}
					// WiFi or Demo circulate Porting
					Activity_Fragments.ArrayList_Devices = new ArrayList<Neptun>();
					// One demo Neptun per entry of the Rooms array, with ids starting at -2. For
					// four rooms the ids are -2, -1, 0 and 1.
					if(Activity_Fragments.Boolean_Demo == true){
						String[] TestNameRoom = Activity_Fragments.Resources_.getStringArray(R.array.Rooms);
						for (int I_=0; I_<TestNameRoom.length; I_++)
						{
							Activity_Fragments.ArrayList_Devices.add(new Neptun(I_-2, TestNameRoom[I_]));
						}
					}
					else
					{
						if(Activity_Fragments.Boolean_Local==true)
						{
							//WiFi circulate
							Log.d("NEPTUN","BroadcastInit transmitInit");
							// transmitInit supplies a fresh list that replaces the one just
							// created. It is called once more if the first call finds nothing.
							Activity_Fragments.ArrayList_Devices = BroadcastInit.transmitInit();
							// if first with not devices then try again
							if(Activity_Fragments.ArrayList_Devices.size()==0)
								Activity_Fragments.ArrayList_Devices = BroadcastInit.transmitInit();
							int i;
							for (i=0; i<Activity_Fragments.ArrayList_Devices.size(); i++)
							{
								// Connect and Disconnect for regulator
								Activity_Fragments.ArrayList_Devices.get(i).Connect();
								if(Activity_Fragments.ArrayList_Devices.get(i).UpdateDevice()>=0)
								{
									Activity_Fragments.ArrayList_Devices.get(i).UpdateCounterList();
									if (Activity_Fragments.ArrayList_Devices.get(i).GetSensorQuantity() > 0)
									{
										Activity_Fragments.ArrayList_Devices.get(i).UpdateSensorList();
									}
								}
								Activity_Fragments.ArrayList_Devices.get(i).Disconnect();
							}
							Log.d("NEPTUN", "Broadcast complete, devices " + Activity_Fragments.ArrayList_Devices.size());
						}
						else if(Activity_Fragments.Boolean_Internet==true)
						{
							// Internet circulate
							for(int P_=0; P_<Activity_Fragments.String_Ports.length; P_++)
							{
								// One Neptun per configured port, all at the same IP. A port
								// string that is not a decimal integer makes Integer.parseInt
								// throw.
								Activity_Fragments.ArrayList_Devices.add(new Neptun(Activity_Fragments.String_IP, Integer.parseInt(Activity_Fragments.String_Ports[P_])));
							}
							Log.d("NEPTUN","UpdateDevice from Center_Local_Search for internet");
							for (int i=0; i<Activity_Fragments.ArrayList_Devices.size(); i++)
							{
								// A device whose UpdateDevice is negative is dropped. i-- keeps
								// the loop from skipping the element that shifts into slot i; for
								// [A, B] with A failing, A is removed, i goes to -1, and the
								// loop's increment brings it back to 0 so B is checked.
								if(Activity_Fragments.ArrayList_Devices.get(i).UpdateDevice()<0)
								{
									Activity_Fragments.ArrayList_Devices.remove(i);
									i--;
								}
								else
								{
									Activity_Fragments.ArrayList_Devices.get(i).UpdateCounterList();
									if (Activity_Fragments.ArrayList_Devices.get(i).GetSensorQuantity() > 0)
									{
										Activity_Fragments.ArrayList_Devices.get(i).UpdateSensorList();
									}
								}
							}
						}
					}
					if(Activity_Fragments.ArrayList_Devices!=null&&Activity_Fragments.ArrayList_Devices.size()>0)
					{
						// The list is sorted with Neptun.Tcmp. Every device then gets Disconnect
						// again, with exceptions ignored, so both the local and internet branches
						// end with all devices disconnected.
						Collections.sort(Activity_Fragments.ArrayList_Devices, new Neptun.Tcmp());
						for (int i=0; i<Activity_Fragments.ArrayList_Devices.size(); i++)
						{
							try{
								Activity_Fragments.ArrayList_Devices.get(i).Disconnect();
							}catch(Exception e)
							{
								
							}
						}
					}
				}
			}

			// A null list shows only the refresh button and moves nowhere. A non-empty list opens
			// the rooms layout, and an empty one opens the not-found layout.
			@Override
			public void DoInUI() 
			{
				// Show Refresh Button
				Activity_Fragments.Button_Local_Refresh.setVisibility(View.VISIBLE);
				// All Port is scaned
				if(Activity_Fragments.ArrayList_Devices!=null){
					if(Activity_Fragments.ArrayList_Devices.size()>0)
					{
						Activity_Fragments.FragmentsFramework_.Move(false, true, 2, Activity_Fragments.LayoutFragment_Menu_Center_Local_Rooms);
						Activity_Fragments.Boolean_Refresh=false;
					}
					else
					{
						Activity_Fragments.FragmentsFramework_.Move(false, true, 2, Activity_Fragments.LayoutFragment_Menu_Center_Local_NotFound);
						Activity_Fragments.Boolean_Refresh=true;
					}
				}
			}
		});
		BackgroundComputings_.Start();
	}

}
