// Stand-in for Material Components' CircularProgressIndicator, which no registry reachable here
// serves: the platform's spinning ProgressBar, with the constructor that layout inflation calls.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressIndicator extends ProgressBar {
    /**
     * Platform default spinner here, without Material's own drawing or other constructors.
     */
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
