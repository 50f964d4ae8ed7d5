package com.TELBELIA.NEPTUN.Libraries;

import android.app.Activity;

/**
 * Base of every screen. The activity only does new Fragment_X(), so the constructor builds the
 * screen through Fragment(), which each screen overrides.
 */
public abstract class Fragment {

    public Fragment() {
        Fragment();
    }

    public abstract void Fragment();

    /**
     * Empties the container and inflates the layout into it.
     */
    public void CreateFragment(int Int_Layout, Activity Activity_, LayoutFragment LayoutFragment_) {
        LayoutFragment_.removeAllViews();
        Activity_.getLayoutInflater().inflate(Int_Layout, LayoutFragment_, true);
    }
}
