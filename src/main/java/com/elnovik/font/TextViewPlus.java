/*
 * A plain TextView subclass with only the constructor that layout inflation uses.
 */
package com.elnovik.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewPlus extends TextView {

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
