// Stand-in for Material Components' LinearProgressIndicator, which no registry reachable here
// serves: the platform's horizontal ProgressBar, with the constructor that layout inflation calls.
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class LinearProgressIndicator extends ProgressBar {
    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        // Platform horizontal bar style here, not Material's own track and indicator drawing.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
