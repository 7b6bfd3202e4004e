package com.pelsarex.order4friends.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row with two children: the buttons behind (first child, gravity end) and the front on top
 * (second child). A horizontal drag slides the front to the left by at most the width of the
 * buttons, and on release it snaps open or closed, whichever is nearer. Other touches reach the
 * children.
 */
public class SwipeRevealLayout extends FrameLayout {
    private final int mTouchSlop;
    private boolean mDragLocked;
    private boolean mDragging;
    private float mDownX, mDownY;
    private int mDownOffset;
    /** Current left offset of the front: 0 closed, minus the buttons' width open. */
    private int mOffset;

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragLocked(boolean locked) {
        mDragLocked = locked;
    }

    /**
     * Slides the front back over the buttons. The move is immediate, with or without animation.
     */
    public void close(boolean animation) {
        mDragging = false;
        setOffset(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // FrameLayout puts the front back at 0, so an open row is kept open.
        getChildAt(1).offsetLeftAndRight(mOffset);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDragLocked) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            return false;
        }
        return handleDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragLocked) return super.onTouchEvent(ev);
        // A down that no child took is kept, so a drag can start on the bare row too.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) startTouch(ev);
        else handleDrag(ev);
        return true;
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownOffset = mOffset;
        mDragging = false;
    }

    /** Returns true while the gesture is a horizontal drag. */
    private boolean handleDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    setOffset(Math.max(-getBackWidth(), Math.min(0, mDownOffset + (int) dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) setOffset(mOffset < -getBackWidth() / 2 ? -getBackWidth() : 0);
                mDragging = false;
                return false;
        }
        return mDragging;
    }

    private int getBackWidth() {
        return getChildAt(0).getWidth();
    }

    private void setOffset(int offset) {
        getChildAt(1).offsetLeftAndRight(offset - mOffset);
        mOffset = offset;
    }
}
