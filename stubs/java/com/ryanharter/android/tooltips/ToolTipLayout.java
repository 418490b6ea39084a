package com.ryanharter.android.tooltips;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the com.ryanharter.android.tooltips library (not served by any registry here): a
 * plain layout container; the app only finds it by id.
 */
public class ToolTipLayout extends FrameLayout {

    public ToolTipLayout(Context context) {
        super(context);
    }

    public ToolTipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolTipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
