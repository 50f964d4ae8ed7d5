package com.TELBELIA.NEPTUN.Libraries;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Switches screens. Each level keeps the layout shown on it (0 logo and menu, 1 centre screens,
 * 2 Local's sub-screens, 3 Mode's sub-screens); Move hides the one shown before and shows the new
 * one, then lets the Constructor build it.
 */
public class FragmentsFramework {

    public interface Constructor {
        void CreateFragment(boolean Boolean_Revert, View Layout);

        void Listener(boolean Boolean_Mode, View Layout);
    }

    private Context Context_;
    private View[] Views_Shown;
    private int Int_Close, Int_Close_Back, Int_Open, Int_Open_Back;
    private Constructor Constructor_;

    public FragmentsFramework(int Int_Levels, Context context) {
        Context_ = context;
        Views_Shown = new View[Int_Levels];
    }

    public void SetAnimations(int Int_Close, int Int_Close_Back, int Int_Open, int Int_Open_Back) {
        this.Int_Close = Int_Close;
        this.Int_Close_Back = Int_Close_Back;
        this.Int_Open = Int_Open;
        this.Int_Open_Back = Int_Open_Back;
    }

    public void SetConstructor(Constructor Constructor_) {
        this.Constructor_ = Constructor_;
    }

    /**
     * The new layout is visible before CreateFragment builds it, and Listener is called last; a
     * null layout only hides the old one.
     */
    public void Move(boolean Boolean_Revert, boolean mode, int level, View Layout) {
        View Layout_Old = Views_Shown[level];
        if (Layout_Old != null && Layout_Old != Layout) {
            Layout_Old.startAnimation(AnimationUtils.loadAnimation(Context_, Boolean_Revert ? Int_Close_Back : Int_Close));
            Layout_Old.setVisibility(View.GONE);
        }
        Views_Shown[level] = Layout;
        if (Layout != null) {
            Layout.setVisibility(View.VISIBLE);
            Layout.startAnimation(AnimationUtils.loadAnimation(Context_, Boolean_Revert ? Int_Open_Back : Int_Open));
            Constructor_.CreateFragment(Boolean_Revert, Layout);
        }
        Constructor_.Listener(mode, Layout);
    }
}
