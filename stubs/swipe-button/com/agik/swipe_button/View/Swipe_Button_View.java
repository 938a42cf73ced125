// Stand-in for the not-served swipe button library com.agik.swipe_button, handing on to android.widget.TextView.
package com.agik.swipe_button.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.agik.swipe_button.Controller.OnSwipeCompleteListener;

/**
 * A button with a text that acts on a horizontal swipe across most of its width instead of a tap:
 * left to right is forward, right to left is reverse. A disabled button ignores swipes.
 */
public class Swipe_Button_View extends TextView {

    /** The part of the width a swipe has to cover. */
    private static final float SWIPE_FRACTION = 0.6f;

    private OnSwipeCompleteListener listener;
    private float downX;

    public Swipe_Button_View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeCompleteListener_forward_reverse(OnSwipeCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // keep a scrolling parent from taking the horizontal drag
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (listener != null && dx != 0 && Math.abs(dx) >= getWidth() * SWIPE_FRACTION) {
                    if (dx > 0) {
                        listener.onSwipe_Forward(this);
                    } else {
                        listener.onSwipe_Reverse(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
