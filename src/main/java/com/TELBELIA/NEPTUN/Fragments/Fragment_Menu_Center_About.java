/*
 * Fills the About screen: a shop button that opens a web page chosen by the device language, a
 * support button that opens a mail app chooser, and a date line built from a fixed timestamp with
 * a month name from resources. Failures to start another app are caught, so a tap with no matching
 * app does nothing visible.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Fragment_Menu_Center_About extends Fragment {
    @Override
    public void Fragment() {
        final String LOG_TAG = "Neptun";
        Log.d(LOG_TAG, "Menu_Center_About - Fragment");
        CreateFragment(R.layout.fragment_menu_center_about, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu_Center_About);

        Button Button_About_Shop = (Button) Activity_Fragments.LayoutFragment_Menu_Center_About.findViewById(R.id.Button_About_Shop);
        Button_About_Shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent_web = null;

                // Only the language part is compared, so both ru and ru_RU get the first page, and
                // any other language gets the second.
                Locale current = Activity_Fragments.Resources_.getConfiguration().locale;
                Log.d(LOG_TAG, "locale " + current);

                if (current.getLanguage().equals("ru")) intent_web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop-ru.example"));
                else intent_web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.shop-de.example"));
                try {
                    Activity_Fragments.Context_.startActivity(intent_web);
                } catch (Exception e) {
                }
            }
        });

        Button Button_About_Problem = (Button) Activity_Fragments.LayoutFragment_Menu_Center_About.findViewById(R.id.Button_About_Problem);
        Button_About_Problem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the choice to mail apps, and the chooser
                // asks the user to pick one each time.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:help@support.example"));
                try {
                    Activity_Fragments.Context_.startActivity(Intent.createChooser(intent, "Select..."));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        TextView TextView_About_Date = (TextView) Activity_Fragments.LayoutFragment_Menu_Center_About.findViewById(R.id.TextView_About_Date);


        //Format date=>String
        Date date = new Date(1577107913678l);
        SimpleDateFormat simpleDateFormat_day = new SimpleDateFormat("dd");
        SimpleDateFormat simpleDateFormat_month = new SimpleDateFormat("MM");
        SimpleDateFormat simpleDateFormat_year = new SimpleDateFormat("yyyy");

        String String_day = simpleDateFormat_day.format(date);
        String String_month = simpleDateFormat_month.format(date);
        String String_year = simpleDateFormat_year.format(date);

        String String_year2 = Activity_Fragments.Resources_.getString(R.string.AboutYear);
        String String_version = Activity_Fragments.Resources_.getString(R.string.AboutVersion);
        String[] String_Array_month = Activity_Fragments.Resources_.getStringArray(R.array.AboutMounths);

        // Turns the two-digit month into a name: i is zero-padded to match the MM output, so month
        // 03 matches at i = 3 and becomes String_Array_month[2]. The array needs at least twelve
        // entries.
        for (int i = 1; i <= 12; i++) {
            String String_i = String.valueOf(i);
            if (String_i.length() == 1) String_i = "0" + String_i;
            if (String_i.equals(String_month)) String_month = String_Array_month[i - 1];
        }

        // Joined as the version label, " 1.31, ", day, month name, year, the AboutYear text and a
        // closing period, with a space between the parts.
        TextView_About_Date.setText(String_version + " 1.31, " + String_day + " " + String_month + " " + String_year + " " + String_year2 + ".");
    }
}
