package com.TELBELIA.NEPTUN.Libraries;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container every screen is built into; FragmentsFramework shows and hides it.
 */
public class LayoutFragment extends FrameLayout {

    public LayoutFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
