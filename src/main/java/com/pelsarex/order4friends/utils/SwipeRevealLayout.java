package com.pelsarex.order4friends.utils;

// PLACEHOLDER: to be replaced by the real implementation
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    public SwipeRevealLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setDragLocked(boolean locked) {}
    public void close(boolean animation) {}
}
