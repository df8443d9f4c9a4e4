// Stand-in for Material Components' MaterialButton, which no registry reachable here serves: the
// platform's Button, with the constructor that layout inflation calls.
package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MaterialButton extends Button {
    /**
     * Plain platform Button here, lacking Material styling and the other constructors.
     */
    public MaterialButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
