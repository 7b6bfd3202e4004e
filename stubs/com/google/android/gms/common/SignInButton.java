// Stand-in for Google Play services' SignInButton (sign-in service, not rebuilt): a clickable
// frame around one TextView that holds the button's label.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SignInButton extends FrameLayout {
    public static final int SIZE_STANDARD = 0;
    public static final int COLOR_DARK = 0;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setPadding(0, 24, 0, 24);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setClickable(true);
    }

    public void setSize(int buttonSize) {
    }

    public void setColorScheme(int colorScheme) {
        setBackgroundColor(0xFF4285F4);
        ((TextView) getChildAt(0)).setTextColor(0xFFFFFFFF);
    }
}
