// Stand-in for the not-served swipe button library com.agik.swipe_button, handing on to android.widget.TextView.
package com.agik.swipe_button.Controller;

import com.agik.swipe_button.View.Swipe_Button_View;

/**
 * Told when a swipe across the button is complete, in either direction.
 */
public interface OnSwipeCompleteListener {

    /** A swipe from left to right. */
    void onSwipe_Forward(Swipe_Button_View swipeView);

    /** A swipe from right to left. */
    void onSwipe_Reverse(Swipe_Button_View swipeView);
}
