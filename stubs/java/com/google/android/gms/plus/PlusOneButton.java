// Stand-in for Google's +1 button (Play services, not served): a click hands the listener a view intent for the url.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {

    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int size) {
    }

    public void initialize(final String url, final OnPlusOneClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
