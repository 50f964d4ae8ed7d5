/*
 * Builds the menu screen: it inflates the menu layout, sets up its sliding menu with a left panel,
 * adds the center and left panel layouts, and hands each inflated view to its own class to wire
 * up.
 */
package com.TELBELIA.NEPTUN.Fragments;

import android.view.View;

import com.TELBELIA.NEPTUN.Activities.Activity_Fragments;
import com.TELBELIA.NEPTUN.Libraries.Fragment;
import com.TELBELIA.NEPTUN.Libraries.ViewSlidingMenu;
import com.TELBELIA.NEPTUN.R;

public class Fragment_Menu extends Fragment {
    @Override
    public void Fragment() {
        CreateFragment(R.layout.fragment_menu, Activity_Fragments.Activity_, Activity_Fragments.LayoutFragment_Menu);

        // Read from the menu layout that CreateFragment has just filled, so that call must come
        // first.
        Activity_Fragments.ViewSlidingMenu_Menu = (ViewSlidingMenu) Activity_Fragments.LayoutFragment_Menu.findViewById(R.id.ViewSlidingMenu_Menu);
        Activity_Fragments.ViewSlidingMenu_Menu.LeftMenu(true);
        // getDimension returns pixels as a float; the cast drops any fraction, so 240.75 px
        // becomes 240.
        Activity_Fragments.ViewSlidingMenu_Menu.AddLeftWidth((int)Activity_Fragments.Resources_.getDimension(R.dimen.Menu));

        View Fragment_Menu_Center_ = Activity_Fragments.ViewSlidingMenu_Menu.AddCenter(R.layout.fragment_menu_center, Activity_Fragments.Activity_);
        View Fragment_Menu_Left_ = Activity_Fragments.ViewSlidingMenu_Menu.AddLeft(R.layout.fragment_menu_left, Activity_Fragments.Activity_);

        // These objects are made only for their constructors, which store the views in static
        // fields of Activity_Fragments.
        new Fragment_Menu_Center(Fragment_Menu_Center_);
        new Fragment_Menu_Left(Fragment_Menu_Left_);
    }
}
