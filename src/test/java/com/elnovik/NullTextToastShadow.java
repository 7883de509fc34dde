package com.elnovik;

import android.content.Context;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

// Android shows a toast made with a null text (the browser's first progress toast) as empty; Robolectric fails on it.
// Every run of the project's tests uses it (robolectric.properties).
@Implements(Toast.class)
public class NullTextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        return ShadowToast.makeText(context, text == null ? "" : text, duration);
    }
}
