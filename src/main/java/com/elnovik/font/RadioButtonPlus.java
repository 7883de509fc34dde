/*
 * A RadioButton that adds nothing, with only the two-argument constructor that layout inflation
 * uses.
 */
package com.elnovik.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonPlus extends RadioButton {

    public RadioButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
