package com.TELBELIA.NEPTUN.Fragments;

import android.view.View;
import android.widget.LinearLayout;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.Utilities;
import com.TELBELIA.NEPTUN.Libraries.ViewButtonNotPic;
import com.TELBELIA.NEPTUN.R;

import org.json.JSONObject;

/**
 * The left sliding panel: the local network, each saved server, demo and About. A row sets the
 * flags that Fragment_Menu_Center_Local_Search reads, closes the panel and moves to its screen.
 */
public class Fragment_Menu_Left {

    // Rows that are not a saved server; a server row carries its index in JSONArray_.
    private static final int Int_Local = -1, Int_Demo = -2, Int_About = -3;

    public Fragment_Menu_Left(View view) {
        LinearLayout LinearLayout_Menu_Left = (LinearLayout) view.findViewById(R.id.LinearLayout_Menu_Left);

        AddRow(LinearLayout_Menu_Left, Activity_Fragments.Resources_.getString(R.string.MenuLeftLocal), Int_Local);
        // A server is titled with its name, else its IP, as the search titles it.
        for (int i = 0; i < Activity_Fragments.JSONArray_.length(); i++) {
            JSONObject JSONObject_ = Activity_Fragments.JSONArray_.optJSONObject(i);
            String String_Name = JSONObject_.optString("Name");
            AddRow(LinearLayout_Menu_Left, String_Name.equals("") ? JSONObject_.optString("IP") : String_Name, i);
        }
        AddRow(LinearLayout_Menu_Left, Activity_Fragments.Resources_.getString(R.string.MenuLeftDemo), Int_Demo);
        AddRow(LinearLayout_Menu_Left, Activity_Fragments.Resources_.getString(R.string.MenuLeftAbout), Int_About);
    }

    private void AddRow(LinearLayout LinearLayout_Menu_Left, String String_Name, final int Int_Row) {
        ViewButtonNotPic ViewButton_ = new ViewButtonNotPic(Activity_Fragments.Context_, null);
        ViewButton_.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.DpToPx(60, Activity_Fragments.Context_)));
        ViewButton_.SetTextName(String_Name);
        ViewButton_.SetButtonListener(new ViewButtonNotPic.ButtonListener() {
            public void Click() {
                Activity_Fragments.ViewSlidingMenu_Menu.CloseMenu();
                if (Int_Row == Int_About) {
                    Activity_Fragments.FragmentsFramework_.Move(false, false, 1, Activity_Fragments.LayoutFragment_Menu_Center_About);
                    return;
                }
                Activity_Fragments.Boolean_Local = Int_Row == Int_Local;
                Activity_Fragments.Boolean_Demo = Int_Row == Int_Demo;
                Activity_Fragments.Boolean_Internet = Int_Row >= 0;
                if (Int_Row >= 0) Activity_Fragments.Num_Group = Int_Row;
                // The Local screen searches again with the chosen mode.
                Activity_Fragments.Boolean_Refresh = true;
                Activity_Fragments.FragmentsFramework_.Move(false, false, 1, Activity_Fragments.LayoutFragment_Menu_Center_Local);
            }
        });
        LinearLayout_Menu_Left.addView(ViewButton_);

        LinearLayout LinearLayout_Space = new LinearLayout(Activity_Fragments.Context_);
        LinearLayout_Space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilities.DpToPx(2, Activity_Fragments.Context_)));
        LinearLayout_Space.setBackgroundColor(Activity_Fragments.Resources_.getColor(R.color.Black));
        LinearLayout_Menu_Left.addView(LinearLayout_Space);
    }
}
